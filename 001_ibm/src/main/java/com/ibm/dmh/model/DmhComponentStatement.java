/*
 * Models one statement of a compilation unit, keyed by compilation unit id, source line number and
 * verb column, and loads its details from the database only when first needed. Getters such as
 * getMember, getProgram, getStmtTypeId and getSourceLocation call getInfo while their backing
 * field still holds its -1 or null sentinel. getInfo runs getDetailsQuery with the key's three ids
 * bound as host variables and fills the fields through setFromDetailsQueryResults and setInfo.
 * Statements are chained by package code through the next and previous links, and getFlowStmt
 * follows those links to push the next flow edge onto a caller's stack. The visited and dead code
 * flags are mutable state that flow processing sets and reads across calls.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.graph.DmhPersistentDiagramNode;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhString;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * Represents a single occurrence of a statement within a program.
 */
public class DmhComponentStatement extends DmhComponent {
  //******************************************************************
  // Class Constants
  //******************************************************************
  static final String copyright =
  "Licensed Material - Property of IBM" + "\n" +
  "5655-D92" + "\n" +
  "(C) Copyright IBM Corp. 2000, 2002" + "\n" +
  "The source code for this program is not published or otherwise" + "\n" +
  "divested of its trade secrets, irrespective of what has been"+ "\n" +
  "deposited with the U.S. Copyright Office.";

  /**
   * Key columns in the order compilation unit, source line, verb column; getDetailsQuery parses
   * keys in the same order, and getSqlKey hands this text to other queries so they select the same
   * key.
   */
  private final static String SQLKEY =
    " stmt.comp_unit_id, stmt.source_line_no, stmt.verb_column_no ";

  //******************************************************************
  // Instance Variables
  //******************************************************************
  private boolean visited = false;  // used during statement flow processing
  /**
   * Built and cached by the first getMember call.
   */
  private DmhComponentMember member = null;
  /**
   * Built and cached by the first getProgram call from cuId.
   */
  private DmhComponentProgram program = null;
  private DmhComponentStatement prevStmt = null;
  /**
   * Stored and returned as given; nothing in this class reads it otherwise.
   */
  private DmhPersistentDiagramNode diagramNode = null;
  /**
   * Built once by getSourceLocation from the member's library and the file line.
   */
  private DmhSourceLocation sourceLocation = null;

  /**
   * -1 means not loaded yet; getSourceLocation uses it as the trigger for getInfo, but getFileLine
   * itself never loads.
   */
  private int fileLine = -1;

  /**
   * -1 triggers getInfo in getLibrary, getMemberId and getMember; if the key isn't found the value
   * stays -1 and each later call queries again.
   */
  private int memberId = -1;

  /**
   * Starts true, so a statement counts as dead until setDeadCode(false) is called; isDeadCode
   * still reports false for virtual statements.
   */
  protected boolean deadCode = true;

  // virtualStmt marks an artificial statement; virtual statements are
  // never reported as dead code.
  protected boolean virtualStmt = false;

  /**
   * Protected so subclasses' getFlowStmt overrides can follow the chain directly.
   */
  protected DmhComponentStatement nextStmt = null;
  /**
   * These four start at -1, the sentinel their getters test before calling getInfo.
   */
  protected int cuId = -1;
  protected int stmtTypeId = -1;
  protected int sourceLine = -1;
  protected int verbColumn = -1;


