/*
 * Gives the table name and field name strings, extending ExternalFeaturesTable.
 */
package com.ibm.assetlocator.tables.analyzers.cpp;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * @include files table
 */
public interface CppIncludeFiles extends ExternalFeaturesTable {
  /**
   * Changing this value takes effect only after every class reading it is recompiled.
   */
  public static final String CPP_INCLUDE_FILES_TABLE_NAME = "DMH_CPP_INC_FILES";
  public static final String CPP_INCLUDE_FILES_FIELD = "INCLUDE_FILES";
}
