/*
 * Models one PSB, keyed by its psb_id (id1), and renders its details page. getInfo loads the name,
 * compatibility, language and the member, library and site components holding the PSB in one
 * joined query; each getter calls it while its own field is unset. Actions, activity and queue
 * records, deletion, annotation text and the rendering-details flag are delegated to that member
 * component. renderDetails builds four tabs, and renderContent draws the selected one. The PCB
 * rows are read directly, while batch jobs, transactions and subsystems are listed through meta
 * components whose base queries a DmhSqlQuery modifier narrows to this PSB.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * IMS Program Specification Back-end Class.
 */
public class DmhComponentImsPsb extends DmhComponent
	implements DmhViewITabbedContent
{
	static final String copyright = "Licensed Material - Property of Examplesoft\n" +
									"5655-D92\n" +
									"(C) Copyright Examplesoft 2000, 2001\n" +
									"The source code for this program is not published or otherwise\n" +
									"divested of its trade secrets, irrespective of what has been\n" +
									"deposited with the U.S. Copyright Office.";

	/* Tabs */
	private static final int TAB_BATCH_JOB = 1;
	/**
	 * Tab ids are used in renderDetails and matched in renderContent, so each must be distinct.
	 */
	private static final int TAB_PCBS = 2;
	private static final int TAB_REGIONS = 3;
	private static final int TAB_TRANSACTIONS = 4;



	//***********************************************************************
	// Instance variables
	//***********************************************************************

	private String compatibility;
	/**
	 * The library, member and site stay null until getInfo fills them. The matching setters can
	 * supply them earlier, which skips the query.
	 */
	private DmhComponentLibrary container = null;
	private DmhComponentMember file = null;
	private String language;
	private DmhComponentSite site = null;


	/**
	 * Private, so no other class can call it; it passes null request, type and key to the
	 * superclass.
	 */
	private DmhComponentImsPsb()
	{
		super(null, null, (DmhComponentKey)null);
	}


	public DmhComponentImsPsb(DmhRequest dmhRequest, DmhComponentKey key)
	{
		super(dmhRequest, DmhComponentType.IMS_PSB, key);
	}


	public DmhComponentImsPsb(DmhRequest dmhRequest, int id1)
	{
		super(dmhRequest, DmhComponentType.IMS_PSB,
			new DmhComponentKey(id1));
	}


	/** Use when the component name is already known */
	public DmhComponentImsPsb(DmhRequest dmhRequest, int id1, String name)
	{
		super(dmhRequest, DmhComponentType.IMS_PSB, 
			new DmhComponentKey(id1));
		// Stores the known name through the inherited setName, so getNameFromDB need not query.
		setName(name);
	}


	public DmhComponentImsPsb(DmhRequest dmhRequest, String keyString)
	{
		super(dmhRequest, DmhComponentType.IMS_PSB, new DmhComponentKey(keyString));
	}


	//***********************************************************************
	// Information methods
	//***********************************************************************

	/**
	 * Return list of action parameters for summary view.
	 */
	public String[] getActions()
	{
		// Actions come entirely from the member that holds the PSB; getFile may first run getInfo.
		List actions = new ArrayList();

		actions.addAll(getFile().getActionsList());

		// A presized String array makes toArray return String[] rather than Object[], with exactly
		// actions.size() elements.
		return (String[])actions.toArray(new String[actions.size()]);
	}


	public String getCompatibility()
	{
		if (compatibility == null)
			getInfo();

		return compatibility;
	}


	public DmhComponentLibrary getContainer()
	{
		if (container == null)
			getInfo();

		return container;
	}


	public DmhResultSetArray getActivityRecords()
	{
		// Activity records are looked up by the member's type id and member id, not by the PSB's
		// own key; getQueueRecords does the same.
		return getActivityRecords(
			getFile().getType().getId(),
			getFile().getKey().getId1());
	}


	public DmhResultSetArray getQueueRecords()
	{
		return getQueueRecords(
			getFile().getType().getId(),
			getFile().getKey().getId1());
	}


	/**
	 * Return array of details for details view.
	 */
	public String[][] getDetailsHeader()
	{
		// Nine rows, one per pair filled below; any added pair needs a larger array.
		String[][] headerNameValuePairs = new String[9][2];
		int i = 0;

		headerNameValuePairs[i][0] =
			DmhMessageText.getText("component_colon",
				getType().getDescription(dmhRequest).trim());
		headerNameValuePairs[i++][1] = getName();


		headerNameValuePairs[i][0] =
			DmhMessageText.getText("component_colon",
				DmhMessageText.getText("componentIms_compatibility"));
		headerNameValuePairs[i++][1] = getCompatibility();


		headerNameValuePairs[i][0] =
			DmhMessageText.getText("component_colon",
				DmhMessageText.getText("componentIms_language"));
		headerNameValuePairs[i++][1] = getLanguage();


		headerNameValuePairs[i][0] =
			DmhMessageText.getText("component_colon",
				DmhComponentAttribute.NUMBER_OF_MEMBER_RECORDS.getDescription());
		// Line count, analysis status, member name and update details all come from the member
		// component, not from the PSB row.
		headerNameValuePairs[i++][1] = getFile().getLineCountString();


		headerNameValuePairs[i][0] =
			DmhMessageText.getText("component_analysisststus");
		headerNameValuePairs[i++][1] = getFile().getMemberAnalysisStatusString();


		headerNameValuePairs[i][0] =
			DmhMessageText.getText("component_colon",
				DmhComponentType.MEMBER.getDescription(dmhRequest).trim());
		headerNameValuePairs[i++][1] = getFile().getName();


		headerNameValuePairs[i][0] =
			DmhMessageText.getText("component_colon",
				DmhComponentType.LIBRARY.getDescription(dmhRequest));
		// The library and site links may trigger getInfo if those components are not yet loaded.
		headerNameValuePairs[i++][1] = getContainer().getDetailsLink();


		headerNameValuePairs[i][0] =
			DmhMessageText.getText("component_colon",
				DmhComponentType.SITE.getDescription(dmhRequest));
		headerNameValuePairs[i++][1] = getSite().getDetailsLink();


		headerNameValuePairs[i][0] =
			DmhMessageText.getText("component_databaseupdated");
		// The update text is formatted from the member's update timestamp and update user.
		headerNameValuePairs[i++][1] =
			DmhMessageText.getText("component_databaseupdateddata",
				getFile().getUpdateTimestamp(), getFile().getUpdateUser());


		return headerNameValuePairs;
	}


	public DmhComponentMember getFile()
	{
		if (file == null)
			getInfo();

		return file;
	}


	/**
	 * Loads the PSB row joined to its member, the member's library and the library's site. Each
	 * getter calls this when its own field is unset, and every field comes from that one row.
	 */
	private void getInfo()
	{
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT")
			.append("  psb.psbname")
			.append(", psb.compat")
			.append(", psb.language")
			.append(", mem.member_id")
			.append(", mem.member_name")
			.append(", lib.library_id")
			.append(", lib.library_name")
			.append(", site.site_id")
			.append(", site.name AS site_name")
			.append(" FROM")
			.append("  $(SCHEMA).dmh_ims_psb psb")
			.append(", $(SCHEMA).dmh_member mem")
			.append(", $(SCHEMA).dmh_library lib")
			.append(", $(SCHEMA).dmh_site site")
			.append(" WHERE")
			.append("   psb.psb_id = ?")
			.append(" AND psb.member_id = mem.member_id")
			.append(" AND mem.library_id = lib.library_id")
			.append(" AND lib.site_id = site.site_id");

		DmhResultSet rs = null;
		try
		{
			// The psb id is bound to the single ? placeholder here, rather than appended into the
			// SQL text as the other queries in these classes do.
			rs = DmhDatabase.executeReusableQuery(sql.toString(), getKey().getId1());
			rs.setAutoTrim(true);
			// If no row matches, every field stays unset, so each later getter call queries again.
			if (rs.next())
			{
				setName(rs.getString("psbname"));
				setContainer(new DmhComponentLibrary(dmhRequest,
											rs.getInt("library_id"),
											rs.getString("library_name")));
				setSite(new DmhComponentSite(dmhRequest,
										rs.getInt("site_id"),
										rs.getString("site_name")));
				setLanguage(rs.getString("language"));
				setCompatibility(rs.getString("compat"));
				// The member, library and site components are built with their names, so they have
				// names without queries of their own.
				setFile(new DmhComponentMember(dmhRequest,
										rs.getInt("member_id"),
										rs.getString("member_name")));
			}
		}
		finally
		{
			if (rs != null)
				rs.close();
		}
	}


	public String getLanguage()
	{
		if (language == null)
			getInfo();

		return language;
	}


	public String getNameFromDB()
	{
		if (name == null)
			getInfo();

		return name;
	}


	public DmhComponentSite getSite()
	{
		if (site == null)
			getInfo();

		return site;
	}


	//***********************************************************************
	// Delete methods
	//***********************************************************************

	public void deleteComponent()
	{
		// Delete member
		getFile().deleteComponent();

		// Delete annotation text for member
		getFile().deleteAnnotationText();
	}


	//***********************************************************************
	// Summary methods
	//***********************************************************************

	public String getSummaryActionLinks()
	{
		// The delete link comes first, then the annotate link. ", " is added only when a link is
		// already in the buffer: both links give "delete, annotate&nbsp;", and neither gives just
		// "&nbsp;".
		StringBuffer buffer = new StringBuffer(128); // starting size
		boolean isAny = false;

		// Delete link
		String link = getDeleteLink();
		if (link != null)
		{
			if (isAny)
				buffer.append(", ");

			buffer.append(link);
			isAny = true;
		}

		// Annotate Link
		link = getAnnotateLink("component_annotate");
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

	private void renderBatchJobs(PrintWriter out)
	{
		// The four DmhSqlQuery parts are select, from, where and order text, as renderImsPcbs
		// shows. This call adds only the invoke table and its join. The job alias is not defined
		// here, so the batch-job meta component's base query must supply it.
		DmhSqlQuery mod = new DmhSqlQuery(
			"",
			", $(SCHEMA).dmh_invoke_ru iru",
			new StringBuffer()
				.append(" AND iru.psb_id = ")
				.append(getKey().getId1())
				.append(" AND iru.batch_job_id = job.batch_job_id")
				.toString(),
			"");

		DmhViewIPagable mc = new DmhMetaComponentBatchJob();
		mc.setQueryModifier(mod);

		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setRenderMessageNotFound(true);
		cl.setShowTopBorder(false);

		// Batch jobs start in the paged view, like transactions; subsystems use SHOW_ALL.
		cl.renderScoped(dmhRequest, out,mc,
			DmhViewComponentList.InitialView.PAGED);
	}


	public void setRenderingDetails(boolean renderingDetails)
	{
		// The flag is passed on to the member as well, because several details values are drawn
		// from it.
		super.setRenderingDetails(renderingDetails);
		getFile().setRenderingDetails(renderingDetails);
	}


	public void renderAnnotTextOrMessage(PrintWriter out, boolean isShowTopBorder)
	{
		// Shows the member's annotation text, the same text deleteComponent removes. The true
		// argument is passed through unchanged.
		getFile().renderAnnotText(out, true, isShowTopBorder);
	}


	public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent)
	{
		int tab = tabbedContent.getSelectedTabId();
		// A tab id other than the four constants renders nothing.
		if (tab == TAB_PCBS)
		{
			renderImsPcbs(out);
		}
		else if (tab == TAB_BATCH_JOB)
		{
			renderBatchJobs(out);
		}
		else if (tab == TAB_TRANSACTIONS)
		{
			renderTransactions(out);
		}
		else if (tab == TAB_REGIONS)
		{
			renderSubsystems(out);
		}
	}


	public void renderDetails(PrintWriter out)
	{
		DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);
		DmhURL url = tabbedContent.getBaseURL();

		// The pg query item is removed from the base URL that the tab links use.
		url.removeQueryItem("pg");
		tabbedContent.add(TAB_PCBS, DmhMessageText.getText("componentIms_pcbs"));
		tabbedContent.add(TAB_BATCH_JOB, DmhMessageText.getText("componentIms_batch_jobs"));
		tabbedContent.add(TAB_TRANSACTIONS, DmhMessageText.getText("componentIms_transactions"));
		tabbedContent.add(TAB_REGIONS, DmhMessageText.getText("componentIms_ims_subsystems"));
		tabbedContent.render(out);
	}


	private void renderImsPcbs(PrintWriter out)
	{
		// An empty dbdname is returned as "&nbsp;", so its cell is never blank. Rows are ordered
		// by pcb_sequence.
		DmhSqlQuery sql = new DmhSqlQuery("pcb.pcbname, pcb.pcb_sequence, pcb.pcb_type, CASE pcb.dbdname WHEN '' THEN '&nbsp;' ELSE pcb.dbdname END AS dbdname", 
										    " $(SCHEMA).dmh_ims_pcb pcb",
										    new StringBuffer().append(" AND pcb.psb_id = ").append(getKey().getId1()).toString(),
										    "pcb_sequence");
		// generateSQL joins the four parts into the full statement, which is read into an
		// in-memory result set whose cells can be rewritten.
		DmhResultSetArray rsa = DmhResultSetArray.create(sql.generateSQL().toString());

		while (rsa.next())
		{		
			// The sequence and name are read before setString(1) overwrites column 1 with a link.
			// The name-taking constructor means no query is run for each row.
			DmhComponentImsPcb pcb = new DmhComponentImsPcb(dmhRequest, getKey().getId1(), rsa.getInt("pcb_sequence"), rsa.getString("pcbname"));
			rsa.setString(1, pcb.getDetailsLink());
			// Column 4 becomes a DBD summary link, built from the dbdname value, which may be the
			// "&nbsp;" placeholder.
			rsa.setString(4, DmhMetaComponent.getSummaryLink(DmhComponentType.IMS_DBD, rsa.getString("dbdname")));
		}
		// The loop leaves the cursor past the last row, so it is rewound for the table to render
		// from the first row.
		rsa.beforeFirst(); 

		DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, rsa);
		table.setRenderMessageNotFound(true);
		table.setShowTopBorder(false);
		table.setHeading(1, DmhComponentType.IMS_PCB.getDescription(dmhRequest));
		table.setHeading(2, DmhMessageText.getText("componentIms_sequence"));
		table.setHeading(3, DmhMessageText.getText("componentIms_type"));
		table.setHeading(4, DmhComponentType.IMS_DBD.getDescription(dmhRequest));
		table.render(out);
	}


	private void renderSubsystems(PrintWriter out)
	{
		// Joins the PSB to its member and the member's library usage rows, then matches each usage
		// row's region_id to imss.region_id. The imss alias must come from the subsystem meta
		// component's base query.
		DmhSqlQuery mod = new DmhSqlQuery(
			"",
			", $(SCHEMA).dmh_ims_psb psb, $(SCHEMA).dmh_member mem, $(SCHEMA).dmh_ims_lib_usage ilu",
			new StringBuffer()
				.append(" AND psb.psb_id = ")
				.append(getKey().getId1())
				.append(" AND psb.member_id = mem.member_id")
				.append(" AND mem.library_id = ilu.library_id")
				.append(" AND ilu.region_id = imss.region_id")
				.toString(),
			"");

		DmhViewIPagable mc = new DmhMetaComponentImsSubsystem();
		mc.setQueryModifier(mod);

		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setRenderMessageNotFound(true);
		cl.setShowTopBorder(false);

		// SHOW_ALL lists every subsystem at once instead of the paged view used by the other tabs.
		cl.renderScoped(dmhRequest, out,mc,
			DmhViewComponentList.InitialView.SHOW_ALL);
	}

 
 	private void renderTransactions(PrintWriter out)
	{
		// Only a WHERE condition is added: the tran alias is not defined here, so it must name the
		// transaction meta component's table, which carries the psb_id column.
		DmhSqlQuery mod = new DmhSqlQuery(
			"",
			"",
			new StringBuffer()
				.append(" AND tran.psb_id = ")
				.append(getKey().getId1())
				.toString(),
			"");

		DmhViewIPagable mc = new DmhMetaComponentImsTransaction();
		mc.setQueryModifier(mod);

		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setRenderMessageNotFound(true);
		cl.setShowTopBorder(false);

		cl.renderScoped(dmhRequest, out,mc,
			DmhViewComponentList.InitialView.PAGED);
	}



	//***********************************************************************
	// Set methods
	//***********************************************************************

	public void setCompatibility(String compatibility)
	{
		this.compatibility = compatibility;
	}


	public void setContainer(DmhComponentLibrary container)
	{
		this.container = container;
	}


	public void setFile(DmhComponentMember file)
	{
		// Supplying the member here lets getFile, and every method that delegates to the member,
		// skip getInfo.
		this.file = file;
	}


	public void setLanguage(String language)
	{
		this.language = language;
	}


	public void setSite(DmhComponentSite site)
	{
		this.site = site;
	}
}
