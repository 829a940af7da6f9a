package com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.ResultsBridge;
import com.ibm.assetlocator.javaProcessor.engine.PatternInstanceInformation;

/**
 * Bridge Interface some classes can implement in order to be used by the j2ee engine.
 */
public interface LinkBridge  extends ResultsBridge{

	/**
	 * Add a link from a class to other class
	 *
	 * @param from the source class
	 * @param to the target class
	 * @param pattern the pattern instance that represent the link
	 */
	public void link(Component from, Component to, PatternInstanceInformation pattern) throws JavaProcessorException;

}
