package com.ibm.etools.j2ee.common;

import org.w3c.dom.Element;

/** Stand-in for the J2EE descriptor model's EjbRef: an ejb-ref element. */
public class EjbRef extends DescriptorNode {
  public EjbRef(Element element) {
    super(element);
  }

  public String getName() {
    return text("ejb-ref-name");
  }

  public EjbRefType getType() {
    return literal(EjbRefType.class, text("ejb-ref-type"));
  }

  public String getHome() {
    return text("home");
  }

  public String getRemote() {
    return text("remote");
  }

  public String getLink() {
    return text("ejb-link");
  }
}
