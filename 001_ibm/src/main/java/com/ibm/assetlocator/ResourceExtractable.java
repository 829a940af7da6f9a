package com.ibm.assetlocator;

import com.ibm.assetlocator.extractor.ExtractedResource;
import com.ibm.assetlocator.resource.FinalResource;

/**
 * Resource is capable to yield a list of resources
 */
public interface ResourceExtractable {

	/**
	 * 
	 * @param contents
	 * @param pFileSeparator
	 * @throws BadResourceException
	 */
	public void init( FinalResource contents, char pFileSeparator ) throws BadResourceException;
	/**
	 * Returns true while nextResource has another resource to yield from the contents given to
	 * init.
	 */
	public boolean hasMoreResources();

	/**
	 * 
	 * @return the next extracted resource
	 * @throws BadResourceException
	 */
	public ExtractedResource nextResource() throws BadResourceException;

}
