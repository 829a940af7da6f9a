/*
 * Holds the config properties table's name and its name, description, value and type column names
 * as string constants, added to those inherited from ExternalFeaturesTable.
 */
package com.ibm.assetlocator.tables.analyzers.rar;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

public interface RarConfigPropertiesTable extends ExternalFeaturesTable {
	public final static String RAR_CONFIG_PROPERTIES_TABLE_NAME = "DMH_RAR_CFG_PROPS";
	public final static String RAR_CONFIG_PROP_NAME = "PROP_NAME";
	public final static String RAR_CONFIG_PROP_DESCRIPTION = "PROP_DESC";
	public final static String RAR_CONFIG_PROP_VALUE = "PROP_VALUE";
	public final static String RAR_CONFIG_PROP_TYPE = "PROP_TYPE";
}
