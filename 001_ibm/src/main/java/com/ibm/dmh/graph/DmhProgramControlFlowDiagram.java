package com.ibm.dmh.graph;

import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhComponentMember;
import com.ibm.dmh.model.DmhComponentProgram;
import com.ibm.dmh.model.DmhComponentStatement;
import com.ibm.dmh.model.DmhComponentStatementEntry;
import com.ibm.dmh.model.DmhComponentStatementGoTo;
import com.ibm.dmh.model.DmhComponentStatementLabel;
import com.ibm.dmh.model.DmhComponentStatementLabelReturn;
import com.ibm.dmh.model.DmhComponentStatementPerform;
import com.ibm.dmh.model.DmhComponentStatementPerformReturn;
import com.ibm.dmh.model.DmhComponentStatementRange;
import com.ibm.dmh.model.DmhComponentStatementTermination;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhControlFlow;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhRelatedStatementsByFlow;
import com.ibm.dmh.model.DmhRelatedStatementsByRange;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

public class DmhProgramControlFlowDiagram extends DmhDiagramBean {
  static final String copyright =
    "Licensed Material - Property of Northwind Software\n"
      + "5655-D92\n"
      + "(C) Copyright Northwind Software 2005\n"
      + "The source code for this program is not published or otherwise\n"
      + "divested of its trade secrets, irrespective of what has been\n"
      + "deposited with the U.S. Copyright Office.";
  private boolean initialized = false;
  private boolean isASM = false;
  private boolean isCOBOL = false;
  private boolean isMAIN = false;
  private boolean isPLI = false;
  private DmhComponentMember member = null;
  private DmhComponentProgram program = null;
  private DmhControlFlow controlFlow = null;
  private DmhPersistentDiagramNode pgmNode = null;
  private int progId = -1;

  /**
   * Constructor for a DmhProgramControlFlowDiagram
   */
  public DmhProgramControlFlowDiagram() {
    super();
    /******************************************************************************************************************
     * Set default diagram properties
     *****************************************************************************************************************/
    setLabelsOnRight(true);
  }

  protected void addNodesAndRels() {
    /******************************************************************************************************************
     * Determine which mode was requested
     *****************************************************************************************************************/
    // Determine which mode was requested initially, default to mode 3
    String diagramModeString = dmhRequest.getParameter("mode");

    int diagramMode;
    // Only exactly "1" or "2" selects those modes. Null or any other value gives mode 3.
    if (diagramModeString == null) {
      diagramMode = 3;
    } else if (diagramModeString.compareTo("1") == 0) {
      diagramMode = 1;
    } else if (diagramModeString.compareTo("2") == 0) {
      diagramMode = 2;
    } else {
      diagramMode = 3;
    }

    /******************************************************************************************************************
     * COBOL diagram logic
     *****************************************************************************************************************/
    if (isCOBOL()) {
      // computeControlFlow must run before the builders, because they read the statements, entry
      // points and labels it produces. controlFlow is created in initialize() whenever the program
      // is known.
      controlFlow.computeControlFlow(diagramMode);
      buildCOBOL_ProgramControlFlowNodes(dmhRequest.getParameter("stmt"), diagramMode);

      // PL/I or ASM diagram logic  
    } else if (isASM() || isPLI()) {
      controlFlow.computeControlFlow(diagramMode);
      addNodesAndRelsForPLIOrASM();
    }
  } // end addNodesAndRels(). 

