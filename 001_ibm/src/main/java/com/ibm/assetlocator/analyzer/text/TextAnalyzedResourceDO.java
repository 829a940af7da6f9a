/*
 * Holds the word tokens of a text resource in freeText, which TextAnalyzer fills, and passes the
 * whole list to the inherited addText when updateRecord runs.
 */
package com.ibm.assetlocator.analyzer.text;

import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;

import java.util.LinkedList;
import java.util.List;

public class TextAnalyzedResourceDO extends AnalyzedResourceDO  {

	List freeText=null;
	
	public TextAnalyzedResourceDO(Analyzer analyzer, String URI, Integer physicalID,AnalysisContext context) {
		super(analyzer, URI, physicalID, context);
		freeText = new LinkedList();
	}

	public void updateRecord()
	{
		addText(freeText); //save the collected words
	}


}
