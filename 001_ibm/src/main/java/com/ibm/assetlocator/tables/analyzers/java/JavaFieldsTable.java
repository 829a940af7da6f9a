package com.ibm.assetlocator.tables.analyzers.java;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * This class extends ExternalFeaturesTable and therefore
 * contains one multi-valued properties of form <Field; value>.
 * In this case the multi-value fields are <JAVA_FIELD_FIELD; JAVA_FIELD_TYPE_FIELD>,
 * used for the table DMH_JAVA_FIELDS.  Each value is stored separate record in the table.  The table is
 * used to store the values of the related_field.related_id row.
 */
public interface JavaFieldsTable extends ExternalFeaturesTable {
    /**
     * Attribute values for the JavaFields
     */
    public static final String JAVA_FIELDS_TABLE_NAME = "DMH_JAVA_FIELDS";
    /**
     * Each record pairs one field with its type in TYPE. JspJavaFieldsTypeTable keeps only a type
     * column, JAVA_FIELDS_TYPE.
     */
    public static final String JAVA_FIELD_FIELD = "FIELD";
    public static final String JAVA_FIELD_TYPE_FIELD = "TYPE";
}
