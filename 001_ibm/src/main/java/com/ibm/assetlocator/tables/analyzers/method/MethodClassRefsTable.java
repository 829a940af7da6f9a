package com.ibm.assetlocator.tables.analyzers.method;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * "Private" tables. Every entry is bounded by a method entry in the DMH_METHOD_BYTECDE. See {@link MethodTable}
 *
 */
public interface MethodClassRefsTable extends ExternalFeaturesTable {
	/**
	 * Each value is a table or column name, so changing a string renames it wherever the constant
	 * is used.
	 */
	public final static String METHOD_CLASS_REFS_TABLE_NAME = "DMH_M_BCD_CLS_RFS";
	public final static String METHOD_CLASS_REFS_FIELD = "CLASS_REFS";
}
