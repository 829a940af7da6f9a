/*
 * Lays out a directed graph of DmhGraphableComponent objects in rows and columns and logs the
 * result. buildTheGraph walks outward from a root component, numbering each reachable component
 * from 1 and linking DmhGraphNode objects with DmhGraphEdge objects. setGraphDepth then picks one
 * incoming "front" edge per non-root node and assigns rows in a depth-first walk over those edges.
 * setGraphWidth sums leaf widths up the front edges and assigns columns breadth-first. The walks
 * use the edges' used flags and the nodes' visited flags as their cursor state, so
 * unmarkNodesAndEdges must run before each walk, and clearTheGraph must run before another build.
 */
package com.ibm.dmh.graph.basic;

import com.ibm.dmh.util.DmhLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

public class DmhGraphLayout
{
  /**
   * Only displayTheGraph reads this. When false, it hides leaf nodes that have more than one
   * incoming edge, and the lines to them.
   */
  private boolean     showSharedNodes;
  /**
   * maxColumn and maxRow are the largest column and row given to any node. next is the number the
   * next added node will get, so next - 1 is the node count.
   */
  private int         maxColumn   = 0,
                      maxRow      = 0,
                      next        = 1,
                      size;
  /**
   * Count of nodes per row, with the count for row r at index r - 1. It is created by
   * setGraphDepth and read by setNodeColumn.
   */
  private ArrayList   numberInRow = null;
  /**
   * Nodes indexed by node number minus one; every lookup below relies on this.
   */
  private Vector      graphList   = new Vector(10, 10);

  /**
   * Width given to a node with no outgoing front edge. Parents' widths are sums of these, so a
   * node's width is the count of such leaf nodes below it.
   */
  private static int DEFAULT_NODE_WIDTH = 1;

  public DmhGraphLayout()
  {
    this(false);
  }

  public DmhGraphLayout(boolean iShowSharedNodes)
  {
    super();
    showSharedNodes = iShowSharedNodes;
    size = 0;
  }

  /**
   * Creates a node for the component at number next and stores that number on the component, which
   * buildTheGraph reads as its visited mark. Inserting at i - 1 relies on graphList holding
   * exactly next - 1 nodes.
   */
  private int addNode(DmhGraphableComponent iComponent)
  {
    DmhGraphNode graph = new DmhGraphNode(iComponent);

    graph.setColumn(1);
    graph.setFromList(null);
    graph.setVisitedNode1(false);
    graph.setVisitedNode2(false);
    graph.setOrder(0);
    graph.setPrev(0);
    graph.setRow(1);
    graph.setToList(null);
    graph.setWidth(0);

    int i = next;
    iComponent.setGraphNodeNumber(i);
    graphList.insertElementAt(graph, i - 1);
    next++;

    return i;
  }

  /**
   * Links iFrom to iTo with one edge object, appended to the tail of iFrom's toList and of iTo's
   * fromList. Appending keeps relatedTo order, which sets the order in which children are walked
   * and placed. With unique set, an existing iFrom-to-iTo edge makes the call do nothing.
   */
  private void addTo( int     iFrom,
                      int     iTo,
                      boolean unique)
  {
    DmhGraphNode    gNode;
    DmhGraphEdge    edge, ed, lastEdge = null;

    if ( unique )
      {
        gNode = (DmhGraphNode)graphList.get( iFrom - 1);
        ed    = gNode.getToList();

        while ( ed != null )
          {
            if ( ed.getNodeTo() == iTo )
              return;

            ed  = ed.getNext();
          }
      }

    // create new edge
    edge = new DmhGraphEdge();
    edge.setFrontEdge(false);
    edge.setUsed(false);
    edge.setNodeTo(iTo);
    edge.setNodeFrom(iFrom);
    edge.setNext(null);
    edge.setNextFrom(null);

    // add forward edge
    gNode = (DmhGraphNode)graphList.get( iFrom - 1);

    if ( gNode.getToList() != null )
      {
        ed = gNode.getToList();

        while ( ed != null)
          {
            lastEdge = ed;
            ed = ed.getNext();
          }

        lastEdge.setNext(edge);
      }
    else
      gNode.setToList(edge);

    // add backward edge
    gNode = (DmhGraphNode)graphList.get( iTo - 1);

    if ( gNode.getFromList() != null )
      {
        ed = gNode.getFromList();

        while ( ed != null)
          {
            lastEdge = ed;
            ed = ed.getNextFrom();
          }

        lastEdge.setNextFrom(edge);
      }
    else
      gNode.setFromList(edge);
  }

