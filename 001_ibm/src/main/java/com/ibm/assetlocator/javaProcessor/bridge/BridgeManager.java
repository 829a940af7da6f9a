package com.ibm.assetlocator.javaProcessor.bridge;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.dmh.logger.Logger;

import java.util.Iterator;

/**
 * BridgeManager represents a bundled set of work to give the JavaProcessor.
 * It is passed to the java processor manager and then to the engine.
 */
public interface BridgeManager {

	/**
	 * The iterator type returned by the {@link BridgeManager#getAnalyzableUnits} method
	 */
	public interface AnalyzableUnitsIterator extends Iterator {
		/**
		 * Returns the next AnalyzableUnitBridge instance.
		 * 
		 * @return the AnalyzableUnitBridge instance.
		 */
		public AnalyzableUnitBridge nextAnalyzableUnit() throws BridgeException;

		/**
		 * Return the number of analyzable units.
		 * 
		 * @return The number of analyzable units.
		 */
		public int getAnalyzableUnitsCount();
	}

	/**
	 * Get the ResultsBridge that will be used for processing results from the java processor.
	 * 
	 * @return The ResultsBridge that will be used for processing results from the java processor.
	 */
	public ResultsBridge getResultsBridge() throws JavaProcessorException;

	/**
	 * Returns an iterator to the analyzable units to be processed.
	 * 
	 * @return an iterator to the analyzable units to be processed.
	 */
	public AnalyzableUnitsIterator getAnalyzableUnits() throws JavaProcessorException;

	/**
	 * Returns the count number of analyzable units.
	 * 
	 * @return the count number of analyzable units.
	 */
	public int getAnalyzableUnitsCount() throws JavaProcessorException;

	/**
	 * Return the Logger that will be used for logging messages from the java processor.
	 * 
	 * @return The Logger that will be used for logging messages from the java processor.
	 */
	public Logger getLogger();

	/**
	 * Return the temp directory that the java processor will use while processing.
	 * 
	 * @return The temp directory that the java processor will use while processing.
	 */
	public String getTempDirectory();

	/**
	 * Tells the BridgeManager to flush its results to the ResultsBridge.
	 */
	public void flush();
}
