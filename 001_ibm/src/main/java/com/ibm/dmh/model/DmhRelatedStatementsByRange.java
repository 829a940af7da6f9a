package com.ibm.dmh.model;

import java.util.Stack;

/**
 * Holds the statement flows found for a statement range.
 */
public class DmhRelatedStatementsByRange
{
	static final String copyright = "Licensed Material - Property of Acme\n"
							  + "5655-D92\n"
							  + "(C) Copyright Acme Inc. 2002\n"
							  + "The source code for this program is not published or otherwise\n"
							  + "divested of its trade secrets, irrespective of what has been\n"
							  + "deposited with the U.S. Copyright Office.";

    // data members

    // Whether the flows of this range have been resolved.
    private boolean rangeResolved = false;

    // True if this module is working with a statement range
    // and false if it is working with an entire paragraph.
    private boolean rangeRestricted = false; 

    // The statement range being analyzed.
    private DmhComponentStatementRange definesRange = null;

    // Stack for storing results of a statement flow analysis.
    private Stack stmtFlowStack = new Stack();

    // Constructor takes the statement range that we are analyzing in 
    // this object.
    public DmhRelatedStatementsByRange(DmhComponentStatementRange iDefinesRange)
    {
        // rangeResolved and rangeRestricted start false and change only through their setters.
        // definesRange has no setter.
        definesRange = iDefinesRange;
    }

   // accessors and mutators for data members
   public DmhComponentStatementRange getDefinesRange()
   {
      return definesRange;
   }
   public boolean getRangeResolved()
   {
      return rangeResolved;
   }
   public Stack getStmtFlowStack()
   {
       // Returns the live stack rather than a copy, so callers' pushes and pops change this
       // object's results. It is a raw Stack, so elements come back as Object.
       return stmtFlowStack;
   }

   // true to set/turn on, false for set/turn off.
   public void setRangeResolved(boolean iSetting)
   {
       rangeResolved = iSetting;
   }
   // true to set/turn on, false for set/turn off.
   public void setRangeRestricted(boolean iSetting)
   {
       rangeRestricted = iSetting;
   }
   public boolean isRangeRestricted()
   {
       return rangeRestricted;
   }

}
