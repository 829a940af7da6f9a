/*
 * Builds a linked model of a COBOL program's procedure statements from the database, then walks
 * every flow reachable from each entry point, marking the statements it reaches as not dead so the
 * rest can be reported as dead source lines. Rows are read in source order and turned into typed
 * statement objects; virtual SECTION and PARAGRAPH labels, label-return markers and perform-return
 * markers are inserted, and everything is chained through next and previous links. Each
 * statement's static flow is then resolved against the label list. The trace keeps a stack of
 * ranges (entry points and performed paragraphs), each with its own stack of pending flows. The
 * lists are built once per instance, but tracing and dead-code logging run on every
 * computeControlFlow call.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.ui.Utils;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.ConfigMgr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class
DmhControlFlow
{
    static final String copyright =
        "Licensed Material - Property of Example Corp\n" +
        "5655-D92\n" +
        "(C) Copyright Example Corp. 2005\n" +
        "The source code for this program is not published or otherwise\n" +
        "divested of its trade secrets, irrespective of what has been\n" +
        "deposited with the U.S. Copyright Office.";


    /**
     * The PROCEDURE statement first, then each ENTRY statement in the order read; the trace starts
     * once from each of them.
     */
    private ArrayList
    entryPoints = null;

    /**
     * Every paragraph and section label, real or virtual, in creation order; handed to each
     * statement's setStmtFlow so branch and perform targets can be resolved.
     */
    private ArrayList
    labels = null;

    /**
     * Cache of range trackers, one per range-defining statement as matched by equals in
     * matchRange, so a performed paragraph keeps its resolved state for the rest of the trace.
     */
    private ArrayList
    ranges = null;

    /**
     * All statements, including synthetic ones. It stays null until the first computeControlFlow,
     * and that null doubles as the "not built yet" flag.
     */
    private ArrayList
    statements = null;

    /**
     * Holds the mode from the latest computeControlFlow call; the default matches the mode
     * getDeadCode passes.
     */
    private int
    diagramMode = 3;

    /**
     * Captured once at construction and passed to the constructor of every statement built here.
     */
    DmhRequest
    dmhRequest = null;


    /**
     * Blocks creation without a program, since program and request are only set by the public
     * constructor.
     */
    private DmhControlFlow()
    {
    }

    public
    DmhControlFlow (DmhComponentProgram program)
    {
        this.program = program;
        // Takes the request that is current when this object is built, not when it is later used.
        this.dmhRequest = DmhRequest.currentRequest();
    }


    /**
     * Fills the model on first use and then traces flows with the given mode; later calls reuse
     * the built statements and only re-run the trace and logging.
     */
    public void
    computeControlFlow (int inDiagramMode)
    {
        diagramMode = inDiagramMode;

        if ( statements == null )
        {
            entryPoints = new ArrayList();
            labels      = new ArrayList();
            ranges      = new ArrayList();
            statements  = new ArrayList();

            // Static flows are set only after the whole list is read, because a GO TO or PERFORM
            // can name a label that appears later in the source.
            buildStatementList ();
            setStaticStatementFlows ();
        }

        // Logged before tracing, so this shows the statement chain independent of any live or dead
        // result.
        writeLogStatements (statements);

        traceProgramControlFlow (diagramMode);

        // Runs after the trace so the dead flags it prints reflect the trace just made.
        writeLogDeadCode   (statements);

        return;
    }


    /**
     * Reads the statement rows for this program's compilation unit and hands them to the row
     * processor; the result set is closed in both the success and failure paths.
     */
    private void
    buildStatementList ()
    {
        DmhResultSet
        rs = null;

        StringBuffer
        buffer = new StringBuffer();

        // The order by source line, then verb column, matters: the processor links each row after
        // the one before it, so this order becomes the statement chain.
        buffer.append ( "SELECT stmt.comp_unit_id "
                      + "     , stmt.source_line_no "
                      + "     , stmt.verb_column_no "
                      + "     , stmt.file_line_no "
                      + "     , stmt.stmt_type_id "
                      + "     , stmt.member_id "
                      + "  FROM $(SCHEMA).dmh_cu_stmt   stmt "
                      + " WHERE stmt.comp_unit_id = ? "
                      + " ORDER BY stmt.source_line_no "
                      + "        , stmt.verb_column_no " );

        try
        {
            // Binds the program key's first id as the query's only parameter.
            rs = DmhDatabase.executeReusableQuery (buffer.toString(), this.program.getKey().getId1());

            buildStatementListProcessStatements (rs);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            
            // Any failure, including one raised while processing rows, is rethrown wrapped with
            // this message after the stack trace is printed.
            throw new DmhException ("DmhComponentProgram.buildStatementList problem retrieving statement list from the database.", e);
        }
        finally
        {
            if ( rs != null )
                rs.close();
        }
    }


    /**
     * Converts each row to a typed statement, inserts synthetic labels and markers around it, and
     * links every statement to its predecessor. prevStmt is the tail of the chain and currLabel
     * the label whose body is being read.
     */
    private void
    buildStatementListProcessStatements (DmhResultSet rs)
    {
        DmhComponentStatement
            prevStmt = null,
            stmt     = null;

        DmhComponentStatementLabel
            currLabel = null;

        while ( rs.next() )
        {
            int     cuId          = rs.getInt ("comp_unit_id");
            int     srcLineNo     = rs.getInt ("source_line_no");
            int     stmtTypeId    = rs.getInt ("stmt_type_id");
            int     verbColNo     = rs.getInt ("verb_column_no");

            // A PROCEDURE row starts the procedure division and becomes the first entry point.
            if ( stmtTypeId      == DmhComponentStatement.STMT_TYPE_COBOL_PROCEDURE )                  // PROCEDURE statement
            {
                stmt = new DmhComponentStatementEntry (dmhRequest, new DmhComponentKey (cuId, srcLineNo, verbColNo));

                // Only the first PROCEDURE row is kept as an entry point; a later one is logged,
                // yet it still falls through below and is added to the statement chain.
                if ( this.entryPoints.isEmpty() )
                    this.entryPoints.add (stmt);
                else
                    DmhLog.writeAlways ("Multiple STMT_TYPE_COBOL_PROCEDURE statements for " + this.program.getName());
            }
            else
            {
                // Rows before the first PROCEDURE row are skipped entirely, which is why prevStmt
                // is never null inside the switch.
                if ( this.entryPoints.isEmpty() )
                    continue;

                switch (stmtTypeId)
                {
                case DmhComponentStatement.STMT_TYPE_COBOL_ENTRY:                                  // additional entry point
                    // Executable statements are checked so they never sit directly after a
                    // PROCEDURE or SECTION header; a virtual paragraph is placed in between when
                    // needed.
                    prevStmt = checkForRequiredParagraph (prevStmt);

                    stmt = new DmhComponentStatementEntry (dmhRequest, new DmhComponentKey (cuId, srcLineNo, verbColNo));

                    // Additional ENTRY statements join the entry point list and are each traced as
                    // a separate start.
                    this.entryPoints.add (stmt);
                    break;
                case DmhComponentStatement.STMT_TYPE_COBOL_CALL:
                    prevStmt = checkForRequiredParagraph (prevStmt);

                    stmt = new DmhComponentStatementCall (dmhRequest, new DmhComponentKey (cuId, srcLineNo, verbColNo));

                    (( DmhComponentStatementCall ) stmt).setNonReturning ();
                    // CALL is modelled as not returning; how that changes its flow is decided by
                    // the statement class.
                    break;
                case DmhComponentStatement.STMT_TYPE_COBOL_GOTO:
                    prevStmt = checkForRequiredParagraph (prevStmt);

                    stmt = new DmhComponentStatementGoTo (dmhRequest, new DmhComponentKey (cuId, srcLineNo, verbColNo));
                    break;
                case DmhComponentStatement.STMT_TYPE_COBOL_IF:
                case DmhComponentStatement.STMT_TYPE_COBOL_ON:
                case DmhComponentStatement.STMT_TYPE_COBOL_WHEN:
                    prevStmt = checkForRequiredParagraph (prevStmt);

                    stmt = new DmhComponentStatementConditional (dmhRequest, new DmhComponentKey (cuId, srcLineNo, verbColNo));
                    break;
                case DmhComponentStatement.STMT_TYPE_COBOL_EXIT_PROGRAM:
                case DmhComponentStatement.STMT_TYPE_COBOL_GOBACK:
                case DmhComponentStatement.STMT_TYPE_COBOL_STOP_RUN:
                case DmhComponentStatement.STMT_TYPE_CICS_RETURN:
                    prevStmt = checkForRequiredParagraph (prevStmt);

                    // EXIT PROGRAM, GOBACK, STOP RUN and a CICS RETURN all become termination
                    // statements, where a traced path ends.
                    stmt = new DmhComponentStatementTermination (dmhRequest, new DmhComponentKey (cuId, srcLineNo, verbColNo));
                    break;
                case DmhComponentStatement.STMT_TYPE_COBOL_PARAGRAPH:                                  // paragraph label
                    // A paragraph that follows the PROCEDURE header directly gets a virtual
                    // SECTION first, so every paragraph lives inside a section.
                    if ( prevStmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_COBOL_PROCEDURE )
                        prevStmt = insertRequiredSection (prevStmt);

                    // Closes the previous label's body with a label-return marker. None is made
                    // when the chain ends in a PROCEDURE or SECTION header, so a section directly
                    // followed by its first paragraph gets no return between them.
                    stmt = insertLabelReturn (prevStmt, currLabel);
                    if ( stmt != null )
                    {
                        statements.add (stmt);
                        prevStmt = stmt;
                    }

                    stmt = new DmhComponentStatementLabel (dmhRequest, new DmhComponentKey (cuId, srcLineNo, verbColNo));

                    // The new label becomes currLabel, so the next label-return marker is tied to
                    // it.
                    labels.add (stmt);
                    currLabel= ( DmhComponentStatementLabel ) stmt;
                    break;
                case DmhComponentStatement.STMT_TYPE_COBOL_SECTION:                                  // section label
                    // Sections close the previous label the same way but never need a virtual
                    // section before them.
                    stmt = insertLabelReturn (prevStmt, currLabel);
                    if ( stmt != null )
                    {
                        statements.add (stmt);
                        prevStmt = stmt;
                    }

                    stmt = new DmhComponentStatementLabel (dmhRequest, new DmhComponentKey (cuId, srcLineNo, verbColNo));

                    labels.add (stmt);
                    currLabel= ( DmhComponentStatementLabel ) stmt;
                    break;
                // These phrase, sentence and conditional markers skip checkForRequiredParagraph,
                // so they are linked to whatever precedes them, even a PROCEDURE or SECTION
                // header.
                case DmhComponentStatement.STMT_TYPE_COBOL_SIZE_ERROR:
                case DmhComponentStatement.STMT_TYPE_COBOL_NOT_SIZE_ERROR:
                    stmt = new DmhComponentStatementConditional (dmhRequest, new DmhComponentKey (cuId, srcLineNo, verbColNo));
                    break;
                case DmhComponentStatement.STMT_TYPE_COBOL_BEGIN_SENTENCE:
                    stmt = new DmhComponentStatementBeginSentence (dmhRequest, new DmhComponentKey (cuId, srcLineNo, verbColNo));
                    break;
                case DmhComponentStatement.STMT_TYPE_COBOL_NEXT_SENTENCE:
                    stmt = new DmhComponentStatementNextSentence (dmhRequest, new DmhComponentKey (cuId, srcLineNo, verbColNo));
                    break;
                case DmhComponentStatement.STMT_TYPE_COBOL_PERFORM:
                    prevStmt = checkForRequiredParagraph (prevStmt);

                    stmt = new DmhComponentStatementPerform (dmhRequest, new DmhComponentKey (cuId, srcLineNo, verbColNo));
                    break;
                case DmhComponentStatement.STMT_TYPE_COBOL_INVALID:
                case DmhComponentStatement.STMT_TYPE_COBOL_NOT_INVALID:
                case DmhComponentStatement.STMT_TYPE_COBOL_AT_END:
                case DmhComponentStatement.STMT_TYPE_COBOL_NOT_AT_END:
                case DmhComponentStatement.STMT_TYPE_COBOL_OVERFLOW:
                case DmhComponentStatement.STMT_TYPE_COBOL_NOT_OVERFLOW:
                case DmhComponentStatement.STMT_TYPE_COBOL_EXCEPTION:
                case DmhComponentStatement.STMT_TYPE_COBOL_NOT_EXCEPTION:
                case DmhComponentStatement.STMT_TYPE_COBOL_EOP:
                case DmhComponentStatement.STMT_TYPE_COBOL_NOT_EOP:
                case DmhComponentStatement.STMT_TYPE_COBOL_NO_DATA:
                    stmt = new DmhComponentStatementConditional (dmhRequest, new DmhComponentKey (cuId, srcLineNo, verbColNo));
                    break;
                default:
                    // Any other type is treated as a plain statement, with the same paragraph
                    // check as the executable types.
                    prevStmt = checkForRequiredParagraph (prevStmt);

                    stmt = new DmhComponentStatement (dmhRequest, new DmhComponentKey (cuId, srcLineNo, verbColNo));
                    break;
                }
            }

            // Both the row values and the synthetic statement kinds go through setInfo, so every
            // statement carries the same location fields.
            stmt.setInfo (
                rs.getInt   ( "comp_unit_id"),
                rs.getInt   ( "member_id"),
                rs.getInt   ( "source_line_no"),
                rs.getInt   ( "file_line_no"),
                rs.getInt   ( "verb_column_no"),
                rs.getInt   ( "stmt_type_id"),
                null
            );

            statements.add (stmt);
            // Links the new statement after the chain tail; prevStmt here may already be a
            // synthetic label or marker inserted above.
            if ( prevStmt != null ) prevStmt.setNextStatement (stmt);
            stmt.setPreviousStatement (prevStmt);

            // Every PERFORM is followed by a synthetic perform-return marker with zero key and
            // type 0, and that marker becomes the chain tail. For example PERFORM P then MOVE
            // chains as PERFORM, perform return, MOVE.
            if ( stmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_COBOL_PERFORM )
            {
                DmhComponentStatementPerformReturn
                stmt2 = new DmhComponentStatementPerformReturn (dmhRequest, new DmhComponentKey (0, 0, 0));

                stmt2.setInfo (     // Fake a return from statement processing
                    stmt.getCuId(),
                    0,                  // member_id
                    0,                  // source_line_no
                    0,                  // file_line_no
                    0,                  // verb_column_no
                    0,                  // stmt_type_id
                    "perform return"
                );

                statements.add (stmt2);
                stmt.setNextStatement ( stmt2 );
                stmt2.setPreviousStatement (stmt);

                stmt = stmt2;
            }

            prevStmt = stmt;
        }

        // After the last row the final label is closed with a label-return marker. Nothing is
        // added when the chain ends at a PROCEDURE or SECTION header; currLabel may be null if no
        // label was read.
        if ( ! statements.isEmpty() )
        {
            DmhComponentStatement
            endOfProgramLabel = insertLabelReturn (prevStmt, currLabel);        // Fake end of last paragraph
            if ( endOfProgramLabel != null )
                statements.add (endOfProgramLabel);
        }

        return;
    }


    /**
     * Lets each statement, synthetic ones included, derive its static successors using the full
     * label list.
     */
    private void
    setStaticStatementFlows ()
    {
        DmhComponentStatement
            stmt = null;

        Iterator
        itStatements = statements.iterator();
        while ( itStatements.hasNext() )
        {
            stmt = ( DmhComponentStatement ) itStatements.next();

            stmt.setStmtFlow (labels);
        }

        return;
    }


    /**
     * Traces once from each entry point in list order. Each entry is marked live and visited,
     * mapped to its cached range, and traced to exhaustion before the next one.
     */
    private void
    traceProgramControlFlow (int diagramMode)
    {
        DmhComponentStatementRange
            definesRange = null;

        // Starting at each entry point ...
        Iterator
        itEntryPoints = this.entryPoints.iterator();
        while ( itEntryPoints.hasNext() )
        {
            // Entry points are read as range-defining statements, so an entry statement must be
            // usable as a range.
            definesRange = ( DmhComponentStatementRange ) itEntryPoints.next ();

            definesRange.setDeadCode (false);
            definesRange.setVisited (true);
            DmhRelatedStatementsByRange range = matchRange (definesRange);

            // ... Trace down every possible flow in the range
            traceRangeControlFlow (range, diagramMode);
        }

        return;
    }


    /**
     * Traces all flows from one range. rangeFlowStack holds ranges in progress, with the top one
     * active; each range owns a stack of pending from-to flows. Reaching a PERFORM of an
     * unresolved range pushes that range and switches to it, and the caller resumes once the
     * nested range is popped. Live flags persist, but visited flags are cleared after each outer
     * pass.
     */
    private void
    traceRangeControlFlow (DmhRelatedStatementsByRange iRange, int testMode)
    {
        DmhComponentStatement
            flowFromStmt      = null,
            flowToStmt        = null;

        DmhRelatedStatementsByFlow
            activeRelatedStmts = null;

        DmhRelatedStatementsByRange
            activeRange           = null;

        DmhComponentStatementRange
            definesRange          = null;

        // Establish intial active stacks
        Stack
        rangeFlowStack = new Stack();                       // Nested stacks, pick up where we left off (branched out)

        rangeFlowStack.push (iRange);                       // Add to active stack which represents current flow

        // The flow-step log is switched by the same key that writeLogFlowSteps checks for every
        // step.
        if ( ConfigMgr.getBoolean( "Common.ControlFlow.logFlowSteps", false ) )
            DmhLog.writeAlways ( "\n" + this.program.getName() + " Reporting control flow steps" );

        // Outer loop processing each range with its stmtFlowStack

        int startingIterationLimit = ConfigMgr.getInt ( "Common.ControlFlow.maxIterations", 10000 ),
            iterationsLimit = startingIterationLimit;

        // One budget is shared by the outer and inner loops, and both decrement it, so the
        // configured value (10000 by default) caps total steps across all nested ranges.
        while ( ! rangeFlowStack.empty() && iterationsLimit-- > 0 )
        {
            DmhRelatedStatementsByRange
            priorActiveRange = activeRange;                 // Prioir active stack represents rnage we just branched out of

            activeRange       = ( DmhRelatedStatementsByRange ) rangeFlowStack.peek();
            definesRange         = activeRange.getDefinesRange();
            // An empty flow stack means this range has not started. An entry seeds it from its own
            // flow; a PERFORM seeds it with a flow to the performed label; any other range type is
            // skipped without seeding.
            if ( activeRange.getStmtFlowStack()
                 .empty() )
            {
                if ( definesRange instanceof DmhComponentStatementEntry )
                    definesRange.getFlowStmt (activeRange.getStmtFlowStack(), testMode);        // Process entry statement
                else
                if ( definesRange instanceof DmhComponentStatementPerform )
                {
                    activeRelatedStmts = new DmhRelatedStatementsByFlow (null, null, ( ( DmhComponentStatementPerform ) definesRange ).getLabel());

                    activeRange.getStmtFlowStack().push (activeRelatedStmts);                   // Process label entry statement of this paragraph/section, called from branch out of range
                }
                else
                    continue;
            }
            else
            if ( priorActiveRange != null &&
                 ! priorActiveRange.getRangeResolved() )
                activeRange.getStmtFlowStack().pop();                                           // Help us make progress when range was not resolved

            // Process until active range stack is empty but keep track of statements we are processing
            boolean foundNewRange = false;

            // Pops one pending flow at a time and decides by its target whether to stop, skip,
            // jump ahead or expand that target's successors.
            while ( ! activeRange.getStmtFlowStack().empty() && iterationsLimit-- > 0 )
            {
                activeRelatedStmts = ( DmhRelatedStatementsByFlow ) activeRange.getStmtFlowStack().pop();

                DmhComponentStatement
                    flowDefinesRangeStmt = activeRelatedStmts.getDefinesRangeStmt();

                    flowFromStmt         = activeRelatedStmts.getFromStmt();
                    flowToStmt           = activeRelatedStmts.getToStmt();

                writeLogFlowSteps (activeRelatedStmts);

                // Flows that carry a range-defining statement are consumed here without marking
                // their target.
                if ( flowDefinesRangeStmt != null )
                {
                }
                else
                if ( flowToStmt instanceof DmhComponentStatementTermination )                   // Assume nx loop returning out of range - regardless if perform this is an early exit
                {
                    flowToStmt.setDeadCode (false);
                    flowToStmt.setVisited (true);

                    if ( definesRange instanceof DmhComponentStatementPerform )
                        activeRange.setRangeRestricted (true);
                }
                else
                {
                    boolean loopReturning = false;
                    if ( definesRange instanceof DmhComponentStatementPerform )
                    {
                        DmhComponentStatementLabelReturn
                            endOfRangeStmt = ( ( DmhComponentStatementPerform ) definesRange ).getEndOfRange();
                        // Targets are compared by their position in the statement list; reaching
                        // the range's end-of-range label return means the performed code returns
                        // to its caller.
                        if ( statements.indexOf(flowToStmt) == statements.indexOf(endOfRangeStmt) )
                            loopReturning = true;

                        if ( loopReturning )
                        {
                            flowToStmt.setDeadCode (false);
                            flowToStmt.setVisited (true);

                            // Resolved ranges are not branched into again, and resolution keeps
                            // the caller's flow past the PERFORM from being dropped when this
                            // range is popped.
                            activeRange.setRangeResolved (true);
                        }                                                                       // Loop returning out of perform and to end of range ...
                    }

                    if ( loopReturning )
                    {
                    }
                    else
                    if ( flowToStmt.getVisited () )                                             // Under performed ranges, report we visited every statement
                    {
if ( ! activeRange.getStmtFlowStack().empty() )
{
    DmhRelatedStatementsByFlow
        tmpActiveRelatedStmts = ( DmhRelatedStatementsByFlow ) activeRange.getStmtFlowStack().peek();
    if ( ! tmpActiveRelatedStmts.getToStmt().isDeadCode() )
        activeRange.getStmtFlowStack().pop();
}
                    }
                    else
                    if ( flowToStmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_COBOL_ELSE ||
                         flowToStmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_COBOL_OTHER )
                    {
                        // We have to process all statements after next sentence up to next begin_sentence or return or going from an end_if up to a conditional or special declarative statement,
                        // the LAST one is how we track every statement in the range (i.e. statement other than go to)
                        // Else very next statement count for SET and other statements that don't flow and don't execute UNLESS they are under a perform which is modeled by a conditional.

                        flowToStmt.setDeadCode (false);
                        flowToStmt.setVisited (true);

                        for ( DmhComponentStatement stmt = flowToStmt.getNextStatement();
                              stmt != null;
                              stmt = stmt.getNextStatement() )
                        {
                            if ( stmt instanceof DmhComponentStatementLabelReturn )
                            {
                                activeRelatedStmts = new DmhRelatedStatementsByFlow (null, flowFromStmt, stmt);

                                activeRange.getStmtFlowStack().push (activeRelatedStmts);

                                break;
                            }
                            else
                            if ( stmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_COBOL_BEGIN_SENTENCE )
                            {
                                // For a begin-sentence marker the flow goes to the statement after
                                // the marker, not to the marker itself.
                                activeRelatedStmts = new DmhRelatedStatementsByFlow (null, flowFromStmt, stmt.getNextStatement());

                                activeRange.getStmtFlowStack().push (activeRelatedStmts);

                                break;
                            }
                            else
                            if ( stmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_COBOL_WHEN ||
                                 stmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_END_IF ||
                                 stmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_END_EVALUATE )
                            {
                                activeRelatedStmts = new DmhRelatedStatementsByFlow (null, flowFromStmt, stmt);

                                activeRange.getStmtFlowStack().push (activeRelatedStmts);

                                break;
                            }
                        }
                    }
                    else
                    {
                        // Begin of loop processing

                        if ( flowToStmt instanceof DmhComponentStatementLabel )
                        {
                            // A label entered from a label return (the previous paragraph ran off
                            // its end), from the PROCEDURE header or from a section header is
                            // recorded as fallen into.
                            if ( flowFromStmt != null &&
                                 ( flowFromStmt instanceof DmhComponentStatementLabelReturn ||
                                   flowFromStmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_COBOL_PROCEDURE ||
                                   flowFromStmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_COBOL_SECTION ) )
                                ( ( DmhComponentStatementLabel ) flowToStmt ).setFallInto (true);
                        }
                        else
                        if ( flowToStmt instanceof DmhComponentStatementPerform )
                        {
                            // Only a PERFORM with a resolved label branches into a nested range.
                            // Otherwise it falls to the normal expansion below.
                            if ( ( ( DmhComponentStatementPerform ) flowToStmt ).getLabel() != null )        // We have a perform of a paragraph or section, make sure we have checked its flow
                            {
                                DmhRelatedStatementsByRange
                                newRange = matchRange (( DmhComponentStatementRange ) flowToStmt);

                                // Branching is skipped when the range is already resolved or
                                // already on the stack; the stack check stops a perform that
                                // reaches itself from nesting forever. Skipped performs are
                                // expanded like plain statements.
                                if ( ! newRange.getRangeResolved() &&                                       // Not nested under this range ...
                                     ! rangeFlowStack.contains (newRange) )
                                {
                                    flowToStmt.setDeadCode (false);
                                    flowToStmt.setVisited (true);

                                    rangeFlowStack.push (newRange);                                         // Process nested perform range ...

                                    foundNewRange = true;

                                    // Queues the flow from the PERFORM to its following statement
                                    // (the perform-return marker) on the caller's stack, to be
                                    // resumed or dropped after the nested range finishes.
                                    activeRelatedStmts = new DmhRelatedStatementsByFlow (null, flowToStmt, flowToStmt.getNextStatement());

                                    activeRange.getStmtFlowStack().push (activeRelatedStmts);

                                    // Leaving the inner loop lets the outer loop peek the newly
                                    // pushed range next. For example, tracing MAIN that performs P
                                    // leaves MAIN's stack holding PERFORM to perform return, while
                                    // P's range is seeded with a flow to P's label.
                                    break;                                                                  // Make sure flowToStmt comes right back to nested perform range - previously on top of nested range stack ...
                                }
                            }
                        }

                        // Process this flowToStmt, from DOA, adding successor statements representing flows to activeRange.getStmtFlowStack()

                        flowToStmt.setDeadCode (false);
                        flowToStmt.setVisited (true);

                        // The statement pushes its own successor flows onto the active range's
                        // stack, so expansion order follows the stack, last pushed first.
                        flowToStmt.getFlowStmt (activeRange.getStmtFlowStack(), testMode);
                    }
                }
            }

            // Reached when the shared budget ran out; adds a user warning naming the limit and the
            // program.
            if ( iterationsLimit <= 0 )
                Utils.addMessage (DmhRequest.currentRequest().getRequest(), MsgMgr.dmh5412w( String.valueOf(startingIterationLimit), this.program.getName()));

            // A finished range is popped, but not when a nested range was just pushed, because
            // then the top is the nested range and the caller stays beneath it.
            if ( ! foundNewRange )
                if ( ! rangeFlowStack.empty() )
                    rangeFlowStack.pop();

            // Visited flags only suppress repeats within one outer pass; live flags are never
            // reset here.
            clearStmtVisited ();                                                                // Clear any under performed range ...
        }

        return;
    }


    /**
     * Dumps every statement, synthetic ones included, in list order when enabled by configuration.
     */
    private void
    writeLogStatements (ArrayList statements)
    {
        if ( ! ConfigMgr.getBoolean( "Common.ControlFlow.logStatements", false ) )
            return;

        DmhLog.writeAlways ( "\n" + this.program.getName() + " Reporting statements in sequence" );

        DmhComponentStatement
            stmt = null;

        Iterator
        itStatements = statements.iterator();
        while ( itStatements.hasNext() )
        {
            stmt = ( DmhComponentStatement ) itStatements.next();

            DmhLog.writeAlways ( stmt.toString() );
        }

        return;
    }


    /**
     * Dumps the statements still flagged dead after the trace, when enabled by configuration.
     */
    private void
    writeLogDeadCode (ArrayList statements)
    {
        if ( ! ConfigMgr.getBoolean( "Common.ControlFlow.logDeadCode", false ) )
            return;

        DmhLog.writeAlways ( "\n" + this.program.getName() + " Reporting dead statements" );

        DmhComponentStatement
            stmt = null;

        Iterator
        itStatements = statements.iterator();
        while ( itStatements.hasNext() )
        {
            stmt = ( DmhComponentStatement ) itStatements.next();

            if ( stmt.isDeadCode() )
                DmhLog.writeAlways ( stmt.toString() );
        }

        return;
    }


    /**
     * Logs one flow step as right-aligned member lines followed by short forms of both statements.
     */
    private void
    writeLogFlowSteps (DmhRelatedStatementsByFlow activeRelatedStmts)
    {
        if ( ! ConfigMgr.getBoolean( "Common.ControlFlow.logFlowSteps", false ) )
            return;

        DmhComponentStatement
            flowFromStmt      = activeRelatedStmts.getFromStmt(),
            flowToStmt        = activeRelatedStmts.getToStmt();

        if ( flowFromStmt != null &&
             flowToStmt   != null )
        {
            String
            strFromStmt        = ( "   " + flowFromStmt.getSourceLocation().getMemberLine ());
            strFromStmt        = strFromStmt.substring( strFromStmt.length() - 3 );

            String
            strToStmt          = ( "   " + flowToStmt.getSourceLocation().getMemberLine ());
            strToStmt          = strToStmt.substring( strToStmt.length() - 3 );

            DmhLog.writeAlways ( "flow: "
                                     + strFromStmt
                                     + " -> "
                                     + strToStmt
                                     + "   "
                                     + flowFromStmt.toShortString ()
                                     + " -> "
                                     + flowToStmt.toShortString ());
        }
        else
            DmhLog.writeAlways ( "flow: " + flowFromStmt + " - " + flowToStmt );

        return;
    }


    /**
     * Resets the visited flag on every statement in the list; the list must already be built by
     * computeControlFlow, since it is null before that.
     */
    public void
    clearStmtVisited ()
    {
        DmhComponentStatement
            stmt = null;

        Iterator
        it = statements.iterator();
        while ( it.hasNext() )
        {
            stmt = ( DmhComponentStatement ) it.next();

            stmt.setVisited (false);
        }

        return;
    }


    public ArrayList
    getEntryPoints ()
    {
        // Returns the live list, null before the first computeControlFlow.
        return entryPoints;
    }


    public ArrayList
    getLabels ()
    {
        return labels;
    }


    private DmhComponentProgram
    program = null;


    /**
     * Makes sure an executable statement is not placed straight after a PROCEDURE or SECTION
     * header. After PROCEDURE it inserts a virtual SECTION and then a virtual PARAGRAPH, giving
     * PROCEDURE, virtual SECTION, virtual PARAGRAPH, MOVE. Any other predecessor is returned
     * unchanged.
     */
    private DmhComponentStatement
    checkForRequiredParagraph (DmhComponentStatement iPrevStmt)
    {
        if ( iPrevStmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_COBOL_PROCEDURE ||
             iPrevStmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_COBOL_SECTION )
        {
            if ( iPrevStmt.getStmtTypeId() == DmhComponentStatement.STMT_TYPE_COBOL_PROCEDURE )
                iPrevStmt = insertRequiredSection (iPrevStmt);

            DmhComponentStatementLabel
                stmt = new DmhComponentStatementLabel (dmhRequest, new DmhComponentKey (0, 0, 0));

            // The virtual paragraph is registered as a label so setStmtFlow and the trace treat it
            // like a real one.
            labels.add (stmt);
            stmt.setInfo (stmt.getCuId(), 0, 0, 0, 0, DmhComponentStatement.STMT_TYPE_COBOL_PARAGRAPH, "");
            stmt.setLabelString ("virtual PARAGRAPH");
            stmt.setVirtualStmt (true);

            statements.add (stmt);
            iPrevStmt.setNextStatement (stmt);
            stmt.setPreviousStatement (iPrevStmt);

            iPrevStmt = stmt;
        }

        return iPrevStmt;
    }


    /**
     * Builds a label-return marker after iPrevStmt and ties it to the label it closes, so the
     * label knows where its body ends. The marker is linked but not added to the statement list;
     * every caller adds it. Returns null after a PROCEDURE or SECTION header.
     */
    private DmhComponentStatement
    insertLabelReturn (DmhComponentStatement iPrevStmt, DmhComponentStatementLabel iLabel)
    {
        if ( iPrevStmt.getStmtTypeId() != DmhComponentStatement.STMT_TYPE_COBOL_PROCEDURE &&
             iPrevStmt.getStmtTypeId() != DmhComponentStatement.STMT_TYPE_COBOL_SECTION )
        {
            DmhComponentStatementLabelReturn
                stmt = new DmhComponentStatementLabelReturn (dmhRequest, new DmhComponentKey (0, 0, 0), iLabel);

            stmt.setInfo (
                iPrevStmt.getCuId(),
                0,                  // member_id
                0,                  // source_line_no
                0,                  // file_line_no
                0,                  // verb_column_no
                0,                  // stmt_type_id
                "label return"
            );

            iPrevStmt.setNextStatement (stmt);
            stmt.setPreviousStatement (iPrevStmt);

            // The label is null when no paragraph or section has been read yet; the marker is
            // still created but belongs to no label.
            if ( iLabel != null )
                iLabel.setLabelReturn (stmt);

            return stmt;
        }
        else
            return null;
    }


    /**
     * Always inserts a virtual SECTION after iPrevStmt, registers it as a label and statement, and
     * returns it as the new chain tail.
     */
    private DmhComponentStatement
    insertRequiredSection (DmhComponentStatement iPrevStmt)
    {
        DmhComponentStatementLabel
            stmt = new DmhComponentStatementLabel (dmhRequest, new DmhComponentKey (0, 0, 0));

        labels.add (stmt);
        stmt.setInfo (stmt.getCuId (), 0, 0, 0, 0, DmhComponentStatement.STMT_TYPE_COBOL_SECTION, "");
        stmt.setLabelString ("virtual SECTION");
        stmt.setVirtualStmt (true);

        statements.add (stmt);
        iPrevStmt.setNextStatement (stmt);
        stmt.setPreviousStatement (iPrevStmt);

        return stmt;
    }


    /**
     * Finds the cached range for a range-defining statement by a linear equals search, or creates
     * and caches one. The same statement always maps to the same range object and its resolved
     * state.
     */
    public DmhRelatedStatementsByRange
    matchRange (DmhComponentStatementRange iDefinesRange)
    {
        DmhRelatedStatementsByRange
            range = null;

        Iterator
        it = ranges.iterator ();
        boolean matchFound = false;
        while ( it.hasNext () )
        {
            range = ( DmhRelatedStatementsByRange ) it.next();

            if ( range.getDefinesRange().equals (iDefinesRange) )
            {
                matchFound = true;
                break;
            }
        }

        if ( matchFound )
            return range;

        range = new DmhRelatedStatementsByRange (iDefinesRange);
        ranges.add (range);

        return range;
    }


    public ArrayList
    getStatements ()
    {
        return statements;
    }


    /**
     * Returns the source file lines of dead statements, only when the program's analysis status
     * code starts with C in either case; otherwise the array is empty.
     */
    public Integer[]
    getDeadCode ()
    {
        Integer[] deadLines = new Integer[0];

        if ( this.program
                 .getAnalysisStatusCd()
                 .substring ( 0, 1 )
                 .equalsIgnoreCase ( "C" ) )
        {
            // Re-runs the trace on every call, reusing the statements built by the first call.
            computeControlFlow(3);
            {
                List deadStatementList = new LinkedList();
                DmhComponentStatement
                    stmt = null;

                Iterator
                itStatements = statements.iterator();
                while ( itStatements.hasNext() )
                {
                    stmt = (DmhComponentStatement) itStatements.next();

                    // Exclude statements from copybooks for dead line reporting
                    if ( stmt.isDeadCode() && ( stmt.getCuId() == stmt.getSourceLocation()  .getMem() .getKeyId() ) )
                    {
                        int startLine = stmt.getFileLine ();
                        DmhComponentStatement
                          nextStmt = stmt.getNextStatement();
                        int endLine = 0;

                        while ( endLine == 0 && nextStmt != null )
                        {
                            endLine = nextStmt.getFileLine ();
                            nextStmt = nextStmt.getNextStatement();
                        }

                        if ( endLine == 0 || endLine == startLine ) endLine = startLine + 1;

                        // Assume contiguous dead code, could have live code buried in the range

                        for ( int i = startLine; i < endLine; i++ )
                        {
                            deadStatementList.add ( new Integer ( i ) );
                        }
                    }
                }

                deadLines = new Integer[deadStatementList.size()];

                // Copies the list into the pre-sized array in the order the lines were collected.
                deadLines = ( Integer [] ) deadStatementList.toArray ( deadLines );

                return deadLines;
            }
        }

        return deadLines;
    }  // getDeadCode
}
