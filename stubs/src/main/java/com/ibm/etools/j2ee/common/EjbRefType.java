package com.ibm.etools.j2ee.common;

/** Stand-in for the J2EE descriptor model's ejb-ref-type values, numbered as the scanner's EJB types (session 0, entity 1). */
public enum EjbRefType {
  SESSION, ENTITY;

  public int getValue() {
    return ordinal();
  }
}
