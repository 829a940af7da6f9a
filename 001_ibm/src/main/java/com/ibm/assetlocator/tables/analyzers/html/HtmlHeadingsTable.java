package com.ibm.assetlocator.tables.analyzers.html;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * This class extends ExternalFeaturesTable and therefore
 * contains one multi-valued properties of form <Field; value>.
 * In this case the multi-value fields are <HTML_HEADING_FIELD; HTML_HEADINGS_TYPE_FIELD>,
 * used for the table DMH_HTML_HEADINGS.  Each value is stored separate record in the table.  The table is
 * used to store the values of the related_field.related_id row.
 */
public interface HtmlHeadingsTable extends ExternalFeaturesTable {
    /**
     * Attribute values for the HtmlHeadings
     */
    public static final String HTML_HEADINGS_TABLE_NAME = "DMH_HTML_HEADINGS";
    /**
     * These column strings match JspHeadingsTable's, so only the table name tells HTML headings
     * from JSP ones: DMH_HTML_HEADINGS versus DMH_JSP_HEADINGS.
     */
    public static final String HTML_HEADING_FIELD = "HEADING";
    public static final String HTML_HEADINGS_TYPE_FIELD = "HEADING_TYPE";
}
