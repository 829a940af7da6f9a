package com.ibm.etools.ejb;

import org.w3c.dom.Element;

/** Stand-in for the EJB model's Entity: an entity element. */
public class Entity extends EnterpriseBean {
  public Entity(Element element) {
    super(element);
  }

  public String getPrimaryKeyName() {
    return text("prim-key-class");
  }

  public boolean isReentrant() {
    return isTrue("reentrant");
  }

  public boolean isContainerManagedEntity() {
    return "Container".equalsIgnoreCase(text("persistence-type"));
  }
}
