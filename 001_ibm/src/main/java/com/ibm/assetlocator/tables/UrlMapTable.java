package com.ibm.assetlocator.tables;

/**
 * URL_SPACE, T_TABLE and T_INDEX use the same column strings as ServletMapTable and
 * FilterMapTable.
 */
public interface UrlMapTable {
	/** Name of the URL pattern space table */
	String URL_MAP_TABLE_NAME = "DMH_URLMAP";
	/** The URL space id */
	String URL_SPACE = "URL_SPACE";
	/** The table into which a match was made  */ 
	String T_TABLE = "T_TABLE"; 
	/** The index of the asset in the tTable */
	String T_INDEX = "T_INDEX";	
	/**The URL if one exists */
	String URL = "URL";	
}
