/*
 * HashSet-backed ComponentCollection. The Object overload of add drops nulls and asserts a
 * Component before delegating to the typed add. componentIterator wraps the set's own iterator so
 * elements come back as Component.
 */
package com.ibm.assetlocator.javaProcessor.j2eeEngine;

import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.IteratorImpl;

import java.util.HashSet;
import java.util.Iterator;

public class ComponentCollectionImpl extends HashSet implements ComponentCollection{
	
	public ComponentCollectionImpl(){
	}

	public ComponentCollectionImpl( Component comp){
		add(comp);
	}

	public boolean add(Component comp) 
	{
		return super.add(comp);		
	}

	public boolean addAll( ComponentCollection collection )
	{
		// A null or empty argument returns false without touching this set, just as a set reports
		// when nothing was added.
		if( collection == null || collection.size() == 0 ) return false;
		
		AssertUtil.isHomogenous(collection, Component.class);
		
		return super.addAll( collection );
	}

	public ComponentIterator componentIterator()
	{
		return new ComponentIteratorImpl(iterator());
	}
	
	public static class ComponentIteratorImpl extends IteratorImpl implements ComponentIterator{
		
		public ComponentIteratorImpl(Iterator is){
			super(is);
		}

		public Component nextComponent() 
		{
			return (Component)next();
		}
	}

	public boolean add(Object o) {
		if (o == null)
			return false;
		AssertUtil.pre(o instanceof Component);
		// The cast selects the Component overload, so this call delegates rather than recursing
		// into itself.
		return add((Component)o);
	}
}
