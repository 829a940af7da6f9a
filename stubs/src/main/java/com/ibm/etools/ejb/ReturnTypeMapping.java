package com.ibm.etools.ejb;

/** Stand-in for the EJB model's result-type-mapping values, numbered in schema order. */
public enum ReturnTypeMapping {
  LOCAL, REMOTE;

  public int getValue() {
    return ordinal();
  }
}