  /**
   * Discovers every component reachable from iComponent through getRelatedTo, using an explicit
   * stack. The root becomes node 1 only when next is 1, and every layout walk starts from node 1.
   * Components must enter with graph node number 0, because a nonzero number is taken as already
   * added. An already numbered component is not pushed again but still gets an edge, so cycles and
   * shared components become extra edges rather than repeated nodes.
   */
  public void buildTheGraph(DmhGraphableComponent iComponent)
  {
    Stack                 graphStack   = new Stack();
    Integer               n, nextNodeAsInteger;
    DmhGraphableComponent gComponent;
    DmhGraphNode          gNode;
    ArrayList             relatedTo;
    Iterator              iterator;
    int                   nextNode = 0;

    nextNode = addNode(iComponent);
    nextNodeAsInteger = new Integer(nextNode);
    graphStack.push(nextNodeAsInteger);

    while ( !graphStack.empty() )
      {
        n          = (Integer)graphStack.pop();
        gNode      = (DmhGraphNode)graphList.get( n.intValue() - 1 );
        gComponent = gNode.getNodesComponent();

        relatedTo = gComponent.getRelatedTo();
        iterator = relatedTo.iterator();
        while (iterator.hasNext())
        {
          gComponent = (DmhGraphableComponent)iterator.next();

          nextNode = gComponent.getGraphNodeNumber();

          if ( nextNode == 0 )
            {
              nextNode = addNode(gComponent);
              nextNodeAsInteger = new Integer(nextNode);
              graphStack.push(nextNodeAsInteger);
            }

          // unique is true, so repeated entries of the same component in one relatedTo list yield
          // a single edge.
          addTo(n.intValue(), nextNode, true);
        }
      }

    // Resets the components' numbers to 0 so they can be graphed again, and resets their rows and
    // columns to 1 before the stages below write them.
    clearNodeInformation();

    setGraphDepth();
    setGraphWidth();
  }

  private void clearNodeInformation()
  {
    DmhGraphableComponent gComponent;
    DmhGraphNode          gNode;
    Iterator              iterator;

    iterator = graphList.iterator();
    while (iterator.hasNext())
    {
      gNode      = (DmhGraphNode)iterator.next();
      gComponent = gNode.getNodesComponent();

      gComponent.setGraphColumn(1);
      gComponent.setGraphNodeNumber(0);
      gComponent.setGraphRow(1);
    }
  }

  /**
   * Drops all nodes and resets the counters and next to their starting values, so the next
   * buildTheGraph numbers its root as 1.
   */
  public void clearTheGraph()
  {
    DmhGraphEdge       ed1, ed2;
    DmhGraphNode       gNode;
    Iterator           iterator;

    iterator = graphList.iterator();
    while (iterator.hasNext())
      {
        gNode = (DmhGraphNode)iterator.next();

        for ( int i = 1; i < next; i++ )
          {
            ed1 = gNode.getToList();

            while ( ed1 != null )
              {
                ed2 = ed1.getNext();
                ed1 = null;
                ed1 = ed2;
              }
          }

        gNode = null;
      }

    if ( numberInRow != null )
      numberInRow.clear();
    numberInRow = null;
    graphList.clear();
    maxColumn = 0;
    maxRow    = 0;
    next      = 1;
    size      = 0;
  }

