package com.ibm.etools.ejb;

/** Stand-in for the EJB model's session-type values, numbered in schema order. */
public enum SessionType {
  STATEFUL, STATELESS;

  public int getValue() {
    return ordinal();
  }
}
