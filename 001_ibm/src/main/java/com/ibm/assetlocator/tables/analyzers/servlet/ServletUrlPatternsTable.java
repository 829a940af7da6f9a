package com.ibm.assetlocator.tables.analyzers.servlet;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * "Private" tables. Every entry is bounded by a servlet entry in the
 * DMH_Servlet table. See {@link ServletTable}
 * 
 */
public interface ServletUrlPatternsTable extends ExternalFeaturesTable{
	/**
	 * One row per URL pattern, so a single servlet may be bounded to several rows.
	 */
	public final static String SERVLET_URL_PATTERNS_TABLE_NAME = "DMH_SRVLT_URL_PTRN";
	public final static String SERVLET_URL_PATTERN_FIELD = "URL_PATTERN";
}
