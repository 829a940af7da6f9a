package com.ibm.etools.j2ee.common;

/** Stand-in for the J2EE descriptor model's ejb-ref-type values, numbered in schema order. */
public enum EjbRefType {
  ENTITY, SESSION;

  public int getValue() {
    return ordinal();
  }
}
