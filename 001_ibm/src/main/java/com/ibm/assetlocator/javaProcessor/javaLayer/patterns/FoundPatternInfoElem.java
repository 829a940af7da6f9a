/*
 * Found-pattern parts, each named and tied to its matching pattern element.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.patterns;

public interface FoundPatternInfoElem extends FoundPatternConsts
{
	public String getName();
	public PatternElem getPatternElement();
}
