/*
 * Looks up call-graph entries: methods by signature, which may throw JavaProcessorException, and
 * summary nodes by name.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;

public interface CallGraph
{
	CallGraphMethod getMethod(String signature) throws JavaProcessorException;
	
	CallGraphSummeryNode getSummeryNode(String name);
}
