/*
 * Pairs a table name with one field name as string constants.
 */
package com.ibm.assetlocator.tables.analyzers.cpp;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * @global functions table
 */
public interface CppGlobalFunctions extends ExternalFeaturesTable {
  /**
   * Compile-time constants are copied into classes that read them, so an edit needs those classes
   * recompiled.
   */
  public static final String CPP_GLOBAL_FUNCTIONS_TABLE_NAME = "DMH_CPP_GLBL_FUNCS";
  public static final String CPP_GLOBAL_FUNCTIONS_FIELD = "GLOBAL_FUNCTIONS";
}
