package com.ibm.etools.jca;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.w3c.dom.Element;

/** Stand-in for the connector model's ConfigProperty: a config-property element. */
public class ConfigProperty extends DescriptorNode {
  public ConfigProperty(Element element) {
    super(element);
  }

  public String getName() {
    return text("config-property-name");
  }

  public String getType() {
    return text("config-property-type");
  }

  public String getValue() {
    return text("config-property-value");
  }
}
