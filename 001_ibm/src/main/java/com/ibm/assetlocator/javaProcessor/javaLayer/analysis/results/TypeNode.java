/*
 * A type-graph node naming a class or interface, with its methods, references both ways and an
 * external flag.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results;

import java.util.List;

public interface TypeNode
{
	String getName();
	boolean isClass();
	boolean isInterface();

	boolean containsMethod(String methodSignature);
	
	List getReferencedNodes();
	List getReferencingNodes();
	
	boolean isExternal();
}
