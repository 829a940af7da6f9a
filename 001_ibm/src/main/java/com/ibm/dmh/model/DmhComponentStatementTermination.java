package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhRequest;

import java.util.Stack;

/**
 * This class defines a specific component of the z/OS
 * Re-engineering Tools - Discovery Meets Health application.
 * <p>
 * DmhComponentStatementTermination identifies a program termination statement
 * unique to the z/OS application. This statement is an end point for
 * statement flow control.
 * <p>
 * @see         DmhComponent
 * @see         DmhComponentStatement
 */
public class DmhComponentStatementTermination extends DmhComponentStatement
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
	//  Instance methods
	//
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Private and unsupported default constructor.
	 * <p>
	 * @see                 DmhComponent()
	 */
	@SuppressWarnings("unused")
	private DmhComponentStatementTermination()
	{
		// Passes a null request and key. It is private so callers must supply both.
		super(null, null);
		return;
	}


	/**
	 * Constructs a DmhComponentStatementTermination object.
	 * <p>
	 * @param                iRequest
	 * @param                iKey
	 * @see                 DmhComponentStatement(DmhRequest, DmhComponentKey)
	 */
	public DmhComponentStatementTermination(DmhRequest iRequest,
											DmhComponentKey iKey)
	{
		super(iRequest, iKey);
		return;
	}


	/**
	 * Override DmhComponentStatement method to get the possible destination of
	 * this statement based on the flow of execution. This statement always
	 * returns false (nowhere to flow to).
	 * <p>
	 * @param                iStmtFlowStack
	 * @return               boolean
	 * @see                  DmhComponentStatement#getFlowStmt(Stack, int)
	 */
	public boolean getFlowStmt(Stack iStmtFlowStack, int iMode)
	{
		// Pushes nothing and ignores both arguments, so no successor is ever reported for this
		// statement.
		return false;
	}

}  // end DmhComponentStatementTermination
