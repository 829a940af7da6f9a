/*
 * Base for resource descriptors that keeps one flag saying whether the resource is new in the
 * database; the flag starts false.
 */
package com.ibm.assetlocator.resource;

import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;

public abstract class GenericResource implements ResourceDescriptor {

	protected boolean newInDb = false;
	
	public void setAsNew(){
		newInDb = true;
	}
	
	public void setAsExisting(){
		newInDb = false;
	}
	
	public boolean isNew(){
		return newInDb;
	}
}
