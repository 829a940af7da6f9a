package com.ibm.assetlocator.crawler.retriever;

/**
 * Retrieval for the file system; holds the crawl root property key
 * "filesystem path" as FILE_SYSTEM_PATH.
 */
public class FileSystemRetrieval extends Retrieval {
	public static final String FILE_SYSTEM_PATH = "filesystem path";
}
