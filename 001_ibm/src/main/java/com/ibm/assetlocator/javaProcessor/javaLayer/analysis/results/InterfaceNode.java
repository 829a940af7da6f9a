/*
 * A type-graph interface node listing implementors, the interfaces it extends and interfaces
 * extending it.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results;

import java.util.List;

public interface InterfaceNode extends TypeNode
{ 
	List getImplementors();
	List getExtendingInterfaces();
	List getExtendedInterfaces();
}
