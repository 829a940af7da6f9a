/*
 * Reads a file from a CVS checkout by building its path from the configured checkout directory,
 * the crawl root id and the requested path, and then passing that path to the inherited
 * Retrieval.getResource(String).
 */
package com.ibm.assetlocator.crawler.retriever;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.runtime.AssetLocatorRunTimeException;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CVSSRetrieval extends Retrieval {
    
    /**
     * This field is static and is reassigned by each constructor, so all instances share the value
     * read last from Scanners.CVSS_General.checkoutDirectory.
     */
    private static String cvsCheckoutDirectory;
    
    public CVSSRetrieval() {
        super(); 
        cvsCheckoutDirectory=ConfigMgr.get("Scanners.CVSS_General.checkoutDirectory");
    }

    public ByteArrayOutputStream getResource(CrawlRootResourceDO crawlRoot, String pathName ) 
            throws AssetLocatorRunTimeException, WsaaException{
            //cvs crawler is accessing "checkout dir/crawlerKey" as base dir
            Integer crawlerKey = new Integer(crawlRoot.getId());
            if(crawlerKey == null)
                throw new AssetLocatorRunTimeException("BAD_VALUE", "Missing parameter: " + " crawlerKey", 
                                                         "Crawler key cannot be null for this method"); 

            // The path is checkoutDir, then the id, then pathName, each joined by the platform
            // separator; for example, /co, 12 and src/a.c give /co/12/src/a.c.
            return getResource(new StringBuffer().append(cvsCheckoutDirectory).append(File.separatorChar).append(crawlerKey).append(File.separatorChar).append(pathName).toString());
    }

}
