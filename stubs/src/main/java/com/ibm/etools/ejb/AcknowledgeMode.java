package com.ibm.etools.ejb;

/** Stand-in for the EJB model's acknowledge-mode values, numbered in schema order. */
public enum AcknowledgeMode {
  AUTO_ACKNOWLEDGE, DUPS_OK_ACKNOWLEDGE;

  public int getValue() {
    return ordinal();
  }
}
