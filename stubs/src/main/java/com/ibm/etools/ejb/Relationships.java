package com.ibm.etools.ejb;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Element;

/** Stand-in for the EJB model's Relationships: a relationships element. */
public class Relationships extends DescriptorNode {
  public Relationships(Element element) {
    super(element);
  }

  public EList getEjbRelations() {
    return list("ejb-relation", EJBRelation::new);
  }
}
