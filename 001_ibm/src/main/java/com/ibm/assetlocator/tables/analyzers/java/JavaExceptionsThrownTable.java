package com.ibm.assetlocator.tables.analyzers.java;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * This class extends ExternalFeaturesTable and therefore
 * contains one multi-valued properties of form <Field; value>.
 * In this case the multi-value field is <JAVA_EXCEPTIONS_THROWN_FIELD></JAVA_EXCEPTIONS_THROWN_FIELD>,
 * used for the table DMH_JAVA_EXCEPTION.  Each value is stored separate record in the table.  The table is
 * used to store the values of the related_field.related_id row.
 */
public interface JavaExceptionsThrownTable extends ExternalFeaturesTable {
    /**
     * Attribute values for the JavaExceptionsThrown
     */
    public static final String JAVA_EXCEPTIONS_THROWN_TABLE_NAME = "DMH_JAVA_EXCEPTION";
    /**
     * Each record holds one thrown exception and nothing else, unlike two-column tables such as
     * JavaFieldsTable.
     */
    public static final String JAVA_EXCEPTIONS_THROWN_FIELD = "EXCEPTION_THROWN";
}
