package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.results;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation.Utils;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.CallGraphMethod;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.IteratorImpl;
import com.ibm.toad.jan.coreapi.CG;
import com.ibm.toad.jan.coreapi.MID;
import com.ibm.toad.jan.lib.cgutils.CGNodeList;
import com.ibm.toad.jan.lib.cgutils.CGUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * This class represents a method node which includes a source code, i.e. a white
 * box node. This node could have method nodes as callee and caller.
 */
public class CallGraphMethodImpl implements com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.CallGraphMethod {

	/** handle to the JAN CG method */
	protected CG.Method method;
	/** list of JAN CG nodes wwhich might be callers to the current method */
	protected CGNodeList callers;
	protected CallGraphImpl callGraph;

	/**
	 * Constructs a CallGraphMethodImpl object
	 */
	public CallGraphMethodImpl(CallGraphImpl callGraph, CG.Method method, CGNodeList callers) {
		// Only the method is checked. callGraph must also be set before getMethodSourcesAsMethods
		// is called.
		AssertUtil.pre(method != null);

		this.method = method;
		this.callers = callers;
		this.callGraph = callGraph;
	}

	public String getSignature() {
		// Returned in Java form, for example "void a.b.C.run(int,long)".
		return Utils.MID2java(method.getID());
	}

	public String getContainedClass() {
		return MID.getClass(method.getID());
	}

	public MethodIterator getMethodSourcesAsMethods() throws JavaProcessorException {
		// TODO : conceptual bug, those may not be source methods, need to filter those methods which are indeed sources

		CG.Node node;
		List sources = new ArrayList();
		CG.Nodes nodes = CGUtils.makeNodesEnumeration(callers);
		while (nodes.hasMoreElements()) {
			node = (CG.Node) nodes.nextElement();

			// Black box callers are skipped, so the result holds only white box methods.
			if (!(node instanceof CG.Method)) {
				continue;
			}
			// Wrapped through the call graph so each caller gets its own entry from the shared
			// callers map.
			sources.add(callGraph.getMethod((CG.Method) node)); // TODO: add preCondition
		}
		return new MethodIteratorImpl(sources.iterator());
	}

	public boolean isWhiteBoxNode() {
		return true;
	}

	public boolean isBlackBoxNode() {
		return false;
	}

	/**
	 * Every element added by getMethodSourcesAsMethods is a CallGraphMethod, which the cast in
	 * nextCallGraphMethod relies on.
	 */
	public static final class MethodIteratorImpl extends IteratorImpl implements MethodIterator {

		MethodIteratorImpl(Iterator it) {
			super(it);
		}

		public CallGraphMethod nextCallGraphMethod() {
			return (CallGraphMethod) next();
		}
	}

}
