package com.ibm.assetlocator.tables.analyzers.filter;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;
import com.ibm.assetlocator.tables.analyzers.J2eeTables;

/**
 * This class provides attributes for the Filter analyzer.  The multi-valued
 * Initialization Parameters are kept in a separate table and therefore are not
 * added here.
 */
public interface FilterTable extends AnalyzersCommonTable, J2eeTables {
    /**
     * Attribute values for the FilterTable
     */
    public static final String FILTER_TABLE_NAME = "DMH_FILTER";
    /**
     * Initialization parameters have no column here. They go to DMH_FLTR_PARAMS, one record per
     * name and value pair.
     */
    public static final String NAME = "NAME";
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String CLASS_NAME = "CLASS_NAME";
}
