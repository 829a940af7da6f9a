package com.ibm.etools.ejb;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.w3c.dom.Element;

/** Stand-in for the EJB model's Query: a query element with its EJB-QL. */
public class Query extends DescriptorNode {
  public Query(Element element) {
    super(element);
  }

  public String getEjbQL() {
    return text("ejb-ql");
  }

  /** The result-type-mapping, Local when the descriptor gives none. */
  public ReturnTypeMapping getReturnTypeMapping() {
    ReturnTypeMapping mapping = literal(ReturnTypeMapping.class, text("result-type-mapping"));
    return mapping == null ? ReturnTypeMapping.LOCAL : mapping;
  }

  public QueryMethod getQueryMethod() {
    return new QueryMethod(child("query-method"));
  }
}
