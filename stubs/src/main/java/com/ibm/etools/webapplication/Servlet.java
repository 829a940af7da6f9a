package com.ibm.etools.webapplication;

import com.ibm.etools.j2ee.common.DescriptorNode;
import com.ibm.etools.j2ee.common.SecurityRoleRef;
import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Element;

import java.util.List;
import java.util.Objects;
import java.util.Properties;

/**
 * Stand-in for the web application model's Servlet: a servlet element, its mappings the
 * servlet-mapping elements that name it.
 */
public class Servlet extends DescriptorNode {
  public Servlet(Element element) {
    super(element);
  }

  public String getServletName() {
    return text("servlet-name");
  }

  /** A ServletType for a servlet-class, a JSPType for a jsp-file. */
  public WebType getWebType() {
    if (child("servlet-class") != null) {
      return new ServletType(text("servlet-class"));
    }
    return child("jsp-file") == null ? null : new JSPType(text("jsp-file"));
  }

  public EList getMappings() {
    List<Element> mappings = children(element.getOwnerDocument().getDocumentElement(), "servlet-mapping");
    mappings.removeIf(m -> !getServletName().equals(text(m, "servlet-name")));
    return list(mappings, ServletMapping::new);
  }

  public EList getSecurityRoleRefs() {
    return list("security-role-ref", SecurityRoleRef::new);
  }

  public Properties getParamsAsProperties() {
    Properties params = new Properties();
    for (Element p : children(element, "init-param")) {
      params.setProperty(text(p, "param-name"), Objects.toString(text(p, "param-value"), ""));
    }
    return params;
  }
}
