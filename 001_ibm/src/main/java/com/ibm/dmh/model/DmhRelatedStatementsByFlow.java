package com.ibm.dmh.model;

/**
 * Holds one statement flow: the statement which defines the range
 * being analyzed, and the statements the flow goes from and to.
 */
public class DmhRelatedStatementsByFlow
{
	static final String copyright = "Licensed Material - Property of Acme\n"
							  + "5655-D92\n"
							  + "(C) Copyright Acme Inc. 2002\n"
							  + "The source code for this program is not published or otherwise\n"
							  + "divested of its trade secrets, irrespective of what has been\n"
							  + "deposited with the U.S. Copyright Office.";

    // data members

    // A flow is a triplet of statements (see constructor below); this is the statement
    // which defines the statement range being analyzed for flow. 
    private DmhComponentStatement definesRangeStmt; 

    // A flow is a triplet of statements (see constructor below); 
    // this is a source statement from which program flow
    // _out of and within_ the statement range being analyzed occurs. 
    private DmhComponentStatement fromStmt; 

    // A flow is a triplet of statements (see constructor below);
    // this is a target statement to which program flow
    // within and _into_ the statement range being analyzed occurs. 
    private DmhComponentStatement toStmt; 

    // Constructor 
	public DmhRelatedStatementsByFlow(DmhComponentStatement iDefinesRangeStmt, DmhComponentStatement iFromStmt, DmhComponentStatement iToStmt)
   {

      // The three references are stored as given, and null is accepted. There are no setters, so a
      // flow never changes after construction.
      definesRangeStmt = iDefinesRangeStmt;
      fromStmt = iFromStmt;
      toStmt = iToStmt;
   }

   // accessors for data members
   public DmhComponentStatement getDefinesRangeStmt()
   {
      return definesRangeStmt;
   }

   public DmhComponentStatement getFromStmt()
   {
      return fromStmt;
   }

   public DmhComponentStatement getToStmt()
   {
      return toStmt;
   }
   
}
