/*
 * Gives CellXMLConfigAnalyzer a WAS 5 configuration file name and version label through method
 * overrides. Everything else is inherited.
 */
package com.ibm.assetlocator.analyzer.was.was5;

import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.was.CellXMLConfigAnalyzer;
import com.ibm.assetlocator.util.AssetLocatorException;

public class WAS5CellAnalyzer extends CellXMLConfigAnalyzer {

    public WAS5CellAnalyzer(AnalyzerDescriptor ad) throws AssetLocatorException {
        // Passes the descriptor up, and may throw AssetLocatorException.
        super(ad);
    }

	protected String getXMLConfigFileName() {
		return "AnalyzerConfigurationWAS5.xml";
	}
	/* (non-Javadoc)
	 * @see com.ibm.assetlocator.analyzer.was.CellXMLConfigAnalyzer#getWasVersion()
	 */
	protected String getWasVersion() {
		return "WAS 5";
	}
    
}