  // Statement Type Id's (DMH_STMT_TYPE table)
  // COBOL Statements
  public static final int STMT_TYPE_COBOL_ACCEPT=4000;
  public static final int STMT_TYPE_COBOL_ADD=4001;
  public static final int STMT_TYPE_COBOL_CALL=4002;
  public static final int STMT_TYPE_COBOL_CLOSE=4003;
  public static final int STMT_TYPE_COBOL_COMMIT=4004;
  public static final int STMT_TYPE_COBOL_COMPUTE=4005;
  public static final int STMT_TYPE_COBOL_DELETE=4006;
  public static final int STMT_TYPE_COBOL_DIVIDE=4007;
  public static final int STMT_TYPE_COBOL_ENTRY=4008;
  public static final int STMT_TYPE_COBOL_IF=4009;
  public static final int STMT_TYPE_COBOL_INITIALIZE=4010;
  public static final int STMT_TYPE_COBOL_MOVE=4011;
  public static final int STMT_TYPE_COBOL_MULTIPLY=4012;
  public static final int STMT_TYPE_COBOL_OPEN=4013;
  public static final int STMT_TYPE_COBOL_PERFORM=4014;
  public static final int STMT_TYPE_COBOL_READ=4015;
  public static final int STMT_TYPE_COBOL_REWRITE=4016;
  public static final int STMT_TYPE_COBOL_SEARCH=4017;
  public static final int STMT_TYPE_COBOL_SEND=4018;
  public static final int STMT_TYPE_COBOL_START=4019;
  public static final int STMT_TYPE_COBOL_STRING=4020;
  public static final int STMT_TYPE_COBOL_SUBTRACT=4021;
  public static final int STMT_TYPE_COBOL_UNLOCK=4022;
  public static final int STMT_TYPE_COBOL_UNSTRING=4023;
  public static final int STMT_TYPE_COBOL_WRITE=4500;

  // COBOL 85 Statements
  public static final int STMT_TYPE_COBOL_EVALUATE=4558;

  // Additional COBOL Statements
  public static final int STMT_TYPE_COBOL_CANCEL=4601;
  public static final int STMT_TYPE_COBOL_DISPLAY=4602;
  public static final int STMT_TYPE_COBOL_GOTO=4603;
  public static final int STMT_TYPE_COBOL_INSPECT=4604;
  public static final int STMT_TYPE_COBOL_MERGE=4605;
  public static final int STMT_TYPE_COBOL_RELEASE=4606;
  public static final int STMT_TYPE_COBOL_RETURN=4607;
  public static final int STMT_TYPE_COBOL_SET=4608;
  public static final int STMT_TYPE_COBOL_SORT=4609;
  public static final int STMT_TYPE_COBOL_ADD_CORR=4610;
  public static final int STMT_TYPE_COBOL_MOVE_CORR=4611;
  public static final int STMT_TYPE_COBOL_SUBTRACT_CORR=4612;

  // Communication Section Statements
  public static final int STMT_TYPE_COBOL_DISABLE=4620;
  public static final int STMT_TYPE_COBOL_ENABLE=4621;
  public static final int STMT_TYPE_COBOL_EXAMINE=4622;
  public static final int STMT_TYPE_COBOL_EXHIBIT=4623;

  //  Report Writer Statements
  public static final int STMT_TYPE_COBOL_GENERATE=4624;
  public static final int STMT_TYPE_COBOL_INITIATE=4625;
  public static final int STMT_TYPE_COBOL_NOTE=4626;
  public static final int STMT_TYPE_COBOL_ON=4627;
  public static final int STMT_TYPE_COBOL_SEEK=4628;
  public static final int STMT_TYPE_COBOL_TERMINATE=4629;
  public static final int STMT_TYPE_COBOL_TRANSFORM=4630;

  //  Artificial COBOL Statements
  public static final int STMT_TYPE_COBOL_PROCEDURE=4631;
  public static final int STMT_TYPE_COBOL_SECTION=4632;
  public static final int STMT_TYPE_COBOL_PARAGRAPH=4633;
  public static final int STMT_TYPE_COBOL_ALTER=4634;
  public static final int STMT_TYPE_COBOL_EXIT_PROGRAM=4635;
  public static final int STMT_TYPE_COBOL_GOBACK=4636;
  public static final int STMT_TYPE_COBOL_STOP_RUN=4637;

