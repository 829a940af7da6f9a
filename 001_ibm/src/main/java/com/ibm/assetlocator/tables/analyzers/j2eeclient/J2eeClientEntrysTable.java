package com.ibm.assetlocator.tables.analyzers.j2eeclient;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * This class extends ExternalFeaturesTable and therefore
 * contains one multi-valued properties of form <Field; value>.
 * In this case the multi-value fields are <J2C_ENV_ENTRY_NAME_FIELD; J2C_ENV_ENTRY_VALUE_FIELD>,
 * used for the table DMH_JC_ENV_ENTRYS.  Each value is stored separate record in the table.  The table is
 * used to store the values of the related_field.related_id row.
 */
public interface J2eeClientEntrysTable extends ExternalFeaturesTable {
    /**
     * Attribute values for the J2EE Client Environment Entrys
     */
    public static final String J2C_ENV_ENTRYS_TABLE_NAME = "DMH_JC_ENV_ENTRYS";
    /**
     * Each record pairs one environment entry name with its value in ENV_ENTRY_VALUE, keyed to the
     * owning row by related_field.related_id.
     */
    public static final String J2C_ENV_ENTRY_NAME_FIELD = "ENV_ENTRY_NAME";
    public static final String J2C_ENV_ENTRY_VALUE_FIELD = "ENV_ENTRY_VALUE";
}
