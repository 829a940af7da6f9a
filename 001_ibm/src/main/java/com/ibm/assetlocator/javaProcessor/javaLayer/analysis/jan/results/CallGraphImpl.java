/*
 * Wraps a JAN call graph and hands out wrapper nodes for it: white-box method nodes found from a
 * Java signature, and summary (black-box) nodes found by raw node ID. The caller map is built once
 * in the constructor and passed, together with this graph, into every method wrapper created, so
 * each wrapper can list its callers without rescanning the graph.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.results;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.JavaProcessorRuntimeException;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation.Utils;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.CallGraph;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.CallGraphMethod;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.CallGraphSummeryNode;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.toad.jan.coreapi.CG;
import com.ibm.toad.jan.lib.cgutils.CGNodeList;
import com.ibm.toad.jan.lib.cgutils.CGUtils;

import java.util.HashMap;

public class CallGraphImpl implements CallGraph {

	protected CG cg;
	protected HashMap callers = null;    // maps method IDs to CGNodeList

	public CallGraphImpl(CG cg) {
		AssertUtil.pre(cg != null);

		this.cg = cg;
		// Both getMethod overloads look up callers here by node ID; an ID with no entry gives the
		// wrapper a null caller list.
		callers = CGUtils.calcCallers(cg);
	}

	public CallGraphMethod getMethod(String signature) throws JavaProcessorException {
		AssertUtil.pre(signature != null);
		AssertUtil.pre(!signature.equals(""));

		// A Java signature such as "<ret> <target>.<name>(<args>)" is turned into JAN's ID form
		// before lookup.
		String mid = Utils.java2MID(signature);

		CG.Node node = cg.getNode(mid);
		if (node == null) {
			throw new JavaProcessorException(MsgMgr.dmh7380e(mid));
		}

		// Only nodes with code become CallGraphMethod objects; any other node found for the ID is
		// reported as an error.
		if (node instanceof CG.Method) // white box node
		{
			return new CallGraphMethodImpl(this, (CG.Method) node, (CGNodeList) callers.get(node.getID())); // TODO : add preconditions
		} else // black box node
		{
			throw new JavaProcessorException(MsgMgr.dmh7381e());
		}
	}

	public CallGraphMethod getMethod(CG.Method method)
					throws JavaProcessorException {
		return new CallGraphMethodImpl(this, method, (CGNodeList) callers.get(method.getID())); // TODO : add preconditions
	}

	public CallGraphSummeryNode getSummeryNode(String signature) {
		AssertUtil.pre(signature != null);
		AssertUtil.pre(!signature.equals(""));

		// Unlike getMethod, the string is not converted, so it must already be a JAN node ID.
		CG.Node node = cg.getNode(signature);
		if ((node instanceof CG.SummaryNode)) {
			return new CallGraphSummeryNodeImpl((CG.SummaryNode) node);
		} else {
			throw new JavaProcessorRuntimeException(MsgMgr.dmh7382e(node == null ? signature : node.getID()));
		}

	}
}