  private void addNodeToDiagram(
    DmhPersistentDiagramNode iFromNode,
    DmhPersistentDiagramNode iToNode,
    DmhComponentStatement iToStmt) {
    int fromArrow = 1;
    int toArrow;

    // The target statement picks the arrow style: style 1 at the target for a PerformReturn, style
    // 2 otherwise. A null statement also gets style 2.
    if (iToStmt instanceof DmhComponentStatementPerformReturn) {
      toArrow = 1;
    } else {
      toArrow = 2;
    }

    try {
      getDiagram().addRel(iFromNode, fromArrow, iToNode, toArrow);
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
  }

  /**
   * Adds nodes and relationships for PLI and ASM diagrams. 
   */
  protected void addNodesAndRelsForPLIOrASM() {
    DmhResultSet rs = null;

    try {
      getDiagram().addNode(getProgramNode());

      DmhPersistentDiagramNode node = null;
      StringBuffer buffer = new StringBuffer();
      // Lists each row of stmt_type_id 5043 in the program's compile unit with its label symbol,
      // ordered by source line. Each row becomes one node named by the symbol text.
      buffer.append("SELECT stmt.file_line_no ")
        .append("     , sym.symbol_text ")
        .append("     , stmt.member_id ")
        .append("     , mem.library_id ")
        .append(" FROM $(SCHEMA).dmh_cu_stmt stmt ")
        .append("    , $(SCHEMA).dmh_cu_label lab ")
        .append("    , $(SCHEMA).dmh_cu_data_use cd ")
        .append("    , $(SCHEMA).dmh_symbol sym ")
        .append("    , $(SCHEMA).dmh_member mem ")
        .append(" WHERE stmt.comp_unit_id = ? ")
        .append("   and stmt.comp_unit_id = cd.comp_unit_id ")
        .append("   and stmt.source_line_no = cd.source_line_no ")
        .append("   and cd.related_id = lab.label_id ")
        .append("   and cd.comp_unit_id = lab.comp_unit_id ")
        .append("   and lab.symbol_id = sym.symbol_id ")
        .append("   and stmt.stmt_type_id = 5043 ")
        .append("   and cd.member_id = mem.member_id ")
        .append(" ORDER BY stmt.source_line_no");

      // Binds the program id to the single ? parameter.
      Object[] hostvars = {new Integer(getProgramId())};
      rs = DmhDatabase.executeReusableQuery(buffer.toString(), hostvars);
      rs.setAutoTrim(true);
      
      while (rs.next()) {
        String epName = rs.getString("SYMBOL_TEXT");
        int fileLineNo = rs.getInt("FILE_LINE_NO");
        int memberId = rs.getInt("MEMBER_ID");
        int libraryId = rs.getInt("LIBRARY_ID");
        
        node =
          new DmhPersistentDiagramNode(
            16,
            getProgramId(),
            0,
            epName);

        addSourceHrefToNode(node, libraryId, memberId, fileLineNo);
        getDiagram().addNode(node);
        // A null statement makes addNodeToDiagram use arrow style 2.
        addNodeToDiagram(getProgramNode(), node, null);  
      }  
       
    } finally {
      // The result set is closed even if building a node throws.
      if (rs != null) {
        rs.close();
      }
    }
  }  
  
  private void buildCOBOL_ProgramControlFlowNodes(
    String iStmtId,
    int diagramMode) {
    DmhRelatedStatementsByRange newRange;
    ArrayList statements = controlFlow.getStatements();

    /**************************************************************************************************************
     * Search for the stmt which was passed in. If found then build the nodes for the range defined by the stmt.
     *************************************************************************************************************/
    if (iStmtId != null) {
      // The stmt parameter is matched on all three key ids. The first match must be a range
      // statement because of the cast, and only its range is drawn. If nothing matches, no nodes
      // are added.
      DmhComponentKey searchKey = new DmhComponentKey(iStmtId);
      DmhComponentStatement stmt;
      Iterator it = statements.iterator();
      // search for the stmt in control flow array      
      while (it.hasNext()) {
        stmt = (DmhComponentStatement) it.next();
        if (stmt.getKey().getId1() == searchKey.getId1()
          && stmt.getKey().getId2() == searchKey.getId2()
          && stmt.getKey().getId3() == searchKey.getId3()) {
          newRange =
            controlFlow.matchRange((DmhComponentStatementRange) stmt);
          buildCOBOL_RangeControlFlowNodes(
            newRange,
            statements,
            diagramMode);
          return;  
        }       
      }    
      return;
    }

    /**************************************************************************************************************
     * No stmt passed in on the URL so find the entry ponits and build the node for each one.
     *************************************************************************************************************/
    ArrayList entryPoints = controlFlow.getEntryPoints();
    Iterator it = entryPoints.iterator();

    /*****************************************************************************************************************
     * Modes other than 3: 
     *   Add a node with a source href for each entry point and build the nodes for its range.
     ****************************************************************************************************************/
    if (diagramMode != 3) {
      while (it.hasNext()) {
        DmhComponentStatementRange definesRange =
          (DmhComponentStatementRange) it.next();

        // Skip entry points whose previous statement is of type 4631
        DmhComponentStatement stmt = definesRange.getPreviousStatement();
        // Entry points whose previous statement has type 4631 get no node and no range.
        if (stmt != null && stmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_COBOL_PROCEDURE) {
          continue;
        }

        /**************************************************************************************************************
         * Get the diagram node for this entry point. If null then create the diagram node.
         *************************************************************************************************************/
        DmhPersistentDiagramNode toNode =
          definesRange.getDiagramNode();

        // The node is cached on the range statement, so an entry point reached again reuses it.
        if (toNode == null) {
          toNode =
            new DmhPersistentDiagramNode(
              16,
              getProgramId(),
              1,
              definesRange.toShortString());

          // Add the diagram node to the component statement. 
          definesRange.setDiagramNode(toNode);
        }

        int libraryId =
          program.getMember().getLibrary().getKey().getId1();
        int memberId = program.getMember().getKey().getId1();
        // Entry-point nodes link to line 1 of the program's member.
        addSourceHrefToNode(toNode, libraryId, memberId, 1);

        /**************************************************************************************************************
         * Add the node to the diagram
         *************************************************************************************************************/
        addNodeToDiagram(getProgramNode(), toNode, definesRange);
        // The entry point is marked visited before its range is walked, so flow returning to it
        // adds only an edge.
        definesRange.setVisited(true);

        /**************************************************************************************************************
         * Match the range and then call routine to build the nodes for the range.
         *************************************************************************************************************/
        newRange = controlFlow.matchRange(definesRange);
        buildCOBOL_RangeControlFlowNodes(
          newRange,
          statements,
          diagramMode);
      }
    } else {
      // Mode 3: label flow diagram
      setRotated(true);

      // Ensures the program node is created and added to the diagram
      getProgramNode();
      if (it.hasNext()) {
        // build out all labels and then add the relationships between
        // them based on fall-through, GO TO and PERFORM statements
        buildCOBOL_LabelControlFlowNodes(statements);
      }
    }
  }

  private void buildCOBOL_LabelControlFlowNodes(ArrayList iStatements) {
    DmhPersistentDiagramNode toNode;
    ArrayList labels = controlFlow.getLabels();
    DmhComponentStatementLabel label;   
    DmhComponentStatementLabel currLabel = null;
    // Two passes. All label nodes are created first, so the second pass can connect edges to
    // labels that appear later in the source.
    Iterator itLabels = labels.iterator();
    Iterator itStmts = iStatements.iterator();
    
    /*
     * Loop for labels
     * Loop through all labels, if not dead code then create
     * a node
     */
    while (itLabels.hasNext()) {
      label = (DmhComponentStatementLabel) itLabels.next();
      // Dead and virtual labels get no node in the first pass.
      if (label.isDeadCode() || label.isVirtual()) {
        continue;  
      }
      toNode = label.getDiagramNode();

      if (toNode == null) {
        toNode =
          new DmhPersistentDiagramNode(
            17,
            getProgramId(),
            0,
            0,
            label.getLabelString());

        label.setDiagramNode(toNode);

        // Add HREF for label
        addSourceHrefToNode(toNode, label.getSourceLocation());
      }
      
      // Add the label node to the diagram
      getDiagram().addNode(toNode);
    }
    
    while (itStmts.hasNext()) {
      DmhComponentStatement stmt;
      stmt = (DmhComponentStatement) itStmts.next();
      if (stmt.isDeadCode()) {
        continue;  
      }
      if (stmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_COBOL_PARAGRAPH
        || stmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_COBOL_SECTION) {
        if (stmt.isVirtual()) {
          continue;    
        }
        // A label that can be fallen into gets an edge from the label before it, or from the
        // program node if it is the first.
        if (((DmhComponentStatementLabel) stmt).canFallInto()) {    
          if (currLabel == null) {
            addNodeToDiagram(getProgramNode(), stmt.getDiagramNode(), stmt);
          } else {
            addNodeToDiagram(
              currLabel.getDiagramNode(),
              stmt.getDiagramNode(),
              stmt);
          }        
        }
        // currLabel is the most recent label in statement order. Edges for later GO TO and PERFORM
        // statements start at its node.
        currLabel = (DmhComponentStatementLabel) stmt;
      } else if (stmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_COBOL_GOTO) {
        label = ((DmhComponentStatementGoTo) stmt).getGoToTargetLabel();
        if (label == null) {
          // A GO TO without a target label adds no edge.
          continue;  
        }
        if (currLabel == null) {
          addNodeToDiagram(
            getProgramNode(),
            label.getDiagramNode(),
            label);
          
        } else {
          addNodeToDiagram(
            currLabel.getDiagramNode(),
            label.getDiagramNode(),
            label);
        }   
      } else if (stmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_COBOL_PERFORM) {
        label = ((DmhComponentStatementPerform) stmt).getLabel();
        if (label == null) {
          continue;  
        }
        if (currLabel == null) {
          addNodeToDiagram(
            getProgramNode(),
            label.getDiagramNode(),
            label);
        } else {
          addNodeToDiagram(
            currLabel.getDiagramNode(),
            label.getDiagramNode(),
            label);
        }

        // A PERFORM with a THRU label gets a second edge to that label. Without one, the loop
        // moves to the next statement.
        label = ((DmhComponentStatementPerform) stmt).getThruLabel();
        if (label == null) {
          continue;  
        }
        if (currLabel == null) {
          addNodeToDiagram(
            getProgramNode(),
            label.getDiagramNode(),
            label);
        } else {
          addNodeToDiagram(
            currLabel.getDiagramNode(),
            label.getDiagramNode(),
            label);
        }   
      } 
    }
  }  

  private void buildCOBOL_RangeControlFlowNodes(
    DmhRelatedStatementsByRange iRange,
    ArrayList iStatements,
    int diagramMode) {
    boolean foundNewRange;
    DmhRelatedStatementsByRange activeRange;
    DmhRelatedStatementsByFlow activeRelatedStmts;
    DmhComponentStatement flowDefinesRangeStmt;
    DmhComponentStatement flowFromStmt;
    DmhComponentStatement flowToStmt;
    DmhRelatedStatementsByRange newRange;
    DmhComponentStatementRange definesRange;

    /******************************************************************************************************************
     * Use iterative algorithm with stack to process a range. Stack is used to store 
     * range and stmt/flow type information about the range. Routine
     * getFlowStmt() of DmhComponentStatement pushes DmhRelatedStatementsByFlow entries
     * on the stack. The prev statement on the branch is set in the fromStmt field. The next 
     * statement to be processed is set in the toStmt field.   
     ******************************************************************************************************************/

    Stack rangeFlowStack = new Stack();
    Set walkedRanges = new HashSet();
    // Ranges are walked iteratively with an explicit stack rather than by recursion. Each range
    // carries its own stack of DmhRelatedStatementsByFlow branches, which getFlowStmt() fills.
    rangeFlowStack.push(iRange);

    while (!rangeFlowStack.empty()) {
      activeRange = (DmhRelatedStatementsByRange) rangeFlowStack.peek();
      definesRange = activeRange.getDefinesRange();

      /*****************************************************************************************************************
       * If the flow stmt stack is empty then we have not processed any related stmts for this range 
       * so get them now.  
       *****************************************************************************************************************/
      if (activeRange.getStmtFlowStack().empty()) {
        // The flow stack of a range is filled only the first time it is seen empty. A range
        // resumed after a nested range keeps its remaining branches.
        if (definesRange instanceof DmhComponentStatementEntry) {
          definesRange.getFlowStmt(
            activeRange.getStmtFlowStack(),
            diagramMode);

        } else if (definesRange instanceof DmhComponentStatementPerform) {
          // Set up flow related info for 'perform' loop, use the perform label in toStmt for processing
          DmhComponentStatementLabel label;
          label =
            ((DmhComponentStatementPerform) definesRange).getLabel();
          activeRelatedStmts =
            new DmhRelatedStatementsByFlow(
              null,
              null,
              label);
          activeRange.getStmtFlowStack().push(activeRelatedStmts);

        } else {
          // Other types of ranges are not handled
          continue;
        }
      }

      foundNewRange = false;
      // process each flow branch for the range
      while (!activeRange.getStmtFlowStack().empty()) {
        DmhComponentStatementLabel label;
        activeRelatedStmts =
          (DmhRelatedStatementsByFlow) activeRange
            .getStmtFlowStack()
            .pop();

        flowDefinesRangeStmt = activeRelatedStmts.getDefinesRangeStmt();
        flowFromStmt = activeRelatedStmts.getFromStmt();
        flowToStmt = activeRelatedStmts.getToStmt();

        // Only flows pushed with a defining statement take this branch, and that statement is
        // always cast to a PERFORM. The target node is cached on the PERFORM's label, so repeated
        // PERFORMs of one label share a node.
        if (flowDefinesRangeStmt != null) {
          label =
            ((DmhComponentStatementPerform) flowDefinesRangeStmt)
              .getLabel();
          DmhPersistentDiagramNode toNode =
            label.getDiagramNode();

          if (toNode == null) {
            toNode =
              new DmhPersistentDiagramNode(
                17,
                getProgramId(),
                0,
                0,
                flowToStmt.toShortString());

            label.setDiagramNode(toNode);
          }

          addNodeToDiagram(
            flowFromStmt.getDiagramNode(),
            toNode,
            flowToStmt);

          // Process perform range
          activeRelatedStmts =
            new DmhRelatedStatementsByFlow(null, label, label
              .getNextStatement());
          activeRange.getStmtFlowStack().push(activeRelatedStmts);
          continue;   

        } else if (flowToStmt instanceof DmhComponentStatementTermination) {
          // If termination stmt then add it to current range and then exit
          DmhPersistentDiagramNode toNode =
            new DmhPersistentDiagramNode(
              17,
              getProgramId(),
              0,
              0,
              flowToStmt.toShortString());

          flowToStmt.setDiagramNode(toNode);
          addNodeToDiagram(
            flowFromStmt.getDiagramNode(),
            flowToStmt.getDiagramNode(),
            flowToStmt);
          
          flowToStmt.setVisited(true);
                   
          // Set range restricted for a range with a terminator
          if (definesRange instanceof DmhComponentStatementPerform) {
            activeRange.setRangeRestricted(true);
          }            
          continue;
          // Check Perform
        } else if (definesRange instanceof DmhComponentStatementPerform) {

          // If the flowToStmt is the end of range statement then add to range and set resolved
          DmhComponentStatementLabelReturn endOfRangeStmt =
            ((DmhComponentStatementPerform) definesRange)
              .getEndOfRange();

          // Positions in the statement list are compared, using equals(). A statement absent from
          // the list gives -1, so two absent statements also compare equal.
          if (iStatements.indexOf(flowToStmt) == iStatements
            .indexOf(endOfRangeStmt)) {
            DmhPersistentDiagramNode toNode =
              flowToStmt.getDiagramNode();

            if (toNode == null) {
              toNode =
                new DmhPersistentDiagramNode(
                  17,
                  getProgramId(),
                  0,
                  0,
                  flowToStmt.toShortString());

              flowToStmt.setDiagramNode(toNode);
            }

            addNodeToDiagram(
              flowFromStmt.getDiagramNode(),
              flowToStmt.getDiagramNode(),
              flowToStmt);

            flowToStmt.setVisited(true);

            // Set range resolved for a perform range
            activeRange.setRangeResolved(true);

            continue;
          }
        }

        // If the statement was visited only the relationship to its node is added
        if (flowToStmt.getVisited()) {
          addNodeToDiagram(
            flowFromStmt.getDiagramNode(),
            flowToStmt.getDiagramNode(),
            flowToStmt);

          // Skip processing because the statement has been processed before
          continue;
        }

        // Check label, switch should check the statement type of the toStmt
        if (flowToStmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_COBOL_ELSE
          || flowToStmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_COBOL_OTHER) {
          // the label statement is reachable
          flowToStmt.setDeadCode(false);
          flowToStmt.setVisited(true);

          // continue the branch at the first return, range end or exit
          // statement following this label
          DmhComponentStatement stmt = flowToStmt.getNextStatement();
          while (stmt != null) {
            if (stmt
              instanceof DmhComponentStatementLabelReturn) {
              activeRelatedStmts =
                new DmhRelatedStatementsByFlow(null, flowFromStmt,
                  stmt);
              activeRange.getStmtFlowStack().push(
                activeRelatedStmts);
              break;
            } else if (stmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_COBOL_BEGIN_SENTENCE) {
              activeRelatedStmts =
                new DmhRelatedStatementsByFlow(null, flowFromStmt,
                  stmt.getNextStatement());
              activeRange.getStmtFlowStack().push(
                activeRelatedStmts);
              break;
            } else if (stmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_COBOL_WHEN) {
              activeRelatedStmts =
                new DmhRelatedStatementsByFlow(null, flowFromStmt,
                  stmt);
              activeRange.getStmtFlowStack().push(
                activeRelatedStmts);
              break;
            }

            stmt = stmt.getNextStatement();
          }

        } else {
          // handle new perform
          if (flowToStmt instanceof DmhComponentStatementPerform) {
            // switch label
            if (((DmhComponentStatementPerform) flowToStmt)
              .getLabel()
              != null) {
              newRange =
                controlFlow.matchRange(
                  (DmhComponentStatementRange) flowToStmt);
              // Re-entry depends on the nested range being marked resolved. The current flow entry
              // is pushed back and the loop breaks, so the nested range on top of rangeFlowStack
              // is walked first. When this range resumes, it pops the same entry again; by then
              // the range has been walked, so processing falls through and adds the PERFORM node.
              if (!newRange.getRangeResolved() && walkedRanges.add(newRange)) {
                // start the new range and resume this branch after it
                rangeFlowStack.push(newRange);
                foundNewRange = true;
      
                activeRange.getStmtFlowStack().push(
                  activeRelatedStmts);
                break;
              } 
            } 
          }

          // Add a node to current range
          DmhPersistentDiagramNode toNode =
            flowToStmt.getDiagramNode();

          if (toNode == null) {
            toNode =
              new DmhPersistentDiagramNode(
                17,
                getProgramId(),
                0,
                0,
                flowToStmt.toShortString());

            flowToStmt.setDiagramNode(toNode);
          }

          // Need to convert the 'perf' stmt id URL parm to XML safe string
          if (flowToStmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_COBOL_PERFORM) {
            String href =
              dmhRequest
                .getDmhUrlBean()
                .modifyUrlParm(
                "",
                "stmt=",
                flowToStmt.getKey().toString());
            href = DmhSVG.toXMLSafeString(href);
            toNode.setHref(href);
            toNode.setHrefTarget("SUBDIAGRAM");
            toNode.setLink(true); 
          } else if (
            flowToStmt
              instanceof DmhComponentStatementLabelReturn) {
            // don't add any href for the generated return label

          } else if (flowToStmt.isVirtual() == true) {
            // no source href for a virtual statement

          } else {
            // Add source HREF from diagram to source code
            addSourceHrefToNode(
              toNode,
              flowToStmt.getSourceLocation());
          }

          // Add the relationship to the node and then call
          // getFlowStmt to determine next statement in the statements flow.
          // The flowFromStmt may be null.

          if (flowFromStmt != null) {
            addNodeToDiagram(
              flowFromStmt.getDiagramNode(),
              flowToStmt.getDiagramNode(),
              flowToStmt);
          }

          // Set 'visited' so we don't process stmt more than once      
          flowToStmt.setVisited(true);

          // This pushes the following branches onto the current range's flow stack. It must run
          // after setVisited(true), so a loop back to this statement only adds an edge.
          flowToStmt.getFlowStmt(
            activeRange.getStmtFlowStack(),
            diagramMode);
        }
      } // end while
      // A range stays on rangeFlowStack while it waits for a nested range. It is popped only after
      // its whole flow stack has drained.
      if (foundNewRange == false) {
        rangeFlowStack.pop();
      }
      // Clear 'visited' flag of all stmts that were traversed on branch
      controlFlow.clearStmtVisited();
    } // end while
  }

  /*********************************************************************************************************
   * Define diagram definitions
   ********************************************************************************************************/

  /* (non-Javadoc)
   * @see com.ibm.dmh.graph.DmhDiagramBean#getActionText()
   */
  public String getActionText() {
    return DmhMessageText.getText("diagram_pgmControlFlowActionText");
  }

  /* (non-Javadoc)
   * @see com.ibm.dmh.graph.DmhDiagramBean#getPageTitle()
   */
  public String getPageTitle() {
    return DmhMessageText.getText("diagram_pgmControlFlowTitleText");
  }

  /**
   * Gets the program id.
   * @return int
   */
  int getProgramId() {  
    // -1 marks "not yet computed". A missing program caches 0. For a member it is the id of the
    // member's program, the compilation unit that the statements belong to.
    if (progId == -1) {
      progId = 0;
      initialize();
      if (program != null) {
        progId = program.getKey().getId1();
      }
    }
    return progId;
  }

  /**
   * Returns the pgmNode. Also invokes addNode if appropriate.
   * @return DmhPersistentDiagramNode
   */
  private DmhPersistentDiagramNode getProgramNode() {
    // The node is created and added to the diagram only once, and later calls return the same
    // node.
    if (pgmNode == null) {
      pgmNode =
        new DmhPersistentDiagramNode(
          getComponent().getType().getId(),
          getComponent().getKey().getId1(),
          getComponent().getName());
      getDiagram().addNode(pgmNode);
    }
    return pgmNode;
  }

  private void initialize() {
    // Runs once. Every is...() accessor calls it, so the flags are set before first use.
    if (initialized)
      return;

    if (getComponent() != null
      && getComponent().getType() == DmhComponentType.PROGRAM) {
      program = (DmhComponentProgram) getComponent();
      member = program.getMember();
      controlFlow = new DmhControlFlow(program);
    } else if (
      getComponent() != null
        && getComponent().getType() == DmhComponentType.MEMBER) {
      member = (DmhComponentMember) getComponent();
      program = member.getProgram();
      if (program != null) {
        controlFlow = new DmhControlFlow(program);
      }
    }
    // The language and MAIN flags are set only when both program and member are known.
    if (program != null && member != null) {
      // Language codes are trimmed before comparing. The member type must equal "MAIN" exactly.
      if (member.getLanguageCd().trim().equals("COB")) { 
        isCOBOL = true;
      }
      if (member.getLanguageCd().trim().equals("PLI")) {
        isPLI = true;      
      }  
      if (member.getMemberTypeCd().equals("MAIN")) {
        isMAIN = true;      
      }    
    }
    initialized = true;
    if (DmhLog.isEnabled)
      DmhLog.write(
        new StringBuffer()
          .append("program=")
          .append(program)
          .append(" member=")
          .append(member)
          .toString());
  }

  /* (non-Javadoc)
   * @see com.ibm.dmh.graph.DmhDiagramBean#isActionAvailable()
   */
  public boolean isActionAvailable() {
    boolean result = false;
    initialize();
    if (program != null && member != null) {
      // The action is offered only for a COBOL member of type MAIN.
      if (isCOBOL() && isMAIN()) {
        result = true;  
      }
    }
    if (DmhLog.isEnabled)
      DmhLog.write(
        new StringBuffer()
          .append("isActionAvailable=")
          .append(result)
          .append(" program=")
          .append(program)
          .append(" member=")
          .append(member)
          .append(" isPLI=")
          .append(isPLI())
          .append(" isCOBOL=")
          .append(isCOBOL())
          .append(" isMAIN=")
          .append(isMAIN())
          .toString());
    return result;
  }

  public boolean isASM() {
    initialize();
    return isASM;
  }  
  
  /**
   * Returns whether caching of the diagram on the application server has been enabled. 
   * @return a boolean indicating whether or not caching has been enabled
   */
  public boolean isCachingEnabled() {
    // The diagram is rebuilt on every request.
    return false;
  }

  public boolean isCOBOL() {
    initialize();
    return isCOBOL;
  }

  public boolean isMAIN() {
    initialize();
    return isMAIN;
  }
 
  public boolean isPLI() {
    initialize();
    return isPLI;      
  }
};
