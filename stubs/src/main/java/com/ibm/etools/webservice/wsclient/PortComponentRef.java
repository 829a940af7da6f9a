package com.ibm.etools.webservice.wsclient;

import com.ibm.etools.j2ee.common.DescriptorNode;
import com.ibm.etools.java.JavaClass;
import org.w3c.dom.Element;

/** Stand-in for the web services client model's PortComponentRef: a port-component-ref element. */
public class PortComponentRef extends DescriptorNode {
  public PortComponentRef(Element element) {
    super(element);
  }

  public JavaClass getServiceEndpointInterface() {
    return new JavaClass(text("service-endpoint-interface"));
  }
}
