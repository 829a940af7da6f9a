package com.ibm.etools.ejb;

/** Stand-in for the EJB model's transaction-type values, numbered in schema order. */
public enum TransactionType {
  BEAN, CONTAINER;

  public int getValue() {
    return ordinal();
  }
}
