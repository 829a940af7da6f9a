/*
 * A call-graph node that exposes its list of targets and their count.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results;

import java.util.List;

public interface CallGraphSummeryNode extends CallGraphNode
{
	public int getNumTargets();
	public List getTargets();
}
