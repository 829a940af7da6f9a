/*
 * Adds the HYPER_LINK and ANCHOR_TEXT columns to the inherited ASSET_ID column.
 */
package com.ibm.assetlocator.tables.analyzers;

public interface HyperLinksTable extends ExternalFeaturesTable {
	 String HYPER_LINK_FIELD="HYPER_LINK";
	 String HYPER_LINK_ANCHOR_TEXT_FIELD="ANCHOR_TEXT";
}
