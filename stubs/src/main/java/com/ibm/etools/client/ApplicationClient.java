/*
 * Builds the client's reference lists from a DOM element on each call.
 */
package com.ibm.etools.client;

import com.ibm.etools.j2ee.common.DescriptorNode;
import com.ibm.etools.j2ee.common.EjbRef;
import com.ibm.etools.j2ee.common.EnvEntry;
import com.ibm.etools.j2ee.common.ResourceRef;
import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Element;

/**
 * Stand-in for the application client model's ApplicationClient: the application-client element of
 * application-client.xml.
 */
public class ApplicationClient extends DescriptorNode {
  public ApplicationClient(Element element) {
    super(element);
  }

  public EList getEjbReferences() {
    return list("ejb-ref", EjbRef::new);
  }

  public EList getEnvironmentProps() {
    return list("env-entry", EnvEntry::new);
  }

  public EList getResourceRefs() {
    return list("resource-ref", ResourceRef::new);
  }
}
