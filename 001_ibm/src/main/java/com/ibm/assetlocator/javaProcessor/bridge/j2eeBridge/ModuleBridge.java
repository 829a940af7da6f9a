package com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge;

import com.ibm.assetlocator.javaProcessor.bridge.Component;

/**
 * The base interface representing a J2ee Module
 */
public interface ModuleBridge extends Component{
	/**
	 * Retrieves the file name of this module
	 * @return the file name of the module
	 */
	public String getFileName() throws AssetNotFoundException;

	/**
	 * Returns the JNDI binding for the specified module or <code>null</code> if none available
	 *
	 * @param refName whose jndi binding has to be resolved.
	 * @return the JNDI binding for the specified module or <code>null</code> if none available.
	 */
	public String getJNDIBindings(String refName);
	/**
	 * Retrieves the parent EAR of this module. This could be null
	 * @return the parent EAR of this module. This could be null
	 */
	public EarBridge getParentEar();


}
