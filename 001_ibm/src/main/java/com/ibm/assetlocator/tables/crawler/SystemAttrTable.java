package com.ibm.assetlocator.tables.crawler;

/**
 * row structure representing a row in the System Attr Table
 * 
 * field ID a string identifying the system attribute
 * 
 * field INT_ATTR an integer attribute coresponding to the ID
 * 
 * field CHAR_ATTR a character attribute coresponding to the ID
 * 
 * field TIMESTAMP a time stamp for last update
 * 
 */

public interface SystemAttrTable {
	public static final String SYSTEM_ATTR_TABLE_NAME = "DMH_SYSTEM_ATTR";
	public static final String ID = "SYS_ATTR_ID";
	public static final String INT_ATTR = "SYS_INT_ATTR";
	public static final String CHAR_ATTR = "SYS_CHAR_ATTR";
	/**
	 * TIMESTAMP names the same UPDATE_TIMESTAMP column as the site table. The other columns here
	 * carry a SYS_ prefix.
	 */
	public static final String TIMESTAMP = "UPDATE_TIMESTAMP";

}
