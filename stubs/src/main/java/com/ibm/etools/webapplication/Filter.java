package com.ibm.etools.webapplication;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.w3c.dom.Element;

import java.util.List;

/** Stand-in for the web application model's Filter: a filter element. */
public class Filter extends DescriptorNode {
  public Filter(Element element) {
    super(element);
  }

  public String getName() {
    return text("filter-name");
  }

  public String getFilterClassName() {
    return text("filter-class");
  }

  public List getInitParams() {
    return list("init-param", InitParam::new);
  }
}
