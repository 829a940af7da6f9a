package com.ibm.etools.jca;

/** Stand-in for the connector model's transaction-support values, numbered in schema order. */
public enum TransactionSupportKind {
  NO_TRANSACTION, LOCAL_TRANSACTION, XA_TRANSACTION;

  public int getValue() {
    return ordinal();
  }
}
