package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewSearchForm;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;
import java.sql.SQLException;

// A component that represents an IMS Subsystem,
// which is stored as an online region.

public class DmhComponentImsSubsystem extends DmhComponent implements DmhViewITabbedContent {

	static final String copyright =
		"Licensed Material - Property of Example Corp\n" +
		"5655-D92\n" +
		"(C) Copyright Example Corp. 2000, 2001\n" +
		"The source code for this program is not published or otherwise\n" +
		"divested of its trade secrets, irrespective of what has been\n" +
		"deposited with the U.S. Copyright Office.";

	private DmhComponentSite site = null;
	private int siteId = -1;

	// This constructor is only for the factory method.
	private DmhComponentImsSubsystem() {
		super((DmhRequest) null, (DmhComponentType) null, (DmhComponentKey) null);
	}

	// Normal constructor.
	public DmhComponentImsSubsystem(DmhRequest dmhRequest, DmhComponentKey key) {
		super(dmhRequest, DmhComponentType.IMS_SUBSYSTEM, key);
	}

	// Constructor that can be used if the region id is known.
	// Some attributes may fill in later as needed, for example, by calling getName().
	public DmhComponentImsSubsystem(DmhRequest dmhRequest, int id) {
		super(dmhRequest, DmhComponentType.IMS_SUBSYSTEM, new DmhComponentKey(id));
	}

	// Constructor that can be used if both the name and region id are known.
	public DmhComponentImsSubsystem(DmhRequest dmhRequest, int id, String name) {
		super(dmhRequest, DmhComponentType.IMS_SUBSYSTEM, new DmhComponentKey(id));
		setName(name);
	}

	// Constructor that can be used if the region id has a non-integer representation.
	// Some attributes may fill in later as needed, for example, by calling getName().
	public DmhComponentImsSubsystem(DmhRequest dmhRequest, String id) {
		super(dmhRequest, DmhComponentType.IMS_SUBSYSTEM, new DmhComponentKey(id));
	}

	// <p>Delete the IMS subsystem and commit; on failure roll back,
	// print the SQL code and state, and rethrow the exception.</p>
	public void deleteComponent() {

		try {
			String qry = "DELETE FROM  $(SCHEMA).dmh_online_region imss WHERE " + getKeySqlPhrase();

			DmhDatabase.executeUpdate(qry);
			DmhDatabase.commit();		
		}
		catch(DmhException e) {
			DmhDatabase.rollback();
			if (e.getSourceException() instanceof SQLException) {
				SQLException sqlExc = (SQLException) e.getSourceException();
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();
				System.out.println("SQLCODE=" + sqlCode + " SQLSTATE=" + sqlState);
			}
			throw e;
		}
		
	}


	// <p>Return an array of strings that represent the actions
	// that are performed on the component.</p>
	public String[] getActions() {
		int ACTION_COUNT = 1;
		String[] actions = new String[ACTION_COUNT];
		int i = 0;
		actions[i++] = getAnnotateLink("annotationText_manage_text");
		return actions;
	}


	// <p>Return a two-dimensional array of strings containing attributes
	// of this component that should appear at the top of the details
	// rendering, before the tabbed area and other details.</p>
	//
	// <p>The attributes are name/value pairs.</p>
	public String[][] getDetailsHeader() {
		String[][] header = new String[2][2];
		int i = 0;
		header[i][0] = DmhMessageText.getText("component_colon", getType().getDescription(dmhRequest).trim());
		header[i++][1] = getName();
		header[i][0] = DmhMessageText.getText("component_colon", getSite().getType().getDescription(dmhRequest));
		header[i++][1] = getSite().getDetailsLink();
		return header;
	}

