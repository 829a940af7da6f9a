package com.ibm.assetlocator.analyzer.was;

import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.xml.XPathUtil;

import org.w3c.dom.Element;

/**
 * A single-valued property: the name it is stored under and the xpath its value is read through.
 */
public class Property {

	String name;
	String xpath;

	public Property(String name, String xpath) {
		this.name = name;
		this.xpath = xpath;
	}

	public String getName() {
		return name;
	}

	// returns the xpath, unprocessed.
	public String getXPath() {
		return xpath;
	}

	// the value of the first node the xpath matches relative to elem, or null.
	public String getPropertyValue(Element elem) throws AssetLocatorException {
		return XPathUtil.getStringProperty(elem, xpath);
	}
}
