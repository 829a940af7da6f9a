package com.ibm.etools.ejb;

import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Element;

/** Stand-in for the EJB model's ContainerManagedEntity: an entity element of persistence-type Container. */
public class ContainerManagedEntity extends Entity {
  public ContainerManagedEntity(Element element) {
    super(element);
  }

  public EList getQueries() {
    return list("query", Query::new);
  }
}