  //  Artificial COBOL-85 Statements
  public static final int STMT_TYPE_COBOL_BEGIN_SENTENCE=4640;
  public static final int STMT_TYPE_COBOL_THEN=4641;
  /**
   * getFlowStmt treats ELSE and OTHER as branches to skip, and WHEN, END_IF and END_EVALUATE as
   * points where the skip stops.
   */
  public static final int STMT_TYPE_COBOL_ELSE=4642;
  public static final int STMT_TYPE_COBOL_WHEN=4643;
  public static final int STMT_TYPE_COBOL_OTHER=4644;
  public static final int STMT_TYPE_COBOL_TRUE=4645;

  //  Artificial COBOL-85 Conditional Statements
  public static final int STMT_TYPE_COBOL_SIZE_ERROR=4646;
  public static final int STMT_TYPE_COBOL_NOT_SIZE_ERROR=4647;
  public static final int STMT_TYPE_COBOL_INVALID=4648;
  public static final int STMT_TYPE_COBOL_NOT_INVALID=4649;
  public static final int STMT_TYPE_COBOL_AT_END=4650;
  public static final int STMT_TYPE_COBOL_NOT_AT_END=4651;
  public static final int STMT_TYPE_COBOL_OVERFLOW=4652;
  public static final int STMT_TYPE_COBOL_NOT_OVERFLOW=4653;
  public static final int STMT_TYPE_COBOL_EXCEPTION=4654;
  public static final int STMT_TYPE_COBOL_NOT_EXCEPTION=4655;
  public static final int STMT_TYPE_COBOL_EOP=4656; // end-of-page
  public static final int STMT_TYPE_COBOL_NOT_EOP=4657; // not end-of-page
  public static final int STMT_TYPE_COBOL_NO_DATA=4658;
  public static final int STMT_TYPE_COBOL_NEXT_SENTENCE=4659;

  //  Artificial COBOL-85 Ending Statements
  public static final int STMT_TYPE_CONTINUE=4660;
  public static final int STMT_TYPE_EXIT=4661;

  // Additional COBOL Ending Statements
  public static final int STMT_TYPE_END_ADD=4670;
  public static final int STMT_TYPE_END_CALL=4671;
  public static final int STMT_TYPE_END_COMPUTE=4672;
  public static final int STMT_TYPE_END_DELETE=4673;
  public static final int STMT_TYPE_END_DIVIDE=4674;
  public static final int STMT_TYPE_END_EVALUATE=4675;
  public static final int STMT_TYPE_END_IF=4676;
  public static final int STMT_TYPE_END_MULTIPLY=4677;
  public static final int STMT_TYPE_END_PERFORM=4678;
  public static final int STMT_TYPE_END_READ=4679;
  public static final int STMT_TYPE_END_RETURN=4680;
  public static final int STMT_TYPE_END_REWRITE=4681;
  public static final int STMT_TYPE_END_SEARCH=4682;
  public static final int STMT_TYPE_END_START=4683;
  public static final int STMT_TYPE_END_STRING=4684;
  public static final int STMT_TYPE_END_SUBTRACT=4685;
  public static final int STMT_TYPE_END_UNSTRING=4686;
  public static final int STMT_TYPE_END_WRITE=4687;
  public static final int STMT_TYPE_END_PROGRAM=4688;
  public static final int STMT_TYPE_END_DECLARATIVES=4689;

  // XML Statements
  public static final int STMT_TYPE_XML_GENERATE=4690;
  public static final int STMT_TYPE_XML_PARSE=4691;
  public static final int STMT_TYPE_END_XML=4692;

