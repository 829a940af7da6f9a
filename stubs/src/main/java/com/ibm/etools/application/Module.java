package com.ibm.etools.application;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.w3c.dom.Element;

/** Stand-in for the application model's Module: a module element (ejb, java, connector or web). */
public class Module extends DescriptorNode {
  public Module(Element element) {
    super(element);
  }

  /** The module's URI in the EAR: the text of its ejb, java or connector element, or its web-uri. */
  public String getUri() {
    Element kind = children(element, null).get(0);
    return "web".equals(kind.getLocalName()) ? text(kind, "web-uri") : text(kind);
  }
}
