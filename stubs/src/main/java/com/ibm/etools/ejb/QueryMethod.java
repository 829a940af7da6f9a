package com.ibm.etools.ejb;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Element;

/** Stand-in for the EJB model's QueryMethod: a query-method element; its parameters are type names. */
public class QueryMethod extends DescriptorNode {
  public QueryMethod(Element element) {
    super(element);
  }

  public String getName() {
    return text("method-name");
  }

  public EList getMethodParams() {
    return list(children(child("method-params"), "method-param"), DescriptorNode::text);
  }
}
