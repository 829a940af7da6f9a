package com.ibm.etools.j2ee.common;

import org.w3c.dom.Element;

/** Stand-in for the J2EE descriptor model's ResourceRef: a resource-ref element. */
public class ResourceRef extends DescriptorNode {
  public ResourceRef(Element element) {
    super(element);
  }

  public String getName() {
    return text("res-ref-name");
  }

  public String getType() {
    return text("res-type");
  }
}
