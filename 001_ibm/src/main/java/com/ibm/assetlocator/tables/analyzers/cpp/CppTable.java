package com.ibm.assetlocator.tables.analyzers.cpp;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

/**
 * Information about C++ assets.
 */
public interface CppTable extends AnalyzersCommonTable {
  /**
   * Parent name (Global variable name)
   */
  public static final java.lang.String PARENT = "PARENT";
  /**
   * Template file name
   */
  public static final java.lang.String TEMPLATE = "TEMPLATE";
  /**
   * Class name (file name without the ".cpp/.h" extension)
   */
  public static final java.lang.String CLASS_NAME = "CLASS_NAME";
  /**
   * The filename is the class name concatenated with it's header extension
   */
  public static final java.lang.String FILENAME = "FILENAME";
  /**
   * The type is one of ClassType, GlobalCType or GlobalHType
   */
  public final static String TYPE = "TYPE";
  /**
   * TYPE column codes 0, 1 and 2 are distinct boxed Integers made with new Integer. Compare them
   * with equals or intValue, since == against other boxed values is false.
   */
  public final static Integer ClassType = new Integer(0);
  public final static Integer GlobalCType = new Integer(1);
  public final static Integer GlobalHType = new Integer(2);
}
