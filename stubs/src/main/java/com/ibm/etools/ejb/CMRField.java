package com.ibm.etools.ejb;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.w3c.dom.Element;

/** Stand-in for the EJB model's CMR field: a cmr-field element. */
public class CMRField extends DescriptorNode {
  public CMRField(Element element) {
    super(element);
  }

  public String getName() {
    return text("cmr-field-name");
  }
}
