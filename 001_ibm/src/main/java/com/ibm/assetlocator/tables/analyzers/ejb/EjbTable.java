package com.ibm.assetlocator.tables.analyzers.ejb;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;
import com.ibm.assetlocator.tables.analyzers.J2eeTables;

/**
 * EJB table definition.
 */
public interface EjbTable extends AnalyzersCommonTable, J2eeTables {
  /**
   * Ejb's name
   */
  public static final String NAME = "NAME";
  /**
   * Ejb's description
   */
  public static final String DESCRIPTION = "DESCRIPTION";
  /**
   * Ejb's type
   */
  public final static String EJB_TYPE = "EJB_TYPE";
  /**
   * Ejb's implementations class
   */
  public final static String EJB_CLASS = "EJB_CLASS";
  /**
   * Ejb's Home interface
   */
  public final static String EJB_HOME = "EJB_HOME";
  /**
   * Ejb's Remote interface
   */
  public final static String EJB_REMOTE = "EJB_REMOTE";
  /**
   * Ejb's Local Home interface
   */
  public final static String EJB_LOCAL_HOME = "EJB_LOCAL_HOME";
  /**
   * Ejb's Local interface
   */
  public final static String EJB_LOCAL = "EJB_LOCAL";
  /**
   * Enumeration for Transaction type column
   */
  public final static Short BEAN_MANAGED = new Short((short) 0);
  /**
   * Stored as boxed Shorts created with new, so compare with equals or shortValue, not ==.
   */
  public final static Short CONTAINER_MANAGED = new Short((short) 1);
  /**
   * Enumeration for Ejb type column
   */
  public final static Short SESSION = new Short((short) 0);
  /**
   * EJB type codes 0 and 1 reuse the transaction type numbers, so only the column tells which
   * enumeration applies.
   */
  public final static Short ENTITY = new Short((short) 1);
  public final static Short MESSAGE_DRIVEN = new Short((short) 2);
  /**
   * Symbolizes a null link
   */
  public final static String NULL_LINK = "-";
  /**
   * Enumeration for reentrant (true or false)
   */
  public final static Short TRUE = new Short((short) 1);
  /**
   * The reentrant flag uses 1 for true and 2 for false, so a stored 0 matches neither constant.
   */
  public final static Short FALSE = new Short((short) 2);
  /**
   * Enumeration for session type
   */
  public final static int STATEFULL = 0;
  /**
   * Session type codes are plain ints here but boxed Integers in SessionTable, and the values
   * agree: stateful 0, stateless 1.
   */
  public final static int STATELESS = 1;
}
