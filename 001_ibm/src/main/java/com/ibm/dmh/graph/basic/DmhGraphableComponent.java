/*
 * Describes one item to be graphed: a name, the components it points to, and the node number, row
 * and column that DmhGraphLayout writes back during layout.
 */
package com.ibm.dmh.graph.basic;

import java.util.ArrayList;

public class DmhGraphableComponent
{
  /**
   * graphNodeNumber is 0 while the component is outside a graph being built, and DmhGraphLayout
   * reads it as its visited mark.
   */
  private int       graphColumn  = 0,
                    graphNodeNumber,
                    graphRow;
  private String    name;
  /**
   * May hold the same component more than once; the layout still adds only one edge per pair.
   */
  private ArrayList relatedTo;

  public DmhGraphableComponent(String  iName)
  {
    super();
    graphNodeNumber = 0;
    graphRow        = 0;
    name            = iName;
    relatedTo       = new ArrayList(50);
  }

  public void addRelatedTo(DmhGraphableComponent iComponent)
    { relatedTo.add(iComponent); }
  public int    getGraphColumn()
    { return graphColumn;   }
  public int    getGraphNodeNumber()
    { return graphNodeNumber;   }
  public int    getGraphRow()
    { return graphRow;   }
  public String getName()
    { return name;        }
  public ArrayList getRelatedTo()
    { return relatedTo;   }
  public void   setGraphColumn(int iSetting)
    { graphColumn = iSetting;  }
  public void   setGraphNodeNumber(int iSetting)
    { graphNodeNumber = iSetting;  }
  public void   setGraphRow(int iSetting)
    { graphRow = iSetting;  }
} // end of DmhGraphableComponent class
