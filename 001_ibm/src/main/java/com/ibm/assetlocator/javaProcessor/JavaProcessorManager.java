package com.ibm.assetlocator.javaProcessor;

import com.ibm.assetlocator.javaProcessor.bridge.BridgeManager;

import java.io.InputStream;

/**
 * This interface is used by the user to communicate with the java processor background.
 */
public interface JavaProcessorManager {
	/**
	 * run the JavaProcessor
	 * 
	 * @param jobDefinition
	 * @param patternsData
	 * @throws JavaProcessorException
	 */
	public void run(BridgeManager jobDefinition, InputStream[] patternsData) throws JavaProcessorException;

	/**
	 * stop the JavaProcessor
	 * 
	 * @throws JavaProcessorException
	 */
	public void stop() throws JavaProcessorException;
}
