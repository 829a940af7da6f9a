/*
 * Looks up type-graph nodes by name; TypeGraphUtils treats a null result as unknown.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results;

public interface TypeGraph
{
	TypeNode getTypeNode(String name);
}
