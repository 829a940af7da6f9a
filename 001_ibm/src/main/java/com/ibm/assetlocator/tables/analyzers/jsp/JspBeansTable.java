package com.ibm.assetlocator.tables.analyzers.jsp;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * This class extends ExternalFeaturesTable and therefore contains one multi-valued properties of the form <Field; value>.
 * In this case the multi-value fields are of the form <JSP_BEAN_USED_FIELD; JSP_BEAN_CLASS_FIELD>,
 * used for the table DMH_JSP_BEANS. Each value is then stored in a separate record in
 * the table. The table is then used to store the values of the related_field.related_id row.
 *
 */
public interface JspBeansTable extends ExternalFeaturesTable {
    /**
     * Attribute values for the JspBeans
     */
    public static final String JSP_BEANS_TABLE_NAME = "DMH_JSP_BEANS";
    /**
     * Each record pairs one BEAN_USED value with its BEAN_CLASS value, keyed to the owning row by
     * related_field.related_id.
     */
    public static final String JSP_BEAN_USED_FIELD = "BEAN_USED";
    public static final String JSP_BEAN_CLASS_FIELD = "BEAN_CLASS";
}
