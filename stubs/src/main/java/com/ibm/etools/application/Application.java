package com.ibm.etools.application;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Element;

/** Stand-in for the application model's Application: the application element of application.xml. */
public class Application extends DescriptorNode {
  public Application(Element element) {
    super(element);
  }

  /** The modules, a WebModule for each web module. */
  public EList getModules() {
    return list("module", m -> child(m, "web") != null ? new WebModule(m) : new Module(m));
  }
}
