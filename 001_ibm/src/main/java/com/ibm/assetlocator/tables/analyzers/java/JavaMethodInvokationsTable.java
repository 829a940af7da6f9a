package com.ibm.assetlocator.tables.analyzers.java;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * This class extends ExternalFeaturesTable and therefore
 * contains one multi-valued properties of form <Field; value>.
 * In this case the multi-value field is <JAVA_METHOD_INVOKATIONS_FIELD></JAVA_METHOD_INVOKATIONS_FIELD>,
 * used for the table DMH_JAVA_MTHD_INVK.  Each value is stored separate record in the table.  The table is
 * used to store the values of the related_field.related_id row.
 */
public interface JavaMethodInvokationsTable extends ExternalFeaturesTable {
    /**
     * Attribute values for the JavaMethodInvokations
     */
    public static final String JAVA_METHOD_INVOKATIONS_TABLE_NAME = "DMH_JAVA_MTHD_INVK";
    /**
     * Each record holds one invocation, so the column string is singular, METHOD_INVOCATION, while
     * the constant and table names are plural.
     */
    public static final String JAVA_METHOD_INVOKATIONS_FIELD = "METHOD_INVOCATION";
}
