package com.ibm.etools.webservice.wsclient;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Element;

/** Stand-in for the web services client model's ServiceRef: a service-ref element. */
public class ServiceRef extends DescriptorNode {
  public ServiceRef(Element element) {
    super(element);
  }

  public String getServiceRefName() {
    return text("service-ref-name");
  }

  public String getWsdlFile() {
    return text("wsdl-file");
  }

  public String getJaxrpcMappingFile() {
    return text("jaxrpc-mapping-file");
  }

  public EList getPortComponentRefs() {
    return list("port-component-ref", PortComponentRef::new);
  }
}
