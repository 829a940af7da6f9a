package com.ibm.etools.webservice.wsdd;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Element;

import javax.xml.namespace.QName;

/** Stand-in for the web services model's PortComponent: a port-component element. */
public class PortComponent extends DescriptorNode {
  public PortComponent(Element element) {
    super(element);
  }

  public String getPortComponentName() {
    return text("port-component-name");
  }

  public String getServiceEndpointInterface() {
    return text("service-endpoint-interface");
  }

  /**
   * The wsdl-port: its namespaceURI and localpart elements (1.0 DTD), or a prefixed name resolved
   * against the namespaces in scope (1.1 schema).
   */
  public QName getWsdlPort() {
    Element port = child("wsdl-port");
    if (child(port, "localpart") != null) {
      return new QName(text(port, "namespaceURI"), text(port, "localpart"));
    }
    String name = text(port);
    int colon = name.indexOf(':');
    String prefix = colon < 0 ? null : name.substring(0, colon);
    return new QName(port.lookupNamespaceURI(prefix), name.substring(colon + 1));
  }

  public ServiceImplBean getServiceImplBean() {
    return new ServiceImplBean(child("service-impl-bean"));
  }

  public EList getHandlers() {
    return list("handler", Handler::new);
  }
}
