/*
 * Pairs an analyzer type with an XPath. The constructor throws AssetLocatorException unless the
 * AnalyzerManager singleton has info for that type, so every Child carries a registered type.
 */
package com.ibm.assetlocator.analyzer.was;

import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.msg.MsgMgr;

public class Child {

	String xpath;
	String typeOfAnalyzer;

	public Child (String typeOfAnalyzer, String xpath) throws AssetLocatorException {
		// the analyzer type must be known to the AnalyzerManager
		if (AnalyzerManager.getSingleton().getAnalyzerInfo(typeOfAnalyzer)==null) {
			throw new AssetLocatorException( MsgMgr.dmh5183e(typeOfAnalyzer) );
		} else {
			this.xpath=xpath;
			this.typeOfAnalyzer=typeOfAnalyzer;
		}
	}

	public String getXPath() { return xpath; }
	public String getAnalyzerType() { return typeOfAnalyzer; }

}
