package com.ibm.assetlocator.javaProcessor.engine;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.InterestingPattern;

/**
 * Represent a list of the interesting patterns to search
 * and the input files for the patterns.
 */
public interface PatternsConfig {

	/**
	 * Return a list of all the interesting patterns defined in the input files.
	 */
	InterestingPattern[] getJavaInterestingPatterns() throws JavaProcessorException;

	
	
}
