/*
 * Declares a table name and two field names, one for a reference's name and one for its type.
 */
package com.ibm.assetlocator.tables.analyzers.ejb;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * @resource environment refs table
 */
public interface EjbResourceEnvRefsTable extends ExternalFeaturesTable {
  public static final String EJB_RESOURCE_ENV_REFS_TABLE_NAME = "DMH_EJB_RSRC_ENVS";
  /**
   * Does not extend AbstractEjbRefsTable, so it has no link field.
   */
  public static final String EJB_RESOURCE_ENV_REF_NAME_FIELD = "RESOURCE_ENV_NAME";
  public static final String EJB_RESOURCE_ENV_REF_TYPE_FIELD = "RESOURCE_ENV_TYPE";
}
