/*
 * Collects the final settings for a distributed scan root in the wizard, shows them for
 * confirmation, and saves them to DMH_CRAWL_ROOT. initialize looks up the site name from SiteId
 * and defaults QueueNow to true. renderPage prints the shared wizard properties with a queue
 * checkbox, then clears QueueNow. process inserts a new row when Id is 0 or updates the existing
 * row. It then writes the description and the fields of visible extended pages, commits, and may
 * queue the root for analysis.
 */
package com.ibm.dmh.uiview.wizard.sr;

import com.ibm.dmh.db.DataTableMgr;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.CachedCountService;
import com.ibm.dmh.ui.QueryService;
import com.ibm.dmh.uiview.DmhViewCheckbox;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.wsaa.util.ExpressionSolver;
import com.ibm.wsaa.util.StringUtils;
import com.ibm.wsaa.util.vars.GenericMapVar;
import com.ibm.wsaa.util.vars.VarResolver;

import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

class SrWizPage5 extends DmhWizardPage {

	public static final String ID = "Page5";
	public String getID() {
		return ID;
	}
	/**
	 * Labels are loaded once per class from the bundle. A missing key ends loading at that key, so
	 * it and every later label stay null.
	 */
	private static String i18n_Instructions;
	private static String i18n_Title;
	private static String i18n_Name;
	private static String i18n_Site;
	private static String i18n_User;
	private static String i18n_Resource_type;
	private static String i18n_Runtime_environment;
	private static String i18n_Fields;
	private static String i18n_Add_to_analysis_queue_now;

	static {
		try {
			ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.sr.SrWizPage5");
			i18n_Instructions = rb.getString("Instructions");
			i18n_Title = rb.getString("Title");
			i18n_Name = rb.getString("Name");
			i18n_Site = rb.getString("Site");
			i18n_User = rb.getString("User");
			i18n_Resource_type = rb.getString("Resource_type");
			i18n_Runtime_environment = rb.getString("Runtime_environment");
			i18n_Fields = rb.getString("Fields");
			i18n_Add_to_analysis_queue_now = rb.getString("Add_to_analysis_queue_now");
		} catch (MissingResourceException e) {
			e.printStackTrace();
		}
	}


	public SrWizPage5(DmhWizard wizard) {
		super(wizard);
		setPageSize(630, 630);
	}

	public void addPropertyNames(Set props) {
		// Delegates to SrWiz, so this page registers the same property names as the rest of the
		// wizard.
		SrWiz.setPropertyNames(props);
	}

	public String getInstructions() {
		return i18n_Instructions;
	}

	public String getTitle() {
		return i18n_Title;
	}

	protected void renderPage(PrintWriter out) {
		// A configured resource type is shown by its label; otherwise the raw ResourceMngrName is
		// escaped and shown.
		SrWizConfig.ResourceType rt = SrWizConfig.getResourceType(getProperty("ResourceMngrName"));
		out.println("<p>");
		out.println("\t<b>" + i18n_Name + ":</b> '" + escapeHtml(getProperty("Name")) + "'<br>");
		out.println("\t<b>" + i18n_User + ":</b> '" + escapeHtml(getProperty("User")) + "'<br>");
		out.println("\t<b>" + i18n_Site + ":</b> '" + escapeHtml(getProperty("SiteName")) + "'<br>");
		out.println("\t<b>" + i18n_Resource_type + ":</b> '" + (rt == null ? escapeHtml(getProperty("ResourceMngrName")) : rt.label) + "'<br>");
		out.println("\t<b>" + i18n_Runtime_environment + ":</b> '" + escapeHtml(getProperty("RuntimeEnvName")) + "'<br>");
		out.println("</p>");
		out.println("\t<p>"); 
		// The box starts checked only when QueueNow is exactly "true". equals is called on the
		// property, so QueueNow must be non-null here, which initialize arranges.
		DmhViewCheckbox cb = new DmhViewCheckbox("QueueNow", getProperty("QueueNow").equals("true"));
		cb.setValue("true");
		cb.setLabel(i18n_Add_to_analysis_queue_now);
		out.println("\t\t " + cb);
		out.println("\t</p>"); 
		// Cleared after rendering, so the value process reads comes from the submitted form, not
		// from this default.
		setProperty("QueueNow", null);
	}


