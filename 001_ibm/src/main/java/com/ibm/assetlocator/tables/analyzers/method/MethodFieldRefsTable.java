package com.ibm.assetlocator.tables.analyzers.method;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * "Private" tables. Every entry is bounded by a method entry in the DMH_METHOD_BYTECDE. See {@link MethodTable}
 * 
 *
 */
public interface MethodFieldRefsTable extends ExternalFeaturesTable{
	public final static String METHOD_FIELD_REFS_TABLE_NAME = "DMH_M_BCD_FLD_RFS";
	/**
	 * Each referenced field is recorded in three columns: its type, its name and its access.
	 */
	public final static String METHOD_FIELD_REF_TYPE_FIELD = "FIELD_REF_TYPE";
	public final static String METHOD_FIELD_REF_NAME_FIELD = "FIELD_REF_NAME";
	public final static String METHOD_FIELD_REF_ACCESS_FIELD = "FIELD_REF_ACCESS";
}
