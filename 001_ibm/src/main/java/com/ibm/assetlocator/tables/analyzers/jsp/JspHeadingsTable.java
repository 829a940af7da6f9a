package com.ibm.assetlocator.tables.analyzers.jsp;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * This class extends ExternalFeaturesTable and therefore
 * contains one multi-valued properties of form <Field; value>.
 * In this case the multi-value fields are <JSP_HEADING_FIELD; JSP_HEADINGS_TYPE_FIELD>,
 * used for the table DMH_JSP_HEADINGS.  Each value is stored separate record in the table.  The table is
 * used to store the values of the related_field.related_id row.
 */
public interface JspHeadingsTable extends ExternalFeaturesTable {
    /**
     * Attribute values for the JspHeadings
     */
    public static final String JSP_HEADINGS_TABLE_NAME = "DMH_JSP_HEADINGS";
    /**
     * These column strings match HtmlHeadingsTable's, HEADING and HEADING_TYPE. Only the table
     * name DMH_JSP_HEADINGS tells JSP headings from HTML ones.
     */
    public static final String JSP_HEADING_FIELD = "HEADING";
    public static final String JSP_HEADINGS_TYPE_FIELD = "HEADING_TYPE";
}