	public void initialize() {
		Statement st = null;
		ResultSet rs = null;
		String sql = null;
		final String DMH = DbAdmin.getSchemaName();
		try {
			st = DbAdmin.getStatement();
			// SiteId defaults to 0 when absent. The NAME of the first returned row becomes
			// SiteName.
			sql = "select A.NAME from " + DMH + ".DMH_SITE A " + "where A.SITE_ID=" + getPropertyInt("SiteId", 0);
			rs = st.executeQuery(sql);
			rs.next();
			setProperty("SiteName", rs.getString(1));
			rs.close();
		} catch (SQLException e) {
			// SQL failures report the failing statement; any other Throwable reports its message.
			// Both are logged, and finally closes the statement and result set.
			setTransientMessage(MsgMgr.dmh5355e(sql));
			LoggerMgr.getMainLogger().logErr(2, "SQL=[" + sql + "]", e);
		} catch (Throwable e) {
			setTransientMessage(MsgMgr.dmh5364e(e.getMessage()));
			LoggerMgr.getMainLogger().logErr(2, "Unexpected exception occurred", e);
		} finally {
			DbAdmin.close(st, rs);
		}
		// Only fills in a default, so a choice already stored in the properties is kept.
		setPropertyIfNotSet("QueueNow", "true");
	}

