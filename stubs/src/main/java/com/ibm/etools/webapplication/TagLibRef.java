package com.ibm.etools.webapplication;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.w3c.dom.Element;

/** Stand-in for the web application model's TagLibRef: a taglib element. */
public class TagLibRef extends DescriptorNode {
  public TagLibRef(Element element) {
    super(element);
  }

  public String getTaglibLocation() {
    return text("taglib-location");
  }
}
