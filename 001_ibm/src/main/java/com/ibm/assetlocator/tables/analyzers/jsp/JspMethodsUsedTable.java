package com.ibm.assetlocator.tables.analyzers.jsp;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * This class extends ExternalFeaturesTable
 * and therefore contains one multi-valued
 * property in the form <JSP_METHOD_USED_FIELD>.
 * 
 * used for the table DMH_JSP_METHOD_USE. 
 * Each value is stored in a separate record in the table.  
 * The table is used to store the values of the related_field.related_id row.
 */
public interface JspMethodsUsedTable extends ExternalFeaturesTable {
    /**
     * Attribute values for the Jsp Methods Used
     */
    public static final String JSP_METHOD_USED_TABLE_NAME = "DMH_JSP_METHOD_USE";
    /**
     * Each record holds one method. Java sources keep theirs in DMH_JAVA_METHODS under the column
     * METHODS.
     */
    public static final String JSP_METHOD_USED_FIELD = "METHOD_USED";
}
