package com.ibm.etools.webapplication;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.w3c.dom.Element;

/** Stand-in for the web application model's ErrorPage: an error-page element. */
public class ErrorPage extends DescriptorNode {
  public ErrorPage(Element element) {
    super(element);
  }

  public String getLocation() {
    return text("location");
  }
}
