/*
 * Holds two string constants, a table name and a field name, added to whatever
 * ExternalFeaturesTable declares.
 */
package com.ibm.assetlocator.tables.analyzers.cpp;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * @defined macros table
 */
public interface CppDefinedMacros extends ExternalFeaturesTable {
  public static final String CPP_DEFINED_MACROS_TABLE_NAME = "DMH_CPP_DEF_MACROS";
  public static final String CPP_DEFINED_MACROS_FIELD = "DEFINED_MACROS";
}
