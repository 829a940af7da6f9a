package com.ibm.assetlocator.tables.analyzers.html;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;
import com.ibm.assetlocator.tables.analyzers.J2eeTables;

/**
 * This class provides attributes for an HTML artifact.  This table is used to store the meta-data for
 * html which goes beyond the standard <related-field, related-id> or definite references.
 * 
 */
public interface HtmlTable extends AnalyzersCommonTable, J2eeTables {
    /**
     * Attribute values for the Html Table
     */
    public static final String TITLE = "TITLE";
    /**
     * As with TITLE, these strings repeat JspTable's. SHORTNAME and FILENAME appear only here,
     * just as CUSTOM_TAGS appears only in JspTable.
     */
    public static final String AUTHOR = "AUTHOR";
    public static final String KEYWORDS = "KEYWORDS";
    public static final String SHORTNAME = "SHORTNAME";
    public static final String FILESIZE = "FILESIZE";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String BASE_URL = "BASE_URL";
    public static final String FILENAME = "FILENAME";
}
