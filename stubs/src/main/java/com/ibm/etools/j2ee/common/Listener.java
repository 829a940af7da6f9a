package com.ibm.etools.j2ee.common;

import org.w3c.dom.Element;

/** Stand-in for the J2EE descriptor model's Listener: a listener element of web.xml. */
public class Listener extends DescriptorNode {
  public Listener(Element element) {
    super(element);
  }

  public String getListenerClassName() {
    return text("listener-class");
  }
}
