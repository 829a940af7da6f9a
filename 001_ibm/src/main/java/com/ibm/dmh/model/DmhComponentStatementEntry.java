package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhRequest;

/**
 * This class defines a specific component of the z/OS
 * Re-engineering Tools - Discovery Meets Health application.
 * <p>
 * DmhComponentStatementEntry identifies an entry statement unique to
 * the application
 * <p>
 * @see         DmhComponent
 * @see         DmhComponentStatement
 * @see         DmhComponentStatementRange
 */
public class DmhComponentStatementEntry extends DmhComponentStatementRange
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
	 *
	 * @see                 DmhComponent()
	 */
	@SuppressWarnings("unused")
	private DmhComponentStatementEntry()
	{
		// Passes a null request and key. It is private so callers must supply both.
		super(null, null);
	}


	/**
	 * Constructs a DmhComponentStatementEntry object.
	 *
	 * @param                iRequest
	 * @param                iKey
	 * @see                 DmhComponentStatement(DmhRequest, DmhComponentKey)
	 */
	public DmhComponentStatementEntry(DmhRequest iRequest,
									  DmhComponentKey iKey)
	{
		// This class adds only the equals overload to DmhComponentStatementRange. That method
		// takes a DmhComponentStatementEntry, so it does not override equals(Object).
		super(iRequest, iKey);
		return;
	}


	/**
	 * Entry statements never compare equal.
	 *
	 * @param                   iEntry
	 * @return                  false
	 */
	public boolean equals(DmhComponentStatementEntry iEntry)
	{
		// Always return false if processing an Entry object.
		return false;
	}

}  // end DmhComponentStatementEntry
