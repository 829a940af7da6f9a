package com.ibm.etools.ejb;

import com.ibm.etools.j2ee.common.DescriptorNode;
import com.ibm.etools.j2ee.common.EJBLocalRef;
import com.ibm.etools.j2ee.common.EjbRef;
import com.ibm.etools.j2ee.common.EnvEntry;
import com.ibm.etools.j2ee.common.ResourceEnvRef;
import com.ibm.etools.j2ee.common.ResourceRef;
import com.ibm.etools.j2ee.common.SecurityRoleRef;
import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Element;

/** Stand-in for the EJB model's EnterpriseBean: a session, entity or message-driven element. */
public class EnterpriseBean extends DescriptorNode {
  public EnterpriseBean(Element element) {
    super(element);
  }

  public String getName() {
    return text("ejb-name");
  }

  public String getEjbClassName() {
    return text("ejb-class");
  }

  public String getHomeInterfaceName() {
    return text("home");
  }

  public String getRemoteInterfaceName() {
    return text("remote");
  }

  public String getLocalHomeInterfaceName() {
    return text("local-home");
  }

  public String getLocalInterfaceName() {
    return text("local");
  }

  public EList getEjbRefs() {
    return list("ejb-ref", EjbRef::new);
  }

  public EList getEjbLocalRefs() {
    return list("ejb-local-ref", EJBLocalRef::new);
  }

  public EList getEnvironmentProperties() {
    return list("env-entry", EnvEntry::new);
  }

  public EList getResourceRefs() {
    return list("resource-ref", ResourceRef::new);
  }

  public EList getResourceEnvRefs() {
    return list("resource-env-ref", ResourceEnvRef::new);
  }

  public EList getSecurityRoleRefs() {
    return list("security-role-ref", SecurityRoleRef::new);
  }
}
