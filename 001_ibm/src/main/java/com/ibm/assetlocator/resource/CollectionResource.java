/*
 * Describes a container resource that is both a ResourceReference and a DirectoryDescriptor, lists
 * its child resources through ResourceIterator wrappers, and accepts added children.
 */
package com.ibm.assetlocator.resource;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler2analyzer.DirectoryDescriptor;

public interface CollectionResource extends ResourceReference, DirectoryDescriptor {
	
	public ResourceIterator getSubResources()  throws BadResourceException;

	public boolean hasChildren()  ;

	public ResourceIterator getChildren() ;

	public ResourceIterator getSortedChildren() ;
	
	
	public void addChild(ResourceReference children) ; 

}
