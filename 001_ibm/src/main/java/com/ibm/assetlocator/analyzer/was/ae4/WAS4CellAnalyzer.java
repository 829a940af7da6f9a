/*
 * Gives CellXMLConfigAnalyzer a WAS 4 configuration file name and version label through method
 * overrides. Everything else is inherited.
 */
package com.ibm.assetlocator.analyzer.was.ae4;

import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.was.CellXMLConfigAnalyzer;
import com.ibm.assetlocator.util.AssetLocatorException;

/** analyzes was4 cell configuration */
public class WAS4CellAnalyzer extends CellXMLConfigAnalyzer {
    public WAS4CellAnalyzer( AnalyzerDescriptor ad ) throws AssetLocatorException {
        // Passes the descriptor to the superclass, which may throw AssetLocatorException.
        super( ad );
    }
	protected String getXMLConfigFileName() {
		return "AnalyzerConfigurationWAS4.xml";
	}
	/* (non-Javadoc)
	 * @see com.ibm.assetlocator.analyzer.was.CellXMLConfigAnalyzer#getWasVersion()
	 */
	protected String getWasVersion() {
		return "WAS 4";
	}

}
