/*
 * Names the DMH_SRVLMAP table and its columns; the table name is the same text as Tables.SRVLMAP,
 * and URL_SPACE, T_TABLE and T_INDEX match FilterMapTable's columns.
 */
package com.ibm.assetlocator.tables;

public class ServletMapTable {
	public static final String SERVLET_MAP_TABLE_NAME = "DMH_SRVLMAP";
	public static final String URL_SPACE = "URL_SPACE";	
	public static final String URL_PATTERN = "URL_PATTERN";
	public static final String T_TABLE = "T_TABLE"; 
	public static final String T_INDEX = "T_INDEX";	
}
