package com.ibm.assetlocator.javaProcessor.javaLayer;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.FoundPatternInfo;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.InterestingPattern;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;

import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Finds instances of configured patterns in the classes of a scope and hands each one to a
 * ResultsCollector.
 */
public interface PatternsDetector {

	
	/**
	 * Searches for patterns according to the patterns configuration file.
	 * @param s the scope in which to search
	 * @param patternsXmlConfig file containing the patterns configuration in XML format 
	 * @param collector the collector which is called for each pattern found.
	 * @throws JavaProcessorException
	 */
	public void searchPatterns(Scope s, String patternsXmlConfig, ResultsCollector collector) throws JavaProcessorException;
	/**
	 * Searches for patterns according to the patterns configuration file.
	 * @param s the scope in which to search
	 * @param patternsXml the root element of the patterns configuration in XML format 
	 * @param collector the collector which is called for each pattern found.
	 * @throws JavaProcessorException
	 */
	public void searchPatterns(Scope s, Element patternsXml, ResultsCollector collector) throws JavaProcessorException;

	/**
	 * Searches for patterns. 
	 * @param s the scope in which to search
	 * @param patterns the patterns to search for
	 * @param results the collector which is called for each pattern found.
	 * @throws JavaProcessorException
	 */
	public void searchPatterns(Scope s, InterestingPattern[] patterns, ResultsCollector results) throws JavaProcessorException;

	/**
	 * Counts cover all searches made with this detector since the last clearStatistics.
	 */
	public Statistics getStatistics();
	
	public interface Statistics{
		public int getNumFoundPatterns();
		public int getNumPatterns();
		/**
		 * Returns -1 in the implementation for a name with no found instance.
		 */
		public int getNumFoundPatterns(String patternName);
		public int getNumFoundPatterns(Pattern pattern);
		public Set getPatterns();
	    public void clearStatistics();
	    /**
	     * Adds a Statistics element as the first child of the given element.
	     */
	    public void getXml(Document doc, Element element);
	}

	/**
	 * Called once per found instance, during the search.
	 */
	public interface ResultsCollector{
		/**
		 * This method is called whenever an instance of a pattern is found
		 * @param pattern
		 */
		public void foundPattern(FoundPatternInfo pattern);
	}
}
