/*
 * Builds the wizard page where the user can pick a runtime environment for the source root, or
 * none. initialize loads the site's runtime environments into a map from a display label of name
 * and type to id. In edit mode it also preloads the source root's current RuntimeEnvId. renderPage
 * shows the map as a select list whose "0" option stands for none. process turns the chosen id
 * into the display name stored as RuntimeEnvName. validate accepts any choice.
 */
package com.ibm.dmh.uiview.wizard.sr;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.dmh.uiview.wizard.dre.DreWizConfig;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

/**
 * Fourth page for the Source Root Wizard.
 * @see SrWiz
 */
class SrWizPage4 extends DmhWizardPage {

	/**
	 * Returned by getID as this page's identifier.
	 */
	public static final String ID = "Page4a";

	private static String i18n_Title;
	private static String i18n_Instructions;
	private static String i18n_Instructions2;
	private static String i18n_Runtime_environment;
	private static String i18n_none;
	private static String i18n_none_detected;
	private static String i18n_unknown_type;
	
	/**
	 * Keys are display labels such as "name (type label)", values are ids as Strings. The TreeMap
	 * sorts the options by label.
	 */
	private Map runtimeEnvMap = new TreeMap();

	static {
		try {
			ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.sr.SrWizPage4");
			i18n_Title 			   = rb.getString("Title");
			i18n_Instructions 	   = rb.getString("Instructions");
			i18n_Instructions2 	   = rb.getString("Instructions2");
			i18n_Runtime_environment = rb.getString("Runtime_environment");
			i18n_none 		 	   = rb.getString("none");
			i18n_none_detected 	   = rb.getString("none_detected");
			i18n_unknown_type 	   = rb.getString("unknown_type");
		}
		catch (MissingResourceException e) { e.printStackTrace(); }	
	}

	public SrWizPage4(DmhWizard wizard) {
		super(wizard);
		
		setPageSize(493,545);
	}
	
	public void addPropertyNames(Set props) {
		SrWiz.setPropertyNames(props);
	}

	public String getID() {
		return ID;
	}
	
	public String getInstructions() {
		return i18n_Instructions;
	}

	public String getTitle() {
		return i18n_Title;
	}

	protected void renderPage(PrintWriter out) {
		String runtimeEnvId = getProperty("RuntimeEnvId");
		if (runtimeEnvId.equals("")) runtimeEnvId = "0";
		
		out.println("	<p>");
		out.println("		 " + i18n_Instructions2 + ": <br>");
		out.println("	</p>");

		out.println("	<p>");
		out.println("		 " + getLabelTag("RuntimeEnvId", i18n_Runtime_environment) + ": <br>");
		DmhViewSelectList list = new DmhViewSelectList("RuntimeEnvId");
		list.setId(list.getName());
		// When environments exist, a "none" option with value "0" is still offered, so choosing no
		// environment is allowed.
		if (runtimeEnvMap.size() == 0)
			list.addTextAndValue("--- " + i18n_none_detected + " ---", "0");
		else if (runtimeEnvMap.size() > 0)
			list.addTextAndValue("--- " + i18n_none + " ---", "0");
		for(Iterator i=runtimeEnvMap.keySet().iterator(); i.hasNext(); ) {
			String name = (String) i.next();
			String id = (String) runtimeEnvMap.get(name);
			list.addTextAndValue(name, id);
		}
		list.setSelectedValue(runtimeEnvId);
		out.println("		 " + list);
		out.println("	</p>");
		
		
	}

	public void initialize() {
		Statement st = null;
		ResultSet rs = null;
		String sql = null;
		String DMH = DbAdmin.getSchemaName();
		
		try {
			// DreWizConfig must be initialized before the getDreType lookups in the loop.
			DreWizConfig.init();
			st = DbAdmin.getStatement();
			
			// Build runtime env list
			runtimeEnvMap.clear();
			sql = "select RUNTIME_ENV_ID, NAME, TYPE from "+DMH+".DMH_RUNTIME_ENV where SITE_ID=" + getPropertyInt("SiteId", 0);
			rs = st.executeQuery(sql);
			while (rs.next()) {
				int id = rs.getInt(1);
				String name = rs.getString(2).trim();
				String typeStr = rs.getString(3);
				DreWizConfig.DreType dt = DreWizConfig.getDreType(typeStr);
				// A row named "env1" whose type has label "T" is keyed "env1 (T)". An unrecognized
				// type uses the localized unknown-type text instead.
				runtimeEnvMap.put(name+" ("+((dt==null)?i18n_unknown_type:dt.label)+")", ""+id);
			}
			rs.close();
			
			// If EDIT-MODE, then set the property tracking the relationship between the source-root and the runtime env 
			int crId = getPropertyInt("Id", 0);
			if (crId != 0) {
				sql = "select RUNTIME_ENV_ID from "+DMH+".DMH_CRAWL_ROOT where CRAWL_ROOT_ID="+crId;
				rs = st.executeQuery(sql);
				// getInt returns 0 for a SQL NULL, so a source root without an environment
				// preselects the "none" option.
				rs.next();
				setPropertyIfNotSet("RuntimeEnvId", ""+rs.getInt(1));
				rs.close();
			}
		} 
		catch (SQLException e) {
			setTransientMessage(MsgMgr.dmh5355e(sql));
			LoggerMgr.getMainLogger().logErr(2, "SQL=["+sql+"]", e);
		} 
		catch (Throwable t) {
			setTransientMessage(MsgMgr.dmh5364e(t.getMessage()));
			LoggerMgr.getMainLogger().logErr(2, "Unexpected exception occurred", t);
		}
		finally {
			DbAdmin.close(st, rs);
		}
	}

	public void process() {
		Statement st = null;
		ResultSet rs = null;
		String sql = null;
		String DMH = DbAdmin.getSchemaName();

		int runtimeEnvId = getPropertyInt("RuntimeEnvId", 0);
		// An id of 0 means none was chosen, so the name comes from the localized "none" text
		// without a query.
		if (runtimeEnvId == 0)
		  setProperty("RuntimeEnvName", i18n_none);
		else {
		  try {
		  	DreWizConfig.init();
			st = DbAdmin.getStatement();
		
			sql = "select NAME, TYPE from "+DMH+".DMH_RUNTIME_ENV where RUNTIME_ENV_ID="+runtimeEnvId;
			rs = st.executeQuery(sql);
			// The query is by id, so one matching row sets the name. No row leaves RuntimeEnvName
			// unchanged.
			while (rs.next()) {
				String name = rs.getString(1).trim();
				String typeStr = rs.getString(2);
				DreWizConfig.DreType dt = DreWizConfig.getDreType(typeStr);
				setProperty("RuntimeEnvName", name+" ("+((dt==null)?i18n_unknown_type:dt.label)+")");
			}
			rs.close();
		  } 
		  catch (SQLException e) {
			setTransientMessage(MsgMgr.dmh5355e(sql));
			LoggerMgr.getMainLogger().logErr(2, "SQL=["+sql+"]", e);
		  } 
		  catch (Throwable t) {
			setTransientMessage(MsgMgr.dmh5364e(t.getMessage()));
			LoggerMgr.getMainLogger().logErr(2, "Unexpected exception occurred", t);
		  }
		  finally {
			DbAdmin.close(st, rs);
		  }
		}
	}

	/**
	 * No check is needed because "none" (value "0") is a valid choice on this page.
	 */
	public void validate() {
		// Do nothing
	}
	
}
