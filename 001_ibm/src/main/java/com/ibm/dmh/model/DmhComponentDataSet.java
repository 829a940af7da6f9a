/*
 * Models a data set component: it loads its site, creation info and generation data group (GDG)
 * base id, builds header rows and action links, guards deletion, and renders a tabbed detail page.
 * renderDetails registers the tabs and passes itself to DmhViewTabbedContent, which calls back
 * renderContent with the selected tab id. renderContent hands each tab to one private render
 * method. Most of these add extra tables and join conditions on this data set's id to a meta
 * component's list query. getInfo fills the site, user, timestamp and base-id fields in a single
 * query. The getters call it only while their field holds its unset marker.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewRadioButton;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DmhComponentDataSet extends DmhComponent implements DmhViewITabbedContent {
	
	static final String copyright = 
		"Licensed Material - Property of IBM" +
		"\n5655-D92" +
		"\n(C) Copyright IBM Corp. 2000, 2002" +
		"\nThe source code for this program is not published or otherwise" +
		"\ndivested of its trade secrets, irrespective of what has been" +
		"\ndeposited with the U.S. Copyright Office.";
	
	/**
	 * Sort key given to the GDG base in getGDGDataSets. Being very negative, it places the base
	 * ahead of generations with ordinary relative numbers such as -1 or 0 in the ascending
	 * TreeMap.
	 */
	public static final double ID_GDG_BASE = -9999999999.0; // This is -9.999999999 E+09
	
	DmhComponentSite site = null;
	/**
	 * -1 means not yet loaded; after getInfo, 0 means the data set belongs to no GDG (see isGDG).
	 */
	int gdgBaseId = -1;

	String createTimestamp = "";
	String createUser = "";

	// Special tab id
	public static final int TAB_GDG = 1000;
	/**
	 * Values of the dsLevel URL parameter on the GDG tab: HIDE lists only data set names, SHOW
	 * adds a batch job column.
	 */
	static final int ID_DETAIL_HIDE = 1;
	static final int ID_DETAIL_SHOW = 2;
	
	private DmhComponentDataSet() {
		super(null, null, (DmhComponentKey)null);
	}

	public DmhComponentDataSet(DmhRequest dmhRequest, DmhComponentKey key) {
		super(dmhRequest, DmhComponentType.DATA_SET, key);
	}

	public DmhComponentDataSet(DmhRequest dmhRequest, int id) {
		super(dmhRequest, DmhComponentType.DATA_SET, new DmhComponentKey(id));
	}

	public DmhComponentDataSet(DmhRequest dmhRequest, String keyString) {
		super(dmhRequest, DmhComponentType.DATA_SET, new DmhComponentKey(keyString));
	}

	public DmhComponentDataSet(DmhRequest dmhRequest, String key, String name) {
		super(dmhRequest, DmhComponentType.DATA_SET, new DmhComponentKey(key));
		this.name = name;
	}

	/**
	 * Reads all lazily cached fields with one join of the dataset and site tables on this key.
	 * Date and time are selected separately and merged by getLocaleTimestamp into one display
	 * string.
	 */
	private void getInfo() {
		String q =
			"SELECT " +
			"  ds.dataset_name " +
			", date(ds.create_timestamp) as d " +
			", time(ds.create_timestamp) as t " +
			", st.name as site_name " +
			", ds.site_id " +
			", ds.create_tool_id " +
			", ds.create_user_id " +
			", ds.gdg_base_id " +
			"FROM " +
				"  $(SCHEMA).dmh_dataset ds " +
			", $(SCHEMA).dmh_site st " +
			"WHERE " + getKeySqlPhrase() + " and ds.site_id = st.site_id ";
		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeQuery(q);
			rs.next();
			site = new DmhComponentSite(dmhRequest, rs.getString("site_id"), rs.getString("site_name"));
			createTimestamp = getLocaleTimestamp(rs.getObject("d").toString(), rs.getObject("t").toString());
			createUser = rs.getString("create_user_id");
			gdgBaseId = rs.getInt("gdg_base_id");

		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Triggers getInfo on first use; the result then also fills the user, timestamp and base-id
	 * fields, so later getters need no query.
	 */
	public DmhComponentSite getSite() {
		if (site == null) {
			getInfo();
		}
		return site;
	}

	public String getCreateUser() {
		if (createUser == null) {
			getInfo();
		}
		return createUser;
	}

	public String getCreateTimestamp() {
		if (createTimestamp == null) {
			getInfo();
		}
		return createTimestamp;
	}

	public boolean isGDG() {
		// A zero base id marks a data set outside any GDG. Both the base and its generations carry
		// a nonzero id.
		return getGDGBaseId() != 0;
	}

	public boolean isGDGBase()
	{
		// The base row's gdg_base_id points at its own dataset_id. For example, base 42 with
		// gdg_base_id 42 gives true, while generation 57 with gdg_base_id 42 gives false.
		return getGDGBaseId() == getKey().getId1();
	}

	public int getGDGBaseId() {
		if (gdgBaseId == -1) {
			getInfo();
		}
		return gdgBaseId;
	}

	public String getKeySqlPhrase() {
		return DmhMetaComponentDataSet.getKeySqlPhrase(getKey().toString());
	}

	/**
	 * Runs the query by id1 on every call and overwrites the name field with the result.
	 */
	public String getNameFromDB(){
		String sql = " SELECT ds.dataset_name  "
			+ "FROM $(SCHEMA).dmh_dataset ds "
			+ "WHERE ds.dataset_id = ?";
		Object[] parms = new Object[] {new Integer(getKey().getId1())};
		name = DmhDatabase.executeReusableQueryForSingleString(sql, parms, "");
		return name;
	}

	public String[][] getDetailsHeader() {
		// Rows hold name, optional GDG base, site and database-update info. When the data set is
		// not in a GDG, only three rows are filled and the fourth stays null.
		String h[][] = new String[4][2];
		int i = 0;
		h[i][0] = DmhMessageText.getText("component_colon", getType().getDescription(dmhRequest).trim());
		h[i++][1] = getName();
		if (isGDG()) {
			h[i][0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("component_gdg_base"));
			// The base shows its plain name rather than a link to its own page.
			String linkOrText =
				getGDGBaseId() == getKey().getId1() ?
					getName() :
					getGDGBaseLink();
			h[i++][1] = linkOrText;
		}
		h[i][0] = DmhMessageText.getText("component_colon", getSite().getType().getDescription(dmhRequest));
		h[i++][1] = getSite().getDetailsLink();
		h[i][0] = DmhMessageText.getText("component_databaseupdated");
		h[i++][1] = DmhMessageText.getText("component_databaseupdateddata", getCreateTimestamp(), getCreateUser());
		return h;
	}

	/**
	 * Targets the page servlet with pagetype DmhDataSetViewer and the full key string as Id.
	 */
	public DmhURL getDataSetViewerURL()
	{
		DmhURL dsnURL = DmhURL.getBaseURL("/DmhPageServlet");
		dsnURL.addQueryItem("pagetype", "DmhDataSetViewer");
		dsnURL.addQueryItem("Id", getKey().toString());
		return dsnURL;
	}

	/**
	 * Six slots are allocated but at most three are filled, so trailing entries stay null.
	 */
	public String[] getActions() {
		String [] a = new String [6];
		int i = 0;

		a[i++] = DmhView.makeLink(dmhRequest, getCreateImpactUrl(), DmhMessageText.getText("metaComponent_createimpactproject"),"_blank");
		// The viewer link is offered only when post-processing runs on MVS. Each getNameFromDB
		// call here runs its own query.
		if ( dmhRequest.isPostProcessingOnMVS() && getNameFromDB().indexOf('&') == -1 && getNameFromDB().indexOf("(+") == -1 ) {
			// The data set viewer is not offered for names containing '&' or "(+"
			a[i++] = DmhView.makeLink(dmhRequest, getDataSetViewerURL().toString(), DmhMessageText.getText("component_view_data_set"), "viewDataSet_" + this.getType().toString() + "_" + this.getKey().toString() );
		}

		// Add the annotate link
		a[i++] = getAnnotateLink("annotationText_manage_text");

		return a;
	}
	
	public String getSummaryActionLinks()
	{
 		// Collects the available links, separated by ", ".
 		StringBuffer a = new StringBuffer(128);
 		boolean isAny = false;

 		// Check if delete possible
 		String s = getDeleteLink();
 		if (s != null) {
 			if (isAny) {
 				a.append(", ");
 			}
 			a.append(s);
 			isAny = true;
 		}

 		// Add the annotate link
 		s = getAnnotateLink("component_annotate");
 		if (s != null) {
 			if (isAny) {
 				a.append(", ");
 			}
 			a.append(s);
 			isAny = true;
 		}
 		
 	    // The non-breaking space keeps the output non-empty when neither link is available.
 	    a.append("&nbsp;");
 		return a.toString();
	}

	public String getDeleteLink() {
		// Starts from the superclass link. A null there stays null, and the reference query is
		// skipped.
		String link = super.getDeleteLink();
		if (link != null) {
			// Check for references to this data set stopping us from deleting it
			String sql = "SELECT SUM(refs) FROM ( " +
					"SELECT COUNT(*) AS refs FROM $(SCHEMA).dmh_dd_concat WHERE dataset_id = ? " +
					"UNION ALL " +
					"SELECT COUNT(*) AS refs FROM $(SCHEMA).dmh_online_dstore WHERE dataset_id = ?";
			// For a GDG base, rows naming it as their base also block deletion. The condition
			// gdg_base_id <> dataset_id excludes the base row itself. For example, a base with
			// three generations and no DD or online references sums to 3, so the link is dropped.
			if (isGDGBase()) {
				sql += " UNION ALL";
				sql += " SELECT COUNT(*) AS refs FROM $(SCHEMA).dmh_dataset WHERE gdg_base_id <> dataset_id AND gdg_base_id = ?";
			}
			sql += " ) REF_TAB ";
			Object[] parms = null;
			// The parameter count must match the placeholders: three when the base branch is
			// appended, two otherwise, all bound to id1.
			if (isGDGBase())
				parms = new Object[] {new Integer(getKey().getId1()),new Integer(getKey().getId1()),new Integer(getKey().getId1())};
			else
				parms = new Object[] {new Integer(getKey().getId1()),new Integer(getKey().getId1())};
			int refs = DmhDatabase.executeReusableQueryForSingleInt(sql, parms, 0);
			// Any reference at all, in any of the summed tables, removes the delete link.
			if (refs > 0) {
				link = null;
			}
		}
		return link;
	}
	
	/**
	 * Deletes the row matched by the key phrase and commits in the same try block, so a failure
	 * never leaves the delete uncommitted.
	 */
	public void deleteComponent() {
		try {
			// Remove the dataset
			String delSql = "DELETE " +
				"FROM  " +
					"$(SCHEMA).dmh_dataset ds " +
				"WHERE " +
					getKeySqlPhrase();
			DmhDatabase.executeUpdate(delSql);
			
			DmhDatabase.commit();
		}
		catch (DmhException e) {
			// Roll back first, before doing anything more
			DmhDatabase.rollback();
			
			// Get the SQL error code.
			if (e.getSourceException() instanceof SQLException) {
				SQLException sqlExc = (SQLException)e.getSourceException();
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();
				// Logs the database error code and state to standard output before rethrowing the
				// same exception to the caller.
				System.out.println("SQLCODE="+sqlCode+" SQLSTATE="+sqlState);
			}
			throw e;
		}
	}

	private void renderGDG(PrintWriter out) {
		DmhURL url = DmhURL.getRequestURL();
		url.removeQueryItem("pg");
		url.removeQueryItem("iText");
		// A missing or zero parameter falls back to HIDE, so the first visit lists names only.
		int dsLevel = dmhRequest.getUrlParameterInt("dsLevel");
		dsLevel = dsLevel == 0 ? ID_DETAIL_HIDE : dsLevel;
		
		Subitem[] dsLevels = {new Subitem(ID_DETAIL_HIDE, DmhMessageText.getText("component_gdg_tab_title_hide")),new Subitem(ID_DETAIL_SHOW, DmhMessageText.getText("component_gdg_tab_title_show"))};

		out.println("<table cellspacing=\"0\" cellpadding=\"5\" width=\"100%\" border=\"0\" class=\"caption_toolbar\">");
		out.println("<tr>");
		out.println("<td width=\"100%\">");
		for ( int i = 0; i < dsLevels.length; i++ ) {
			int id = dsLevels[i].id;
			String title = dsLevels[i].title;
			// url is shared across iterations; each button's onClick string is built from its
			// state at that iteration.
			url.addQueryItem("dsLevel", String.valueOf(id));
			DmhViewRadioButton button = new DmhViewRadioButton("dsLevel", dsLevel == id);
			button.setId("dsLevel_"+id);
			button.setOnClick("redirectWindow(window,'" + url + "');");
			button.setLabel(title);
			out.println(button);
		}
		out.println("</td></tr></table>");
		
		// Only reached through the GDG tab, which renderDetails adds only for GDG members, so the
		// map is not null here. Its iteration order is by generation key, with the base first.
		Map map = this.getGDGDataSets();
		DmhResultSetArray rsa = new DmhResultSetArray();
		rsa.addColumn("DATASET_NAME");
		// The column count depends on the level, so every setString(2) below is guarded by the
		// same SHOW test.
		if ( dsLevel == ID_DETAIL_SHOW )
			rsa.addColumn("BATCH_JOB");
		Iterator j = map.keySet().iterator();
		
		StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT DISTINCT")
			  .append("  bj.batch_job_id")
			  .append(", bj.batch_job_name")
			  .append(" FROM ${tschema}.dmh_dd_concat dd")
			  .append(" JOIN ${tschema}.dmh_batch_job bj ON bj.batch_job_id = dd.batch_job_id")
			  .append(" WHERE dataset_id = ?")
			  .append(" ORDER BY bj.batch_job_name");
		String sql = buffer.toString();
		
		DmhResultSet rs = null;
		while (j.hasNext()) {
			Double key = (Double)j.next();
			DmhComponentDataSet ds = (DmhComponentDataSet)map.get(key);
			try {
				// dsLevel above 1 means SHOW; only then are the batch jobs reading this generation
				// fetched.
				if (dsLevel > 1) {
					rs = DmhDatabase.executeReusableQuery(sql, ds.getKey().getId1());
			        rs.setAutoTrim(true);
				}
				boolean hasJobs = false;
				// Emits one row per distinct batch job whose DD concatenation uses this
				// generation.
				while (dsLevel > 1 && rs.next()) {
					hasJobs = true;
					DmhComponentBatchJob bj = new DmhComponentBatchJob(dmhRequest, rs.getInt("batch_job_id"), rs.getString("batch_job_name"));
					rsa.addRow();
					// The data set being viewed appears as plain text; every other generation
					// links to its detail page.
					String link =
						this.getKey().getId1() == ds.getKey().getId1() ?
							ds.getName() :
							ds.getDetailsLink();
					rsa.setString(1, link);
					rsa.setString(2, bj.getDetailsLink());
				}
				// A generation with no jobs, or any generation in HIDE mode, still gets exactly
				// one row.
				if (!hasJobs) {
					rsa.addRow();
					String link =
						this.getKey().getId1() == ds.getKey().getId1() ?
							ds.getName() :
							ds.getDetailsLink();
					rsa.setString(1, link);
					if ( dsLevel == ID_DETAIL_SHOW )
						rsa.setString(2, "");
				}
			}
		    finally {
				if (rs != null) {
					rs.close();
				}
			}
		}
		
		DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, rsa);
		table.setShowTopBorder(false);
		table.setRenderMessageNotFound(true);
		table.setHeading(1, DmhComponentType.DATA_SET.getDescription(dmhRequest));
		if ( dsLevel == ID_DETAIL_SHOW )
			table.setHeading(2, DmhComponentType.BATCH_JOB.getDescription(dmhRequest));
		table.render(out, DmhViewComponentList.InitialView.PAGED);
	}
	
	/**
	 * Returns null for a data set outside any GDG. Otherwise it returns all rows sharing the base
	 * id, including the base itself, keyed by generation number.
	 */
	public Map getGDGDataSets() {
		if (!isGDG())
			return null;

		String sql = "SELECT dataset_id, dataset_name FROM $(SCHEMA).dmh_dataset WHERE gdg_base_id = " + this.getGDGBaseId();
		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeQuery(sql);
			rs.setAutoTrim(true);
			// The greedy pattern captures the text between the last '(' and the last ')'. For
			// example, "X.Y(-1)" yields "-1", which parses to -1.0. Parenthesised text that is not
			// numeric makes parseDouble throw NumberFormatException.
			Pattern p = Pattern.compile(".*\\((.*)\\).*");
			// The TreeMap sorts the Double keys ascending. An equal key replaces the earlier
			// entry, so only the last row per generation number is kept; the same holds for
			// several names without parentheses.
			Map map = new TreeMap();
			while (rs.next()) {
				String dsn = rs.getString("dataset_name");
				int key = rs.getInt("dataset_id");
				Matcher m = p.matcher(dsn);
				double idx = -9999;
				if (m.matches()) {
					idx = Double.parseDouble(m.group(1));
				} else {
					// A name without a generation number is the GDG base; its key
					// sorts it to the top of the map.
					idx = DmhComponentDataSet.ID_GDG_BASE;
				}
				DmhComponentDataSet ds = new DmhComponentDataSet(dmhRequest, String.valueOf(key), dsn);
				map.put(new Double(idx), ds);
			}
			return map;
		}
		finally {
			rs.close();
		}

	}
	
	/**
	 * Pairs a dsLevel value with its display label for the radio buttons in renderGDG.
	 */
	class Subitem {
		int id;
		String title;
		
		Subitem(int id, String title) {
			this.id = id;
			this.title = title;
		}
	}

	private void renderDds(PrintWriter out) {
		// The third argument adds a WHERE condition limiting the DD name list to DDs that
		// reference this data set.
		DmhSqlQuery ddNames = new DmhSqlQuery("","", " and dd.dataset_id = " + getKey() + " ", "");
		DmhMetaComponentDdName dd = new DmhMetaComponentDdName();
		dd.setQueryModifier(ddNames);
		// Every row is this data set, so linking it would only point back to the current page.
		dd.setShowDataSetAsLink(false);
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		// The data set and site columns are hidden because every row would repeat this page's own
		// values.
		cl.hideColumnWithHeading(this.getType().getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
		cl.setColumnWrapped(6,true);
		cl.renderScoped(dmhRequest, out, dd, DmhViewComponentList.InitialView.SHOW_ALL);
		dd = null;
	}

	private void renderOnlineDataStores(PrintWriter out) {
		// Adds the online region table and restricts online data stores to this data set, joined
		// to their region.
		DmhSqlQuery mod = new DmhSqlQuery("", ", $(SCHEMA).dmh_online_region oreg ", " and ods.dataset_id = " + this.getKey() + " and ods.region_id = oreg.region_id ", "");
		DmhMetaComponentOnlineDataStore ds = new DmhMetaComponentOnlineDataStore();
		ds.setQueryModifier(mod);
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.hideColumnWithHeading(this.getType().getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
		cl.renderScoped(dmhRequest, out, ds, DmhViewComponentList.InitialView.SHOW_ALL);
		ds = null;
	}

	private void renderCicsTransactions(PrintWriter out) {
		// Links each transaction's run unit to CICSFILE data stores whose name equals the file
		// name of an online data store backed by this data set.
		DmhSqlQuery qm =
			new DmhSqlQuery("", "" +
					" , $(SCHEMA).dmh_online_dstore ods " +
					" , $(SCHEMA).dmh_data_store ds " +
					" , $(SCHEMA).dmh_run_unit  ru " +
					" , $(SCHEMA).dmh_run_unit_cntnt  ruc ",
				" and tran.run_unit_id = ru.run_unit_id " +
				" and ru.run_unit_id = ruc.run_unit_id " +
				" and ruc.target_cu_id = ds.comp_unit_id " +
				" and ds.data_store_type_cd = 'CICSFILE' " +
				" and ods.file_name = ds.data_store_name " +
				" and ods.dataset_id = " + this.getKey() + " ",
				"");
		DmhMetaComponentCicsTransaction ct = new DmhMetaComponentCicsTransaction();
		ct.setQueryModifier(qm);
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		// Selection checkboxes are turned off for this list.
		cl.setRenderSelection(false);
		cl.hideColumnWithHeading(this.getType().getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
		cl.renderScoped(dmhRequest, out, ct, DmhViewComponentList.InitialView.SHOW_ALL);
		ct = null;
	}

	private void renderImsTransactions(PrintWriter out) {
		// Links each transaction to this data set through PSB, PCB, DBD and the DBD's DD name,
		// which must equal the online data store's file name.
		DmhSqlQuery qm =
			new DmhSqlQuery("", "" +
					" , $(SCHEMA).dmh_online_dstore ods " +
					" , $(SCHEMA).dmh_run_unit      ru  " +
					" , $(SCHEMA).dmh_ims_psb       psb " +
					" , $(SCHEMA).dmh_ims_pcb       pcb " +
					" , $(SCHEMA).dmh_ims_dbd       dbd " +
					" , $(SCHEMA).dmh_ims_dbd_dd    idd ",
				   " and tran.run_unit_id = ru.run_unit_id " +
				   " and tran.psb_id = psb.psb_id " +
				   " and psb.psb_id = pcb.psb_id " +
				   " and pcb.dbdname = dbd.dbdname " +
				   " and dbd.dbd_id = idd.dbd_id " +
				   " and idd.ddname = ods.file_name " +
				   " and ods.dataset_id = " + this.getKey() + " ",
			"");
		DmhMetaComponentImsTransaction it = new DmhMetaComponentImsTransaction();
		it.setQueryModifier(qm);
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.setRenderSelection(false);
		cl.hideColumnWithHeading(this.getType().getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
		cl.renderScoped(dmhRequest, out, it, DmhViewComponentList.InitialView.SHOW_ALL);
		it = null;
	}

	private void renderPrograms(PrintWriter out) {

		DmhResultSetArray rsa = getProgramRsa();

		String pgmTitle = DmhComponentType.PROGRAM.getDescription(dmhRequest);
		String dsTitle = DmhComponentType.DATA_STORE.getDescription(dmhRequest);
		String ruTitle = DmhComponentType.RUN_UNIT.getDescription(dmhRequest);
		DmhViewGenericTable cl = new DmhViewGenericTable(dmhRequest, rsa);
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.setTitleText(DmhMessageText.getText("component_programsthatusedataset"));
		cl.setHeading(1, pgmTitle);
		// Columns 1, 3 and 5 hold names, and columns 2, 4 and 6 hold ids. renderNameAsDetailsLink
		// turns each titled name column into a link, using the id column named in its third
		// argument.
		cl.setHeading(3, dsTitle);
		cl.setHeading(5, ruTitle);
		cl.renderNameAsDetailsLink(DmhComponentType.PROGRAM,pgmTitle, "COMP_UNIT_ID");
		cl.renderNameAsDetailsLink(DmhComponentType.DATA_STORE,dsTitle, "DATA_STORE_ID");
		cl.renderNameAsDetailsLink(DmhComponentType.RUN_UNIT,ruTitle, "RUN_UNIT_ID");
		cl.render(out);
		// The array is closed only after render has consumed it.
		rsa.close();
	}


	/**
	 * Three UNION branches find programs using this data set. The first covers CICS files through
	 * online data stores and region transactions. The second covers batch FILE stores through DD
	 * concatenations of job steps that invoke run units. The third covers IMS segments through DD,
	 * PSB, PCB and DBD, limited to DBD members in containers at this data set's site.
	 */
	private DmhResultSetArray getProgramRsa() {
		StringBuffer sql = new StringBuffer();
        // data_store_id is a composite "compUnitId_dataStoreId" string, e.g. "12_345", so one data
        // store compiled into different programs stays distinct. UNION drops only rows identical
        // in every column.
        sql.append("SELECT")
        .append("  cu.comp_unit_name")
        .append(", cu.comp_unit_id")
        .append(", dstore.data_store_name")
        .append(", RTRIM(CHAR(cu.comp_unit_id)) || '_' || CHAR(dstore.data_store_id) AS data_store_id")
        .append(", eps_ru.ep_symbol AS run_unit_name")
        .append(", ru.run_unit_id")
        .append(" FROM")
        .append("  $(SCHEMA).dmh_compile_unit cu")
        .append(", $(SCHEMA).dmh_online_dstore ods")
        .append(", $(SCHEMA).dmh_transaction txn")
        .append(", $(SCHEMA).dmh_run_unit_cntnt ruc")
        .append(", $(SCHEMA).dmh_run_unit ru")
        .append("  JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id")
        .append(", $(SCHEMA).dmh_data_store dstore")
        .append(" WHERE")
        .append("     ods.dataset_id = ?")
        .append(" AND ods.region_id = txn.region_id")
        .append(" AND txn.run_unit_id = ruc.run_unit_id")
        .append(" AND ods.file_name = dstore.data_store_name")
        .append(" AND dstore.comp_unit_id = ruc.target_cu_id")
        .append(" AND dstore.data_store_type_cd = 'CICSFILE'")
        .append(" AND ruc.run_unit_id = ru.run_unit_id")
        .append(" AND ruc.target_cu_id = cu.comp_unit_id")
        .append(" UNION")
        .append(" SELECT")
        .append("  cu.comp_unit_name")
        .append(", cu.comp_unit_id")
        .append(", dstore.data_store_name")
        .append(", RTRIM(CHAR(cu.comp_unit_id)) || '_' || CHAR(dstore.data_store_id) AS data_store_id")
        .append(", eps_ru.ep_symbol AS run_unit_name")
        .append(", ru.run_unit_id")
        .append(" FROM")
        .append("  $(SCHEMA).dmh_compile_unit cu")
        .append(", $(SCHEMA).dmh_dd_concat dd")
        .append(", $(SCHEMA).dmh_invoke_ru iru")
        .append(", $(SCHEMA).dmh_run_unit ru")
        .append("  JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id")
        .append(", $(SCHEMA).dmh_run_unit_cntnt ruc")
        .append(", $(SCHEMA).dmh_data_store dstore")
        .append(" WHERE")
        .append("     dd.dataset_id = ?")
        .append(" AND dd.batch_job_id = iru.batch_job_id")
        .append(" AND dd.job_step_seq = iru.job_step_seq")
        .append(" AND iru.run_unit_id = ruc.run_unit_id")
        .append(" AND iru.run_unit_id = ru.run_unit_id")
        .append(" AND dd.dd_name = dstore.data_store_name")
        .append(" AND dstore.comp_unit_id = ruc.target_cu_id")
        .append(" AND dstore.data_store_type_cd = 'FILE'")
        .append(" AND ruc.target_cu_id = cu.comp_unit_id")
        .append(" UNION")
        .append(" SELECT")
        .append("  cu.comp_unit_name")
        .append(", cu.comp_unit_id")
        .append(", dstore.data_store_name")
        .append(", RTRIM(CHAR(cu.comp_unit_id)) || '_' || CHAR(dstore.data_store_id) AS data_store_id")
        .append(", eps_ru.ep_symbol AS run_unit_name")
        .append(", ru.run_unit_id")
        .append(" FROM")
        .append("      $(SCHEMA).dmh_dd_concat dd")
        .append(" JOIN $(SCHEMA).dmh_job_step js ON js.batch_job_id = dd.batch_job_id AND js.job_step_seq = dd.job_step_seq")
        .append(" JOIN $(SCHEMA).dmh_invoke_ru iru ON iru.batch_job_id = dd.batch_job_id AND iru.job_step_seq = dd.job_step_seq")
        .append(" JOIN $(SCHEMA).dmh_ims_psb psb ON psb.psb_id = iru.psb_id")
        .append(" JOIN $(SCHEMA).dmh_ims_pcb pcb ON pcb.psb_id = psb.psb_id")
        .append(" JOIN $(SCHEMA).dmh_ims_dbd dbd ON dbd.dbdname = pcb.dbdname")
        .append(" JOIN $(SCHEMA).dmh_ims_dbd_dd dbd_dd ON dbd_dd.dbd_id = dbd.dbd_id AND dbd_dd.ddname = dd.dd_name")
        .append(" JOIN $(SCHEMA).dmh_file_to_cont dbd_f2c ON dbd_f2c.file_id = dbd.member_id")
        .append(" JOIN $(SCHEMA).dmh_container dbd_cnr ON dbd_cnr.container_id = dbd_f2c.container_id AND dbd_cnr.site_id = ?")
        .append(" JOIN $(SCHEMA).dmh_run_unit_cntnt ruc ON ruc.run_unit_id = iru.run_unit_id")
        .append(" JOIN $(SCHEMA).dmh_data_store dstore ON dstore.comp_unit_id = ruc.target_cu_id AND dstore.data_store_type_cd = 'IMSSEGMT'")
        .append(" JOIN $(SCHEMA).dmh_ims_pcb_segmnt pcb_seg ON pcb_seg.psb_id = psb.psb_id")
        .append(" JOIN $(SCHEMA).dmh_compile_unit cu ON cu.comp_unit_id = ruc.target_cu_id")
        .append(" JOIN $(SCHEMA).dmh_run_unit ru ON ru.run_unit_id = iru.run_unit_id")
        .append(" JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id")
        .append(" WHERE")
        .append("     dd.dataset_id = ?")
        .append(" AND dstore.data_store_name = pcb_seg.segment_name")
        .append(" ORDER BY comp_unit_name, data_store_name, run_unit_name");
		// Binding order follows the placeholders: the data set id for branches one and two, then
		// the site id in the third branch's container join, then the data set id in its WHERE
		// clause.
		Object[] parms = new Object[] {new Integer(this.getKey().getId1()),new Integer(this.getKey().getId1()),new Integer(this.getSite().getKey().getId1()), new Integer(this.getKey().getId1())};
		return DmhResultSetArray.createWithReusableQuery(sql.toString(), parms);
	}

	/**
	 * The subquery combines two branches. The online branch finds DBDs whose DD name matches an
	 * online file and whose library is used by that region. The batch branch finds DBDs whose DD
	 * name appears in a job step DD for this data set, with the DBD library at this data set's
	 * site.
	 */
	private void renderImsDbds(PrintWriter out) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT dbd.dbd_id")
			.append(", dbd.dbdname")
			.append(" FROM $(SCHEMA).dmh_ims_dbd dbd")
			.append(", $(SCHEMA).dmh_online_dstore ods")
			.append(", $(SCHEMA).dmh_ims_dbd_dd idd")
			.append(", $(SCHEMA).dmh_member mem")
			.append(", $(SCHEMA).dmh_ims_lib_usage ilu")
			.append(" WHERE")
			.append("     ods.dataset_id = " + this.getKey())
			.append(" AND ods.file_name = idd.ddname")
			.append(" AND ods.region_id = ilu.region_id")
			.append(" AND dbd.member_id = mem.member_id")
			.append(" AND mem.library_id = ilu.library_id")
			.append(" AND idd.dbd_id = dbd.dbd_id")

			.append(" UNION")

			.append(" SELECT")
			.append("  dbd.dbd_id")
			.append(", dbd.dbdname")
			.append(" FROM")
			.append("  $(SCHEMA).dmh_ims_dbd_dd dbd_dd")
			.append(", $(SCHEMA).dmh_member file")
			.append(", $(SCHEMA).dmh_library cnr")
			.append(", $(SCHEMA).dmh_ims_dbd dbd")
			.append(", $(SCHEMA).dmh_dd_concat dd")
			.append(", $(SCHEMA).dmh_job_step js")
			.append(", $(SCHEMA).dmh_batch_job bj")
			.append(" WHERE")
			.append("     dbd.member_id = file.member_id")
			.append(" AND file.library_id = cnr.library_id")
			.append(" AND dbd.dbd_id = dbd_dd.dbd_id")
			.append(" AND dbd_dd.ddname = dd.dd_name")
			.append(" AND dd.dataset_id = " + this.getKey())
			.append(" AND dd.batch_job_id = js.batch_job_id")
			.append(" AND dd.job_step_seq = js.job_step_seq")
			.append(" AND js.batch_job_id = bj.batch_job_id")
			.append(" AND cnr.site_id = " + this.getSite().getKey());

		// The subquery becomes derived table dbd1, and joining on dbd_id limits the DBD meta list
		// to those ids. UNION removes duplicate ids first.
		DmhSqlQuery mod = new DmhSqlQuery("", " , (" + sql + ") AS dbd1", " AND dbd1.dbd_id = dbd.dbd_id", "");
		DmhMetaComponentImsDbd dbd = new DmhMetaComponentImsDbd();
		dbd.setQueryModifier(mod);
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.hideColumnWithHeading(this.getType().getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
		cl.renderScoped(dmhRequest, out, dbd, DmhViewComponentList.InitialView.SHOW_ALL);
		dbd = null;
	}

	//
	// Override/implement methods from DmhViewITabbedContent
	//

	/**
	 * Called by the UI view to render tabbed content.
	 * @param out
	 * @param tabbedContent
	 */
	public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent) {
		// Dispatches on the selected tab id; an id matching none of the branches renders nothing.
		int tab = tabbedContent.getSelectedTabId();
		if (tab == TAB_GDG) {
			this.renderGDG(out);
		}
		else if (tab == DmhComponentType.ID_DD_NAME) {
			this.renderDds(out); 
		}
		else if (tab == DmhComponentType.ID_CICS_TRANSACTION) {
			this.renderCicsTransactions(out);
		}
		else if (tab == DmhComponentType.ID_IMS_TRANSACTION) {
			this.renderImsTransactions(out); 
		}
		else if (tab == DmhComponentType.ID_ONLINE_DATA_STORE) {
			this.renderOnlineDataStores(out); 
		}
		else if (tab == DmhComponentType.ID_IMS_DBD) { 
			this.renderImsDbds(out); 
		}
		else if (tab == DmhComponentType.ID_PROGRAM) {
			this.renderPrograms(out); 
		}
	}

	/**
	 * Renders the detail tabs of this data set.
	 * @param out
	 */
	public void renderDetails(PrintWriter out) {
		DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);
		DmhURL url = tabbedContent.getBaseURL();
		url.removeQueryItem("pg");
		// The GDG tab is added only for GDG members, which keeps renderGDG's map non-null.
		if (this.isGDG())
			tabbedContent.add(TAB_GDG, DmhMessageText.getText("component_tab_gdg"));
		tabbedContent.add(DmhComponentType.ID_CICS_TRANSACTION, DmhMessageText.getText("component_tab_cics_transactions"));
		tabbedContent.add(DmhComponentType.ID_IMS_TRANSACTION, DmhMessageText.getText("component_tab_ims_transactions"));
		tabbedContent.add(DmhComponentType.ID_ONLINE_DATA_STORE, DmhMessageText.getText("component_tab_online_data_stores"));
		tabbedContent.add(DmhComponentType.ID_IMS_DBD, DmhMessageText.getText("component_tab_ims_dbds"));
		tabbedContent.add(DmhComponentType.ID_PROGRAM, DmhMessageText.getText("component_tab_programs"));
		// Sorting happens before the DD tab exists, so only the tabs added so far are reordered.
		tabbedContent.sort();
		tabbedContent.addFirst(DmhComponentType.ID_DD_NAME, DmhMessageText.getText("component_tab_dds")); // Added after sort so the DD tab stays first
		tabbedContent.render(out);
	}

	private DmhComponentBatchJob [] getBatchJobs()
	{
		DmhComponentBatchJob [] bjs= null;
		String sql = " select distinct bj.batch_job_id "+
		" from $(SCHEMA).dmh_batch_job bj, $(SCHEMA).DMH_DATASET ds, $(SCHEMA).DMH_DD_CONCAT dd "+
		" where " +
		"  bj.BATCH_JOB_ID = dd.BATCH_JOB_ID and " +
		" dd.dataset_id   = ds.dataset_id and ds.dataset_id = " + getKeyId();
		DmhResultSet rsTemp = DmhDatabase.executeQuery (sql);
		// The array is sized from the row count and filled one entry per row, holding only the
		// batch job key.
		bjs= new DmhComponentBatchJob[rsTemp.getRowCount()];
		int i = 0;
		while (rsTemp.next()){
			bjs[i]= new DmhComponentBatchJob(new DmhComponentKey(rsTemp.getInt(1)));
			i++;
		}
		return bjs;
	}
	
	private DmhComponentProgram [] getPrograms(){
		DmhComponentProgram [] cmpnts = null;
		DmhResultSetArray rsa = getProgramRsa();
		// One entry per result row, so a program reached through several data stores or run units
		// appears more than once.
		cmpnts = new DmhComponentProgram[rsa.getRowCount()];
		int i = 0;
		while (rsa.next()){
			cmpnts[i]= new DmhComponentProgram(new DmhComponentKey(rsa.getInt("comp_unit_id")));
			i++;
		}
		return cmpnts;
	}
	
	
	public DmhComponent[] getRelatedComponentsComponentSpecific(String relationshipName) {
		DmhComponent [] cmpts = null;
		// Relationship names are matched case-insensitively; any other name returns null.
		if (relationshipName.equalsIgnoreCase("BatchJob")){
			cmpts = getBatchJobs();
		}else
		if (relationshipName.equalsIgnoreCase("Program")){
			cmpts = getPrograms();
		}
		
		return  cmpts;    
	}


	public DmhComponentDataSet getGDGBaseDataSet()
	{
		DmhComponentDataSet gdgBase = null;
		if (isGDG()) {
			// Builds a new instance from the base id; for the base itself this is a second object
			// with the same id.
			gdgBase = new DmhComponentDataSet(dmhRequest, getGDGBaseId());
		}
		return gdgBase;
	}
	
	public String getGDGBaseLink()
	{
		// Stays an empty string for a data set outside any GDG.
		String result = "";
		if (isGDG()) {
			result = getGDGBaseDataSet().getDetailsLink();
		}
		return result;
	}

}
