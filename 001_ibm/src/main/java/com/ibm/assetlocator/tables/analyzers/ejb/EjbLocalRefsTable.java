/*
 * Names the local references table and adds home and interface field names to the name, type and
 * link fields inherited from AbstractEjbRefsTable.
 */
package com.ibm.assetlocator.tables.analyzers.ejb;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * @ejb rmi local refs table
 */
public interface EjbLocalRefsTable extends ExternalFeaturesTable,
    AbstractEjbRefsTable {
  public static final String EJB_LOCAL_REFS_TABLE_NAME = "DMH_EJB_LOCAL_REF";
  /**
   * Holds the same text as EjbTable.EJB_LOCAL_HOME.
   */
  public static final String EJB_REF_LOCAL_HOME_FIELD = "EJB_LOCAL_HOME";
  public static final String EJB_REF_LOCAL_INTERFACE_FIELD = "EJB_LOCAL_ITFC";
}
