package com.ibm.assetlocator.tables.analyzers.jsp;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * This class extends ExternalFeaturesTable
 * and therefore contains one multi-valued
 * property in the form <JSP_JAVA_IMPORT_FIELD>.
 * 
 * used for the table DMH_JSP_JAVA_IMPRT. 
 * Each value is stored in a separate record in the table.  
 * The table is used to store the values of the related_field.related_id row.
 */
public interface JspJavaImportsTable extends ExternalFeaturesTable {
    /**
     * Attribute values for the Jsp Java Imports
     */
    public static final String JSP_JAVA_IMPORT_TABLE_NAME = "DMH_JSP_JAVA_IMPRT";
    /**
     * The column string is singular, JAVA_IMPORT, with one import per record. Java sources use
     * IMPORTS in DMH_JAVA_IMPORTS instead.
     */
    public static final String JSP_JAVA_IMPORT_FIELD = "JAVA_IMPORT";
}
