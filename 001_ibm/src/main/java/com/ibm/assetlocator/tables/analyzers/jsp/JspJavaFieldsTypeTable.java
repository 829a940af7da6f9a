package com.ibm.assetlocator.tables.analyzers.jsp;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * This class extends ExternalFeaturesTable and therefore
 * contains multi-valued jsp java fields type values
 * 
 * used for the table DMH_JSP_JAVA_FLD_T.  
 * Each value is stored in a separate record in the table.  The table is
 * used to store the values of the related_field.related_id row.
 */
public interface JspJavaFieldsTypeTable extends ExternalFeaturesTable {
    /**
     * Attribute values for the JspJavaFieldsTypeTable
     */
    public static final String JSP_JAVA_FIELDS_TYPE_TABLE_NAME = "DMH_JSP_JAVA_FLD_T";
    /**
     * This table holds only the type, with no field-name column. JavaFieldsTable instead pairs
     * FIELD with TYPE in each record.
     */
    public static final String JSP_JAVA_FIELDS_TYPE_FIELD = "JAVA_FIELDS_TYPE";
}
