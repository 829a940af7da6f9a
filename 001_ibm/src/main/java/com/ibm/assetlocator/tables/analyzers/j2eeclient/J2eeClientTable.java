package com.ibm.assetlocator.tables.analyzers.j2eeclient;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;
import com.ibm.assetlocator.tables.analyzers.J2eeTables;

/**
 * This class provides attributes for a J2EE Client artifact.  This table is used to store the meta-data for
 * J2EE Client which goes beyond the standard <related-field, related-id> or definite references.
 * 
 */
public interface J2eeClientTable extends AnalyzersCommonTable, J2eeTables {
    /**
     * Attribute values for the J2EE Client Table
     */
    public static final String DESCRIPTION = "DESCRIPTION";
    /**
     * DESCRIPTION and FILENAME share their strings with HtmlTable. MAIN_CLASS has no counterpart
     * in the other tables here.
     */
    public static final String MAIN_CLASS = "MAIN_CLASS";
    public static final String FILENAME = "FILENAME";
}
