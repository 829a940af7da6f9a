/*
 * Read-only wrapper around a JAN summary (black-box) node that reports its target count and turns
 * each target's node ID back into Java signature text.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.results;

import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation.Utils;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.CallGraphSummeryNode;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.toad.jan.coreapi.CG;

import java.util.ArrayList;
import java.util.List;

public class CallGraphSummeryNodeImpl implements CallGraphSummeryNode {

	protected CG.SummaryNode node;

	public CallGraphSummeryNodeImpl(CG.SummaryNode node) {
		AssertUtil.pre(node != null);
		this.node = node;
	}

	public int getNumTargets() {
		return node.getNumTargets();
	}

	public List getTargets() {
		CG.Nodes nodes;
		List targets = new ArrayList();
		nodes = node.getTargets();
		while (nodes.hasMoreElements()) {
			// Targets come back in the enumeration's order as signature strings, not as node
			// objects.
			targets.add(Utils.MID2java(((CG.Node) nodes.nextElement()).getID()));
		}
		return targets;
	}

	public boolean isWhiteBoxNode() {
		return false;
	}

	public boolean isBlackBoxNode() {
		return true;
	}
}
