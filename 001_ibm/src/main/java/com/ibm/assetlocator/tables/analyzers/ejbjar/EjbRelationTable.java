package com.ibm.assetlocator.tables.analyzers.ejbjar;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;
import com.ibm.assetlocator.tables.analyzers.J2eeTables;

/**
 * EJB Relation table definition.
 */
public interface EjbRelationTable extends AnalyzersCommonTable, J2eeTables {
  /**
   * Table Name
   */
  public static final String EJB_RELATION_TABLE_NAME = "DMH_EJB_RELATION";
  
  /**
   * Relation Name
   */
  public static final String EJB_RELATION_NAME = "RELATION_NAME";

  /** First Role Name */
  public final static String FIRST_ROLE_NAME = "FST_ROLE_NAME";
  /** First Role Multiplicity */
  public final static String FIRST_ROLE_MULTIP = "FST_ROLE_MULTIP";
  /** First Role Source */
  public final static String FIRST_ROLE_SOURCE = "FST_ROLE_SRC";
  /** First Role Cascade Delete */
  public final static String FIRST_ROLE_CASDEL = "FST_ROLE_CASDEL";
  /** First Role CMR name */
  public final static String FIRST_ROLE_CMR_NAME = "FST_ROLE_CMR_NAME";
  /** First Role CMR Type */
  public final static String FIRST_ROLE_CMR_TYPE = "FST_ROLE_CMR_TYPE";
  
  /** Second Role Name */
  public final static String SECOND_ROLE_NAME = "SCD_ROLE_NAME";
  /** Second Role Multiplicity */
  public final static String SECOND_ROLE_MULTIP = "SCD_ROLE_MULTIP";
  /** Second Role Source */
  public final static String SECOND_ROLE_SOURCE = "SCD_ROLE_SRC";
  /** Second Role Cascade Delete */
  public final static String SECOND_ROLE_CASDEL = "SCD_ROLE_CASDEL";
  /** Second Role CMR Name */
  public final static String SECOND_ROLE_CMR_NAME = "SCD_ROLE_CMR_NAME";
  /** Second Role CMR Type */
  public final static String SECOND_ROLE_CMR_TYPE = "SCD_ROLE_CMR_TYPE";
}
