package com.ibm.etools.ejb;

import org.w3c.dom.Element;

/**
 * Stand-in for the EJB model's MessageDriven: a message-driven element, its settings read from
 * their EJB 2.0 elements or from the EJB 2.1 activation-config properties.
 */
public class MessageDriven extends EnterpriseBean {
  public MessageDriven(Element element) {
    super(element);
  }

  public TransactionType getTransactionType() {
    return literal(TransactionType.class, text("transaction-type"));
  }

  public String getMessageSelector() {
    return setting("message-selector", "messageSelector");
  }

  public AcknowledgeMode getAcknowledgeMode() {
    return literal(AcknowledgeMode.class, setting("acknowledge-mode", "acknowledgeMode"));
  }

  /** The destination, or null when the bean names neither its type nor its durability. */
  public MessageDrivenDestination getDestination() {
    Element destination = child("message-driven-destination");
    String type = destination != null ? text(destination, "destination-type")
        : setting("message-destination-type", "destinationType");
    String durability = destination != null ? text(destination, "subscription-durability")
        : setting(null, "subscriptionDurability");
    if (type == null && durability == null) {
      return null;
    }
    return new MessageDrivenDestination(literal(DestinationType.class, type),
        literal(SubscriptionDurabilityKind.class, durability));
  }

  private String setting(String elementName, String property) {
    String value = elementName == null ? null : text(elementName);
    for (Element p : children(child("activation-config"), "activation-config-property")) {
      if (value == null && property.equals(text(p, "activation-config-property-name"))) {
        value = text(p, "activation-config-property-value");
      }
    }
    return value;
  }
}
