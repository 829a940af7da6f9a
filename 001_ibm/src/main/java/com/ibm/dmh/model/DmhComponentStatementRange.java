package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhRequest;

/**
 * DmhComponentStatementRange is a statement that defines a range of the
 * control flow: an entry point or a PERFORM. DmhControlFlow keeps one
 * DmhRelatedStatementsByRange per defining statement and matches them with
 * DmhComponent.equals(DmhComponent), that is by key.
 * <p>
 * @see         DmhComponentStatementEntry
 * @see         DmhComponentStatementPerform
 * @see         DmhRelatedStatementsByRange
 */
public class DmhComponentStatementRange extends DmhComponentStatement
{
	/**
	 * Constructs a DmhComponentStatementRange object.
	 *
	 * @param                iRequest
	 * @param                iKey
	 * @see                 DmhComponentStatement(DmhRequest, DmhComponentKey)
	 */
	public DmhComponentStatementRange(DmhRequest iRequest,
									  DmhComponentKey iKey)
	{
		super(iRequest, iKey);
		return;
	}

}  // end DmhComponentStatementRange
