package com.ibm.etools.ejb;

/** Stand-in for the EJB model's subscription-durability values, numbered in schema order. */
public enum SubscriptionDurabilityKind {
  DURABLE, NON_DURABLE;

  public int getValue() {
    return ordinal();
  }
}
