package com.ibm.assetlocator.analyzer;

import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.CrawlerOperations;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;

/** 
 * An additional analysis is what is returned by an analyzer during
 * intra-analysis phase. It holds a positive sub type and the analysis
 * context it was created in.
 */

public abstract class AdditionalAnalysis {
  
  private short subType;
  
  protected AnalysisContext context = null;

  /**
   * Package-private, so only classes in this package can subclass it. The sub type must be
   * positive and the context non-null.
   */
  AdditionalAnalysis ( short subType, AnalysisContext context) {
    AssertUtil.pre( subType > 0);
    AssertUtil.pre( context != null);

    this.subType = subType;
    this.context = context;
  }
  
	public short getSubType () {
    return subType;  
	}
  
  public abstract AnalyzedResourceCollection analyzeResource( CrawlerOperations crawlerOperations, 
                                                              AnalyzerManager pSingleton) throws AssetLocatorException;
  
  public abstract void analyzeChildren( CrawlerOperations crawlerOperations,
                                        AnalyzerManager pSingleton, 
                                        AnalyzedResourceCollection resourceCollections);

    public abstract String getId();
}
