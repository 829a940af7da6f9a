/*
 * Holds ASSET_ID, the column shared by the tables that extend this interface.
 */
package com.ibm.assetlocator.tables.analyzers;

public interface ExternalFeaturesTable {
	 String ASSET_ID_FIELD = "ASSET_ID";
}
