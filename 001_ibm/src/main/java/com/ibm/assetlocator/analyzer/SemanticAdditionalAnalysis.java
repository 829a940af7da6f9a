package com.ibm.assetlocator.analyzer;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.CrawlerOperations;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;

/**
 * implementation for semantic additional analysis.
 * @see com.ibm.assetlocator.analyzer.AdditionalAnalysis
 */
public class SemanticAdditionalAnalysis extends AdditionalAnalysis
{
	private String               analyzerType = null; 
	private ResourceDescriptor   desc = null;
	
	/**
	 * constructor
	 * @param analyzerType the type of the analyzer.  can be used to identify the analyzer in the
	 * analyzer manager
	 * @see com.ibm.assetlocator.analyzer.AnalyzerManager
	 * @param desc the resource descriptor, tells us which resource to analyze
	 * @param aaType the type of this this additional analysis
	 * @param context the current context
	 */
	public SemanticAdditionalAnalysis(String analyzerType, ResourceDescriptor desc
									, short aaType, AnalysisContext context)
	{
		super(aaType, context);
		
		AssertUtil.pre(analyzerType != null && (!analyzerType.trim().equals("")));
		AssertUtil.pre(desc != null);
		
		this.analyzerType = analyzerType;
		this.desc = desc;
	}
	
	/**
	 * callback for it's time to analyze this resource
	 * @param crawlerOperations help to provide operations on the crawler side
	 * @param analyzerManager help to call the actual analyzer for this resource
	 * @return the analyzed resource
	 * @throws AssetLocatorException
	 * @see com.ibm.assetlocator.analyzer.Analyzer
	 */
	public AnalyzedResourceCollection analyzeResource(CrawlerOperations crawlerOperations
			, AnalyzerManager analyzerManager) throws AssetLocatorException
	{
		Analyzer analyzer = null;
		analyzer = analyzerManager.getAnalyzerForType(analyzerType);
		if (analyzer == null)
		{
			return new AnalyzedResourceCollection();	// return an empty collection
		}

		AnalyzedResourceCollection newAnalyzedResourceCollection = null;
		if (analyzer.isAnalyzerChangingContext())
		{
			newAnalyzedResourceCollection = analyzer.analyzeResource(desc, context.getClone());		// we are changing context
		}
		else
		{
			newAnalyzedResourceCollection = analyzer.analyzeResource(desc, context);
		}
		newAnalyzedResourceCollection.storeCollection();
		return newAnalyzedResourceCollection;
	}
	
	/**
	 * callback for it's time to create children
	 * 
	 * @param crawlerOperations help to provide operations on the crawler side
	 * @param analyzerManager help to create a children for the Additional Analysis
	 * 		  this can be used for example to create initially the "Crawl Root Object"
	 * 		  only root ADOs can be the parent of another ADOs 
	 * @param newAnalyzedResourceCollection the collection whose children are analyzed
	 * @see com.ibm.assetlocator.analyzer.Analyzer
	 */
	public void analyzeChildren(CrawlerOperations crawlerOperations
			, AnalyzerManager analyzerManager, AnalyzedResourceCollection newAnalyzedResourceCollection)
	{
		Analyzer analyzer = null;
		analyzer = analyzerManager.getAnalyzerForType(analyzerType);
		if (analyzer == null)
		{
			return;
		}

		analyzerManager.analyzeChildren(crawlerOperations, newAnalyzedResourceCollection, analyzer, context.getClone());
	}

	public String getId() 
	{
		String id = "Unknown";
		try
		{
			id = desc.getUniqueID();
		}
		catch(BadResourceException bre)
		{
			// already got "Unknown"
		}

		return id;
	}
}
