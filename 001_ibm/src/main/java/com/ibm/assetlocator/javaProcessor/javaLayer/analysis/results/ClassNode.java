/*
 * A type-graph class node giving its superclass, subclasses and implemented interfaces.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results;

import java.util.List;

public interface ClassNode extends TypeNode
{
	String getSuperClass();
	List getExtendingClasses();
	List getImplementedInterfaces();
}
