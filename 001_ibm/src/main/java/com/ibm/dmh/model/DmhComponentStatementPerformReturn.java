package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhRequest;

/**
 * DmhComponentStatementPerformReturn identifies the virtual statement that
 * DmhControlFlow inserts after each PERFORM: the point where the flow comes
 * back from the performed range.
 * <p>
 * @see         DmhComponentStatement
 * @see         DmhComponentStatementPerform
 */
public class DmhComponentStatementPerformReturn extends DmhComponentStatement
{
	/**
	 * Constructs a DmhComponentStatementPerformReturn object.
	 *
	 * @param                iRequest
	 * @param                iKey
	 * @see                 DmhComponentStatement(DmhRequest, DmhComponentKey)
	 */
	public DmhComponentStatementPerformReturn(DmhRequest iRequest,
											  DmhComponentKey iKey)
	{
		super(iRequest, iKey);
		// Like a label return, it stands in no source line and is never dead code.
		virtualStmt = true;
		return;
	}

}  // end DmhComponentStatementPerformReturn
