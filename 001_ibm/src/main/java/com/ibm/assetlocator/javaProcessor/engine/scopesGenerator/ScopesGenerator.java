package com.ibm.assetlocator.javaProcessor.engine.scopesGenerator;

import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;

import java.util.Iterator;

/**
 * J2eeScopesGeneratorImpl is supposed to get a J2eeServerBridge
 * and in its constructor, analyze the application deployment
 * descriptors in order to find the interesting big scopes. 
 * 
 * For each scope there is a set of jars and (for EJB scopes)
 * one ejb component that the scope represents.
 */
public interface ScopesGenerator {
	
	/**
	 * Generate the scopes @see ScopesGeneratorImpl
	 * 
	 * return a scope iterator
	 */
	ScopesIterator generateScopes()	throws ScopeGeneratorException;
	
	/**
	 * Iterates over Scope objects. getScopesCount gives the total up front, so progress can be
	 * shown as scope i of n.
	 */
	interface ScopesIterator extends Iterator{
		Scope nextScope(); 
		int getScopesCount(); 
		
	}
	
}
