package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

/**
 * This class defines a specific component of the z/OS
 * Re-engineering Tools - Discovery Meets Health application.
 * <p>
 * DmhComponent identifies a goto statement unique to the
 * application.
 * <p>
 * @see         DmhComponent
 * @see         DmhComponentStatement
 */
public class DmhComponentStatementGoTo extends DmhComponentStatement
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
	// The target label of this statement, or the altered flag when no
	// target label could be found.
	private boolean alteredGoTo = false;
	/**
	 * Holds at most one label, because a label is added only when the list is created. Null until
	 * getAllDestinations finds a match.
	 */
	private ArrayList destinations = null;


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
	private DmhComponentStatementGoTo()
	{
		super(null, null);
		return;
	}


	/**
	 * Constructs a DmhComponentStatementGoTo object.
	 *
	 * @param                iRequest
	 * @param                iKey
	 * @see                 DmhComponentStatement(DmhRequest, DmhComponentKey)
	 */
	public DmhComponentStatementGoTo(DmhRequest iRequest,
									 DmhComponentKey iKey)
	{
		super(iRequest, iKey);
		return;
	}


	/**
	 * Get the destination of this statement.
	 *
	 * @param                 iLabels
	 */
	private void getAllDestinations(ArrayList iLabels)
	{
		// Every element of iLabels is cast to DmhComponentStatementLabel, so any other type in the
		// list throws ClassCastException.
		DmhResultSet rs = null;
		StringBuffer buffer = new StringBuffer();


		//-------------------------------------------------------------------
		// From the [CU_LABEL] table in the dmh database, get the label id
		// for this GoTo statement.
		//-------------------------------------------------------------------
		buffer.append("SELECT lab.label_id ");
		buffer.append("  FROM $(SCHEMA).dmh_cu_data_use cdu ");
		buffer.append("     , $(SCHEMA).dmh_cu_label    lab ");
		buffer.append(" WHERE cdu.comp_unit_id   = ? ");
		buffer.append("   and cdu.source_line_no = ? ");
		buffer.append("   and cdu.verb_column_no = ? ");
		buffer.append("   and cdu.cmpnt_type_id  = ? ");
		buffer.append("   and cdu.comp_unit_id   = lab.comp_unit_id ");
		buffer.append("   and cdu.related_id     = lab.label_id ");

		Object[] hostvars =
		{
			new Integer(cuId),
			new Integer(sourceLine),
			new Integer(verbColumn),
			new Integer(DmhComponentType.LABEL.getId())
		};

		try
		{
			rs = DmhDatabase.executeReusableQuery(buffer.toString(), hostvars);

			// Only the first row is read; any further rows are ignored.
			if (rs.next())
			{
				// Check for the associated Label component.  First one found
				// in code body is the destination.
				int labelId = rs.getInt("label_id");
				Iterator it = iLabels.iterator();

				while (it.hasNext())
				{
					DmhComponentStatementLabel label =
						(DmhComponentStatementLabel) it.next();

					if (label.getLabelId() == labelId)
					{
						// Only the first label in iLabels with a matching id is kept. Later labels
						// with the same id are ignored.
						if (destinations == null)
						{
							destinations = new ArrayList();
							destinations.add(label);
							break;
						}
					}
				}
			}
		}
		finally
		{
			// Closes the result set even when the query or the label scan throws; the exception
			// still propagates.
			if (rs != null)
			{
				rs.close();
			}
		}

		// Verify we've found at least one.
		if (destinations == null)
		{
			// No target label found; treat this GoTo as altered.
			this.alteredGoTo = true;
		}
	}


	/**
	 * Override DmhComponentStatement method to get the possible destinations of
	 * this statement based on the flow of execution.
	 * <p>
	 * @param                 iStmtFlowStack
	 * @return                boolean
	 */
	public boolean getFlowStmt(Stack iStmtFlowStack, int iMode)
	{
		DmhRelatedStatementsByFlow relatedStmts = null;

		// Checked first: an altered GoTo pushes nothing, even though destinations is then null as
		// well.
		if (alteredGoTo == true)
		{
			// Dead end: an altered GoTo has no known destination.
			return false;
		}

		// Null here only when setStmtFlow has not run yet, since a failed lookup sets alteredGoTo.
		if (destinations == null)
		{
			return false;
		}

		if (destinations != null)
		{
			// Always just get the first occurence of a destination.
			relatedStmts =
				new DmhRelatedStatementsByFlow(null,
											   this,
											   (DmhComponentStatement)
											   destinations.get(0));
			iStmtFlowStack.push(relatedStmts);
			return true;
		}

		return false;
	}


	/**
	 * Return the GOTO destination label.
	 *
	 * @return     DmhComponentStatementLabel
	 */
	public DmhComponentStatementLabel getGoToTargetLabel()
	{
		// Throws NullPointerException until setStmtFlow has found a label, and always for an
		// altered GoTo.
		return (DmhComponentStatementLabel) destinations.get(0);
	}


	/**
	 * Returns a GoTo String object.
	 *
	 * @return                 String
	 * @see                   DmhComponent#getName()
	 */
	public String getName()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append((super.getName()).trim()).append(" ");

		// The result is the trimmed base name and a space, followed by ": altered", ": error"
		// before the lookup, or the target label text.
		if (this.alteredGoTo == true)
		{
			buffer.append(": altered");
		}

		else if (destinations == null)
		{
			buffer.append(": error");
		}

		else
		{
			buffer
			.append(((DmhComponentStatementLabel)
					 destinations.get(0)).getLabelString());
		}

		return buffer.toString();
	}


	/**
	 * Override DmhComponentStatement method to set the starting point(s) of
	 * execution flow for this statement.
	 * <p>
	 * @param                iLabels
	 * @see                 DmhComponentStatement#setStmtFlow(ArrayList)
	 */
	public void setStmtFlow(ArrayList iLabels)
	{
		// The lookup runs at most once. Success fills destinations and failure sets alteredGoTo,
		// and either makes later calls return early.
		if (alteredGoTo == true)
		{
			return;
		}

		if (destinations != null)
		{
			return;
		}

		else
		{
			getAllDestinations(iLabels);
		}

		return;
	}

}  // end DmhComponentStatementGoTo
