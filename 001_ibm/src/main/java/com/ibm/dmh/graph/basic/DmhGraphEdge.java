/*
 * Represents one directed edge between two graph nodes, which are named by 1-based node numbers.
 * The same edge object sits in two lists at once: next chains its source's outgoing list and
 * nextFrom chains its target's incoming list.
 */
package com.ibm.dmh.graph.basic;

public class DmhGraphEdge
{
  /**
   * frontEdge marks the edge chosen as its target's parent link for layout. used is a per-walk
   * visited mark, cleared before each walk.
   */
  private boolean                 frontEdge = false;
  private boolean                 used;
  private int                     nodeFrom, nodeTo;
  private DmhGraphEdge            next      = null,
                                  nextFrom  = null;

  public DmhGraphEdge()
  {
    super();
    nodeFrom = 0;
    nodeTo   = 0;
    used = false;
  }

  public boolean     getFrontEdge()
    { return frontEdge; }
  public DmhGraphEdge   getNext()
    { return next;    }
  public DmhGraphEdge   getNextFrom()
    { return nextFrom;   }
  public int         getNodeFrom()
    { return nodeFrom; }
  public int         getNodeTo()
    { return nodeTo;   }
  public boolean     getUsed()
    { return used;     }
  public void        setFrontEdge(boolean iSetting)
    { frontEdge = iSetting;    }
  public void        setNext(DmhGraphEdge iSetting)
    { next = iSetting;    }
  public void        setNextFrom(DmhGraphEdge iSetting)
    { nextFrom = iSetting;   }
  public void        setNodeFrom(int iSetting)
    { nodeFrom = iSetting; }
  public void        setNodeTo(int iSetting)
    { nodeTo = iSetting;   }
  public void        setUsed(boolean iSetting)
    { used = iSetting;     }

} // end of DmhGraphEdge class
