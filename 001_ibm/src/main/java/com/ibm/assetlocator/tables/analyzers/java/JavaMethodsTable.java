package com.ibm.assetlocator.tables.analyzers.java;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * This class extends ExternalFeaturesTable and therefore
 * contains one multi-valued properties of form <Field; value>.
 * In this case the multi-value field is <JAVA_METHODS_FIELD></JAVA_METHODS_FIELD>,
 * used for the table DMH_JAVA_METHODS.  Each value is stored separate record in the table.  The table is
 * used to store the values of the related_field.related_id row.
 */
public interface JavaMethodsTable extends ExternalFeaturesTable {
    /**
     * Attribute values for the JavaMethods
     */
    public static final String JAVA_METHODS_TABLE_NAME = "DMH_JAVA_METHODS";
    /**
     * Each record holds one method, yet the column string is plural, METHODS. JspMethodsUsedTable
     * keeps JSP methods under METHOD_USED instead.
     */
    public static final String JAVA_METHODS_FIELD = "METHODS";
}
