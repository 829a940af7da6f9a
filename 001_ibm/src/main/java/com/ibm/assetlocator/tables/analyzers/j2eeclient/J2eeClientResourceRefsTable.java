package com.ibm.assetlocator.tables.analyzers.j2eeclient;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * This class extends ExternalFeaturesTable and therefore
 * contains one multi-valued properties of form <Field; value>.
 * In this case the multi-value fields are <J2C_RESOURCE_REF_NAME_FIELD; J2C_RESOURCE_REF_TYPE_FIELD>,
 * used for the table DMH_JC_RSRC_REFS.  Each value is stored separate record in the table.  The table is
 * used to store the values of the related_field.related_id row.
 */
public interface J2eeClientResourceRefsTable extends ExternalFeaturesTable {
    /**
     * Attribute values for the J2EE Client Resource References
     */
    public static final String J2C_RESOURCE_REFS_TABLE_NAME = "DMH_JC_RSRC_REFS";
    /**
     * Each record pairs one resource reference name with its type in RESOURCE_REF_TYPE, keyed to
     * the owning row by related_field.related_id.
     */
    public static final String J2C_RESOURCE_REF_NAME_FIELD = "RESOURCE_REF_NAME";
    public static final String J2C_RESOURCE_REF_TYPE_FIELD = "RESOURCE_REF_TYPE";

}
