package com.ibm.etools.j2ee.common;

import org.w3c.dom.Element;

/** Stand-in for the J2EE descriptor model's EnvEntry: an env-entry element. */
public class EnvEntry extends DescriptorNode {
  public EnvEntry(Element element) {
    super(element);
  }

  public String getName() {
    return text("env-entry-name");
  }

  public String getValue() {
    return text("env-entry-value");
  }
}
