package com.ibm.assetlocator.javaProcessor.bridge;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.engine.PatternInstanceInformation;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.foundPattern.UnfoundTargetComponent;
import com.ibm.assetlocator.javaProcessor.javaLayer.PatternsDetector;

/**
 * This is the generic results bridge used by the java processor. This results bridge will only be designed to handle result information that is
 * generatable regardless of the {@link BridgeManager} being used.
 */
public interface ResultsBridge {

	/**
	 * Add a pattern to the results of the java processor.
	 * 
	 * @pre pattern != null
	 * @param pattern The pattern to add.
	 */
	public void reportPattern(PatternInstanceInformation pattern) throws JavaProcessorException;

	/**
	 * Report patterns detector statistics.
	 * 
	 * @param stats The patterns detector statistics created by the patterns detector.
	 */
	public void reportStatistics(PatternsDetector.Statistics stats);

	/**
	 * Report link that cannot be solved.
	 * 
	 * @param from the linking class
	 * @param to the linked class
	 * @param pattern the pattern instance represents the link
	 */
	public void unfoundTargetLink(Component from, UnfoundTargetComponent to, PatternInstanceInformation pattern) throws JavaProcessorException;

	/**
	 * Report finishing of a single patterns detector
	 */
	public void patternDetectorFinished() throws JavaProcessorException;
}
