/*
 * Declares one table name and one field name, beside inherited ExternalFeaturesTable members.
 */
package com.ibm.assetlocator.tables.analyzers.cpp;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * @member variables table
 */
public interface CppMemberVariables extends ExternalFeaturesTable {
  /**
   * Both constants are implicitly public, static and final as interface fields.
   */
  public static final String CPP_MEMBER_VARIABLES_TABLE_NAME = "DMH_CPP_MBMR_VARS";
  public static final String CPP_MEMBER_VARIABLES_FIELD = "MEMBER_VARIABLES";
}
