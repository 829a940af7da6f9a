package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhRequest;

import java.util.ArrayList;
import java.util.Stack;

/**
 * This Class defines a specific component of the z/OS
 * Re-engineering Tools - Discovery Meets Health application.
 * <p>
 * DmhComponent identifies a conditional statement unique to the
 * application. A conditional statement can be nested inside
 * another conditional statement.
 * <p>
 * @see         DmhComponent
 * @see         DmhComponentStatement
 */
public class DmhComponentStatementConditional extends DmhComponentStatement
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
	// Statement that closes this conditional; shares its dead code setting.
	private DmhComponentStatement elseStmt = null;
	/**
	 * Where flow goes when the condition is false. Stays null if the forward scan in setStmtFlow
	 * reaches the end of the chain without a stopping statement.
	 */
	private DmhComponentStatement falseStmt = null;
	/**
	 * Set to the statement right after this one. Once it is non-null, setStmtFlow treats both
	 * branches as already resolved.
	 */
	private DmhComponentStatement trueStmt = null;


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
	private DmhComponentStatementConditional()
	{
		super(null, null);
		return;
	}


	/**
	 * Constructs a DmhComponentStatementConditional object.
	 *
	 * @param                iRequest
	 * @param                iKey
	 * @see                 DmhComponentStatement(DmhRequest, DmhComponentKey)
	 */
	public DmhComponentStatementConditional(DmhRequest iRequest,
											DmhComponentKey iKey)
	{
		super(iRequest, iKey);
		return;
	}


	/**
	 * Override DmhComponentStatement method to get the possible destinations of
	 * this statement based on the flow of execution. One Stack entry of
	 * {@link DmhRelatedStatementsByFlow} is pushed for each known destination.
	 *
	 * @param                iStmtFlowStack
	 * @return                boolean
	 * @see                        DmhComponentStatement#getFlowStmt(Stack, int)
	 */
	public boolean getFlowStmt(Stack iStmtFlowStack, int iMode)
	{
		boolean rc = false;
		DmhRelatedStatementsByFlow relatedStmts = null;

		// The false branch is pushed before the true branch, so a caller popping the stack sees
		// the true branch first. Returns false, pushing nothing, only when both branches are null.
		if (falseStmt != null)
		{
			relatedStmts = new DmhRelatedStatementsByFlow(null, this, falseStmt);
			iStmtFlowStack.push(relatedStmts);
			rc = true;
		}

		if (trueStmt != null)
		{
			relatedStmts = new DmhRelatedStatementsByFlow(null, this, trueStmt);
			iStmtFlowStack.push(relatedStmts);
			rc = true;
		}

		return rc;
	}


	/**
	 * Override DmhComponentStatement method to set the 'deadCode' attribute of
	 * this statement and of its closing statement.
	 *
	 * @param                iSetting
	 * @see                 DmhComponentStatement#setDeadCode(boolean)
	 */
	public void setDeadCode(boolean iSetting)
	{
		deadCode = iSetting;

		// elseStmt is set only when setStmtFlow matched a closing type 4642 or 4644. Without one,
		// only this statement changes.
		if (elseStmt != null)
		{
			elseStmt.setDeadCode(iSetting);
		}

		return;
	}


	/**
	 * Override DmhComponentStatement method to set the starting point(s) of
	 * execution flow for this statement.
	 *
	 * @param                iLabels
	 * @see                 DmhComponentStatement#setStmtFlow(ArrayList)
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setStmtFlow(ArrayList iLabels)
	{
		// Repeat calls return here without rescanning. If nextStmt is null, trueStmt stays null
		// and the scan below finds nothing.
		if (trueStmt != null)
		{
			return;
		}

		else
		{
			trueStmt = nextStmt;
		}

		// Scan forward for the start of the false branch, counting nested
		// conditionals so only the matching closing statement ends the scan.
		int ifElseCount = 1;
		DmhComponentStatement stmt = nextStmt;

		while (stmt != null)
		{
			// A LabelReturn ends the scan at any nesting depth and is itself the false target.
			if (stmt instanceof DmhComponentStatementLabelReturn)
			{
				falseStmt = stmt;
				return;
			}

			else if (stmt.stmtTypeId == STMT_TYPE_COBOL_BEGIN_SENTENCE)
			{
				// Type 4640 also ends the scan at any depth. The false target is the statement
				// after it, which may be null.
				falseStmt = stmt.getNextStatement();
				return;
			}

			else if (stmt.stmtTypeId == STMT_TYPE_COBOL_ELSE
					 || stmt.stmtTypeId == STMT_TYPE_COBOL_OTHER)
			{
				// Example: one nested 4009 raises the count to 2. The first 4642 or 4644 then
				// closes the nested one and the second closes this one.
				if (--ifElseCount == 0)
				{
					elseStmt = stmt;
					falseStmt = stmt.getNextStatement();
					return;
				}
			}

			else if (stmt.stmtTypeId == STMT_TYPE_COBOL_IF)
			{
				ifElseCount++;
			}

			else if (stmt.stmtTypeId == STMT_TYPE_COBOL_WHEN)
			{
				// Type 4643 is itself the false target, at any nesting depth.
				falseStmt = stmt;
				return;
			}

			stmt = stmt.getNextStatement();
		}

		return;
	}

}  // end DmhComponentStatementConditional
