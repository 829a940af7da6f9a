package com.ibm.assetlocator.tables.analyzers.ejb;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;
import com.ibm.assetlocator.tables.analyzers.J2eeTables;

/**
 * Session table definition.
 */
public interface SessionTable extends AnalyzersCommonTable, J2eeTables {
  /**
   * Session's table name
   */
  public static final String SESSION_TABLE_NAME = "DMH_EJB_SESSION";

  /**
   * Session's type
   */
  public static final String SESSION_TYPE = "SESSION_TYPE";
  /**
   * Transaction type
   */
  public static final String TRANSACTION_TYPE = "TRANSACTION_TYPE";

  /**
   * Enumeration for session type column
   */
  public final static Integer STATELESS_SESSION_TYPE = new Integer(1);
  /**
   * Declared after STATELESS but equal to 0, matching EjbTable.STATEFULL. These are new Integer
   * instances, so compare with equals rather than ==.
   */
  public final static Integer STATEFULL_SESSION_TYPE = new Integer(0);
}
