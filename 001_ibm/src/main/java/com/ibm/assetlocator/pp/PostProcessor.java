package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.util.AssetLocatorException;

import java.util.List;

/**
 * This interface should be implemented by all PPs that should be called by the
 * PP manager.
 */
public interface PostProcessor { 
	/**
	 * Call when to perform the logic needed for the PP for both incremental or non-incremental cases.
	 * @param crawlRoot the Crawl root Resource Descriptor that is used to obtain the runtime topology in cases it is needed.
	 * @throws AssetLocatorException
	 */
    public void doPostProcessing(CrawlRootResourceDO crawlRoot) throws AssetLocatorException;
    
    /**
     * 
     * @return the types of links this PP handles.
     */
    public List getHandledLinks();
    
    /**
     * @return true if PP supports incremental processing. 
     */
    public boolean supportIncremental();    
}
