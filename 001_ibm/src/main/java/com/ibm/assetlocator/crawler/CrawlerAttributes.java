package com.ibm.assetlocator.crawler;

/**
 * The CrawlerAttributes represents a crawler configuration. 
 */
public class CrawlerAttributes {
	
	private int crawlerKey = -1;
	private String crawlerInfo = null;
	
	/**
	 * Private, so every instance gets its key and info from the public constructor; the -1 default
	 * is always overwritten.
	 */
	private CrawlerAttributes(){
	}
    /**
     * Creates crawler attributes.
     * @param pKey is the key of the crawler.
     * @param pCrawlerInfo is a String representation of the crawler attributes.
     */
	public CrawlerAttributes(int pKey, String pCrawlerInfo){
		crawlerKey = pKey;
		crawlerInfo = pCrawlerInfo;
	}
	
	int getCrawlerKey(){
		return crawlerKey;
	}
	
	public String getCrawlerInfo(){
		return crawlerInfo;
	}
}
