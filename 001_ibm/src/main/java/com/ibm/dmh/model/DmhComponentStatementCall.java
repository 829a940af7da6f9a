package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhRequest;

import java.util.Stack;

/**
 * Represents a single occurrence of the CALL Statement within a program.
 */
public class DmhComponentStatementCall extends DmhComponentStatement {
  //******************************************************************
  // Class Constants
  //******************************************************************
  static final String copyright =
  "Licensed Material - Property of IBM" + "\n" +
  "5655-D92" + "\n" +
  "(C) Copyright IBM Corp. 2002" + "\n" +
  "The source code for this program is not published or otherwise" + "\n" +
  "divested of its trade secrets, irrespective of what has been"+ "\n" +
  "deposited with the U.S. Copyright Office.";

  //******************************************************************
  // Instance Variables
  //******************************************************************
  private boolean nonReturning = false;

   //******************************************************************
   // Constructors
   //******************************************************************
   private DmhComponentStatementCall() {
      // The private no-argument constructor leaves request and key null, so it is not reachable
      // from outside the class.
      super(null, null);
   }

   public DmhComponentStatementCall(DmhRequest dmhRequest, DmhComponentKey key) {
      super(dmhRequest, key);
   }

   //******************************************************************
   // Implementations and Overrides from DmhComponent
   //******************************************************************

   /**
    * Obtains the Statement in the program flow.
    * @param iStmtFlowStack Statement Flow
    */
   public boolean getFlowStmt(Stack iStmtFlowStack, int diagramMode) {
    DmhRelatedStatementsByFlow relatedStmts;

    // If this call is non-returning, then don't do
    // nextStmt processing.
    if (isNonReturning()) {
      // A call to a non-returning module pushes nothing, so flow processing stops at this
      // statement.
      return false;
    }

    if (nextStmt != null) {
      relatedStmts = new DmhRelatedStatementsByFlow(null, this, nextStmt);
      iStmtFlowStack.push(relatedStmts);
      return true;
    } else {
      return false;
    }
  }



  /**
   * checkNonReturningCallList receives the quoted target of
   * the CALL statement and compares it against a list of
   * non-returning modules.
   *
   * @param iTarget  target of the call
   */
private boolean checkNonReturningCallList(String iTarget) {
    // Strips the first and last characters, the quotes: "'ILBOABN0'" becomes ILBOABN0. Text
    // shorter than two characters throws StringIndexOutOfBoundsException.
    String target = iTarget.substring(1, iTarget.length()-1);

    // The comparison is exact and case-sensitive.
    if (target.equals("ILBOABN0")) {
      return(true);
    }
    return(false);
  }

  /**
   * setNonReturning reads the first item in the call list. If it is a
   * literal, or a data element with an initial literal value, that value
   * is checked against the list of non-returning modules.
   */
  public void setNonReturning() {
    DmhResultSet rs1 = null;
    DmhResultSet rs2 = null;

    int cmpntTypeId = 0;
    int relatedId = 0;

    StringBuffer buffer1 = new StringBuffer();
    buffer1.append("SELECT cdu.cmpnt_type_id ");
    buffer1.append("     , cdu.related_id ");
    buffer1.append("  FROM $(SCHEMA).dmh_cu_data_use cdu ");
    buffer1.append(" WHERE cdu.comp_unit_id    = ? ");
    buffer1.append("   and cdu.source_line_no  = ? ");
    buffer1.append("   and cdu.verb_column_no  = ? ");
    // Ordering by file line and then token column puts the earliest item in the statement first.
    // That first item is the one checked as the call target.
    buffer1.append(" ORDER BY cdu.file_line_no ");
    buffer1.append("        , cdu.token_column_no");

    // Stmt key id's: 1=program id, 2=source line no, 3=verb column no
    Object [] hostvars1= {
     new Integer(getKey().getId1()),
     new Integer(getKey().getId2()),
     new Integer(getKey().getId3()) };

    try {
       // The key parts bind in order: program id, source line, verb column.
       rs1 = DmhDatabase.executeReusableQuery(buffer1.toString(), hostvars1);

       // We are only concerned about the 1st record...
       if (rs1.next()) {
          cmpntTypeId = rs1.getInt("cmpnt_type_id");
          relatedId = rs1.getInt("related_id");

          // A value of 2 is a Data Element.
          if (cmpntTypeId == DmhComponentType.ID_DATA_ELEMENT) {
            StringBuffer buffer2 = new StringBuffer();
            buffer2.append("SELECT lit.literal_text ");
            buffer2.append("  FROM $(SCHEMA).dmh_lit_for_dea lfd ");
            buffer2.append("     , $(SCHEMA).dmh_literal     lit ");
            buffer2.append(" WHERE lfd.comp_unit_id = ? ");
            buffer2.append("   and lfd.alias_id     = ? ");
            // Only the data element's initial value counts; other literals tied to it are ignored.
            buffer2.append("   and lfd.initial_flag = 'T' ");
            buffer2.append("   and lfd.literal_id   = lit.literal_id");

            // Host variables: program id, related data element id
            Object [] hostvars2= {
              new Integer(getKey().getId1()),
              new Integer(relatedId) };

            try {
               rs2 = DmhDatabase.executeReusableQuery(buffer2.toString(), hostvars2);

               // We are only concerned about the 1st record...
               if (rs2.next()) {
                  // nonReturning changes only when a literal row exists. Otherwise it keeps its
                  // earlier value, false on a new object.
                  nonReturning = checkNonReturningCallList(rs2.getString("literal_text"));
               }
            } finally {
               // The inner result set is closed in its own finally, before the outer one is
               // closed.
               if (rs2 != null) rs2.close();
            }
          }

          // A value of 12 is a Literal.
          else if (cmpntTypeId == DmhComponentType.ID_LITERAL) {
            StringBuffer buffer2 = new StringBuffer();
            buffer2.append("SELECT lit.literal_text ");
            buffer2.append("  FROM $(SCHEMA).dmh_literal lit ");
            buffer2.append(" WHERE lit.literal_id = ?");

            try {
               // The single host variable, the literal id, is passed on its own rather than in an
               // array.
               rs2 = DmhDatabase.executeReusableQuery(buffer2.toString(), relatedId);

               // We are only concerned about the 1st record...
               if (rs2.next()) {
                  nonReturning = checkNonReturningCallList(rs2.getString("literal_text"));
               }
            } finally {
               if (rs2 != null) rs2.close();
            }
          }
       }
     } finally {
     	 // This closes the first result set even if the nested lookup throws.
     	 if (rs1 != null) rs1.close();
     }

  }

  /**
   * isNonReturning -- returns whether the CALL target is a non-returning module.
   */
  public boolean isNonReturning() {
    return nonReturning;
  }
}
