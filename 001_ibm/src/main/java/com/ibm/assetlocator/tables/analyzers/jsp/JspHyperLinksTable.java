package com.ibm.assetlocator.tables.analyzers.jsp;

import com.ibm.assetlocator.tables.analyzers.HyperLinksTable;

/**
 * This class provides attributes for a JspHyperLinks artifact.  This table is used for storing definite
 * referance elements. The table HYPER_LINKS_TABLE_NAME = "DMH_JSP_HYPER_LNKS" is used for a search on a
 * <related-field, related-id> for the definite references associated with the calling jsp.
 * 
 */
public interface JspHyperLinksTable extends HyperLinksTable {
    /**
     * Attribute values for the HyperLinksTable
     */
    public static final String HYPER_LINKS_TABLE_NAME = "DMH_JSP_HYPER_LNKS";
}