  /**
   * Does nothing unless DmhLog.isEnabled. Otherwise it writes one Box line per node with its
   * order, row, column, width and name. It then writes one line per outgoing edge: Loop when both
   * ends have the same order, as for an edge from a node to itself, and Line otherwise.
   */
  public void displayTheGraph()
  {
    DmhGraphEdge          ed;
    DmhGraphableComponent gComponent;
    DmhGraphNode          gNode1, gNode2;
    Iterator              iterator;
    StringBuffer          buffer = null;

    if ( DmhLog.isEnabled )
      {
        iterator = graphList.iterator();
        while (iterator.hasNext())
          {
            gNode1 = (DmhGraphNode)iterator.next();

            // Without showSharedNodes, a node with no outgoing edges and at least two incoming
            // ones is skipped; the edge loop below applies the same test to each target.
            if ( !showSharedNodes &&
                   gNode1.getToList() == null && gNode1.getFromList() != null &&
                   gNode1.getFromList().getNextFrom() != null )
              continue;

            gComponent = gNode1.getNodesComponent();

            buffer = new StringBuffer();
            buffer.append( "Box:  order(" );
            buffer.append( gNode1.getOrder() );
            buffer.append( ") location(" );
            buffer.append( gComponent.getGraphRow() );
            buffer.append( ", " );
            buffer.append( gComponent.getGraphColumn() );
            buffer.append( ") width(" );
            buffer.append( gNode1.getWidth() );
            buffer.append( ") name(" );
            buffer.append( gComponent.getName() );
            buffer.append( ")" );
            DmhLog.write( buffer.toString() );

            ed = gNode1.getToList();
            while ( ed != null)
              {
                if ( !showSharedNodes )
                  {
                    gNode2 = (DmhGraphNode)graphList.get( ed.getNodeTo() - 1);
                    // An edge's target always has that edge on its fromList, so getFromList is
                    // non-null here.
                    if ( gNode2.getToList() == null &&
                         gNode2.getFromList().getNextFrom() != null )
                      {
                        ed = ed.getNext();
                        continue;
                      }
                  }

                gNode2 = (DmhGraphNode)graphList.get( ed.getNodeTo() - 1);
                if ( gNode1.getOrder() == gNode2.getOrder() )
                  {
                    buffer = new StringBuffer();
                    buffer.append( "Loop: from (" );
                    buffer.append( gComponent.getName() );
                    buffer.append( ") to (" );
                    buffer.append( gNode2.getNodesComponent().getName() );
                    buffer.append( ")" );
                    DmhLog.write( buffer.toString() );
                  }
                else
                  {
                    buffer = new StringBuffer();
                    buffer.append( "Line: from (" );
                    buffer.append( gComponent.getName() );
                    buffer.append( ") to (" );
                    buffer.append( gNode2.getNodesComponent().getName() );
                    buffer.append( ")" );
                    DmhLog.write( buffer.toString() );
                  }

                ed = ed.getNext();
              }
          }
      }
  }

  /**
   * Returns the first incoming edge marked front, or null for the root or any node without one.
   * setGraphFrontEdges keeps at most one such edge per node, so this is the node's parent link.
   */
  private DmhGraphEdge getBackFrontEdge(int iNode)
  {
    DmhGraphEdge l;
    DmhGraphNode gNode;

    gNode = (DmhGraphNode)graphList.get(iNode - 1);

    for ( l = gNode.getFromList(); l != null && !l.getFrontEdge(); l = l.getNextFrom() );

    return l;
  }

  public int getMaxColumn()
    { return maxColumn; }

  public int getMaxRow()
    { return maxRow; }

  /**
   * Counts the nodes on the front-edge chain from iNode back to a node with no incoming front
   * edge, so the root is row 1. For example, with front edges 1 to 4 and 4 to 7, node 7 gives 3.
   */
  private int getTheNodesRow(int iNode)
  {
    int  i = 1;
    DmhGraphEdge  j;

    j = getBackFrontEdge(iNode);

    while ( j != null )
      {
        iNode = j.getNodeFrom();
        j = getBackFrontEdge(iNode);
        i = i + 1;
      }

    return i;
  }

  /**
   * Returns the first outgoing edge not yet marked used, or null. Callers mark each returned edge
   * used, so repeated calls step through the toList in order and the used flags act as each node's
   * iterator.
   */
  private DmhGraphEdge getUnusedEdge(int iNode)
  {
    DmhGraphEdge j = null, k;
    DmhGraphNode gNode;

    gNode = (DmhGraphNode)graphList.get(iNode - 1);
    k     = gNode.getToList();

    while ( k != null )
      if ( !k.getUsed() )
        {
          j = k;
          break;
        }
      else
        k = k.getNext();

    return j;
  }

