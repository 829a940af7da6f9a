package com.ibm.assetlocator.crawler2analyzer;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.util.IteratorImpl;

import java.util.Iterator;

/**
 * The common interface for the descriptor of a crawled resource to be analyzed
 * 
 *
 */
public interface ResourceDescriptor
{
	
	
	/**
	 * @return The unique ID of this resource. 
	 * Each crawled resource is assigned with a unique ID
	 * IDs are used by crawlers impls and cannot be set by analyzers
	 */
	public String getUniqueID() throws BadResourceException;
	
	/**
	 * @return The name of the resource. The name can be displayed on screen
	 * and is human readable
	 */
	public String getName();
	
	/**
	 * @return A Display name for the resource
	 */
	public String getDisplayName();
	
	/**
	 * @return True is this descriptor wrap a resource which is "new" (was not seen by the crawler yet)
	 * false if not (The resource result may have been cached).
	 */
	public boolean isNew();
	/**
	 * Nested in an interface, so it is implicitly public and static. Each element is cast, so an
	 * element that is not a ResourceDescriptor throws ClassCastException.
	 */
	static class ResourceDescriptorIterator extends IteratorImpl{

		public ResourceDescriptorIterator(Iterator it) {
			super(it);
		}
		
		public ResourceDescriptor getNextResourcedescriptor() {
			return (ResourceDescriptor)super.next();
		}
	}

}
