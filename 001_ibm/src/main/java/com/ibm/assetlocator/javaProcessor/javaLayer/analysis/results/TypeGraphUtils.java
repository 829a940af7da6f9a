/*
 * Collects the names of every type below a root in a type graph, following subclasses for a class
 * and sub-interfaces plus implementors for an interface, transitively. getHierarchySubTree looks
 * up the root and hands one shared HashSet to the recursive addExtenders, which adds each child's
 * name and then descends into that child's node.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results;

import com.ibm.assetlocator.javaProcessor.JavaProcessorRuntimeException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TypeGraphUtils
{
	/**
	 * Returns an empty set when the root is unknown, and the root's own name is never added. A
	 * JavaProcessorRuntimeException from the graph is swallowed, so whatever names were gathered
	 * before it are returned.
	 */
	public static Set/*<String>*/ getHierarchySubTree(TypeGraph hg, String rootName)
	{
		Set subTreeClasses = new HashSet();
		try
		{
			TypeNode type = hg.getTypeNode(rootName);
			if (type != null)
				addExtenders(hg, type, subTreeClasses);
		}
		catch (JavaProcessorRuntimeException e)
		{}
		return subTreeClasses;
	}
	
    private static void addExtenders(TypeGraph hg, TypeNode type, Set subTreeClasses)
    {
    	// A child whose lookup returns null stays in the set but is not descended into.
    	if (type == null)
    		return;
    	if (type.isClass())
    	{
	        ClassNode cn = (ClassNode)type;
	        for (Iterator subClasses = cn.getExtendingClasses().iterator(); subClasses.hasNext();)
	        {
	            String subClassName = (String)subClasses.next();
	            subTreeClasses.add(subClassName);
	            // The recursion does not check whether a name is already in the set, so a type
	            // reached twice is walked twice; the set still holds it once.
	            addExtenders(hg, hg.getTypeNode(subClassName), subTreeClasses);
	        }
    	}
    	else if (type.isInterface())
    	{
	        InterfaceNode in = (InterfaceNode)type;
	        for (Iterator subInterfaces = in.getExtendingInterfaces().iterator(); subInterfaces.hasNext();)
	        {
	            String subInterfaceName = (String)subInterfaces.next();
	            subTreeClasses.add(subInterfaceName);
	            addExtenders(hg, hg.getTypeNode(subInterfaceName), subTreeClasses);
	        }

	        for (Iterator implementors = in.getImplementors().iterator(); implementors.hasNext();)
	        {
	        	String implementorName = (String)implementors.next();
	            subTreeClasses.add(implementorName);
	            addExtenders(hg, hg.getTypeNode(implementorName), subTreeClasses);
	        }
    	}
    }
}
