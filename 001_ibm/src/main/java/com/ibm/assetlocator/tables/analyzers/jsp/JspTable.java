package com.ibm.assetlocator.tables.analyzers.jsp;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;
import com.ibm.assetlocator.tables.analyzers.J2eeTables;

/**
 * This class provides attributes for a JSP artifact.  This table is used to store the meta-data for
 * jsp which goes beyond the standard <related-field, related-id> or definite references.
 * 
 */
public interface JspTable extends AnalyzersCommonTable, J2eeTables {
    /**
     * Attribute values for the Jsp Table
     */
    public static final String TITLE = "TITLE";
    /**
     * These strings are shared with HtmlTable. CUSTOM_TAGS has no HTML counterpart, and JspTable
     * has no SHORTNAME or FILENAME column.
     */
    public static final String AUTHOR = "AUTHOR";
    public static final String KEYWORDS = "KEYWORDS";
    public static final String CUSTOM_TAGS = "CUSTOM_TAGS";
    public static final String FILESIZE = "FILESIZE";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String BASE_URL = "BASE_URL";    
}
