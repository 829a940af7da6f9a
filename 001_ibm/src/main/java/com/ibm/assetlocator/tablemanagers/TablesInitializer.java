/*
 * Prepares the asset locator's table managers in one synchronized pass and clears one crawl root's
 * pattern and unfound-target rows. Any failure, from getting the logger or from a manager's init,
 * reaches callers as an AssetLocatorException. initialize must run before
 * clearPatternDetectorTables, because the unfound target manager sets up its persistency helper
 * only in its init.
 */
package com.ibm.assetlocator.tablemanagers;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

/**
 * This class manages the initialization of all relevant data.
 * 
 */
public class TablesInitializer {

	private static Logger logger;

    /**
     * This method is in charge of initializing the relevant table managers.
     */    
	public static synchronized void initialize() throws AssetLocatorException 
    {
     	try {
			// The logger is kept in a static field so the later log calls in this method can use
			// it.
			logger =  LoggerMgr.getMainLogger();
		} catch (Exception e) {
			throw new AssetLocatorException(e);			
		}
      
		long startTime = System.currentTimeMillis();
		int entriesModified = 0;
    	logger.log(2,"Table Initialization started...");
    	
    	try {    	
    		// The managers start in this fixed order. The first exception stops the rest, is
    		// logged, and is rethrown with a message.
    		RefsManager.init();
    		AssetsManager.init();
    		UrlMappingManager.initialize();
    		PatternDetectorManager.init();   		
    		UnfoundtargetTableManager.init();
    		
    		// The elapsed time is logged in seconds, so 2500 ms prints as "2.5s".
    		long totalTime = System.currentTimeMillis() - startTime;
        	logger.log(2,"Tables Initialization finished.  Rows modified=[" + entriesModified 
        			+ "].  Total time=[" + (totalTime / 1000F) + "s]");
    	} catch (Exception e) {
    			logger.logErr(1,"Exception occurred in " +
                TablesInitializer.class.getName() + ":  " + e.toString(),e);
    			throw new AssetLocatorException(MsgMgr.dmh6341e(),e);
    	}
	}
    
    public static void clearPatternDetectorTables(CrawlRootResourceDO crawlRoot) throws AssetLocatorException 
    {
        try {
            logger =  LoggerMgr.getMainLogger();
        } catch (Exception e) {
            throw new AssetLocatorException(e);         
        }
        
        PatternDetectorManager.clearTables(crawlRoot);
        UnfoundtargetTableManager.clearTables(crawlRoot);
    }

}
