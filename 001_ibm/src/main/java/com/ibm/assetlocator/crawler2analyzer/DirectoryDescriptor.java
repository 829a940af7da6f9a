package com.ibm.assetlocator.crawler2analyzer;

/**
 * @see com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor
 *
 */
public interface DirectoryDescriptor extends ResourceDescriptor
{
	
}
