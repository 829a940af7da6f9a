/*
 * Holds one graph node's layout state: its component, the heads of its incoming and outgoing edge
 * lists, and the flags and numbers that DmhGraphLayout's walks read and write.
 */
package com.ibm.dmh.graph.basic;

public class DmhGraphNode
{
  private DmhGraphableComponent nodesComponent;
  /**
   * fromList is chained through getNextFrom and toList through getNext. The same edge object
   * appears in its source's toList and its target's fromList.
   */
  private DmhGraphEdge          fromList,
                                toList;
  /**
   * Walk marks cleared by DmhGraphLayout.unmarkNodesAndEdges. In the front-edge walk, the first
   * means reached and the second means on the current path.
   */
  private boolean               visitedNode1,
                                visitedNode2;
  /**
   * prev is the number of the node the current walk came from, used for backing up. order is the
   * preorder number and stays 0 until numbered. width counts leaf nodes under this node. row and
   * column are its placed position.
   */
  private int                   column = 0,
                                order,
                                prev,
                                row,
                                width;

  /**
   * column keeps its initializer 0, and DmhGraphLayout.addNode then sets both row and column to 1.
   */
  public DmhGraphNode(DmhGraphableComponent iSetting)
  {
    super();
    fromList      = null;
    nodesComponent= iSetting;
    order         =0;
    prev          = 0;
    row           =0;
    toList        = null;
    visitedNode1   = false;
    visitedNode2   = false;
    width         = 0;
  }

  public int                   getColumn()
    { return column; }
  public DmhGraphEdge          getFromList()
    { return fromList; }
  public DmhGraphableComponent getNodesComponent()
    { return nodesComponent; }
  public int                   getOrder()
    { return order; }
  public int                   getPrev()
    { return prev; }
  public int                   getRow()
    { return row; }
  public DmhGraphEdge          getToList()
    { return toList; }
  public boolean               getVisitedNode1()
    { return visitedNode1; }
  public boolean               getVisitedNode2()
    { return visitedNode2; }
  public int                   getWidth()
    { return width; }
  public void                  setColumn(int iSetting)
    { column = iSetting; }
  public void                  setFromList(DmhGraphEdge iSetting)
    { fromList = iSetting; }
  public void                  setOrder(int iSetting)
    { order = iSetting; }
  public void                  setPrev(int iSetting)
    { prev = iSetting; }
  public void                  setRow(int iSetting)
    { row = iSetting; }
  public void                  setToList(DmhGraphEdge iSetting)
    { toList = iSetting; }
  public void                  setVisitedNode1(boolean iSetting)
    { visitedNode1 = iSetting; }
  public void                  setVisitedNode2(boolean iSetting)
    { visitedNode2 = iSetting; }
  public void                  setWidth(int iSetting)
    { width = iSetting; }

} // end of DmhGraphNode class
