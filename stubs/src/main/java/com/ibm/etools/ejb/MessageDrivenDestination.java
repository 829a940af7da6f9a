package com.ibm.etools.ejb;

/** Stand-in for the EJB model's MessageDrivenDestination: a destination type and durability. */
public class MessageDrivenDestination {
  private final DestinationType type;
  private final SubscriptionDurabilityKind subscriptionDurability;

  public MessageDrivenDestination(DestinationType type, SubscriptionDurabilityKind subscriptionDurability) {
    this.type = type;
    this.subscriptionDurability = subscriptionDurability;
  }

  public DestinationType getType() {
    return type;
  }

  public SubscriptionDurabilityKind getSubscriptionDurability() {
    return subscriptionDurability;
  }
}
