package com.ibm.assetlocator.javaProcessor.javaLayer;

public class PatternsDetectorFactory {

	/**
	 * Returns an instance of a PatternDetector
	 * @return a PatternDetector
	 */
	public static PatternsDetector createDetector(){
		// Each call gives a new detector with its own empty statistics.
		return new PatternsDetectorImpl();
	}
}
