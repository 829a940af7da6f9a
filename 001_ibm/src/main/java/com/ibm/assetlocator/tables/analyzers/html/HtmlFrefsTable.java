package com.ibm.assetlocator.tables.analyzers.html;

import com.ibm.assetlocator.tables.analyzers.FrefsTable;

/**
 * This class provides attributes for a relative forward reference artifact
 * such as a JSP forward file or HTML file which is referenced by a calling jsp or html file.
 * This table allows forward files to be accessed by the calling file id.
 * 
 */
public interface HtmlFrefsTable extends FrefsTable {
    /**
     * Attribute values for the RelativeForwardReferences
     */
    public static final String FREFS_TABLE_NAME = "DMH_HTML_FREFS";
}
