package com.ibm.assetlocator.javaProcessor.bridge;

import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.AssetNotFoundException;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.javaProcessor.utils.FileLocation;

/**
 * Interface for a logical unit that can be analysed
 * ( server, web applications, ...)
 */
public interface AnalyzableUnitBridge {
	
	/**
	 * Returns the system class loaders information.
	 */
	public Scope.ClassLoaderInfo getSystemClassLoader();
	
	
	/**
	 * Get a Component representing the type located in the specified file within this logical server.
	 * 
	 * @pre file != null
	 * @param file the physical file in which the java class is located.
	 * @return the Component representing the given class.
	 */
	public Component getClass(FileLocation file) throws AssetNotFoundException;
}
