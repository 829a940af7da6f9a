/*
 * Builds the wizard page where the user picks the resource manager for a source root. initialize
 * loads the site's resource managers from the database into a map of name to id, and in edit mode
 * it also stores the source root's current manager id and name as wizard properties. renderPage
 * turns that map into an HTML select list, using display labels from SrWizConfig. process looks up
 * the name of the chosen id and stores it as ResourceMngrName, and validate rejects the
 * placeholder value "0". The map is filled only by initialize, so initialize must run before
 * renderPage.
 */
package com.ibm.dmh.uiview.wizard.sr;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;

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
 * Second page for the Source Root Wizard.
 * @see SrWiz
 */
class SrWizPage2 extends DmhWizardPage {

	public static final String ID = "Page2";

	private static String i18n_Title;
	private static String i18n_Instructions;
	private static String i18n_Instructions2;
	private static String i18n_Resource_manager;
	private static String i18n_none_detected;
	private static String i18n_select;
	
	/**
	 * Maps trimmed resource name to its id as a String. TreeMap keeps the names sorted, and that
	 * sort sets the order of the options in the list.
	 */
	private Map resourceMngrMap = new TreeMap();

	static {
		// The static block loads the localized strings once for all instances. A missing key stops
		// the remaining lookups, so every later field stays null.
		try {
			ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.sr.SrWizPage2");
			i18n_Title 			   = rb.getString("Title");
			i18n_Instructions 	   = rb.getString("Instructions");
			i18n_Instructions2 	   = rb.getString("Instructions2");
			i18n_Resource_manager  = rb.getString("Resource_manager");
			i18n_select 		   = rb.getString("select");
			i18n_none_detected 	   = rb.getString("none_detected");
		}
		catch (MissingResourceException e) { e.printStackTrace(); }	
	}

	public SrWizPage2(DmhWizard wizard) {
		super(wizard);
		
		setPageSize(493,545);
	}
	
	public void addPropertyNames(Set props) {
		// Property names come from SrWiz, so every page of this wizard shares one set.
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
		String resourceMngrId = getProperty("ResourceMngrId");
		// An empty value becomes the placeholder "0", so the placeholder option is selected when
		// no manager has been chosen.
		if (resourceMngrId.equals("")) resourceMngrId = "0";
		
		out.println("	<p>");
		out.println("		 " + i18n_Instructions2 + " <br>");
		out.println("	</p>");

		// ========= ResourceMngr =========
		out.println("	<p>");
		out.println("		 " + getLabelTag("ResourceMngrId", i18n_Resource_manager) + ": <br>");
		DmhViewSelectList list = new DmhViewSelectList("ResourceMngrId");
		list.setId(list.getName());
		// The placeholder uses value "0". It reads "none detected" when the map is empty and
		// "select" when there are two or more managers. With exactly one manager there is no
		// placeholder, and that manager is the only option.
		if (resourceMngrMap.size() == 0)
			list.addTextAndValue("--- " + i18n_none_detected + " ---", "0");
		else if (resourceMngrMap.size() > 1)
			list.addTextAndValue("--- " + i18n_select + " ---", "0");
		Iterator i = resourceMngrMap.keySet().iterator();
		while (i.hasNext()) {
			String name = (String) i.next();
			String id = (String) resourceMngrMap.get(name);
			// A manager whose name has no resource type in SrWizConfig is logged and skipped. It
			// still counts in the size checks above, so the list can end up with only a
			// placeholder.
			SrWizConfig.ResourceType rt = SrWizConfig.getResourceType(name);
			if (rt == null) {
				LoggerMgr.getMainLogger().logErr(2, "Couldn't locate resource type ["+name+"] in SrWizConfig.xml");
				continue;
			}
			list.addTextAndValue(rt.label, id);
		}
		list.setSelectedValue(resourceMngrId);
		out.println("		 " + list);
		out.println("	</p>");
	}

	public void initialize() {
		Statement st = null;
		ResultSet rs = null;
		String sql = null;
		String DMH = DbAdmin.getSchemaName();
		
		try {
			st = DbAdmin.getStatement();
			
			// Build resource mngr list
			resourceMngrMap.clear();
			// SiteId defaults to 0 when it is unset or not numeric, and the table name is
			// qualified with the configured schema.
			sql = "select RESOURCE_MNGR_ID, RESOURCE_NAME from "+DMH+".DMH_RESOURCE_MNGR where SITE_ID=" + getPropertyInt("SiteId", 0);
			rs = st.executeQuery(sql);
			while (rs.next()) {
				int id = rs.getInt(1);
				// The trimmed name is the key, so a later row with the same name replaces the
				// earlier id.
				String name= rs.getString(2).trim();
				resourceMngrMap.put(name, ""+id);
			}
			
			// If EDIT-MODE, then set the properties required to track the relationship between the source-root and the resource mngr 
			int srId = getPropertyInt("Id", 0);
			// A nonzero Id means an existing source root is being edited.
			if (srId != 0) {
				try {
					// The query joins the crawl root to its resource manager and to that manager's
					// site to get the manager's id and name.
					sql = "select A.RESOURCE_MNGR_ID, B.RESOURCE_NAME from "+DMH+".DMH_CRAWL_ROOT A, "+DMH+".DMH_RESOURCE_MNGR B, "+DMH+".DMH_SITE C " +
						  "where A.RESOURCE_MNGR_ID=B.RESOURCE_MNGR_ID and B.SITE_ID=C.SITE_ID " +
						  "and A.CRAWL_ROOT_ID="+srId;
					rs = st.executeQuery(sql);
					if (rs.next()) {
						// Uses setPropertyIfNotSet, so a manager the user already picked during
						// this wizard session is not replaced by the stored one.
						setPropertyIfNotSet("ResourceMngrId", rs.getString(1));
						setPropertyIfNotSet("ResourceMngrName", rs.getString(2));
					}
				} 
				catch (SQLException e) {
					// A failure of this edit-mode query shows the SQL as a transient message and
					// is logged, and the outer try continues.
					setTransientMessage(MsgMgr.dmh5355e(sql));
					LoggerMgr.getMainLogger().logErr(2, e);
				}
				finally {
					DbAdmin.close(st, rs);
				}
			}
			rs.close();
		} 
		catch (SQLException e) {
			// Errors appear to the user as transient messages rather than escaping, so the page
			// still renders, possibly with an empty list.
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
		
		try {
		  // "0" means no manager was chosen, so there is nothing to look up.
		  if (!getProperty("ResourceMngrId").equals("0")) {
			st = DbAdmin.getStatement();
		
			sql = "select A.RESOURCE_NAME from "+DMH+".DMH_RESOURCE_MNGR A where A.RESOURCE_MNGR_ID="+getPropertyInt("ResourceMngrId", 0);
			rs = st.executeQuery(sql);
			rs.next();
			// Page3 later finds its resource type by this ResourceMngrName, so this name must
			// match a type name in SrWizConfig.
			setProperty("ResourceMngrName", rs.getString(1));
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

	public void validate() {
		// Fails both when the user left the placeholder selected and when no managers were
		// detected.
		if (getProperty("ResourceMngrId").equals("0"))
			setErrorMessage(MsgMgr.dmh7773w(i18n_Resource_manager));
	}
	
}
