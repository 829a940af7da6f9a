package com.ibm.assetlocator.javaProcessor;

import com.ibm.assetlocator.javaProcessor.bridge.BridgeManager;

import java.io.InputStream;

/**
 * JavaProcessorManagerImpl calls run and then flushes the bridge. It forwards stop directly to the
 * engine.
 */
public interface Engine {
	/**
	 * run the engine
	 * 
	 * @param bridge
	 * @param patternsData
	 * @throws JavaProcessorException
	 */
	public void run(BridgeManager bridge, InputStream[] patternsData)
			throws JavaProcessorException;

	/**
	 * stop the engine
	 * 
	 * @throws JavaProcessorException
	 */
	public void stop() throws JavaProcessorException;
	
	/**
	 * @return the engine name
	 */
	public String getName();
}
