package com.ibm.etools.j2ee.common;

import org.w3c.dom.Element;

/** Stand-in for the J2EE descriptor model's EJBLocalRef: an ejb-local-ref element. */
public class EJBLocalRef extends EjbRef {
  public EJBLocalRef(Element element) {
    super(element);
  }

  public String getLocalHome() {
    return text("local-home");
  }

  public String getLocal() {
    return text("local");
  }
}
