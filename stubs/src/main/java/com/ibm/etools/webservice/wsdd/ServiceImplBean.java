package com.ibm.etools.webservice.wsdd;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.w3c.dom.Element;

/** Stand-in for the web services model's ServiceImplBean: a service-impl-bean element. */
public class ServiceImplBean extends DescriptorNode {
  public ServiceImplBean(Element element) {
    super(element);
  }

  /** The ejb-link, or null. */
  public EJBLink getEEJBLink() {
    Element link = child("ejb-link");
    return link == null ? null : new EJBLink(text(link));
  }

  /** The servlet-link, or null. */
  public ServletLink getEServletLink() {
    Element link = child("servlet-link");
    return link == null ? null : new ServletLink(text(link));
  }
}
