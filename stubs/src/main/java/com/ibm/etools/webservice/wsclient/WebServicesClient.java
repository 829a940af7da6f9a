package com.ibm.etools.webservice.wsclient;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Element;

/**
 * Stand-in for the web services client model's WebServicesClient: the webservicesclient element of
 * webservicesclient.xml, e.g. new WebServicesClient(DescriptorNode.parse(in)).
 */
public class WebServicesClient extends DescriptorNode {
  public WebServicesClient(Element element) {
    super(element);
  }

  public EList getServiceRefs() {
    return list("service-ref", ServiceRef::new);
  }
}
