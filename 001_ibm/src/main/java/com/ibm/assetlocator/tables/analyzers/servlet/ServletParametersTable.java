package com.ibm.assetlocator.tables.analyzers.servlet;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * "Private" tables. Every entry is bounded by a servlet entry in the
 * DMH_Servlet table. See {@link ServletTable}
 * 
 *
 */
public interface ServletParametersTable extends ExternalFeaturesTable {
	public final static String SERVLET_PARAMETERS_TABLE_NAME = "DMH_SRVLT_PARAMS";
	public final static String SERVLET_PARAMETER_NAME_FIELD = "PARAMETER_NAME";
	public final static String SERVLET_PARAMETER_VALUE_FIELD = "PARAMETER_VALUE";
}
