package com.ibm.assetlocator.analyzer.was;

import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.xml.XPathUtil;

import org.w3c.dom.Element;

/**
 * A multi-valued property: values read through the xpath, kept with the name and table they are
 * stored under.
 */
public class IndexedProperty {

	String xpath;
	// this is the name used when we store the relation in the EZ
	String name;
	// this is the table name used when we store the relation in the EZ
	String table;

	public IndexedProperty (String table, String name, String xpath) {
		this.xpath=xpath;
		this.name=name;
		this.table=table;
	}

	// returns the xpath, unprocessed.
	public String getXPath() {
		return xpath;
	}
	
	// returns the propery's name
	public String getName() {
		return name;
	}

	// returns the propery's table
	public String getTable() {
		return table;
	}
		
	// returns the propery's indexed values as strings.
	public String[] getIndexedStringProperty(Element elem) throws AssetLocatorException {
		// One string per value matched by the xpath relative to elem. The xpath is used exactly as
		// given.
		return XPathUtil.getIndexedStringProperty(elem,xpath);
	}
}
