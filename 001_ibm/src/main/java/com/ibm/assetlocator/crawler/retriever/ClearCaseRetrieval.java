/*
 * Reads a ClearCase file from under the crawl root's "filesystem path" property, joined with the
 * root's name and the requested path.
 */
package com.ibm.assetlocator.crawler.retriever;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.runtime.AssetLocatorRunTimeException;
import com.ibm.dmh.msg.WsaaException;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ClearCaseRetrieval extends Retrieval {

    public ClearCaseRetrieval() {
        super();
    }

    public ByteArrayOutputStream getResource(CrawlRootResourceDO crawlRoot, String pathName )
            throws AssetLocatorRunTimeException, WsaaException{
            //ClearCase crawler is accessing "filesystem path/project name" as base dir
            String fullPath = crawlRoot.getProperty(FileSystemRetrieval.FILE_SYSTEM_PATH);
               
            //Add a file seperator
            if( !( fullPath.endsWith("/")||fullPath.endsWith("\\")||fullPath.endsWith(File.separator) ) )
                fullPath += "/";
            // A separator is added only when the property lacks one, and a slash always follows
            // the root name; for example, /views, proj and a/b.c give /views/proj/a/b.c.
            fullPath += crawlRoot.getName() + "/";
            fullPath += pathName;
            return getResource(fullPath);
    }

}
