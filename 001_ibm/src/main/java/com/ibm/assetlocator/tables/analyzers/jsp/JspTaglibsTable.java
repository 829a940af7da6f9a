package com.ibm.assetlocator.tables.analyzers.jsp;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * This class extends ExternalFeaturesTable and therefore
 * contains Jsp Taglibs multi-valued fields of the form <JSP_TAGLIB_PREFIX; JSP_TAGLIB_URI_FIELD>,
 * used for the table DMH_JSP_TAGLIBS.  Each value is stored separate record in the table.  The table is
 * used to store the values of the related_field.related_id row.
 */
public interface JspTaglibsTable extends ExternalFeaturesTable {
	/*
	 * Attributes for the Jsp TagLibs.
	 */
	public static final String JSP_TAGLIBS_TABLE_NAME = "DMH_JSP_TAGLIBS";
	/**
	 * Each record pairs one taglib prefix with its URI in TAGLIB_URI. Of the two constants here,
	 * only this one lacks the _FIELD suffix.
	 */
	public static final String JSP_TAGLIB_PREFIX = "TAGLIB_PREFIX";
	public static final String JSP_TAGLIB_URI_FIELD = "TAGLIB_URI";
}
