/*
 * Bundles one analysis result: its scope, its call graph and its type graph.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results;

import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;

public interface ResultsStructure
{
	Scope getScope();
	CallGraph getCallGraph();
	TypeGraph getTypeGraph();
}
