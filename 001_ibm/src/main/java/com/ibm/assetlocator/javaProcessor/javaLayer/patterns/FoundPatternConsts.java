/*
 * Element and attribute names for the found-pattern XML; FoundPatternInfoElem extends this
 * interface, so implementations use them unqualified.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.patterns;

public interface FoundPatternConsts
{
	// Found Pattern Xml consts
	String OPERAND = "Operand";
	String INDEX = "Index";
	String TYPE = "Type";
	String OFFSET = "Offset";
	String RESOLUTION = "Resolution";
	String RESULT = "Result";
	String NAME = "Name";
	String CONTAINING_CLASS = "ContainingClass";
	String CONTAINING_METHOD = "ContainingMethod";
	String INVOCATION = "Invocation";
	String METHOD_SIGNATURE = "MethodSignature";
	/**
	 * The written name is MostSpecificType, not the constant's name, so readers must match that
	 * string.
	 */
	String MOST_SPECIFIC_TARGET = "MostSpecificType";
	String FOUND_PATTERN = "FoundPattern";
	String PATTERN_ID = "PatternId";
	String STATISTICS = "Statistics";
	String PATTERNS_FOUND = "PatternsFound";
	String PATTERN = "Pattern";
	String QUANTITY = "Quantity";
}
