package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhRequest;

/**
 * DmhComponentStatementBeginSentence identifies the start of a sentence
 * (statement type 4640), where the flow of a NEXT SENTENCE resumes.
 * <p>
 * @see         DmhComponentStatement
 * @see         DmhComponentStatementNextSentence
 */
public class DmhComponentStatementBeginSentence extends DmhComponentStatement
{
	/**
	 * Constructs a DmhComponentStatementBeginSentence object.
	 *
	 * @param                iRequest
	 * @param                iKey
	 * @see                 DmhComponentStatement(DmhRequest, DmhComponentKey)
	 */
	public DmhComponentStatementBeginSentence(DmhRequest iRequest,
											  DmhComponentKey iKey)
	{
		super(iRequest, iKey);
		return;
	}

}  // end DmhComponentStatementBeginSentence
