/*
 * Builds a pattern searcher from a pattern and a results structure; each call returns a new
 * JanPatternSearcher made from both arguments, whatever the pattern.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl;

import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.ResultsStructure;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl.jan.JanPatternSearcher;

public class PatternSearcherFactory {

	public static PatternSearcher createSearcher(Pattern pattern, ResultsStructure rs) {
		return new JanPatternSearcher(pattern, rs);
	}

}
