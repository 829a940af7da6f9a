/*
 * An XMLConfigAnalyzer that reports it changes the analysis context and writes each analyzed
 * node's resource name into it under NODE_NAME.
 */
package com.ibm.assetlocator.analyzer.was;

import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.util.AssetLocatorException;

public class NodeXMLConfigAnalyzer extends XMLConfigAnalyzer {
	public static final String NODE_NAME = "NODE_NAME";

	public NodeXMLConfigAnalyzer(AnalyzerDescriptor ad) {
		super(ad);
	}
	
	public boolean isAnalyzerChangingContext(){
		return true;
	}

	/**
	 * The override replaces any earlier NODE_NAME in this context.
	 */
	protected void setToContext(AnalysisContext context, AnalyzedResourceDO analyzedResource) throws AssetLocatorException{
		context.setContextOverride( NODE_NAME, analyzedResource.getResourceName() );
	}
	
}
