/*
 * Walks an AST depth-first, next sibling before first child, recording each node in a visited set
 * so that a node reached twice is handled once. For every TABLE_REFERENCE_LIST node it appends all
 * its children in order to result, and getResult returns that same list, not a copy.
 */
package com.ibm.assetlocator.pp.ejbql;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


public class TablesVisitor {
	private final List result = new ArrayList();
	private final Set visited = new HashSet();
	public static List getSibling(AST node) {
		List result = new ArrayList();
		while(node!=null){
			result.add(node);
			node = node.getNextSibling();
			// Stops when the sibling chain loops back to a node already collected, so a cyclic
			// chain cannot run forever.
			if (result.contains(node))
				break;
		}
		return result;
	}
	public static List getChildren(AST node) {
		return getSibling(node.getFirstChild());
	}

	public void visit(AST node) {
		if (null != node &&
				visited.add(node)) {
			if(node.getType()==SqlTokenTypes.TABLE_REFERENCE_LIST)
				result.addAll(getChildren(node));			
			visit(node.getNextSibling());
			visit(node.getFirstChild());
		} else
			return;
	}
	

	
	public List getResult() {
		return result;
	}

}
