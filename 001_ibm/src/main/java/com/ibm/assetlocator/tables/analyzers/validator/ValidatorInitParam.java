/*
 * String constants for a table name and its three column names; implementers inherit them along
 * with ExternalFeaturesTable's constants.
 */
package com.ibm.assetlocator.tables.analyzers.validator;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

public interface ValidatorInitParam extends ExternalFeaturesTable
{
	public final String VALIDATOR_INIT_PARAM_TABLE_NAME = "DMH_VLDTR_PARAM";
	public final String PARAM_NAME 			= "PARAM_NAME";
	public final String PARAM_VALUE 		= "PARAM_VALUE";
	/**
	 * The constant is named PARAM_DESCRIPTION, but its value is the shorter "PARAM_DESC", so only
	 * the value is the column text.
	 */
	public final String PARAM_DESCRIPTION 	= "PARAM_DESC";
}
