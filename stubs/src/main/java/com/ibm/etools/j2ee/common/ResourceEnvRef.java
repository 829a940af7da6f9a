package com.ibm.etools.j2ee.common;

import com.ibm.etools.java.JavaClass;
import org.w3c.dom.Element;

/** Stand-in for the J2EE descriptor model's ResourceEnvRef: a resource-env-ref element. */
public class ResourceEnvRef extends DescriptorNode {
  public ResourceEnvRef(Element element) {
    super(element);
  }

  public String getName() {
    return text("resource-env-ref-name");
  }

  public JavaClass getType() {
    return new JavaClass(text("resource-env-ref-type"));
  }
}
