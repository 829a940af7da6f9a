package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhRequest;

/**
 * This class defines a specific component of the z/OS
 * Re-engineering Tools - Discovery Meets Health application.
 * <p>
 * DmhComponentStatementLabel identifies either a paragraph or section
 * statement unique to the application.
 * <p>
 * @see         DmhComponent
 * @see         DmhComponentStatement
 * @see         DmhComponentStatementLabelReturn
 */
public class DmhComponentStatementLabel extends DmhComponentStatement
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
	private boolean fallInto = false;
	/**
	 * Set only through setLabelReturn; null until then.
	 */
	private DmhComponentStatementLabelReturn labelReturn = null;
	/**
	 * Meaningful only after setLabelIdAndString has run; it is 0 before that.
	 */
	private int labelId = 0;
	/**
	 * Also serves as the loaded flag: while it is null, the getters below query the database.
	 */
	private String labelString = null;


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
	private DmhComponentStatementLabel()
	{
		super(null, null);
		return;
	}


	/**
	 * Constructs a DmhComponentStatementLabel object.
	 *
	 * @param                iRequest
	 * @param                iKey
	 * @see                 DmhComponentStatement(DmhRequest, DmhComponentKey)
	 */
	public DmhComponentStatementLabel(DmhRequest iRequest,
									  DmhComponentKey iKey)
	{
		super(iRequest, iKey);
		return;
	}


	/**
	 * Check whether this label is marked as a "fall into" point.
	 *
	 * @return               boolean
	 * @see                  #setFallInto(boolean)
	 */
	public boolean canFallInto()
	{
		return fallInto;
	}


	/**
	 * Get the id of this label, loading it from the database if needed.
	 *
	 * @return                   The label id
	 */
	public int getLabelId()
	{
		// The check is on labelString, not labelId. After setLabelString with a non-null value,
		// this returns 0 without a query unless the id was loaded earlier.
		if (labelString == null)
		{
			setLabelIdAndString();
		}

		return labelId;
	}


	/**
	 * Return the label return statement for this section.
	 *
	 * @return                DmhComponentStatementLabelReturn
	 */
	public DmhComponentStatementLabelReturn getLabelReturn()
	{
		return labelReturn;
	}


	/**
	 * Get paragraph or section label string object.
	 *
	 * @return                label string
	 */
	public String getLabelString()
	{
		if (labelString == null)
		{
			setLabelIdAndString();
		}

		return labelString;
	}


	/**
	 * Returns the label string, prefixed by the statement name unless this
	 * is a virtual statement.
	 *
	 * @return                 String
	 * @see                   DmhComponent#getName()
	 */
	public String getName()
	{
		StringBuffer buffer = new StringBuffer();

		if (labelString == null)
		{
			setLabelIdAndString();
		}

		// A virtual label's name is the label text alone. Otherwise it is the trimmed base name, a
		// colon, then the label text.
		if (virtualStmt)
		{
			buffer.append(this.labelString);
		}

		else
		{
			buffer
			.append((super.getName()).trim()).append(":")
			.append(this.labelString);
		}

		return buffer.toString();
	}


	/**
	 * Set or unset this label as a "fall into" point.
	 *
	 * @param                 iSetting
	 * @see                    #canFallInto()
	 */
	public void setFallInto(boolean iSetting)
	{
		fallInto = iSetting;
	}


	/**
	 * Initialize label id and string.
	 */
	private void setLabelIdAndString()
	{
		DmhResultSet rs = null;
		StringBuffer buffer = new StringBuffer();


		//-------------------------------------------------------------------
		// From the [CU_LABEL] table in the dmh database, get the label id
		// and symbol text for this label.
		//-------------------------------------------------------------------
		buffer.append("SELECT lab.label_id ");
		buffer.append("     , sym.symbol_text ");
		buffer.append("  FROM $(SCHEMA).dmh_cu_data_use cdu ");
		buffer.append("     , $(SCHEMA).dmh_cu_label    lab ");
		buffer.append("     , $(SCHEMA).dmh_symbol      sym ");
		buffer.append(" WHERE cdu.comp_unit_id   = ? ");
		buffer.append("   and cdu.source_line_no = ? ");
		buffer.append("   and cdu.verb_column_no = ? ");
		buffer.append("   and cdu.cmpnt_type_id  = ? ");
		buffer.append("   and cdu.comp_unit_id   = lab.comp_unit_id ");
		buffer.append("   and cdu.related_id     = lab.label_id ");
		buffer.append("   and lab.symbol_id      = sym.symbol_id ");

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
			// Expects the query to yield at least one row; only the first row is read.
			rs.next();
			labelId = rs.getInt("label_id");
			// If symbol_text comes back null, labelString stays null and the next getter call
			// queries again.
			labelString = rs.getString("symbol_text");
		}
		finally
		{
			// Closes the result set even if reading the row throws; the exception still
			// propagates.
			if (rs != null)
			{
				rs.close();
			}
		}

		return;
	}


	/**
	 * Set the label return statement for this section.
	 *
	 * @param              iSetting
	 * @see                DmhComponentStatementLabelReturn
	 */
	public void setLabelReturn(DmhComponentStatementLabelReturn iSetting)
	{
		labelReturn = iSetting;
		return;
	}


	/**
	 * Set the label string.
	 *
	 * @param                 iSetting
	 * @see                    DmhComponentStatementLabel#getLabelString()
	 */
	public void setLabelString(String iSetting)
	{
		// A non-null value stops the lazy lookup, so labelId keeps whatever it already held (0 if
		// never loaded).
		labelString = iSetting;
	}

}  // end DmhComponentStatementLabel
