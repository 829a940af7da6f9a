package com.ibm.assetlocator.tables.analyzers.html;

import com.ibm.assetlocator.tables.analyzers.HyperLinksTable;

/**
 * This class provides attributes for a HtmlHyperLinks artifact.  This table is used for storing definite
 * referance elements. The table HYPER_LINKS_TABLE_NAME = "DMH_HTML_HYPER_LNK" is used for a search on a
 * <related-field, related-id> for the definite references associated with the calling html file.
 * 
 */
public interface HtmlHyperLinksTable extends HyperLinksTable {
    /**
     * Attribute values for the HyperLinksTable
     */
    public static final String HYPER_LINKS_TABLE_NAME = "DMH_HTML_HYPER_LNK";
}
