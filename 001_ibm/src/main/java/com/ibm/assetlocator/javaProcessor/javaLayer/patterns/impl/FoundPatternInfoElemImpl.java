/*
 * Base for found-pattern parts that holds the matched pattern element and takes its name from it;
 * FoundPatternElemsImpl forwards to a wrapped Enumeration so typed enumerations can subclass it.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl;

import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.FoundPatternInfoElem;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.PatternElem;

import java.util.Enumeration;

public class FoundPatternInfoElemImpl implements FoundPatternInfoElem
{
	private PatternElem patternElem;

	public FoundPatternInfoElemImpl(PatternElem patternElem)
	{
		this.patternElem = patternElem;
	}
	
	public String getName()
	{
		// Needs a non-null pattern element; subclass constructors without one pass null here.
		return patternElem.getName();
	}
	
	public PatternElem getPatternElement()
	{
		return patternElem;
	}
	
	public static class FoundPatternElemsImpl implements Enumeration
	{
		private Enumeration elements; 
		
		FoundPatternElemsImpl(Enumeration elems)
		{
			elements = elems;
		}

		public Object nextElement()
		{
			return elements.nextElement();
		}

		public boolean hasMoreElements()
		{
			return elements.hasMoreElements();
		}
	}
}
