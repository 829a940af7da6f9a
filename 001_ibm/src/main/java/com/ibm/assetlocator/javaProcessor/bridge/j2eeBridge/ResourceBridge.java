package com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge;

import com.ibm.assetlocator.javaProcessor.bridge.Component;

/**
 * This class represents a resource bridge that is derived from a J2EE resource.
 */
public interface ResourceBridge extends Component {
	/**
	 * Returns the JNDI binding for the specified resource or <code>null</code> if none available
	 *
	 * @param refName whose jndi binding has to be resolved.
	 * @return the JNDI binding for the specified resource or <code>null</code> if none available.
	 */
	public String getJNDIBindings(String refName);
}
