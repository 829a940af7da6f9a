/*
 * An XMLConfigAnalyzer whose name handling sets the resource name directly from the
 * presentation-name XPath.
 */
package com.ibm.assetlocator.analyzer.was;

import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.xml.XPathUtil;

import org.w3c.dom.Element;

public class DeployEjbXMLConfigAnalyzer extends XMLConfigAnalyzer
{
    public DeployEjbXMLConfigAnalyzer(AnalyzerDescriptor ad)
	{
	    super(ad);
	}

    // Override handleName() so that deployed EJB component's names will be set correctly. 
    protected boolean handleName(AnalyzedResourceDO analyzedResource, Element elem, String presentationNameXPath) throws AssetLocatorException
    {
	String name = null;
	name = 	XPathUtil.getStringProperty(elem,presentationNameXPath);
	// Blank values return false and leave the name unset. For example, "  " trims to "" and is
	// rejected, while " ejb1 " is stored untrimmed.
	if (name!=null && !name.trim().equalsIgnoreCase("")) {
	    analyzedResource.setResourceName(name);
	    return true;
	}
	return false;
    }
}
