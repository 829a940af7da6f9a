package com.ibm.assetlocator.tables.analyzers.ejb;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;
import com.ibm.assetlocator.tables.analyzers.J2eeTables;

/**
 * Query table definition.
 */
public interface QueryTable extends AnalyzersCommonTable, J2eeTables {
  /**
   * QueryTable's table name
   */
  public static final String QUERY_TABLE_NAME = "DMH_EJB_QUERY";

  /**
   * Query method name
   */
  public static final String METHOD_NAME = "METHOD_NAME";
  /**
   * Query description
   */
  public static final String DESCRIPTION = "DESCRIPTION";
  /**
   * Result type mapping
   */
  public static final String RESULT_TYPE_MAPPING = "RESULT_TYPE_MAP";
  /**
   * Query language
   */
  public static final String EJBQL = "EJBQL";
  /**
   * Parameter names
   */
  public static final String PARAM_NAMES = "PARAM_NAMES";
  /**
   * Parameter values
   */
  public static final String PARAM_VALUES = "PARAM_VALUES";
}
