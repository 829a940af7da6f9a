package com.ibm.assetlocator.tables.analyzers.filter;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * This class extends ExternalFeaturesTable and therefore
 * contains one multi-valued properties of form <Field; value>.
 * In this case the multi-value fields are <FILTER_PARAMETER_NAME_FIELD; FILTER_PARAMETER_VALUE_FIELD>,
 * used for the table DMH_FLTR_PARAMS.  Each value is stored separate record in the table.  The table is
 * used to store the values of the related_field.related_id row.
 */
public interface FilterParametersTable extends ExternalFeaturesTable {
    /**
     * Attribute values for the FilterParametersTable
     */
    public static final String FILTER_PARAMETERS_TABLE_NAME = "DMH_FLTR_PARAMS";
    /**
     * Each record holds one parameter: its name here and its value in PARAM_VALUE, both for the
     * row given by related_field.related_id.
     */
    public static final String FILTER_PARAMETER_NAME_FIELD = "PARAM_NAME";
    public static final String FILTER_PARAMETER_VALUE_FIELD = "PARAM_VALUE";
}
