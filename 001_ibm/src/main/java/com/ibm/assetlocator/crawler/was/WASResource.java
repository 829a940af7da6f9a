/*
 * Represents the crawl root's XML configuration file as a file-system resource. It records the
 * domain name, whether the file was reused rather than regenerated, and the file's canonical path.
 * WASCrawler reads the reuse flag in shouldAnalyze and the canonical path in doLifeCycleCheck.
 */
package com.ibm.assetlocator.crawler.was;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler.filesystem.FileSystemResource;

import java.io.File;
import java.io.IOException;

public abstract class WASResource extends FileSystemResource {
	private String domainName = null;

	private boolean reuseConfig = false;

	protected String mXmlConfigName = null;

	public WASResource(String domainName, File xmlConfig, boolean reuseXmlConfig)
		throws BadResourceException {
		super(xmlConfig);
		this.domainName = domainName;
		this.reuseConfig = reuseXmlConfig;
		try {
			// If resolving the canonical path fails, the name stays null.
			mXmlConfigName = xmlConfig.getCanonicalPath();
		} catch (IOException e) {
		}
	}

	public abstract String getContentType();

	public boolean isReuseXmlConfig() {
		return reuseConfig;
	}

	public String getXmlConfigName() {
		return mXmlConfigName;
	}
}
