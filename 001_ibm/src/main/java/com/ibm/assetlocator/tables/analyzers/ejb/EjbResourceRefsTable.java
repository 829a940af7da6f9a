/*
 * Declares a table name plus name and type field names as string constants, extending
 * ExternalFeaturesTable.
 */
package com.ibm.assetlocator.tables.analyzers.ejb;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * @ejb resource refs table
 */
public interface EjbResourceRefsTable extends ExternalFeaturesTable {
  public static final String EJB_RESOURCE_REFS_TABLE_NAME = "DMH_EJB_RSRC_REFS";
  /**
   * Declares no link field, unlike AbstractEjbRefsTable.
   */
  public static final String EJB_RESOURCE_REF_NAME_FIELD = "RESOURCE_REF_NAME";
  public static final String EJB_RESOURCE_REF_TYPE_FIELD = "RESOURCE_REF_TYPE";
}