  /**
   * Like getUnusedEdge but limited to front edges. Right after unmarkNodesAndEdges, a null result
   * means the node has no front children.
   */
  private DmhGraphEdge getUnusedFrontEdge(int iNode)
  {
    DmhGraphEdge j = null, k;
    DmhGraphNode gNode;

    gNode = (DmhGraphNode)graphList.get(iNode - 1);
    k     = gNode.getToList();

    while ( k != null )
      if ( !k.getUsed() && k.getFrontEdge() )
        {
          j = k;
          break;
        }
      else
        k = k.getNext();

    return j;
  }

  /**
   * Adds one to the count for iRow, stored at index iRow - 1. A row not yet in the list is added
   * with count 1, which only works when iRow is one past the last row present; callers reach a new
   * row only from its parent row, which is already counted. For example, [1, 2] with row 2 gives
   * [1, 3], then row 3 gives [1, 3, 1].
   */
  private void incrementNumberInRow(int iRow)
  {
    Integer n = null;
    int     i = 0;

    if ( numberInRow.size() >= iRow )
      {
        n = (Integer)numberInRow.remove(iRow - 1);
        i = n.intValue();
      }

    n = null;
    i += 1;
    n = new Integer(i);
    numberInRow.add(iRow - 1, n);
  }

  /**
   * The second unmark clears the used flags left by the front-edge walk, since setNodeRowAndNumber
   * reuses them to step through front edges.
   */
  private void setGraphDepth()
  {
    unmarkNodesAndEdges();
    setGraphFrontEdges();
    numberInRow = new ArrayList(50);
    unmarkNodesAndEdges();
    setNodeRowAndNumber();
  }

  /**
   * Depth-first walk over all edges from node 1 that marks one incoming edge per reached node as
   * front. visitedNode1 means reached at some point, visitedNode2 means on the current path, row
   * is that path's depth, and prev records the path for backing up.
   */
  private void setGraphFrontEdges()
  {
    DmhGraphNode  gNode;
    DmhGraphEdge  e, oldE;
    int           row = 1, v = 1, to;

    gNode = (DmhGraphNode)graphList.get(v - 1);
    if (gNode == null)
      return;

    gNode.setVisitedNode1(true);
    gNode.setVisitedNode2(true);

    while (true)
    {
      e = getUnusedEdge(v);
      if (e == null)
        {
          // nothing left from this node; go back up a node
          if (v == 1)
            return;
          else
            {
              gNode = (DmhGraphNode)graphList.get(v - 1);
              gNode.setVisitedNode2(false);
              v = gNode.getPrev();
              row = row - 1;
            }
        }
      else
        {
          // if we visited it before, but not, then
          // if long edge, then don't drill down
          e.setUsed(true);
          to = e.getNodeTo();
          gNode = (DmhGraphNode)graphList.get(to - 1);
          // An edge into a node on the current path closes a cycle and is never made front. Node 1
          // stays on the path throughout, so the root never gets a front edge.
          if (gNode.getVisitedNode2())
            ;
          else if (gNode.getVisitedNode1())
            {
              // A node reached again off the path is moved under this deeper parent only if that
              // lowers it. For example, at row 3 it is reparented when its current row is 3 or
              // less, since 4 is greater, and it keeps its parent when its row is 4 or more. Its
              // subtree is not re-walked, because rows are later recomputed from the front edges.
              if ((row + 1) <= getTheNodesRow(to))
                ;
              else
                {
                  // zap old back-to edge's frontEdge setting and
                  // make this one a front edge
                  oldE = getBackFrontEdge(to);
                  if (oldE != null)
                    oldE.setFrontEdge(false);
                  e.setFrontEdge(true);
                }
            }
          else
            {
              gNode = (DmhGraphNode)graphList.get(to - 1);
              gNode.setPrev(v);
              row = row + 1;
              v = to;
              e.setFrontEdge(true);
              gNode = (DmhGraphNode)graphList.get(v - 1);
              gNode.setVisitedNode1(true);
              gNode.setVisitedNode2(true);
            }
          }
       }
  }

