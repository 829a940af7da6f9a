package com.ibm.etools.webservice.wsdd;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.w3c.dom.Element;

/** Stand-in for the web services model's Handler: a handler element of a port component. */
public class Handler extends DescriptorNode {
  public Handler(Element element) {
    super(element);
  }

  public String getHandlerName() {
    return text("handler-name");
  }

  public String getHandlerClass() {
    return text("handler-class");
  }
}
