/*
 * Models one PCB, keyed by a PSB id (id1) and a PCB sequence number (id2), and renders its details
 * page. Name, type, key length, processing option and owning PSB are loaded lazily. Each getter
 * checks its field against an unset marker (null, or -1 for key length) and calls getInfo, which
 * fills every field from one joined query. getDetailsHeader reads those getters. renderDetails
 * builds a two-tab view, and renderContent draws the selected tab: either the PCB's segments or
 * the DBDs it reaches through shared region usage.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;

/**
 * IMS Program Communication Block Back-end Class.
 */
public class DmhComponentImsPcb extends DmhComponent
	implements DmhViewITabbedContent
{
	static final String copyright = "Licensed Material - Property of Examplesoft\n" +
									"5655-D92\n" +
									"(C) Copyright Examplesoft 2000, 2001\n" +
									"The source code for this program is not published or otherwise\n" +
									"divested of its trade secrets, irrespective of what has been\n" +
									"deposited with the U.S. Copyright Office.";

	/* Tabs */
	private final static int TAB_DBDS = 1;
	/**
	 * Tab ids are passed to DmhViewTabbedContent.add in renderDetails and compared in
	 * renderContent, so each must be distinct within this class.
	 */
	private final static int TAB_SEGMENTS = 2;



	//***********************************************************************
	// Instance variables
	//***********************************************************************

	private DmhComponentImsPsb   imsPsb = null;
	/**
	 * -1 marks the key length as not yet loaded; getKeyLength queries the database whenever the
	 * field still holds -1.
	 */
	private int keyLength = -1;
	private String pcbType;
	private String procOption;


	/**
	 * Private, so no other class can call it; it passes a null request, type and key to the
	 * superclass.
	 */
	private DmhComponentImsPcb()
	{
		super(null, null, (DmhComponentKey)null);
	}


	public DmhComponentImsPcb(DmhRequest dmhRequest, DmhComponentKey key) // psb_id, pcbsequence
	{
		super(dmhRequest, DmhComponentType.IMS_PCB, key);
	}


	public DmhComponentImsPcb(DmhRequest dmhRequest, int id1, int id2)
	{
		super(dmhRequest, DmhComponentType.IMS_PCB,
			new DmhComponentKey(id1, id2));
	}


	/** Use when the component name is already known */
	public DmhComponentImsPcb(DmhRequest dmhRequest, int id1, int id2, String name)
	{
		super(dmhRequest, DmhComponentType.IMS_PCB, 
			new DmhComponentKey(id1, id2));
		// Stores the supplied name through setPCBName, so a null or blank name is replaced by the
		// no-name message text.
		setPCBName(name);
	}


	public DmhComponentImsPcb(DmhRequest dmhRequest, String keyString)
	{
		super(dmhRequest, DmhComponentType.IMS_PCB, new DmhComponentKey(keyString));
	}


	//***********************************************************************
	// Information methods
	//***********************************************************************

	/**
	 * Return list of action parameters for summary view.
	 */
	public String[] getActions()
	{
		// The array length must equal the number of actions assigned below; an extra assignment
		// without raising this count throws ArrayIndexOutOfBoundsException.
		final int numOfGenericActions = 1;

		String actions[] = new String[numOfGenericActions];
		int i = 0;

		// Generic actions
		actions[i++] = getAnnotateLink("annotationText_manage_text");

		return actions;
	}


	/**
	 * Return array of details for details view.
	 */
	public String[][] getDetailsHeader()
	{
		// Five rows, one per pair filled below: name, type, key length, processing option and
		// owning PSB. A sixth pair needs a larger array.
		String[][] headerNameValuePairs = new String[5][2];
		int i = 0;

		headerNameValuePairs[i][0] =
			DmhMessageText.getText("component_colon",
				getType().getDescription(dmhRequest).trim());
		headerNameValuePairs[i++][1] = getName();


		headerNameValuePairs[i][0] =
			DmhMessageText.getText("component_colon",
				DmhMessageText.getText("componentIms_type"));
		headerNameValuePairs[i++][1] = getPcbType();


		headerNameValuePairs[i][0] =
			DmhMessageText.getText("component_colon",
				DmhMessageText.getText("componentIms_keylen"));
		// getKeyLength may trigger the database load, and String.valueOf turns a key length of 12
		// into "12".
		headerNameValuePairs[i++][1] = String.valueOf(getKeyLength());


		headerNameValuePairs[i][0] =
			DmhMessageText.getText("component_colon",
				DmhMessageText.getText("componentIms_procopt"));
		headerNameValuePairs[i++][1] = getProcOption();


		headerNameValuePairs[i][0] = 
			DmhMessageText.getText("component_colon",
				DmhComponentType.IMS_PSB.getDescription(dmhRequest));
		// The PSB value is the details link of the PSB component that getInfo built from the same
		// joined row.
		headerNameValuePairs[i++][1] = getImsPsb().getDetailsLink();

		return headerNameValuePairs;
	}


	public DmhComponentImsPsb getImsPsb()
	{
		// The PSB is known only after getInfo runs, unless setImsPsb supplied it first, which
		// skips the query.
		if (imsPsb == null)
			getInfo();

		return imsPsb;
	}


	/**
	 * Loads every lazily read field from one query that joins the PCB row (psb_id = id1,
	 * pcb_sequence = id2) with its PSB row. Any getter that finds its field unset calls this, so
	 * one call fills all the other fields too. If no row matches, nothing is set and later getter
	 * calls query again.
	 */
	private void getInfo()
	{
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ")
			.append("  pcb.pcbname")
			.append(", pcb.pcb_type")
			.append(", pcb.keylen")
			.append(", pcb.procopt")
			.append(", psb.psbname")
			.append(", psb.psb_id")
			.append(" FROM ")
			.append("  $(SCHEMA).dmh_ims_pcb pcb")
			.append(", $(SCHEMA).dmh_ims_psb psb")
			.append(" WHERE ")
			.append(" pcb.psb_id = ")
			.append(getKey().getId1())
			.append(" and pcb.pcb_sequence = ")
			.append(getKey().getId2())
			.append(" AND pcb.psb_id = psb.psb_id");

		DmhResultSet rs = null;
		try
		{
			rs = DmhDatabase.executeQuery(sql.toString());
			rs.setAutoTrim(true);
			// Only the first row is read, since the two key ids select one PCB.
			if (rs.next())
			{
				// setPCBName swaps a null or blank pcbname for the no-name text, so after a
				// successful load name is non-null and getNameFromDB does not query again.
				setPCBName(rs.getString("pcbname"));
				setProcOption(rs.getString("procopt"));
				setKeyLength(rs.getInt("keylen"));
				setPcbType(rs.getString("pcb_type"));
				// Uses the PSB constructor that takes a name, so that PSB has its name without a
				// lookup of its own.
				setImsPsb(new DmhComponentImsPsb(dmhRequest,
										rs.getInt("psb_id"),
										rs.getString("psbname")));
			}
		}
		finally
		{
			// The finally block closes the result set even when a read throws; rs is still null if
			// executeQuery itself threw.
			if (rs != null)
				rs.close();
		}
	}


	public int getKeyLength()
	{
		if (keyLength == -1)
			getInfo();

		return keyLength;
	}


	public String getNameFromDB()
	{
		// name is the field inherited from DmhComponent; it is also set by the name-taking
		// constructor, which then skips this query.
		if (name==null)
			getInfo();

		return name;
	}


	public String getPcbType()
	{
		if (pcbType == null)
			getInfo();

		return pcbType;
	}


	public String getProcOption()
	{
		if (procOption == null)
			getInfo();

		return procOption;
	}


	public String getSummaryActionLinks()
	{
		// Only the annotate link can be added, followed by a non-breaking space, so the result is
		// never empty: with no annotate link it is just "&nbsp;".
		StringBuffer buffer = new StringBuffer(128); // starting size
		boolean isAny = false;

		// Generic Annotate Link
		String link = getAnnotateLink("component_annotate");
		if (link != null)
		{
			if (isAny)
				buffer.append(", ");

			buffer.append(link);
			isAny = true;
		}

		buffer.append("&nbsp;");

		return buffer.toString();
	}


	//***********************************************************************
	// Rendering methods
	//***********************************************************************

	public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent)
	{
		// A tab id other than the two constants renders nothing.
		int tab = tabbedContent.getSelectedTabId();
		if (tab == TAB_SEGMENTS)
		{
			renderSegments(out);
		}
		else if (tab == TAB_DBDS)
		{
			renderDBDs(out);
		}
	}

	/**
	 * Lists the DBDs named by this PCB, each with the library of the PSB that holds the PCB.
	 */
	private void renderDBDs(PrintWriter out)
	{
		StringBuffer sql = new StringBuffer();

		// The DBD is found by name, then kept only when its library's usage row shares a region_id
		// with the usage row of the PSB's library. For example, a DBD used in region 5 is listed
		// only if the PSB's library is also used in region 5.
		sql.append("SELECT")
			.append("  dbd.dbdname")
			.append(", dbd.dbd_id")
			.append(", plib.library_name")
			.append(", plib.library_id")
			.append(" FROM ")
			.append("  $(SCHEMA).dmh_ims_pcb pcb")
			.append(", $(SCHEMA).dmh_ims_psb psb")
			.append(", $(SCHEMA).dmh_member pmbr")
			.append(", $(SCHEMA).dmh_library plib")
			.append(", $(SCHEMA).dmh_ims_lib_usage plus")
			.append(", $(SCHEMA).dmh_ims_dbd dbd")
			.append(", $(SCHEMA).dmh_member dmbr")
			.append(", $(SCHEMA).dmh_ims_lib_usage dlus")
			.append(" WHERE pcb.psb_id = ")
			.append(getKey().getId1())
			.append(" AND pcb.pcb_sequence = ")
			.append(getKey().getId2())
			.append(" AND dbd.dbdname = pcb.dbdname")
			.append(" AND dbd.member_id = dmbr.member_id")
			.append(" AND dmbr.library_id = dlus.library_id")
			.append(" AND pcb.psb_id = psb.psb_id")
			.append(" AND psb.member_id = pmbr.member_id")
			.append(" AND pmbr.library_id = plib.library_id")
			.append(" AND pmbr.library_id = plus.library_id")
			.append(" AND plus.region_id = dlus.region_id")
			.append(" ORDER BY")
			.append("  dbd.dbdname");

		// Headings
		String dbdHeading = DmhComponentType.IMS_DBD.getDescription(dmhRequest);
		String cnrHeading = DmhComponentType.LIBRARY.getDescription(dmhRequest);

		DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, sql.toString());
		table.setRenderMessageNotFound(true);
		table.setShowTopBorder(false);
		// Result columns are dbdname (1), dbd_id (2), library_name (3) and library_id (4). Each
		// name column is linked through the id column given here, and the headings go on columns 1
		// and 3 to match.
		table.renderNameAsDetailsLink(DmhComponentType.IMS_DBD, dbdHeading, "DBD_ID");        
		table.renderNameAsDetailsLink(DmhComponentType.LIBRARY, cnrHeading, "LIBRARY_ID");
		table.setHeading(1, dbdHeading);
		table.setHeading(3, cnrHeading);
		table.render(out);
	}


	public void renderDetails(PrintWriter out)
	{
		DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);
		DmhURL url = tabbedContent.getBaseURL();

		// The pg query item is dropped from the base URL that the tab links are built on.
		url.removeQueryItem("pg");
		// The segments tab is added before the DBDs tab.
		tabbedContent.add(TAB_SEGMENTS, DmhMessageText.getText("componentIms_dbd_segments"));	        	
		tabbedContent.add(TAB_DBDS, DmhMessageText.getText("componentIms_dbds"));	
		tabbedContent.render(out);
	}


	/**
	 * Lists the segments recorded for this PCB, read as segment and parent name pairs ordered by
	 * segment name.
	 */
	private void renderSegments(PrintWriter out)
	{
		StringBuffer sql = new StringBuffer();


		sql.append("SELECT")
			.append("  seg.segment_name")
			.append(", seg.parent_name")
			.append(" FROM")
			.append("  $(SCHEMA).dmh_ims_pcb_segmnt seg")
			.append(" WHERE")
			.append("    seg.psb_id = ")
			.append(getKey().getId1())
			.append("  AND seg.pcb_sequence = ")
			.append(getKey().getId2())
			.append(" ORDER BY segment_name");

		DmhResultSetArray rsa = DmhResultSetArray.create(sql.toString());
		rsa.setAutoTrim(true);
		// Rows are handed to the segment list as (parent, segment) pairs. The list then writes its
		// rows into a one-column result set, and that result, not the raw query rows, is what the
		// table shows.
		DmhComponentImsSegment.List segments = new DmhComponentImsSegment.List();

		while (rsa.next())
		{
			String segName = rsa.getString(1);
			String parName = rsa.getString(2);
			segments.add(parName, segName);
		}

		DmhResultSetArray result = new DmhResultSetArray();
		result.addColumn("segname");
		segments.fill(result);

		DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, result);
		table.setRenderMessageNotFound(true);
		table.setShowTopBorder(false);
		table.setHeading(1, DmhMessageText.getText("componentIms_segment"));
		table.render(out);

	}


	//***********************************************************************
	// Set methods
	//***********************************************************************

	public void setImsPsb(DmhComponentImsPsb imsPsb)
	{
	  this.imsPsb = imsPsb;
	}


	public void setKeyLength(int keyLength)
	{
		this.keyLength = keyLength;
	}


	/**
	 * A null name or one that is only whitespace becomes the no-name message text before it
	 * reaches the inherited setName.
	 */
	private void setPCBName(String name)
	{
		if (name == null || name.trim().length() == 0)
			name = DmhMessageText.getText("componentIms_no_name");

		super.setName(name);
	}


	public void setPcbType(String pcbType)
	{
		this.pcbType = pcbType;
	}


	public void setProcOption(String procOption)
	{
		this.procOption = procOption;
	}
}
