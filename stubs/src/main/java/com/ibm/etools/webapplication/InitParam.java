package com.ibm.etools.webapplication;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.w3c.dom.Element;

/** Stand-in for the web application model's InitParam: an init-param element. */
public class InitParam extends DescriptorNode {
  public InitParam(Element element) {
    super(element);
  }

  public String getParamName() {
    return text("param-name");
  }

  public String getParamValue() {
    return text("param-value");
  }
}
