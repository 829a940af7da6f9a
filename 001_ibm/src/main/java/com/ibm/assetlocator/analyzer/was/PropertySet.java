package com.ibm.assetlocator.analyzer.was;

public class PropertySet {

	String baseXpath;
	String table;
	Property[] propertyArray;

	/**
	 * The array is stored as given, not copied, so later changes by the caller show through
	 * getProperties.
	 */
	public PropertySet( String table, String baseXpath, Property[] propertyArray) {
		this.baseXpath = baseXpath;
		this.propertyArray = propertyArray;
		this.table = table;
	}
	
	// returns the once base xpath that we start iterating from
	public String getBaseXPath() {
		return baseXpath;
	}

	// returns the list of propeties. these properties are on the same base tree
	// in the same level.
	public Property[] getProperties() {
		return propertyArray;
	}

	public String getTable() {
		return table;
	}
}
