/*
 * Ties a crawled resource to its crawler instance and adds a separate dirty flag for that link to
 * the superclass's dirty state. setCrawlerInstance raises the flag, and setClean clears it
 * together with the superclass state.
 */
package com.ibm.assetlocator.crawler.persistencyObjects;

import com.ibm.assetlocator.persistency.PersistencyHelperException;

/**
 * Crawled resource that belongs to a crawler instance and tracks whether that association changed.
 */
public abstract class KeyResourceDO extends CrawlerResourceDO {
    private boolean crawlerInstanceDirty = false;
	protected CrawlerInstanceDO crawlerInstance = null;

    protected KeyResourceDO() throws PersistencyHelperException {}

	/**
	 * Assigning the instance here does not mark the object dirty; only setCrawlerInstance does.
	 */
	protected KeyResourceDO(CrawlerInstanceDO crawlerInstance) throws PersistencyHelperException {
		this.crawlerInstance = crawlerInstance;
	}

	public CrawlerInstanceDO getCrawlerInstance() { return crawlerInstance; }

    public boolean isCrawlerInstanceDirty() {return crawlerInstanceDirty;}

    public void setCrawlerInstance(CrawlerInstanceDO crawlerInstance) {
        this.crawlerInstance = crawlerInstance;
        crawlerInstanceDirty = true;
    }

	public boolean isDirty() {
		return super.isDirty() || crawlerInstanceDirty;
	}

    protected void setClean() {
        super.setClean();
        crawlerInstanceDirty = false;
    }
}
