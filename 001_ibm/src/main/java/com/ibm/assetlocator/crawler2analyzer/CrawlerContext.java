/*
 * String key constants naming the crawl root and the main crawled resource.
 */
package com.ibm.assetlocator.crawler2analyzer;

public interface CrawlerContext
{
	public static final String CRAWL_ROOT_OBJECT = "Crawl Root Object";
	public static final String MAIN_RESOURCE_OBJECT = "Main Resource Crawled";
}
