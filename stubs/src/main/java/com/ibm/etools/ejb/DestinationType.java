package com.ibm.etools.ejb;

/** Stand-in for the EJB model's destination-type values, numbered in schema order. */
public enum DestinationType {
  QUEUE, TOPIC;

  public int getValue() {
    return ordinal();
  }
}
