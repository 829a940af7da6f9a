package com.ibm.assetlocator.crawler2analyzer;

import java.io.IOException;
import java.io.InputStream;

/**
 * @see com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor
 *
 */
public interface FileDescriptor extends ResourceDescriptor
{
	
	/**
	 * @return the content type of the crawled resource
	 */
	public String getContentType();
	
	/**
	 * @return An input stream which enables the content of the resource to be read
	 * @throws IOException
	 */
	public InputStream getContentsInputStream() throws IOException;
	
}
