package com.ibm.assetlocator.tables.analyzers.was;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

/**
 * This is the table with all the Cell attributes we need to find.
 */
public interface CellTable extends AnalyzersCommonTable
{
	public final String WAS_HOME            = "WAS_HOME";
	public final String JAVA_HOME       	= "JAVA_HOME";
	public final String WS_EXT_DIRS         = "WS_EXT_DIRS";
	public final String DBDRIVER_PATH       = "DBDRIVER_PATH";
	/**
	 * The column is VERSION, not WAS_VERSION.
	 */
	public final String WAS_VERSION         = "VERSION";
	/**
	 * These contain a space, unlike every column name here, so keep the exact text, space
	 * included.
	 */
	public final String WAS_VERSION_4       = "WAS 4";
	public final String WAS_VERSION_5       = "WAS 5";
}
