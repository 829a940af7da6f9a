/*
 * Wraps an Iterator through IteratorImpl so that callers can take its elements typed as
 * ResourceReference.
 */
package com.ibm.assetlocator.resource;

import com.ibm.assetlocator.util.IteratorImpl;

import java.util.Iterator;

public class ResourceReferenceIterator extends IteratorImpl implements Iterator{

	public ResourceReferenceIterator(Iterator iterator){
		super(iterator);
	}

	public ResourceReference getNextResource(){
		return (ResourceReference)next();
	} 


}
