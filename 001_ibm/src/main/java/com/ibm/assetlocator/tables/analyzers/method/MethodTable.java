/*
 * Holds the method table's name and its class index, full name, access and throws column names as
 * string constants, alongside the common columns inherited from AnalyzersCommonTable.
 */
package com.ibm.assetlocator.tables.analyzers.method;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

public interface MethodTable extends AnalyzersCommonTable{
	public final static String TABLE_NAME = "DMH_METHOD_BYTECDE";
	public final static String CLASS_INDEX = "CLASS_INDEX";
	public final static String FULL_NAME = "FULL_NAME";
	public final static String ACCESS = "ACCESS";
	public final static String THROWS = "THROWS";
}
