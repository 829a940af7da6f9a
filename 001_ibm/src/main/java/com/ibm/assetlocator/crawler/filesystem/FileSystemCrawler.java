/*
 * Maps crawl roots and URLs on the local file system to FileSystemResource objects for the crawler
 * framework. init checks that a root's path exists and turns it into the start resource. list
 * expands a directory resource into its children. getResource reopens a single regular file and
 * hands it to the extraction step when the path carries the extractor separator. isDepthOK limits
 * how far below the root the crawl descends, using the maxLocalDepth parameter.
 */
package com.ibm.assetlocator.crawler.filesystem;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.crawler.Crawler;
import com.ibm.assetlocator.crawler.CrawlerInfo;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.resource.CollectionResource;
import com.ibm.assetlocator.resource.ResourceIterator;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.dmh.msg.MsgMgr;

import java.io.File;
import java.net.URL;

/*
 * Crawler for resources on the local file system.
 */
public class FileSystemCrawler extends Crawler {
	
	// maximal crawl depth below the crawl root
	private int maxLocalDepth =  getIntParamter("maxLocalDepth");
	
	// crawl root's property
	public static final String PATH_PROPERTY = "path";
	
	/**
	 * The maxLocalDepth field initializer runs only after super(ci) returns, so that parameter is
	 * looked up once the Crawler constructor has finished.
	 */
	public FileSystemCrawler(CrawlerInfo ci) throws ConfigException {
		super(ci);
	}
	
	public Resource getResource(URL urlPath, CrawlRootResourceDO root) throws AssetLocatorException {
		
		String path = urlPath.getFile();
		
		int extractorIndex;
		// Text before the separator must name an existing regular file. The text after the
		// separator character is passed to getExtractedResource as the part to extract from it.
		if((extractorIndex = path.indexOf(EXTRACTOR_SEPARATOR)) != -1) {
			
			File extractableFile = new File(path.substring(0, extractorIndex));
			if(extractableFile.isFile()) {
	
				return getExtractedResource(new FileSystemResource(extractableFile), path.substring(extractorIndex+1));
			} else {
				throw new AssetLocatorException(MsgMgr.dmh5601e(path));	
			}
		} else {
			
			File file = new File(path);
			
			// Only regular files are accepted here. A directory or a missing path ends in the same
			// error as in the extractor branch.
			if(file.isFile()) {
				return new FileSystemResource(file);
				
			}
			throw new AssetLocatorException(MsgMgr.dmh5601e(path));	
			
		}
		
	}
	
	
	
	public Resource init(CrawlRootResourceDO crawlRoot, AnalysisContext ctx) throws BadResourceException {
	
		String accessPath = crawlRoot.getProperty(PATH_PROPERTY);
		File rootFile = new File(accessPath);
		
		// Unlike getResource, this accepts a directory, so a root can be crawled as a collection.
		// The path is also copied under a second property name.
		if(rootFile.exists()) {
			
			crawlRoot.setProperty("filesystem path", accessPath);
			return new FileSystemResource(rootFile);
		}
		else {
			
			throw new BadResourceException(MsgMgr.dmh5601e(accessPath));
		}
	}
	
	
	public ResourceIterator list(CollectionResource resource, AnalysisContext ctx) throws BadResourceException {
		
		if(!(resource instanceof FileSystemResource)) {
			throw new BadResourceException(MsgMgr.dmh7642e(resource.toString()));
		}
				
		return resource.getSubResources();
				
	}
	


	 protected boolean isDepthOK(int depth) {
		 
		 // Depth must stay strictly below the limit. With maxLocalDepth 3, depths 0 to 2 pass and
		 // 3 is refused.
		 if(depth >= maxLocalDepth) {
				return false;
			}
		 return true;
			
	 }
	 

}
