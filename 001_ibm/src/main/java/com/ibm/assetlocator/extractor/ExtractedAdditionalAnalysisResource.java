/*
 * Builds an in-memory extracted resource whose unique ID is the parent's ID, then the configured
 * extractor separator, then the given name; the parent's ID becomes its parent container name and
 * its length is the contents' length.
 */
package com.ibm.assetlocator.extractor;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.wsaa.util.ConfigMgr;

import java.util.Date;

public final class ExtractedAdditionalAnalysisResource extends ExtractedResource {
	
	public ExtractedAdditionalAnalysisResource(byte[] contents, ResourceDescriptor parentResource, Date lastUpdatedOn,
			String name) throws BadResourceException {
		super(contents, lastUpdatedOn, parentResource.getUniqueID()+ConfigMgr.get("InternalConfiguration.SeparatingChars.EXTRACTOR_SEPARATOR")+ name, parentResource.getUniqueID(), name);
	}

}
