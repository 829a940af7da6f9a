/*
 * Names the DMH_FLTRMAP table and its columns, and gives the two codes stored in its PATTERN_TYPE
 * column.
 */
package com.ibm.assetlocator.tables;

public class FilterMapTable {
	public static final String FILTER_MAP_TABLE_NAME = "DMH_FLTRMAP";
	public static final String URL_SPACE = "URL_SPACE";
	public static final String PATTERN = "PATTERN";
	public static final String T_TABLE = "T_TABLE";
	public static final String T_INDEX = "T_INDEX";
	public static final String PATTERN_TYPE = "PATTERN_TYPE";
	/**
	 * URL_PATTERN is 1 and SERVLET_PATTERN is 2; each is a separate Integer object made with new,
	 * so compare them with equals, not ==.
	 */
	public static final Integer URL_PATTERN = new Integer(1);
	public static final Integer SERVLET_PATTERN = new Integer(2);
	
}
