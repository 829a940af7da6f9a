package com.ibm.assetlocator.tables.analyzers.java;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * This class extends ExternalFeaturesTable and therefore
 * contains one multi-valued properties of form <Field; value>.
 * In this case the multi-value field is <JAVA_IMPORTS_FIELD></JAVA_IMPORTS_FIELD>,
 * used for the table DMH_JAVA_IMPORTS.  Each value is stored separate record in the table.  The table is
 * used to store the values of the related_field.related_id row.
 */
public interface JavaImportsTable extends ExternalFeaturesTable {
    /**
     * Attribute values for the JavaImports
     */
    public static final String JAVA_IMPORTS_TABLE_NAME = "DMH_JAVA_IMPORTS";
    /**
     * Each record holds one import. JspJavaImportsTable keeps JSP imports in its own table under a
     * different column name, JAVA_IMPORT.
     */
    public static final String JAVA_IMPORTS_FIELD = "IMPORTS";
}
