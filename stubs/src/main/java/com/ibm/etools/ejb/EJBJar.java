package com.ibm.etools.ejb;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.w3c.dom.Element;

import java.util.List;

/** Stand-in for the EJB model's EJBJar: the ejb-jar element of ejb-jar.xml (2.0 and 2.1). */
public class EJBJar extends DescriptorNode {
  public EJBJar(Element element) {
    super(element);
  }

  public String getEjbClientJar() {
    return text("ejb-client-jar");
  }

  public List getSessionBeans() {
    return list(children(child("enterprise-beans"), "session"), Session::new);
  }

  public List getMessageDrivenBeans() {
    return list(children(child("enterprise-beans"), "message-driven"), MessageDriven::new);
  }

  public List getBeanManagedBeans() {
    List<Element> beans = children(child("enterprise-beans"), "entity");
    beans.removeIf(e -> new Entity(e).isContainerManagedEntity());
    return list(beans, Entity::new);
  }

  public List getContainerManagedBeans() {
    List<Element> beans = children(child("enterprise-beans"), "entity");
    beans.removeIf(e -> !new Entity(e).isContainerManagedEntity());
    return list(beans, ContainerManagedEntity::new);
  }

  /** The relationships element, or null. */
  public Relationships getRelationshipList() {
    Element relationships = child("relationships");
    return relationships == null ? null : new Relationships(relationships);
  }
}
