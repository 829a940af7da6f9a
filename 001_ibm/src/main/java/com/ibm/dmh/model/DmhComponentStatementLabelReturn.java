package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhRequest;

/**
 * This class defines a specific component of the z/OS
 * Re-engineering Tools - Discovery Meets Health application.
 * <p>
 * DmhComponentStatementLabelReturn identifies a virtual statement
 * that ends the range of a label.
 * <p>
 * @see         DmhComponent
 * @see         DmhComponentStatement
 * @see         DmhComponentStatementLabel
 */
public class DmhComponentStatementLabelReturn extends DmhComponentStatement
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
	// The label that this statement belongs to.
	private DmhComponentStatementLabel label = null;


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
	private DmhComponentStatementLabelReturn()
	{
		// Passes a null request and key. It is private so callers must use the constructor that
		// takes a label.
		super(null, null);
		return;
	}


	/**
	 * Constructs a DmhComponentStatementLabelReturn object.
	 *
	 * @param                iRequest
	 * @param                iKey
	 * @param                iLabel
	 * @see                 DmhComponentStatement(DmhRequest, DmhComponentKey)
	 */
	public DmhComponentStatementLabelReturn(DmhRequest iRequest,
											DmhComponentKey iKey,
											DmhComponentStatementLabel iLabel)
	{
		super(iRequest, iKey);
		// Only this side of the link is set here. The label learns of this statement through
		// DmhComponentStatementLabel.setLabelReturn, which this constructor does not call.
		label = iLabel;
		// The conditional and NEXT SENTENCE scans stop on this class through instanceof, not
		// through this flag.
		virtualStmt = true;
		return;
	}

}  // end DmhComponentStatementLabelReturn
