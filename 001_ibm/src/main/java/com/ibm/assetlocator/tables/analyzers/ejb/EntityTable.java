package com.ibm.assetlocator.tables.analyzers.ejb;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;
import com.ibm.assetlocator.tables.analyzers.J2eeTables;

/**
 * Entity table definition.
 */
public interface EntityTable extends AnalyzersCommonTable, J2eeTables {
 
  /**
   * Entity's table name
   */
  public static final String ENTITY_TABLE_NAME = "DMH_EJB_ENTITY";

  /**
   * Ejb's Primary key class
   */
  public static final String PRIMARY_KEY_CLASS = "PRIMARY_KEY_CLASS";
  /**
   * Ejb's Primary key field
   */
  public static final String PRIMARY_KEY_FIELD = "PRIMARY_KEY_FIELD";
  /**
   * Ejb's persistence type
   */
  public static final String PERSISTENCE_TYPE = "PERSISTENCE_TYPE";
  /**
   * Ejb's reentrant flag
   */
  public static final String REENTRANT = "REENTRANT";
}