	private void getInfo() {
		String qry =
			"SELECT " +
			"  reg.region_name " + 
			", st.name as site_name " + 
			", reg.site_id" +
			" FROM " + 
			"  $(SCHEMA).dmh_online_region reg " +  
			", $(SCHEMA).dmh_site st " + 
			"WHERE " + 
			" reg.region_id = " + getKey() +
			" and reg.site_id = st.site_id ";
		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeQuery(qry);
			rs.next();
			name = rs.getString("region_name");
			siteId = rs.getInt("site_id");
			site = new DmhComponentSite(dmhRequest, rs.getString("site_id"), rs.getString("site_name"));
		} finally {
			if (rs != null) rs.close();
		}
	}

	// <p>Return the SQL WHERE clause phrase that fully specifies the key of this object
	// within the table(s) that contain it.</p>
	public String getKeySqlPhrase() {
		return DmhMetaComponentImsSubsystem.getKeySqlPhrase(getKey().toString());
	}

	// <p>Return the component name from the database, which may be different from
	// what was used to construct this object.</p>
	public String getNameFromDB() {
		if (name == null) {
			getInfo();
		}
		return name;
	}

	// <p>Returns the site which owns the subsystem.</p>
	public DmhComponentSite getSite() {
		if (site == null) {
			getInfo();
		}
		return site;
	}

	// <p>Returns the id of the site which owns the subsystem.</p>
	public int getSiteId() {
		if (siteId < 0) {
			getInfo();
		}
		return siteId;
	}
	

	// <p>Returns the actions that should appear
	// after the name of the component in the Summary panel.</p>
	public String getSummaryActionLinks() {
		StringBuffer links = new StringBuffer(128);
		String sep = ", ";
		boolean isAny = false;

		String link = getDeleteLink();
		if (link != null) {
			if (isAny) {
				links.append(sep);
			}
			links.append(link);
			isAny = true;
		}

		link = getAnnotateLink("component_annotate");
		if (link != null) {
			if (isAny) {
				links.append(sep);
			}
			links.append(link);
			isAny = true;
		}

		links.append("&nbsp;");
		return links.toString();
	}

	
	// Set the search criteria for a particular type of component. 
	private void setSearchCriteria(DmhViewSearchForm form, int componentTypeKey) {
		form.setMetaComponent(DmhModel.makeMetaComponent(componentTypeKey));
		form.setShowSiteCriteria(false);
	}

	// <p>Renders the contents of the tabbed area in the details portion of the
	// application, showing information about the Subsystem.</p>
	// Each tab id is also the component type searched on that tab.
	public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent)
	{
		int tabId = tabbedContent.getSelectedTabId();

		DmhViewSearchForm form;

		form = new DmhViewSearchForm();
		form.setSearchTextRequired(false);
		form.setAttachedToTable(true);

		if (tabId == DmhComponentType.ID_IMS_TRANSACTION) {
			setSearchCriteria(form, DmhComponentType.ID_IMS_TRANSACTION);
			form.render(dmhRequest, out);
			renderTransactions(out);
		}
		else if (tabId == DmhComponentType.ID_ONLINE_DATA_STORE) {
			setSearchCriteria(form, DmhComponentType.ID_ONLINE_DATA_STORE);
			form.render(dmhRequest, out);
			renderOnlineDataStores(out);
		}
		else if (tabId == DmhComponentType.ID_LIBRARY) {
			setSearchCriteria(form, DmhComponentType.ID_LIBRARY);
			form.render(dmhRequest, out);
			renderContainers(out);
		}		
		else if (tabId == DmhComponentType.ID_IMS_DBD) {
			setSearchCriteria(form, DmhComponentType.ID_IMS_DBD);
			form.render(dmhRequest, out);
			renderDbds(out);
		}
		else if (tabId == DmhComponentType.ID_IMS_PSB) {
			setSearchCriteria(form, DmhComponentType.ID_IMS_PSB);
			form.render(dmhRequest, out);
			renderPsbs(out);
		}
	}

	
	// <P>Renders the tabbed area in the details portion of the application,
	// showing information about the IMS subsystem.</P>
	public void renderDetails(PrintWriter out) {
		DmhViewTabbedContent tc = new DmhViewTabbedContent(this);
		DmhURL url = tc.getBaseURL();
		url.removeQueryItem("pg");

		tc.add(DmhComponentType.ID_IMS_TRANSACTION, DmhMessageText.getText("metaComponent_transactions"));
		tc.add(DmhComponentType.ID_IMS_DBD, DmhMessageText.getText("componentIms_dbds"));
		tc.add(DmhComponentType.ID_IMS_PSB, DmhMessageText.getText("componentIms_psbs"));
		tc.add(DmhComponentType.ID_ONLINE_DATA_STORE, DmhMessageText.getText("metaComponent_online_data_stores"));
		tc.add(DmhComponentType.ID_LIBRARY, DmhMessageText.getText("componentLibrary_containers"));

		tc.render(out);
	}


	// Render the Online Data Stores of the Subsystem.
	private void renderOnlineDataStores(PrintWriter out) {
		StringBuffer where = new StringBuffer();
		where.append(" AND ods.region_id = ").append(getKey());
		DmhSqlQuery qm = new DmhSqlQuery("", "", where.toString(), "");
		DmhMetaComponentOnlineDataStore mc = new DmhMetaComponentOnlineDataStore();
		mc.setQueryModifier(qm);
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.hideColumnWithHeading(getType().getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhMessageText.getText("metaComponent_online_region"));
		cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
	}

	// Render the DBDs used by the Subsystem.
	private void renderDbds(PrintWriter out) {
		StringBuffer table = new StringBuffer();
		StringBuffer where = new StringBuffer();
		table.append(", $(SCHEMA).dmh_ims_lib_usage ilu, $(SCHEMA).dmh_member mem");
		where.append(" AND dbd.member_id = mem.member_id ").
			append("AND ilu.library_id = mem.library_id ").
			append("AND ilu.region_id = ").append(getKey().getId1());

		DmhSqlQuery qm = new DmhSqlQuery("", table.toString(), where.toString(), "");
		DmhMetaComponentImsDbd mc = new DmhMetaComponentImsDbd();
		mc.setQueryModifier(qm);
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhComponentType.IMS_SUBSYSTEM.getDescription(dmhRequest));
		cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
	}

	// Render the PSBs used by the Subsystem.
	private void renderPsbs(PrintWriter out) {
		StringBuffer table = new StringBuffer();
		StringBuffer where = new StringBuffer();
		table.append(", $(SCHEMA).dmh_ims_lib_usage ilu, $(SCHEMA).dmh_member mem");
		where.append(" AND psb.member_id = mem.member_id ").
			append("AND ilu.library_id = mem.library_id ").
			append("AND ilu.region_id = ").append(getKey().getId1());

		DmhSqlQuery qm = new DmhSqlQuery("", table.toString(), where.toString(), "");
		DmhMetaComponentImsPsb mc = new DmhMetaComponentImsPsb();
		mc.setQueryModifier(qm);
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhComponentType.IMS_SUBSYSTEM.getDescription(dmhRequest));
		cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
	}

	// Render the Containers used by the Subsystem.
	private void renderContainers(PrintWriter out) {
		StringBuffer where = new StringBuffer();
		where.append(" AND ilu.library_id = lib.container_id")
			.append(" AND ilu.region_id = ").append(getKey());

		DmhSqlQuery qm = new DmhSqlQuery("", ", $(SCHEMA).dmh_ims_lib_usage ilu", where.toString(), "");
		DmhMetaComponentLibrary mc = new DmhMetaComponentLibrary();
		mc.setQueryModifier(qm);
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
		cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
	}

	// Render the Transactions of the Subsystem.
	private void renderTransactions(PrintWriter out) {
		StringBuffer where = new StringBuffer();

		where.append(" AND tran.region_id = ").append(getKey()).append(" ");

		DmhSqlQuery qm = new DmhSqlQuery("", "", where.toString(), "");
		DmhMetaComponentImsTransaction mc = new DmhMetaComponentImsTransaction();
		mc.setQueryModifier(qm);
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.setRenderSelection(false);
		cl.hideColumnWithHeading(getType().getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
		cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
	}
}
