package com.ibm.assetlocator.tables.analyzers.method;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * "Private" tables. Every entry is bounded by a method entry in the DMH_METHOD_BYTECDE. See {@link MethodTable}
 * 
 *
 */
public interface MethodRefsTable extends ExternalFeaturesTable{
	/**
	 * This name differs from the class and field reference tables only in its middle part, so the
	 * three must stay distinct.
	 */
	public final static String METHOD_REFS_TABLE_NAME = "DMH_M_BCD_MTHD_RFS";
	public final static String METHOD_REFS_FIELD = "METHOD_REFS";
}
