/*
 * Treats the path part of a URL as a local file; WASCrawler passes it mapped ftp URLs.
 */
package com.ibm.assetlocator.crawler.was;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler.filesystem.FileSystemResource;

import java.io.File;
import java.net.URL;

public class WASAEEarResource extends FileSystemResource {

	public WASAEEarResource(URL theUrl) throws BadResourceException {
		super(new File(theUrl.getFile()));
	}

}