  // Artificial Generic CICS Statements
  public static final int STMT_TYPE_CICS_BASE=8000;
  public static final int STMT_TYPE_CICS_RECEIVE=8100;
  public static final int STMT_TYPE_CICS_RECEIVE_MAP=8101;
  public static final int STMT_TYPE_CICS_RECEIVE_MAP_MAPPINGDEV=8102;
  public static final int STMT_TYPE_CICS_RECEIVE_PARTN=8103;
  public static final int STMT_TYPE_CICS_RETURN=8107;
  public static final int STMT_TYPE_CICS_SEND=8111;
  public static final int STMT_TYPE_CICS_SEND_CONTROL=8112;
  public static final int STMT_TYPE_CICS_SEND_MAP=8113;
  public static final int STMT_TYPE_CICS_SEND_MAP_MAPPINGDEV=8114;
  public static final int STMT_TYPE_CICS_SEND_PAGE=8115;
  public static final int STMT_TYPE_CICS_SEND_PARTNSET=8116;
  public static final int STMT_TYPE_CICS_SEND_TEXT=8117;
  public static final int STMT_TYPE_CICS_SEND_TEXT_MAPPED=8118;
  public static final int STMT_TYPE_CICS_SEND_TEXT_NOEDIT=8119;

  //******************************************************************
  // Constructors
  //******************************************************************
  private DmhComponentStatement() {
    super(null, null, (DmhComponentKey) null);
  }

  public DmhComponentStatement(DmhRequest dmhRequest, DmhComponentKey key) {
    // Passes the STATEMENT type so the base class records it; getDetailsHeader reads it back
    // through getType.
    super(dmhRequest, DmhComponentType.STATEMENT, key);
  }

  //******************************************************************
  // Implementations and Overrides from DmhComponent
  //******************************************************************
  public String[] getActions() {
    // An empty array, not null, so callers can iterate without a check.
    return new String[0];
  }

  public int getCuId() {
    return cuId;
  }

  public String[][] getDetailsHeader() {
    // Only row 0 is filled below; the other three rows keep null cells in the returned 4x2 array.
    String[][] header = new String[4][2];
    int i=0;

    // Label is the message text for component_colon with the trimmed type description; the
    // post-increment on the next line moves i past the row.
    header[i][0] = DmhMessageText.getText("component_colon",
                                 getType().getDescription(dmhRequest).trim());
    header[i++][1] = getName();

    return header;
  }

  /**
   * Create the SQL query that can be used to obtain the information about a
   * particular instance of a Statement.
   *
   * @param key The composite Key of the Statement to be found
   * @return The SQL query used to obtain the Statement information.
   */
  public static String getDetailsQuery(String key) {
    String query;
    String cuId = null;
    String source_line = null;
    String verb_column = null;

    // Parse the Key into the Component Unit Id (cuId),
    // source_line_no and verb_column_no components
    StringTokenizer tokens = new StringTokenizer(key, "_.");
    int i = 0;
    while (tokens.hasMoreTokens()) {
      String token = tokens.nextToken();
      switch (i) {
      case 0: cuId = token;  break;
      case 1: source_line = token;  break;
      case 2: verb_column = token;  break;
      default: break;
      }
      i++;
    }

    // Build the query to obtain the information about the Component
    query  = "SELECT ";
    query += SQLKEY;
    query += " , stmt.file_line_no ";
    query += " , stmt.stmt_type_id ";
    query += " , stmt.member_id ";
    query += " , stmttp.description ";
    query += "FROM    $(SCHEMA).dmh_cu_stmt stmt ";
    query += " , $(SCHEMA).dmh_stmt_type stmttp ";
    query += "WHERE stmttp.stmt_type_id = stmt.stmt_type_id ";
    // With all three parts present they are written into the SQL; with fewer, for example a
    // two-token key, the $(KEY1) to $(KEY3) placeholders are emitted instead.
    if ((cuId != null) && (source_line != null) && (verb_column != null)) {
      query += " and stmt.comp_unit_id = " + toKeyTerm(cuId);
      query += " and stmt.source_line_no = " + toKeyTerm(source_line);
      query += " and stmt.verb_column_no = " + toKeyTerm(verb_column);
    } else {
      query += " and ( stmt.comp_unit_id = $(KEY1)";
      query += " and stmt.source_line_no = $(KEY2)";
      query += " and stmt.verb_column_no = $(KEY3) )";
    }

    return query;
  }

