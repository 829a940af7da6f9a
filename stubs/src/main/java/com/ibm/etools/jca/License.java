package com.ibm.etools.jca;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.w3c.dom.Element;

/** Stand-in for the connector model's License: a license element. */
public class License extends DescriptorNode {
  public License(Element element) {
    super(element);
  }

  public boolean isRequired() {
    return isTrue("license-required");
  }
}
