/*
 * Wraps an Iterator through IteratorImpl so that callers can take its elements already typed as
 * Resource.
 */
package com.ibm.assetlocator.resource;

import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.util.IteratorImpl;

import java.util.Iterator;

public class ResourceIterator extends IteratorImpl implements Iterator{

	public ResourceIterator(Iterator iterator){
		super(iterator);
	}

	/**
	 * Casts the next element, so a wrapped element of another type raises ClassCastException.
	 */
	public Resource getNextResource(){
		return (Resource)next();
	} 


}