  /**
   * Returns a key part as a numeric literal, or "?" for a host variable marker.
   */
  private static String toKeyTerm(String token) {
    // "?" passes through as a parameter marker; anything else goes through Long.parseLong, so "
    // 007" becomes "7" and non-numeric text throws NumberFormatException before reaching the SQL.
    String term = token.trim();
    if (term.equals("?")) {
      return term;
    }
    return String.valueOf(Long.parseLong(term));
  }

  public String getDetailsUrl() {
    return "";
  }

  public DmhPersistentDiagramNode getDiagramNode() {
    return diagramNode;
  }

  /**
   * Obtains the Statement in the program flow.
   *
   * @param iStmtFlowStack Statement Flow
   */
  public boolean getFlowStmt(Stack iStmtFlowStack, int diagramMode) {
    DmhRelatedStatementsByFlow relatedStmts=null;

    // Nothing to push; false tells the caller this path ends here.
    if (nextStmt == null) return false;

    // An ELSE or OTHER branch is skipped: flow continues after the branch.
    if ((nextStmt.getStmtTypeId() == STMT_TYPE_COBOL_ELSE) ||
        (nextStmt.getStmtTypeId() == STMT_TYPE_COBOL_OTHER)) {
      // Scans forward from the statement after the ELSE or OTHER to find where flow resumes. For
      // IF THEN MOVE ELSE ADD END-IF, from MOVE the scan passes ADD and stops at END_IF, giving
      // the edge MOVE to END_IF.
      DmhComponentStatement stmt = nextStmt.getNextStatement();
      while (stmt != null) {

        // A label return statement ends the skip and becomes the flow target itself.
        if (stmt instanceof DmhComponentStatementLabelReturn) {
          relatedStmts = new DmhRelatedStatementsByFlow(null, this, stmt);
          break;
        }

        // At a new sentence the target is the statement after the BEGIN_SENTENCE marker.
        if (stmt.stmtTypeId == STMT_TYPE_COBOL_BEGIN_SENTENCE) {
          relatedStmts = new DmhRelatedStatementsByFlow(null, this, stmt.getNextStatement());
          break;
        }

        // These markers close the skipped branch and become the target themselves.
        if ((stmt.stmtTypeId == STMT_TYPE_COBOL_WHEN) ||
          (stmt.stmtTypeId == STMT_TYPE_END_IF) ||
          (stmt.stmtTypeId == STMT_TYPE_END_EVALUATE)) {
          relatedStmts = new DmhRelatedStatementsByFlow(null, this, stmt);
          break;
          }
          // If the chain runs out before any stop point, relatedStmts stays null and null is
          // pushed while true is still returned.
          stmt = stmt.getNextStatement();
      }
    } else {
        // Otherwise, pick up REGULAR control flow
        relatedStmts = new DmhRelatedStatementsByFlow(null, this, nextStmt);
    }

    // The edge is pushed rather than followed, so the caller decides traversal order.
    iStmtFlowStack.push(relatedStmts);
    return true;
  }

  private void getInfo() {
    // The "?_?_?" key makes toKeyTerm emit three parameter markers, bound below in key order id1,
    // id2, id3.
    String query = DmhComponentStatement.getDetailsQuery("?_?_?");

    DmhResultSet rs = null;

    try {
      Object [] parms= new Object[3];
      parms[0] = new Integer(getKey().getId1());
      parms[1] = new Integer(getKey().getId2());
      parms[2] = new Integer(getKey().getId3());
      // The SQL text is the same for every statement, so it runs as a reusable query with host
      // variables.
      rs = DmhDatabase.executeReusableQuery(query, parms);
      if (rs.next()) {
        setFromDetailsQueryResults(rs);
      } else {
        // When no row matches, all fields keep their sentinels; a log entry is written only when
        // logging is enabled.
        if (DmhLog.isEnabled) {
          DmhLog.write("DmhComponentDataElement.getInfo() - key not found:" +
             getKey().toString());
        }
      }
    } finally {
      // Closed in finally so the result set is released even if reading the row throws.
      if (rs != null) rs.close();
    }
  }

