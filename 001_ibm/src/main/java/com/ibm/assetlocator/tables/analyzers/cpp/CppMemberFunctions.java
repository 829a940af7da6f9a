/*
 * Pairs a table name with one field name, both string constants, inheriting from
 * ExternalFeaturesTable.
 */
package com.ibm.assetlocator.tables.analyzers.cpp;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * @member functions table
 */
public interface CppMemberFunctions extends ExternalFeaturesTable {
  /**
   * Table and field names here follow the same pair pattern.
   */
  public static final String CPP_MEMBER_FUNCTIONS_TABLE_NAME = "DMH_CPP_MBMR_FUNCS";
  public static final String CPP_MEMBER_FUNCTIONS_FIELD = "MEMBER_FUNCTIONS";
}
