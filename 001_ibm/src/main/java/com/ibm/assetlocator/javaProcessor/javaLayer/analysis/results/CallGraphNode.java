/*
 * Each call-graph node reports whether it is white-box or black-box.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results;

public interface CallGraphNode
{
	public boolean isWhiteBoxNode();
	public boolean isBlackBoxNode();
}
