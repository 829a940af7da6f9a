package com.ibm.assetlocator.crawler;

import java.sql.Timestamp;
import java.util.Date;

/**
 * The ResourceAttributes represents resource's internal crawler-related information. 
 */
public class ResourceAttributes {
	private String path = null;
	/**
	 * False until setExistsInDatabase is called; only this package can set it.
	 */
	private boolean existsInDatbabase = false;
	private String project = null;
	/**
	 * Stored apart from crawlerType and crawlerAttributes; nothing here checks that they describe
	 * the same crawler.
	 */
	private char crawlerUniqueLetter;
	private String crawlerType = null;
	private Date lastUpdatedOn = null;
	private CrawlerAttributes crawlerAttributes = null;
    private int complexOriginType = 0;
	
    /**
     * Creates resource attributes.
     * @param pPath Path of the resource.
     * @param pLastUpdatedOn The resource's last modification time.
     * @param pProject Project that the resource belongs to.
     * @param pCrawlerUniqueLetter The unique letter of the crawler that processed 
     * this resource.
     * @param pCrawlerType Type of the crawler that processed this resource.
     * @param pCrawlerAttributes CrawlerAttributes that are accociated with this
     * resource.
     * @param pComplexOriginType resource's complex origin type.
     */
	ResourceAttributes(String pPath, Date pLastUpdatedOn, String pProject, char pCrawlerUniqueLetter, String pCrawlerType, CrawlerAttributes pCrawlerAttributes, int pComplexOriginType) {
		// No argument is checked: a null crawlerAttributes or lastUpdatedOn is accepted here and
		// only fails in getCrawlerKey or getLastUpdatedOn. The Date is kept by reference, so later
		// changes to it by the caller show here.
		path = pPath;
		lastUpdatedOn =pLastUpdatedOn;
		project = pProject;
		crawlerUniqueLetter = pCrawlerUniqueLetter;
		crawlerType = pCrawlerType;
		crawlerAttributes = pCrawlerAttributes;
        complexOriginType = pComplexOriginType;
	}
	
	/**
	 * Sets a flag indicating whether the resource already exists inside the database or not.
	 * @param pValue <code>true</code> in case the resource already exists inside the database,
	 * <code>false</code> otherwise.
	 */
	void setExistsInDatabase(boolean pValue) {
		existsInDatbabase = pValue;
	}

    /**
     * Returns a flag indicating whether the resource already exists inside the database or not. 
     * @return <code>true</code> in case the resource already exists inside the database,
     * <code>false</code> otherwise.
     */
	public boolean existsInDatabase() {
		return existsInDatbabase;
	}

    /**
     * Returns the unique letter of the crawler that processed this resource.
     * @return the unique letter of the crawler that processed this resource.
     */
	public char getCrawlerUniqueLetter() {
		return crawlerUniqueLetter;
	}

    /**
     * Returns the key of the crawler that processed this resource.
     * @return the key of the crawler that processed this resource.
     */
	public int getCrawlerKey() {
		return crawlerAttributes.getCrawlerKey();
	}

    /**
     * Returns the type of the crawler that processed this resource.
     * @return the type of the crawler that processed this resource.
     */
	String getCrawlerType() {
		return crawlerType;
	}

    /**
     * Returns the crawlerAttributes that are accociated with this resource.
     * @return the crawlerAttributes that are accociated with this resource.
     */
	public CrawlerAttributes getCrawlerAttributes() {
		return crawlerAttributes;
	}
	
    /**
     * Returns the path of the resource.
     * @return the path of the resource.
     */
	public String getPath() {
		return path;
	}

    /**
     * Returns the project that the resource belongs to.
     * @return the project that the resource belongs to.
     */
	public String getProject() {
		return project;
	}

    /**
     * Returns the resource's last modification time.
     * @return the resource's last modification time as a timestamp.
     */
	public Timestamp getLastUpdatedOn() {
		// A new Timestamp is built from the milliseconds on each call, so callers may modify it
		// without touching the stored Date.
		return new Timestamp(lastUpdatedOn.getTime());
	}
    /**
     * Returns the resource's complex origin type.
     * @return the resource's complex origin type.
     */
    public int getComplexOriginType() {
        return complexOriginType;
    }
}
