/*
 * An additional-analysis child found by URL: analysis is passed to the crawler's
 * handleAdditionalDomainResource with the stored URL and the inherited context. analyzeChildren
 * does nothing, so the recursion in AnalyzerManager stops at these children.
 */
package com.ibm.assetlocator.analyzer;

import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.CrawlerOperations;
import com.ibm.assetlocator.util.AssetLocatorException;

import java.net.URL;

public class DomainAdditionalAnalysis extends AdditionalAnalysis
{
    protected URL path=null;
    protected boolean absolute;
    
    public DomainAdditionalAnalysis(URL path, boolean absolute, short subType, AnalysisContext context)
    {
        super(subType, context);
        this.path=path;
        this.absolute=absolute;
    }
    
    public AnalyzedResourceCollection analyzeResource(CrawlerOperations crawlerOperations, AnalyzerManager analyzerManager) throws AssetLocatorException
    {
        return crawlerOperations.handleAdditionalDomainResource(path , context);
    }
    
    public void analyzeChildren(
        CrawlerOperations crawlerOperations, 
        AnalyzerManager analyzerManager,
		AnalyzedResourceCollection newAnalyzedResourceCollection)
    {
        
    }
    
	/**
	 * Only the URL's path part is returned. URLs that differ only in host or query share an ID,
	 * which is the key AnalyzerManager uses in its map.
	 */
	public String getId()
	{
		return path.getPath();
	}
}
