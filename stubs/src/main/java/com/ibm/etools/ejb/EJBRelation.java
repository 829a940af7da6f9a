package com.ibm.etools.ejb;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.w3c.dom.Element;

/** Stand-in for the EJB model's EJBRelation: an ejb-relation element and its two roles. */
public class EJBRelation extends DescriptorNode {
  public EJBRelation(Element element) {
    super(element);
  }

  public String getName() {
    return text("ejb-relation-name");
  }

  public EJBRelationshipRole getFirstRole() {
    return new EJBRelationshipRole(children(element, "ejb-relationship-role").get(0));
  }

  public EJBRelationshipRole getSecondRole() {
    return new EJBRelationshipRole(children(element, "ejb-relationship-role").get(1));
  }
}
