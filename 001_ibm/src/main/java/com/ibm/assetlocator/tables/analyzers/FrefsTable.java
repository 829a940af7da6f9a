/*
 * Adds the FREF_KEY, FREF_URL and FREF_URL_2 columns to the inherited ASSET_ID column.
 */
package com.ibm.assetlocator.tables.analyzers;

public interface FrefsTable extends ExternalFeaturesTable {
	String FREF_KEY_FIELD = "FREF_KEY";
	String FREF_URL_FIELD = "FREF_URL";
	String FREF_URL_SEC_FIELD = "FREF_URL_2";
}
