package com.ibm.etools.jca;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.w3c.dom.Element;

/** Stand-in for the connector model's Connector: the connector element of ra.xml (1.0 and 1.5). */
public class Connector extends DescriptorNode {
  public Connector(Element element) {
    super(element);
  }

  public String getVendorName() {
    return text("vendor-name");
  }

  /** version (1.0) or resourceadapter-version (1.5). */
  public String getVersion() {
    return child("version") != null ? text("version") : text("resourceadapter-version");
  }

  /** spec-version (1.0) or the version attribute (1.5). */
  public String getSpecVersion() {
    return child("spec-version") != null ? text("spec-version") : element.getAttribute("version");
  }

  public String getEisType() {
    return text("eis-type");
  }

  /** The license; one not required when ra.xml has none. */
  public License getLicense() {
    return new License(child("license"));
  }

  public ResourceAdapter getResourceAdapter() {
    return new ResourceAdapter(child("resourceadapter"));
  }
}
