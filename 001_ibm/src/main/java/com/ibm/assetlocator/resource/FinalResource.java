/*
 * Describes a leaf resource, a ResourceReference that is also a FileDescriptor, whose contents can
 * be read as a stream or, given a crawl root, as a string.
 */
package com.ibm.assetlocator.resource;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler2analyzer.FileDescriptor;

import java.io.IOException;
import java.io.InputStream;

public interface FinalResource extends ResourceReference, FileDescriptor{	
	
	/**
	 * Return the file contents as an input stream.
	 */
	public InputStream getContentsInputStream() throws IOException; 
	
	public String getContentsAsString(CrawlRootResourceDO cl) throws Exception;

}
