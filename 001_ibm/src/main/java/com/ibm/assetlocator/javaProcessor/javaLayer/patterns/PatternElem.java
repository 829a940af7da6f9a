/*
 * Root of the pattern model parts; each exposes only a name.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.patterns;

public interface PatternElem
{
	public String getName();
}
