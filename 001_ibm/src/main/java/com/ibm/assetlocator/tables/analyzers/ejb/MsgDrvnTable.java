package com.ibm.assetlocator.tables.analyzers.ejb;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;
import com.ibm.assetlocator.tables.analyzers.J2eeTables;

/**
 * Msg Driven table definition.
 */
public interface MsgDrvnTable extends AnalyzersCommonTable, J2eeTables {
  /**
   * Message Driven's table name
   */
  public static final String MSG_DRVN_TABLE_NAME = "DMH_EJB_MSG_DRVN";
  /**
   * Subscription Durability
   */
  public static final String SUBSCRIPTION_DURABILITY = "SUBSCRIPTION_DUR";
  /**
   * Destination type
   */
  public static final String DESTINATION_TYPE = "DESTINATION_TYPE";
  /**
   * EJB transaction type
   */
  public static final String TRANSACTION_TYPE = "TRANSACTION_TYPE";
  /**
   * Message selector
   */
  public static final String MESSAGE_SELECTOR = "MESSAGE_SELECTOR";
  /**
   * Ejb acknowledge mode
   */
  public final static String ACKNOWLEDGE_MODE = "ACKNOWLEDGE_MODE";
}
