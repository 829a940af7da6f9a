package com.ibm.etools.webservice.wsdd;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Element;

/** Stand-in for the web services model's WebServiceDescription: a webservice-description element. */
public class WebServiceDescription extends DescriptorNode {
  public WebServiceDescription(Element element) {
    super(element);
  }

  public String getWebServiceDescriptionName() {
    return text("webservice-description-name");
  }

  public String getWsdlFile() {
    return text("wsdl-file");
  }

  public String getJaxrpcMappingFile() {
    return text("jaxrpc-mapping-file");
  }

  public EList getPortComponents() {
    return list("port-component", PortComponent::new);
  }
}