	public void process() {
		Statement st = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		String sql = null;
		final String DMH = DbAdmin.getSchemaName();
		// Id 0 means a new scan root; any other value is the CRAWL_ROOT_ID to update.
		int id = getPropertyInt("Id", 0);
		try {
			st = DbAdmin.getStatement();
			// The insert, description update and extended data must commit or roll back together,
			// so an auto-commit connection is refused. The exception is handled by the Throwable
			// branch.
			if (st.getConnection().getAutoCommit()) {
				throw new WsaaException(MsgMgr.dmh5421e());
			}
			// add a new scan root
			if (id == 0) {
				final int runtimeEnvId = getPropertyInt("RuntimeEnvId", 0);
				// The next id is max+1 inside the insert, and value(...) gives 1 for an empty
				// table (ids 1..7 give 8). RUNTIME_ENV_ID is left out of both the column list and
				// the value list when it is 0, so the two lists stay aligned. STATUS starts at 1.
				sql = "insert into " + DMH + ".DMH_CRAWL_ROOT "
					+ "(CRAWL_ROOT_ID,RESOURCE_MNGR_ID," + (runtimeEnvId == 0 ? "" : "RUNTIME_ENV_ID,")
					+ "USERNAME,CRAWL_ROOT_NAME,STATUS) "
					+ "select "
					+ "value(max(CRAWL_ROOT_ID)+1, 1), "
					+ "" // DESCRIPTION is set separately below
					+ getPropertyInt("ResourceMngrId", 0) + ", "
					+ (runtimeEnvId == 0 ? "" : "" + runtimeEnvId + ", ")
					+ "'" + fixQuotes(getProperty("User")) + "', "
					+ "'" + fixQuotes(getProperty("Name")) + "', "
					+ "1 "
					+ "from " + DMH + ".DMH_CRAWL_ROOT";
				st.executeUpdate(sql);
				// find id of the new scan root
				sql = "select max(CRAWL_ROOT_ID) from " + DMH + ".DMH_CRAWL_ROOT "
					+ "where CRAWL_ROOT_NAME='" + fixQuotes(getProperty("Name")) + "' "
					+ "and USERNAME='" + fixQuotes(getProperty("User")) + "'";
				rs = st.executeQuery(sql);
				if (!rs.next()) {
					throw new SQLException("Query returned zero rows: [" + sql + "]");
				}
				id = rs.getInt(1);
				rs.close();
			}
			// update existing scan root
			else {
				sql = "update " + DMH + ".DMH_CRAWL_ROOT "
					+ "set RESOURCE_MNGR_ID=" + getPropertyInt("ResourceMngrId", 0) + ", "
					+ "RUNTIME_ENV_ID=" + (getPropertyInt("RuntimeEnvId", 0)==0 ? "null" : String.valueOf(getPropertyInt("RuntimeEnvId", 0))) + ", "
					+ "USERNAME='" + fixQuotes(getProperty("User")) + "', "
					+ "CRAWL_ROOT_NAME='" + fixQuotes(getProperty("Name")) + "', "
					+ "STATUS=" + "1" + " "
					+ "where CRAWL_ROOT_ID=" + id;
				st.executeUpdate(sql);
			}
			// update description of scan root
			ps = DbAdmin.getPreparedStatement("update " + DMH + ".DMH_CRAWL_ROOT set DESCRIPTION=? where CRAWL_ROOT_ID=?");
			ps.setInt(2, id);
			ps.setString(1, getProperty("Description"));
			ps.executeUpdate();
			// get the list of extended properties of the resource type and write values to DB; a type
			// that is not configured leaves the stored values as they are
			SrWizConfig.ResourceType rt = SrWizConfig.getResourceType(getProperty("ResourceMngrName"));
			Map m = new TreeMap();
			VarResolver vr = new VarResolver();
			// Variables in each page's isVisible expression are resolved against the wizard's
			// properties.
			vr.addVar("", new GenericMapVar(getWizard().getProperties(), "unknown"), null);
			for (int i=0; rt != null && i < rt.pages.length; i++) {
				SrWizConfig.Page p = rt.pages[i];
				// A page with null isVisible is skipped. An empty expression counts as visible;
				// otherwise the resolved expression must solve to true. An error is logged and the
				// loop moves on to the next page.
				if (p.isVisible!=null) {
					try {
						boolean isVisible = StringUtils.isEmpty(p.isVisible) ? true : ExpressionSolver.solveBoolean(vr.resolveString(p.isVisible));
						if (isVisible) {
							for (int j=0; j < p.fields.length; j++) {
								SrWizConfig.Field f = p.fields[j];
								// Keyed by field name in a TreeMap, so a field name repeated on a
								// later page overwrites the earlier value.
								m.put(f.name, getProperty(f.name));
							}
						}
					}
					catch (Exception e) {
						LoggerMgr.getMainLogger().logErr(1, e);
					}
				}
			}
			if (rt != null)
				DataTableMgr.putData(DataTableMgr.DMH_CRAWL_ROOT_DAT, id, m);
			// The crawl root changes are committed before queueing and cache clearing.
			DbAdmin.doCommit();
			setTransientMessage(MsgMgr.dmh7890i(getProperty("Name"), "Distributed scan root"));
			// add to analysis queue
			if (getProperty("QueueNow").equals("true")) {
				QueryService.addToScanQueue(AssetType.lookup("DistScanRoot"), new String[]{""+id}, QueryService.ANALYSIS_TYPE_DIST_SCAN, QueryService.TOOL_DIST, getProperty("User"));
				setTransientMessage(MsgMgr.dmh7893i(getProperty("Name")));
			}			
			// invalidate relevant cached counts
			CachedCountService.clearCachedCounts(new String[]{"DMH_CRAWL_ROOT", "DMH_ANALYSIS_QUEUE", "DMH_CRAWL_ROOT_DAT"});
			// Returning here skips the failure message at the end of the method.
			return;
		} catch (SQLException e) {
			setTransientMessage(MsgMgr.dmh5355e(sql));
			LoggerMgr.getMainLogger().logErr(1, "SQL=[" + sql + "]", e);
		} catch (Throwable e) {
			setTransientMessage(MsgMgr.dmh5364e(e.getMessage()));
			LoggerMgr.getMainLogger().logErr(1, "Unexpected exception occurred", e);
		} finally {
			// Rollback runs on every path; after a successful commit nothing is pending.
			try {DbAdmin.doRollback();} catch (Exception e) {}	// in case the commit above was not reached
			DbAdmin.close(ps);
			DbAdmin.close(st, rs);
		}
		// Reached only when one of the handlers above caught an exception.
		setTransientMessage(MsgMgr.dmh7891e(getProperty("Name"), "Distributed scan root"));
	}
	/**
	 * Doubles single quotes for SQL literals, so it's becomes it''s.
	 */
	public static String fixQuotes(String s) { // converts ' to '' for use in sql statements
		return StringUtils.replace(s, "'", "''");
	}

	/**
	 * Null stays null. Only & < > " and ' are replaced, e.g. a<b becomes a&lt;b.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
