package com.ibm.assetlocator.crawler2analyzer;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;

import java.net.URL;

/**
 * This interface is referred by the analysis flow implementation to enable it access crawler specific
 * operations.
 * Aspects:
 * 1. Crawler operations enable crawler specific operations on crawled resources
 */
public interface CrawlerOperations
{
	/**
	 * Called by the analysis flow with another resource URL and the current context. Failures are
	 * reported as BadResourceException.
	 */
	public AnalyzedResourceCollection handleAdditionalDomainResource(URL resourceURL, AnalysisContext context)
	throws BadResourceException;
}