  public DmhComponentLibrary getLibrary() {
    // Loads first so getMember has a member id to build from.
    if (memberId == -1) getInfo();
    return getMember().getLibrary();
  }

  public int getMemberId() {
    if (memberId == -1) getInfo();
    return memberId;
  }

  public DmhComponentMember getMember() {
    if (memberId == -1) getInfo();
    if (member == null) {
      // Created once per statement; later calls return the same instance.
      member = new DmhComponentMember(dmhRequest, memberId);
    }
    return member;
  }

  public String getNameFromDB() {
    // name doubles as the load trigger here.
    if (name == null) getInfo();
    return name;
  }

  public DmhComponentStatement getNextStatement() {
    return nextStmt;
  }

  public DmhComponentStatement getPreviousStatement() {
    return prevStmt;
  }

  public DmhComponentProgram getProgram() {
    if (cuId == -1) getInfo();
    if (program == null) {
      // Cached after the first call, built from the loaded cuId.
      program = new DmhComponentProgram(dmhRequest, cuId);
    }
    return program;
  }

  public DmhComponentSite getSite() {
    // Tests member rather than memberId, so the first call queries even when memberId is already
    // loaded; getMember then caches member and later calls skip the query.
    if (member == null) getInfo();
    return getMember().getSite();
  }

  public DmhSourceLocation getSourceLocation() {
    // Goes through getFileLine, which never loads, so the sentinel test here is what fills it.
    if (getFileLine() == -1) getInfo();

    if (sourceLocation == null) {
      sourceLocation = new DmhSourceLocation(dmhRequest, getMember().getLibrary(),
        getMember());

      // Only set when the location is first built; later fileLine changes don't reach a cached
      // location.
      sourceLocation.setMemberLine(getFileLine());
    }
    return sourceLocation;
  }

  public static final String getSqlKey() {
    return SQLKEY;
  }

  public int getStmtTypeId() {
    // A type of -1 means not loaded; flow code reading types on chained statements can trigger a
    // query per statement.
    if (stmtTypeId == -1) getInfo();
    return stmtTypeId;
  }

  /**
   * Whether this statement has already been visited during flow processing.
   */
  public boolean getVisited() {
    return visited;
  }

  public boolean isDeadCode() {
    // Virtual statements are never dead code, whatever the deadCode flag holds.
    if (virtualStmt) return false;
    return deadCode;
  }

  public boolean isVirtual() {
    return virtualStmt;
  }

  public void renderDetails(PrintWriter out) {
   // Nothing to render for a statement.
  }

  public void setDeadCode(boolean iSetting) {
    deadCode = iSetting;
  }

  public void setDiagramNode(DmhPersistentDiagramNode iSetting) {
    diagramNode = iSetting;
  }

  /**
   * Get the information for this Component from the results of the
   * getDetailsQuery().
   *
   * @param rs The ResultSet retrieved from getDetailsQuery().
   */
  public void setFromDetailsQueryResults(DmhResultSet rs) {
    // Set up information in DmhComponentStatement fields
    setInfo(rs.getInt("comp_unit_id"),
            rs.getInt("member_id"),
            rs.getInt("source_line_no"),
            rs.getInt("file_line_no"),
            rs.getInt("verb_column_no"),
            rs.getInt("stmt_type_id"),
            rs.getString("description"));
  }

  /**
   * Arguments come in this order whatever the SELECT order, since setFromDetailsQueryResults reads
   * columns by name.
   */
  public void setInfo(int cuId, int memberId, int sourceLine, int fileLine,
       int verbColumn, int stmtTypeId, String name) {
    this.cuId = cuId;
    this.memberId = memberId;
    this.sourceLine = sourceLine;
    setFileLine(fileLine);
    this.verbColumn = verbColumn;
    this.stmtTypeId = stmtTypeId;
    setName(name);
  }

  /**
   * Package-private, so only classes in this package can link statements into a chain.
   */
  void setNextStatement(DmhComponentStatement iSetting) {
    nextStmt = iSetting;
  }

