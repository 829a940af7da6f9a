/*
 * Names the references table and adds home and remote field names to the name, type and link
 * fields from AbstractEjbRefsTable.
 */
package com.ibm.assetlocator.tables.analyzers.ejb;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * @ejb rmi refs table
 */
public interface EjbRefsTable extends ExternalFeaturesTable, AbstractEjbRefsTable {
  public static final String EJB_REFS_TABLE_NAME = "DMH_EJB_REF_NHRTL";
  public static final String EJB_REF_HOME_FIELD = "EJB_REF_HOME";
  public static final String EJB_REF_REMOTE_FIELD = "EJB_REF_REMOTE";
}
