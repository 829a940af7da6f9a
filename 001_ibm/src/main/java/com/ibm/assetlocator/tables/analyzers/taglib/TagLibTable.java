/*
 * Holds taglib column names such as name, versions, URI, info and filename as string constants,
 * added to those inherited from AnalyzersCommonTable and J2eeTables.
 */
package com.ibm.assetlocator.tables.analyzers.taglib;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;
import com.ibm.assetlocator.tables.analyzers.J2eeTables;

public interface TagLibTable extends AnalyzersCommonTable, J2eeTables {
	public final static String NAME = "NAME";
	public final static String JSP_VERSION = "JSP_VERSION";
	public final static String TAG_LIB_VERSION = "TLIB_VERSION";
	public final static String URI = "URI";
	public final static String INFO = "INFO";
	public final static String FILENAME = "FILENAME";
}
