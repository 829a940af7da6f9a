package com.ibm.etools.ejb;

/** Stand-in for the EJB model's multiplicity values, numbered in schema order. */
public enum MultiplicityKind {
  ONE, MANY;

  public int getValue() {
    return ordinal();
  }
}
