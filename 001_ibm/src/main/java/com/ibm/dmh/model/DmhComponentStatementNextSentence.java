package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhRequest;

import java.util.ArrayList;
import java.util.Stack;

/**
 * This class defines a specific component of the z/OS
 * Re-engineering Tools - Discovery Meets Health application.
 * <p>
 * DmhComponentStatementNextSentence identifies a NextSentence statement
 * unique to the z/OS application. Its flow continues at a following
 * {@link DmhComponentStatementLabelReturn} statement or after a
 * terminating statement.
 * <p>
 * @see         DmhComponent
 * @see         DmhComponentStatement
 */
public class DmhComponentStatementNextSentence extends DmhComponentStatement
{
	static final String copyright =
	"Licensed Material - Property of Example Vendor\n"
	+ "5655-D92\n"
	+ "(C) Copyright Example Vendor 2002\n"
	+ "The source code for this program is not published or otherwise\n"
	+ "divested of its trade secrets, irrespective of what has been\n"
	+ "deposited with the U.S. Copyright Office.";


	////////////////////////////////////////////////////////////////////////////
	//
	//  Instance variables
	//
	////////////////////////////////////////////////////////////////////////////
	// Either the following LabelReturn or the statement after the
	// terminating statement.
	private DmhComponentStatement flowStmt = null;


	////////////////////////////////////////////////////////////////////////////
	//
	//  Instance methods
	//
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Private and unsupported default constructor.
	 *
	 * @see                 DmhComponent()
	 */
	@SuppressWarnings("unused")
	private DmhComponentStatementNextSentence()
	{
		super(null, null);
		return;
	}


	/**
	 * Constructs a DmhComponentStatementNextSentence object.
	 *
	 * @param                iRequest
	 * @param                iKey
	 * @see                 DmhComponentStatement(DmhRequest, DmhComponentKey)
	 */
	public DmhComponentStatementNextSentence(DmhRequest iRequest,
											 DmhComponentKey iKey)
	{
		super(iRequest, iKey);
		return;
	}


	/**
	 * Override DmhComponentStatement method to get the possible destination of
	 * this statement based on the flow of execution.
	 * <p>
	 * @param                iStmtFlowStack
	 * @return               boolean
	 * @see                    DmhComponentStatement#getFlowStmt(Stack, int)
	 */
	public boolean getFlowStmt(Stack iStmtFlowStack, int iMode)
	{
		DmhRelatedStatementsByFlow relatedStmts = null;

		// Pushes at most one entry. Returns false, with nothing pushed, when setStmtFlow found no
		// target.
		if (flowStmt != null)
		{
			relatedStmts =
				new DmhRelatedStatementsByFlow(null, this, flowStmt);
			iStmtFlowStack.push(relatedStmts);
			return true;
		}

		return false;
	}


	/**
	 * Override DmhComponentStatement method to set the starting point(s) of
	 * execution flow for this statement.
	 * <p>
	 * @param                  iLabels
	 * @see                      DmhComponentStatement#setStmtFlow(ArrayList)
	 */
	public void setStmtFlow(ArrayList iLabels)
	{
		// A resolved target is kept. If the earlier scan found nothing, or type 4640 was the last
		// statement, flowStmt is still null and the scan runs again.
		if (flowStmt != null)
		{
			return;
		}

		// Scan for the next statement that is either a terminating
		// statement or a LabelReturn.
		DmhComponentStatement stmt = nextStmt;

		// Reaching the end of the chain leaves flowStmt null.
		while (stmt != null)
		{
			if (stmt.stmtTypeId == STMT_TYPE_COBOL_BEGIN_SENTENCE)
			{
				// Flow continues after the first terminating statement found.
				this.flowStmt = stmt.getNextStatement();
				break;
			}

			else if (stmt instanceof DmhComponentStatementLabelReturn)
			{
				// The LabelReturn itself is the destination, whereas after type 4640 flow moves
				// past that statement.
				this.flowStmt = stmt;
				break;
			}

			else
			{
				stmt = stmt.getNextStatement();
			}
		}

		return;
	}

}  // end DmhComponentStatementNextSentence
