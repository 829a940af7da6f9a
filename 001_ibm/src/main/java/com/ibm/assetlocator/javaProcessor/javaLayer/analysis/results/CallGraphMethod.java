/*
 * A call-graph method node with its signature and containing class, whose source methods are
 * walked through a typed iterator.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;

import java.util.Iterator;

public interface CallGraphMethod extends CallGraphNode
{
	public String getSignature();
	public String getContainedClass();
	
	public MethodIterator getMethodSourcesAsMethods() throws JavaProcessorException;

	public interface MethodIterator extends Iterator
	{
		/**
		 * Returns the next source method already typed as a CallGraphMethod.
		 */
		public CallGraphMethod nextCallGraphMethod();	
	}
}