  void setPreviousStatement(DmhComponentStatement iSetting) {
    prevStmt = iSetting;
  }

  /**
   * An ordinary statement keeps no label flow; subclasses may override.
   */
  public void setStmtFlow(ArrayList iLabels ) {
   // Nothing to do for an ordinary statement.
  }

  public void setVirtualStmt(boolean iSetting) {
    virtualStmt = iSetting;
  }

  public void setVisited(boolean iSetting) {
    visited = iSetting;
  }

  public String toShortString() {
    StringBuffer buffer = new StringBuffer();
    // Calls getName, which does not itself load from the database.
    buffer.append(getName().trim());
    return buffer.toString();
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();

    // Reads fields directly, so unlike the getters it never triggers getInfo; unloaded fields show
    // as -1.
    buffer.append("cu");
    buffer.append(cuId);
    buffer.append(" S:");
    buffer.append(DmhString.longToString(sourceLine,3));
    buffer.append(" F:");
    buffer.append(DmhString.longToString(getFileLine(), 3));
    buffer.append(" V:");
    buffer.append(DmhString.longToString(verbColumn, 2));
    buffer.append(" T:");
    buffer.append(DmhString.longToString(stmtTypeId, 4));
    if (virtualStmt) {
      buffer.append(" Virt");
    } else {
      // Five spaces match the width of " Virt" so names line up across rows.
      buffer.append("     ");
    }
    buffer.append(" ");
    buffer.append(getName().trim());
    return buffer.toString();
  }

  public boolean isNonReturning() {
    // An ordinary statement always lets flow continue; subclasses may return true to stop
    // getFlowStmt.
    return false;
  }

  public boolean exists() {
    boolean found = false;
    // The key's string form goes through the key parsing in getDetailsQuery; with three numeric
    // parts they are inlined as literals.
    String query = getDetailsQuery(getKey().toString());
    DmhResultSet rs = null;

    try {
      // The SQL holds literals rather than markers, so it runs without host variables.
      rs = DmhDatabase.executeQuery(query);
      if (rs.next()) {
        found = true;
      }
    } finally {
      if (rs != null) rs.close();
    }
    return found;
  }

  public String getAttributeComponentSpecific (String attributeName) {
    String attributeValue = null;

     // Names match case-insensitively; an unknown name returns null.
     if (attributeName.equalsIgnoreCase("StatementTypeId") ) {
       attributeValue = ""+getStmtTypeId();
     } else if (attributeName.equalsIgnoreCase("Name") ) {
       attributeValue = getName();
     } else if (attributeName.equalsIgnoreCase("StatementNumber") ) {
       // The statement number is the source line number, loaded on demand.
       attributeValue = ""+getStatementNumber();
     } else if (attributeName.equalsIgnoreCase("FileLineNumber") ) {
       // Builds and caches the source location as a side effect if it doesn't exist yet.
       attributeValue = ""+getSourceLocation().getMemberLine();
     } else if (attributeName.equalsIgnoreCase("VerbColumn") ) {
       attributeValue = ""+getVerbColumn();
     } else if (attributeName.equalsIgnoreCase("ProgramId") ) {
       attributeValue = ""+getCuId();
     } else if (attributeName.equalsIgnoreCase("FileId") ) {
       attributeValue = ""+getMemberId();
     }

     return attributeValue;
  }

private int getVerbColumn() {
    // Loads on the -1 sentinel like the other lazy getters.
    if (verbColumn == -1) getInfo();
    return verbColumn;
}
  private int getStatementNumber() {
    if (sourceLine == -1) getInfo();
    return sourceLine;
  }
/**
 * @param fileLine The fileLine to set.
 */
private void setFileLine(int fileLine) {
    // Private, so fileLine changes only through setInfo.
    this.fileLine = fileLine;
}
/**
 * Returns the fileLine.
 * @return int
 */
public int getFileLine() {
    // Returns the field as is, -1 until something loads it.
    return fileLine;
}
}
