package com.ibm.assetlocator;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.SiteResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelperException;

/**
 * Defines methods for interacting with a list of CrawlRootResourceDO to be
 * processed.
 *  
 *         <p>
 *         This ScanRoot queue contains "scan root" objects like
 *         CrawlRootResourceDO This ScanRoot are subsequently picked up either by
 *         crawlers or PP who call certain "get" method supplying the
 *         appropriate criteria. Once a scanRoot has been used, the interested
 *         party removes it from the queue.
 * 
 */
public interface IScanRootQueueManager {

    // crawlers usually find a crawlroot in their queue for a specific site (as
    // specified in the crawl root)
    public CrawlRootResourceDO getNextScanRootForScanning(SiteResourceDO pSite)
            throws PersistencyHelperException;

    // post processors will however look for any crawlroot in their queue to be
    // post processed by them.
    public CrawlRootResourceDO getNextScanRootForPP()
            throws PersistencyHelperException;

    // Adds a crawl root to the post processing queue.
    public void insertScanRootForPP(CrawlRootResourceDO pCrawlRootResourceDO)
            throws PersistencyHelperException;

    /**
     * Called by the party that took the scan root, once it has finished with it, as the queue
     * description requires.
     */
    public void removeFromQueue(CrawlRootResourceDO pScanRootDO)
            throws PersistencyHelperException;

    /**
     * Removes a post processing queue entry by its crawl root id instead of by the
     * CrawlRootResourceDO object; an id is enough here.
     */
    public void removeFromPPQueueByID(int pCrawlRootId)
            throws PersistencyHelperException;

}
