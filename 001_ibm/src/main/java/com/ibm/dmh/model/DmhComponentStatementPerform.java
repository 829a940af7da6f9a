package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

/**
 * This class defines a specific component of the z/OS
 * Re-engineering Tools - Discovery Meets Health application.
 * <p>
 * DmhComponent identifies a perform statement unique to the
 * application or line of code.
 *
 * @see         DmhComponent
 * @see         DmhComponentStatement
 * @see         DmhComponentStatementPerformReturn
 */
public class DmhComponentStatementPerform extends DmhComponentStatementRange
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
	// Holds the starting and ending label of the processing range executed
	// by this PERFORM statement.  Both are null until the destinations are
	// looked up.
	private DmhComponentStatementLabel label = null;
	/**
	 * Null when the lookup matched fewer than two labels.
	 */
	private DmhComponentStatementLabel thruLabel = null;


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
	private DmhComponentStatementPerform()
	{
		super(null, null);
		return;
	}


	/**
	 * Constructs a DmhComponentStatementPerform object.
	 * <p>
	 * @param                iRequest
	 * @param                iKey
	 * @see                 DmhComponentStatement(DmhRequest, DmhComponentKey)
	 */
	public DmhComponentStatementPerform(DmhRequest iRequest,
										DmhComponentKey iKey)
	{
		super(iRequest, iKey);
		return;
	}


	/**
	 * Equality of a PERFORM Statement is determined by the destination Label
	 * and the THRU label.
	 * <p>
	 * @param                   iStmt
	 * @return                  boolean
	 */
	public boolean equals(DmhComponentStatement iStmt)
	{
		// iStmt must be a DmhComponentStatementPerform or the cast throws ClassCastException.
		// Labels are compared by reference, so two statements with no labels compare equal. This
		// overloads, and does not override, equals(Object).
		if (label == ((DmhComponentStatementPerform) iStmt).getLabel())
		{
			if (thruLabel == ((DmhComponentStatementPerform)
							  iStmt).getThruLabel())
			{
				return true;
			}
		}

		return false;
	}


	/**
	 * Get possible destinations of this statement.
	 * <p>
	 * @param                iLabels
	 */
	private void getDestinations(ArrayList iLabels)
	{
		DmhResultSet rs = null;
		StringBuffer buffer = new StringBuffer();


		//-------------------------------------------------------------------
		// From the [CU_LABEL] table in the dmh database, get the label ids
		// for this PERFORM statement.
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
		buffer.append(" ORDER BY cdu.file_line_no ");
		buffer.append("        , cdu.token_column_no");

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

			// Rows come in the order of the labels in the statement. The first matched row fills
			// label, the next fills thruLabel, and any later rows are not read.
			while (rs.next())
			{
				// Check for the associated Label component.  The first match
				// is the start label, the second the THRU label.
				int labelId = rs.getInt("label_id");
				Iterator it = iLabels.iterator();

				while (it.hasNext())
				{
					DmhComponentStatementLabel workLabel =
						(DmhComponentStatementLabel) it.next();

					// A row whose id matches no label in iLabels fills nothing. Each getLabelId
					// call may query the database.
					if (workLabel.getLabelId() == labelId)
					{
						if (label == null)
						{
							label = workLabel;
							break;
						}

						else if (thruLabel == null)
						{
							thruLabel = workLabel;
							break;
						}
					}
				}

				// If both labels found stop processing.
				if (thruLabel != null)
				{
					break;
				}
			}
		}
		finally
		{
			if (rs != null)
			{
				// Closes the result set even if the loop throws; the exception still propagates.
				rs.close();
			}
		}

		return;
	}


	/**
	 * Determines and returns the ending LabelReturn statement for this
	 * PERFORM's range.
	 * <p>
	 * @return                 DmhComponentStatementLabelReturn
	 * @see                      DmhComponentStatementPerform#label
	 * @see                      DmhComponentStatementPerform#thruLabel
	 */
	public DmhComponentStatementLabelReturn getEndOfRange()
	{
		DmhComponentStatement thisStmt = null;
		DmhComponentStatement prevStmt = null;

		// Requires label to be non-null when there is no THRU label; otherwise this throws
		// NullPointerException.
		if (thruLabel == null)
		{
			// A type 4633 label already holds its LabelReturn. Any other label is scanned forward
			// to the next type 4632 statement.
			if (this.label.getStmtTypeId() == STMT_TYPE_COBOL_PARAGRAPH)
			{
				return label.getLabelReturn();
			}

			else
			{
				// The statement just before the stopping 4632 must be a LabelReturn, or the final
				// cast throws ClassCastException. If the label is followed directly by 4632 or by
				// nothing, prevStmt stays null and null is returned.
				thisStmt = label.getNextStatement();
			}

			while (thisStmt != null)
			{
				if (thisStmt.getStmtTypeId() == STMT_TYPE_COBOL_SECTION)
				{
					break;
				}

				else
				{
					prevStmt = thisStmt;
					thisStmt = thisStmt.getNextStatement();
				}
			}
		}  // End thruLabel is NULL

		else
		{
			// Same rule as above, except that the range ends at the THRU label.
			if (thruLabel.getStmtTypeId() == STMT_TYPE_COBOL_PARAGRAPH)
			{
				return thruLabel.getLabelReturn();
			}

			else
			{
				thisStmt = thruLabel.getNextStatement();
			}

			while (thisStmt != null)
			{
				if (thisStmt.getStmtTypeId() == STMT_TYPE_COBOL_SECTION)
				{
					break;
				}

				else
				{
					prevStmt = thisStmt;
					thisStmt = thisStmt.getNextStatement();
				}
			}
		}  // End thruLabel is not NULL

		// The last statement before the end of the range.
		return (DmhComponentStatementLabelReturn) prevStmt;
	}


	/**
	 * Override DmhComponentStatement method to get the possible destination of
	 * this statement based on the flow of execution.
	 *
	 * @param                iStmtFlowStack
	 * @param                iMode
	 * @return               boolean
	 * @see                  DmhComponentStatement#getFlowStmt(Stack, int)
	 */
	public boolean getFlowStmt(Stack iStmtFlowStack, int iMode)
	{
		DmhRelatedStatementsByFlow relatedStmts = null;

		// With no next statement nothing is pushed, even in mode 2 when a target label exists.
		if (nextStmt == null)
		{
			return false;
		}

		else
		{
			// In mode 2 the target label is pushed after the next statement, so it is popped
			// first. Only that entry passes this PERFORM as its first argument.
			if (iMode == 2)
			{
				relatedStmts =
					new DmhRelatedStatementsByFlow(null, this, nextStmt);
				iStmtFlowStack.push(relatedStmts);

				// Also flow from this PERFORM into its target label.
				if (label != null)
				{
					relatedStmts = new DmhRelatedStatementsByFlow(this, this,
																  label);
					iStmtFlowStack.push(relatedStmts);
				}

				return true;
			}

			else
			{
				// In other modes the range is not entered. Flow goes straight past the PERFORM and
				// over an immediately following PerformReturn.
				if (nextStmt instanceof DmhComponentStatementPerformReturn)
				{
					// Skip over the PerformReturn.
					DmhComponentStatement stmt = nextStmt.getNextStatement();

					if (stmt != null)
					{
						relatedStmts = new DmhRelatedStatementsByFlow(null,
																	  this,
																	  stmt);
						iStmtFlowStack.push(relatedStmts);
						return true;
					}

					else
					{
						// Nothing follows the PerformReturn.
						return false;
					}
				}

				else
				{
					relatedStmts =
						new DmhRelatedStatementsByFlow(null, this, nextStmt);
					iStmtFlowStack.push(relatedStmts);
					return true;
				}
			}
		}
	}


	/**
	 * Returns the destination label of this statement, or null if it has
	 * not been found.
	 * <p>
	 * @return                  DmhComponentStatementLabel
	 * @see                       DmhComponentStatementPerform#thruLabel
	 */
	public DmhComponentStatementLabel getLabel()
	{
		return this.label;
	}


	/**
	 * Returns the PERFORM paragraph or section name, along with a THRU label if
	 * it exists.
	 * <p>
	 * @return                 String
	 * @see                   DmhComponent#getName()
	 */
	public String getName()
	{
		StringBuffer buffer = new StringBuffer();
		// Example: with labels A and B the result ends in "A THRU B". With no labels it is the
		// base name and a trailing space.
		buffer.append((super.getName()).trim()).append(" ");

		if (this.label != null)
		{
			buffer.append(this.label.getLabelString());
		}

		if (this.thruLabel != null)
		{
			buffer.append(" THRU ");
			buffer.append(this.thruLabel.getLabelString());
		}

		return buffer.toString();
	}


	/**
	 * Returns a THRU label for this statement.
	 * <p>
	 * @return                 DmhComponentStatementLabel
	 * @see                     DmhComponentStatementPerform#label
	 */
	public DmhComponentStatementLabel getThruLabel()
	{
		return this.thruLabel;
	}


	/**
	 * Override DmhComponentStatement method to set the starting point(s) of
	 * execution flow for this statement.
	 * <p>
	 * @param                 iLabels
	 * @see                    DmhComponentStatement#setStmtFlow(ArrayList)
	 */
	public void setStmtFlow(ArrayList iLabels)
	{
		// Only a found start label prevents a repeat lookup. When none matched, each call queries
		// the database again.
		if (label != null)
		{
			return;
		}

		else
		{
			getDestinations(iLabels);
		}

		return;
	}

}  // end DmhComponentStatementPerform