  /**
   * Gives width 1 to each node without front children, while the others keep 0 from addNode.
   * setNodeWidth then adds each node's width into its parent, and setNodeColumn places the nodes.
   */
  private void setGraphWidth()
  {
    DmhGraphNode      gNode;
    DmhGraphEdge      k;

    unmarkNodesAndEdges();

    for ( int i = 1; i < next; i++ )
      {
        k = getUnusedFrontEdge(i);

        if ( k == null )
          {
            gNode = (DmhGraphNode)graphList.get( i - 1);
            gNode.setWidth(DEFAULT_NODE_WIDTH);
          }
      }

    setNodeWidth();
    unmarkNodesAndEdges();
    setNodeColumn();
  }

  /**
   * Breadth-first walk over front edges that uses FIFO_stack as a queue; a 0 entry ends one
   * sibling group and resets addBefore. Each child first takes its parent's column, then when
   * dequeued moves right by the widths of the earlier siblings in its group. For example, a root
   * at column 1 with children A of width 2 and B of width 1 puts A at 1 and B at 1 + 2 = 3.
   */
  private void setNodeColumn()
  {
    Vector                FIFO_stack = null;
    Integer               n1, n2, i, j;
    DmhGraphEdge          k;
    DmhGraphNode          gNode1, gNode2;
    DmhGraphableComponent x;
    int                   addBefore = 0,
                          sumOfWidths;

    gNode1 = (DmhGraphNode)graphList.get(0);
    if ( gNode1 == null )
      return;

    FIFO_stack = new Vector(1024);

    // The queue starts as [1, 0]: the root, then the marker closing its one-node group.
    n1 = new Integer(1);
    FIFO_stack.add(n1);
    n1 = new Integer(0);
    FIFO_stack.add(n1);

    while ( !FIFO_stack.isEmpty() )
      {
        i  = (Integer)FIFO_stack.remove(0);
        // A 0 entry is a group marker, never a node, because numbering starts at 1.
        n1 = i.intValue();

        if ( n1.intValue() == 0 )
          addBefore = 0;
        else
          {
            gNode1 = (DmhGraphNode)graphList.get(n1.intValue() - 1);
            gNode1.setColumn(gNode1.getColumn() + addBefore);
            x  = gNode1.getNodesComponent();
            x.setGraphColumn(gNode1.getColumn());

            if ( gNode1.getColumn() > maxColumn )
              maxColumn = gNode1.getColumn();

            addBefore += gNode1.getWidth();
            sumOfWidths = 0;

            k = getUnusedFrontEdge(n1.intValue());

            while (k != null)
              {
                n2     = new Integer(k.getNodeTo());
                gNode2 = (DmhGraphNode)graphList.get( n2.intValue() - 1);
                sumOfWidths += gNode2.getWidth();
                gNode2.setColumn(gNode1.getColumn());
                x = gNode2.getNodesComponent();
                x.setGraphColumn(gNode1.getColumn());

                FIFO_stack.add(n2);
                k.setUsed(true);
                k = getUnusedFrontEdge(n1.intValue());
              }

            // A node alone in its row is centred over its children. With child widths summing to
            // 3, it moves right by (3 - 1) / 2 = 1. Its children already took the unshifted
            // column, so only the parent moves.
            j = (Integer)numberInRow.get( gNode1.getRow() - 1 );
            if ( j.intValue() == 1 && sumOfWidths > DEFAULT_NODE_WIDTH )
              {
                // jog column over
                gNode1.setColumn( gNode1.getColumn() +
                                  ( sumOfWidths - DEFAULT_NODE_WIDTH ) / 2 );
                x  = gNode1.getNodesComponent();
                x.setGraphColumn(gNode1.getColumn());

                if ( gNode1.getColumn() > maxColumn )
                  maxColumn = gNode1.getColumn();
              }

            // This marker follows the node's children, so those children form their own group.
            n1 = new Integer(0);
            FIFO_stack.add(n1);
          }
      }

    FIFO_stack = null;
  }

