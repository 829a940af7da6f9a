package com.ibm.etools.webapplication;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.w3c.dom.Element;

/** Stand-in for the web application model's FilterMapping: a filter-mapping element. */
public class FilterMapping extends DescriptorNode {
  public FilterMapping(Element element) {
    super(element);
  }

  /** The filter this mapping names, or null when web.xml declares none of that name. */
  public Filter getFilter() {
    Element filter = WebApp.find(element.getOwnerDocument().getDocumentElement(), "filter", "filter-name",
        text("filter-name"));
    return filter == null ? null : new Filter(filter);
  }

  public String getUrlPattern() {
    return text("url-pattern");
  }

  public String getServletName() {
    return text("servlet-name");
  }
}
