/*
 * A set meant to hold Component objects, with a typed add, a bulk add and an iterator that returns
 * elements already cast to Component.
 */
package com.ibm.assetlocator.javaProcessor.j2eeEngine;

import com.ibm.assetlocator.javaProcessor.bridge.Component;

import java.util.Iterator;
import java.util.Set;

public interface ComponentCollection extends Set {

	boolean add(Component comp);
	boolean addAll(ComponentCollection collection);		
	
	
	ComponentIterator componentIterator();
	
	public interface ComponentIterator extends Iterator{
		
		Component nextComponent();		
	}
}
