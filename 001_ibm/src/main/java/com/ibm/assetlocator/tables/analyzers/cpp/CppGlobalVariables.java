/*
 * Declares a table name and a field name as constants, alongside the members of
 * ExternalFeaturesTable.
 */
package com.ibm.assetlocator.tables.analyzers.cpp;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * @global variables table
 */
public interface CppGlobalVariables extends ExternalFeaturesTable {
  public static final String CPP_GLOBAL_VARIABLES_TABLE_NAME = "DMH_CPP_GLBL_VARS";
  /**
   * The field name lacks the table prefix, unlike the table name.
   */
  public static final String CPP_GLOBAL_VARIABLES_FIELD = "GLOBAL_VARIABLES";
}
