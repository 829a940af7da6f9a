package com.ibm.assetlocator.tables.analyzers.war;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/*

Contains a list of the entries contributed to the ENC (Environment Naming Context) scope of the
   web application component.
 */

public interface WarEnvEntriesTable extends ExternalFeaturesTable
{
	/**
	 * The ENTRYS spelling is part of the table name string itself, so keep it exactly.
	 */
	public final String WAR_ENV_ENTRYS_TABLE_NAME="DMH_WAR_ENV_ENTRYS";
	/**
	 * WarTable uses the plural ENV_ENTRY_NAMES, while this column is ENV_ENTRY_NAME.
	 */
	public final String WAR_ENV_ENTRY_NAME_FIELD = "ENV_ENTRY_NAME";
	public final String WAR_ENV_ENTRY_VALUE_FIELD = "ENV_ENTRY_VALUE";
}
