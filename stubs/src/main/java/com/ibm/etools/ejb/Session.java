package com.ibm.etools.ejb;

import org.w3c.dom.Element;

/** Stand-in for the EJB model's Session: a session element. */
public class Session extends EnterpriseBean {
  public Session(Element element) {
    super(element);
  }

  public SessionType getSessionType() {
    return literal(SessionType.class, text("session-type"));
  }

  public TransactionType getTransactionType() {
    return literal(TransactionType.class, text("transaction-type"));
  }
}
