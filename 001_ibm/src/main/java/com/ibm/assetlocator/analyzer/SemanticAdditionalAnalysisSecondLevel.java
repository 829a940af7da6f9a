package com.ibm.assetlocator.analyzer;

import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;

public class SemanticAdditionalAnalysisSecondLevel extends SemanticAdditionalAnalysis 
{
	private SemanticAdditionalAnalysis mParent = null;
	/**
	 * constructor
	 * @param analyzerType the type of the analyzer.  can be used to identify the analyzer in the
	 * analyzer manager
	 * @see com.ibm.assetlocator.analyzer.AnalyzerManager
	 * @param desc the resource descriptor, tells us which resource to analyze
	 * @param aaType the type of this this additional analysis
	 * @param context the current context
	 * @param pParent the additional analysis from which this additional analysis was split.
	 */
	public SemanticAdditionalAnalysisSecondLevel(String analyzerType, ResourceDescriptor desc
											, short aaType, AnalysisContext context
											, SemanticAdditionalAnalysis pParent)
	{
		super(analyzerType,desc,aaType,context);
		mParent = pParent;
	}
	public SemanticAdditionalAnalysis getParent()
	{
		return mParent;
	}
}