  /**
   * Depth-first walk over front edges from node 1. On first reach, each node gets the row one
   * below its parent, a preorder number (the root gets 1) and a count in numberInRow. An order of
   * 0 marks a node not yet reached, and backing up to the node with order 1 ends the walk.
   */
  private void setNodeRowAndNumber()
  {
    DmhGraphNode          gNode;
    DmhGraphEdge          e;
    DmhGraphableComponent x;
    int                   i = 0, row = 1, v = 1, to;

    gNode = (DmhGraphNode)graphList.get(v - 1);
    if (gNode == null)
      return;

    gNode.setRow(row);
    x = gNode.getNodesComponent();
    x.setGraphRow(row);

    maxRow = row;
    incrementNumberInRow(row);
    i = i + 1;

    gNode.setOrder(i);

    while (true)
    {
      e = getUnusedFrontEdge(v);
      if (e == null)
        {
          // nothing left from this node and back up a node
          gNode = (DmhGraphNode)graphList.get(v - 1);
          if (gNode.getOrder() == 1)
            return;
          else
            v = gNode.getPrev();
        }
      else
        {
          // number the node on first visit only
          e.setUsed(true);
          to = e.getNodeTo();
          gNode = (DmhGraphNode)graphList.get(to - 1);
          if (gNode.getOrder() != 0)
            ;
          else
            {
              gNode.setPrev(v);
              gNode = (DmhGraphNode)graphList.get(v - 1);
              // The row comes from the parent's stored row rather than a running counter, because
              // backing up here does not track depth.
              row = gNode.getRow() + 1;
              gNode = (DmhGraphNode)graphList.get(to - 1);
              gNode.setRow(row);
              x = gNode.getNodesComponent();
              x.setGraphRow(row);

              if ( row > maxRow )
                maxRow = row;

              incrementNumberInRow(row);
              v = to;
              i = i + 1;
              gNode = (DmhGraphNode)graphList.get(v - 1);
              gNode.setOrder(i);
            }
          }
       }
  }

  /**
   * Post-order walk over front edges from node 1. When a node has no unused front edge left, its
   * finished width is added to its prev node's width and the walk backs up. For example, a root
   * with one leaf child and one child over three leaves ends with width 1 + 3 = 4.
   */
  private void setNodeWidth()
  {
    DmhGraphNode  gNode, gNode1;
    DmhGraphEdge  e;
    int           prev, v = 1, to;

    gNode = (DmhGraphNode)graphList.get(v - 1);
    if (gNode == null)
      return;

    gNode.setVisitedNode1(true);

    while (true)
    {
      e = getUnusedFrontEdge(v);
      if (e == null)
        {
          // nothing left from this node; add its width to the parent and back up a node
          if (v == 1)
            return;
          else
            {
              gNode = (DmhGraphNode)graphList.get(v - 1);
              prev = gNode.getPrev();
              gNode1 = (DmhGraphNode)graphList.get(prev - 1);
              gNode1.setWidth(gNode1.getWidth() + gNode.getWidth());
              v = prev;
            }
        }
      else
        {
          // descend only into nodes not visited yet
          e.setUsed(true);
          to = e.getNodeTo();
          gNode = (DmhGraphNode)graphList.get(to - 1);
          // A node reached before is not entered again, so its width is added to only one parent.
          if (gNode.getVisitedNode1())
            ;
          else
            {
              gNode.setPrev(v);
              v = to;
              gNode.setVisitedNode1(true);
            }
          }
       }
  }

  /**
   * Resets both visited flags on every node and the used flag on every edge. Each edge is on
   * exactly one toList, so walking the toLists covers them all.
   */
  private void unmarkNodesAndEdges()
  {
    DmhGraphEdge   e;
    DmhGraphNode   gNode;
    Iterator       iterator;

    iterator = graphList.iterator();
    while (iterator.hasNext())
    {
      gNode = (DmhGraphNode)iterator.next();

      gNode.setVisitedNode1(false);
      gNode.setVisitedNode2(false);
      e = gNode.getToList();
      while ( e != null )
        {
          e.setUsed(false);
          e = e.getNext();
        }
    }
  }

} // end of DmhGraphLayout class
