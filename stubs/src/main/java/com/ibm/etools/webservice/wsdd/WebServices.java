package com.ibm.etools.webservice.wsdd;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Element;

/**
 * Stand-in for the web services model's WebServices: the webservices element of webservices.xml,
 * e.g. new WebServices(DescriptorNode.parse(in)).
 */
public class WebServices extends DescriptorNode {
  public WebServices(Element element) {
    super(element);
  }

  public EList getWebServiceDescriptions() {
    return list("webservice-description", WebServiceDescription::new);
  }
}
