package com.ibm.etools.webapplication;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.w3c.dom.Element;

/** Stand-in for the web application model's WelcomeFile: a welcome-file element. */
public class WelcomeFile extends DescriptorNode {
  public WelcomeFile(Element element) {
    super(element);
  }

  public String getWelcomeFile() {
    return text(element);
  }
}
