/*
 * Names the DMH_ASSETS table and its columns; the constant TABLE stands for column TABLE_ID and
 * INDEX for INDEX_IN_TABLE.
 */
package com.ibm.assetlocator.tables;

public interface AssetsTable {
	String ASSETS_TABLE_NAME = "DMH_ASSETS";
	String TABLE = "TABLE_ID";
	String INDEX = "INDEX_IN_TABLE";
	String TYPE = "TYPE";
	String SHORTNAME = "SHORTNAME";
	String CRAWL_ROOT_ID = "CRAWL_ROOT_ID";	
}
