/*
 * Minimal concrete bean, with no nodes, empty texts and caching off, that the static lookups use
 * to run the bean query.
 */
package com.ibm.dmh.graph;

class DmhDiagramBeanDefault extends DmhDiagramBean
{

  public DmhDiagramBeanDefault()
  {
    super();
  }

  @Override
protected boolean isCachingEnabled() {
  return false;
}

  @Override
protected void addNodesAndRels()
  {
  }
  
  public String getActionText()
  {
    return "";
  }

  @Override
public String getPageTitle() {
    return "";
  }

}
