/*
 * Reads a checked-out PVCS workfile by rebuilding the directory that PvcsCrawler.init creates, the
 * workfile base location plus the crawl root id, and passing the full path to the inherited
 * getResource(String).
 */
package com.ibm.assetlocator.crawler.retriever;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.runtime.AssetLocatorRunTimeException;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class PvcsRetrieval extends Retrieval {
	
    /**
     * This field is static and is reset by each constructor from
     * Scanners.Pvcs_General.workfileBaseLocation. Files are found only when it names the same
     * directory as the crawler's workfileBaseLocation parameter.
     */
    private static String pvcsBaseDirectory;
	
    public PvcsRetrieval() {
        super();
        pvcsBaseDirectory = ConfigMgr.get("Scanners.Pvcs_General.workfileBaseLocation");
    }

    public ByteArrayOutputStream getResource(CrawlRootResourceDO crawlRoot, String pathName ) 
            throws AssetLocatorRunTimeException, WsaaException{
        // accessing "workfile base dir/crawlerKey" as base dir
        Integer crawlerKey = new Integer(crawlRoot.getId());
        if(crawlerKey == null)
            throw new AssetLocatorRunTimeException("BAD_VALUE", "Missing parameter: " + " crawlerKey", 
                                                     "Crawler key cannot be null for this method"); 

        // For example, /pvcs, id 5 and src/x.cbl give /pvcs/5/src/x.cbl, using the platform
        // separator.
        return getResource(new StringBuffer().append(pvcsBaseDirectory).append(File.separatorChar).append(crawlerKey).append(File.separatorChar).append(pathName).toString());
    }

}
