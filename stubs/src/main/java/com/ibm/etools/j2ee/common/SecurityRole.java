package com.ibm.etools.j2ee.common;

import org.w3c.dom.Element;

/** Stand-in for the J2EE descriptor model's SecurityRole: an element naming a role-name. */
public class SecurityRole extends DescriptorNode {
  public SecurityRole(Element element) {
    super(element);
  }

  public String getRoleName() {
    return text("role-name");
  }
}
