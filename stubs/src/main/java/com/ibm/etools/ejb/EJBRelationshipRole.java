package com.ibm.etools.ejb;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.w3c.dom.Element;

/** Stand-in for the EJB model's EJBRelationshipRole: an ejb-relationship-role element. */
public class EJBRelationshipRole extends DescriptorNode {
  public EJBRelationshipRole(Element element) {
    super(element);
  }

  public String getName() {
    return text("ejb-relationship-role-name");
  }

  public MultiplicityKind getMultiplicity() {
    return literal(MultiplicityKind.class, text("multiplicity"));
  }

  public boolean isSetCascadeDelete() {
    return child("cascade-delete") != null;
  }

  public boolean isCascadeDelete() {
    return isSetCascadeDelete();
  }

  /**
   * The entity bean of the jar that the relationship-role-source names; when the jar has none of
   * that name, an entity read from the relationship-role-source itself (only its name is known).
   */
  public ContainerManagedEntity getSourceEntity() {
    Element source = child("relationship-role-source");
    String name = text(source, "ejb-name");
    Element beans = child(element.getOwnerDocument().getDocumentElement(), "enterprise-beans");
    for (Element entity : children(beans, "entity")) {
      if (name != null && name.equals(text(entity, "ejb-name"))) {
        return new ContainerManagedEntity(entity);
      }
    }
    return new ContainerManagedEntity(source);
  }

  /** The cmr-field, or null. */
  public CMRField getCmrField() {
    Element field = child("cmr-field");
    return field == null ? null : new CMRField(field);
  }
}
