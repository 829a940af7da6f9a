/*
 * Declares a table name plus two field names, one for an entry's name and one for its value,
 * beside ExternalFeaturesTable members.
 */
package com.ibm.assetlocator.tables.analyzers.ejb;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * @ejb environment entrys table
 */
public interface EjbEnvEntrysTable extends ExternalFeaturesTable {
  public static final String EJB_ENV_ENTRYS_TABLE_NAME = "DMH_EJB_ENV_ENTRYS";
  /**
   * Name and value are kept as two separate fields.
   */
  public static final String EJB_ENV_ENTRY_NAME_FIELD = "ENV_ENTRY_NAME";
  public static final String EJB_ENV_ENTRY_VALUE_FIELD = "ENV_ENTRY_VALUE";
}
