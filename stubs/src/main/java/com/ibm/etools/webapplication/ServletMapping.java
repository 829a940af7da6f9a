package com.ibm.etools.webapplication;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.w3c.dom.Element;

/** Stand-in for the web application model's ServletMapping: a servlet-mapping element. */
public class ServletMapping extends DescriptorNode {
  public ServletMapping(Element element) {
    super(element);
  }

  public String getUrlPattern() {
    return text("url-pattern");
  }
}
