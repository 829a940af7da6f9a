package com.ibm.etools.j2ee.common;

import org.w3c.dom.Element;

/**
 * Stand-in for the J2EE descriptor model's SecurityRoleRef: a security-role-ref element, a role
 * (EjbAnalyzer reads a bean's role references as roles) named by its role-name.
 */
public class SecurityRoleRef extends SecurityRole {
  public SecurityRoleRef(Element element) {
    super(element);
  }

  public String getName() {
    return getRoleName();
  }
}
