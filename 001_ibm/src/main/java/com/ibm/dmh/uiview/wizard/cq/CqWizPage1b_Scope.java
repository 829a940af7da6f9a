/*
 * Lets the user choose which view an action on a custom query opens, and optionally the window it
 * opens in. renderPage fills a select list from the view configurations matching the wizard's
 * ActionViewType property: count and external views without Home, list views whose asset type is
 * known and enabled, or detail views with an enabled asset type minus CustomQuery and Bookmark.
 * initialize loads the stored asset type and target window for an existing query id. validate then
 * requires a non-empty selection, and all values pass through the wizard's shared properties.
 */
package com.ibm.dmh.uiview.wizard.cq;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.ui.CountViewConfig;
import com.ibm.dmh.ui.DetailViewConfig;
import com.ibm.dmh.ui.ExternalViewConfig;
import com.ibm.dmh.ui.ListViewConfig;
import com.ibm.dmh.ui.ListViewMgr;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.wsaa.util.OrderedMap;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

//*************************************************************************
class CqWizPage1b_Scope extends DmhWizardPage {

	//--------------------------------------------------------------------------------
	public static final String ID = "Page1b";

	// i18n strings
	private static String
		i18n_Instructions,
		i18n_Title,

		i18n_ActionViewAssetType_label,
		i18n_select,
		i18n_Target_window;

	static {
		try {
			// If any key is missing, the exception stops the remaining assignments, so those
			// strings stay null and only a stack trace is printed.
			ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.cq.CqWiz");
			i18n_Instructions 				= rb.getString("Page1b_Instructions");
			i18n_Title		 				= rb.getString("Page1b_Title");

			i18n_ActionViewAssetType_label	= rb.getString("Page1b_ActionViewAssetType_label");
			i18n_select						= rb.getString("Page1b_select");
			i18n_Target_window				= rb.getString("Page1b_Target_window");

		} catch (MissingResourceException mre) {
			mre.printStackTrace();
		}
	}

	//--------------------------------------------------------------------------------
	public CqWizPage1b_Scope(DmhWizard wizard) {
		super(wizard);
		// The page is 630 by 630 on the base page's size setting.
		setPageSize(630, 630);
	}

	//--------------------------------------------------------------------------------
	public void addPropertyNames(Set propertyNamesSet) {
		// Property names come from the same CqWiz helper the SQL page uses, so both pages register
		// one shared set.
		CqWiz.setPropertyNames(propertyNamesSet);
	}

	public String getID() { return ID; }
	public String getInstructions() { return i18n_Instructions; }
	public String getTitle() { return i18n_Title; }

	//--------------------------------------------------------------------------------
	protected void renderPage(PrintWriter out) {

		DmhViewSelectList list = new DmhViewSelectList("ActionViewAssetType");
		// Only "CountView", "ListView" and "DetailView" add options; any other value leaves the
		// map empty, so only the placeholder is offered.
		String actionViewType = getProperty("ActionViewType");

		OrderedMap availableViews = new OrderedMap();
			if (actionViewType.equals("CountView")) {
				CountViewConfig cvcs[] = CountViewConfig.getAll();
				ExternalViewConfig evcs[] = ExternalViewConfig.getAll();

				int ii;
				for (ii=0; ii<cvcs.length; ii++) {		// add names/labels map to set
					availableViews.put(cvcs[ii].name, cvcs[ii].label);
				}

				for (ii=0; ii<evcs.length; ii++) {		// add names/labels map to set
												// without that of HomeView
					if (!evcs[ii].name.equals("Home")) {
					availableViews.put(evcs[ii].name, evcs[ii].label);
					}
				}
			} else if (actionViewType.equals("ListView")) {
				ListViewConfig vcs[] = ListViewMgr.getAll();
				for (int ii=0; ii<vcs.length; ii++) 	// add names/labels map to set
				{
					// skip unknown or disabled asset types
					AssetType at = AssetType.lookup(vcs[ii].name, null);
					if (at!=null && at.isEnabled())
					{
						availableViews.put(vcs[ii].name, vcs[ii].label);
					}
				}
			} else if (actionViewType.equals("DetailView")) {
				DetailViewConfig vcs[] = DetailViewConfig.getAll();

				for (int ii=0; ii<vcs.length; ii++) 	// add names/labels map to set
				{
					if (vcs[ii].assetType!=null && vcs[ii].assetType.isEnabled()) {
					availableViews.put(vcs[ii].name, vcs[ii].label);
					}
				}

				// Removed after the loop, so these two names are excluded even when their asset
				// types are enabled.
				availableViews.remove("CustomQuery");
				availableViews.remove("Bookmark");
			}


		list.setLabel(i18n_ActionViewAssetType_label);
		list.setAutoLabel(true);
		// The id equals the list name "ActionViewAssetType", the same key read back by validate
		// and initialize.
		list.setId(list.getName()); // default it
		list.setOrderByText(true); // sort by label

		// The placeholder's empty value is what validate rejects when nothing was chosen.
		list.addTextAndValue("--- "+i18n_select+" ---", "");
		list.add(availableViews);
		list.setSelectedValue(getProperty("ActionViewAssetType"));
		out.println("		 "+list);

		out.println("	<p>");
		out.println("		 "+getLabelTag("ActionViewTargetWindow", i18n_Target_window)+": <br>");
		// The stored value sits in a double-quoted attribute, so it is escaped with
		// toValidXmlAttr.
		out.println("		 <input type='text' class='textfield' id='ActionViewTargetWindow' name='ActionViewTargetWindow' size='40' value=\""+StringUtils.toValidXmlAttr(getProperty("ActionViewTargetWindow"))+"\" maxlength='100'>");
		out.println("	</p>");
	}

	//--------------------------------------------------------------------------------
	public void initialize() {
		Statement st = null;
		ResultSet rs = null;
		String sql = null;
		String DMH = DbAdmin.getSchemaName();
		// An Id of 0 means a new query, so there is nothing stored to load.
		int cqId = getPropertyInt("Id", 0);
		if (cqId==0) {
			return; // no stored query to load
		}

		try {
			// Joins the query's link row to its HTML link; only the first returned row is used.
			sql = "select C.CMPNT_TYPE_ID, C.TARGET from "
				+DMH+".DMH_CQ_LINK B, "
				+DMH+".DMH_HTML_LINK C where B.CQ_ID="+cqId
				+" and B.LINK_ID=C.LINK_ID";
			st = DbAdmin.getStatement();
			rs = st.executeQuery(sql);
			if (rs.next()) {
				int assetTypeId = rs.getInt(1);
				String targetWindow = rs.getString(2); // can be null

				// setPropertyIfNotSet keeps values the user already entered in this session over
				// the stored ones. The stored type id is turned into its asset type name.
				setPropertyIfNotSet("ActionViewAssetType", AssetType.lookup(assetTypeId).name);
				if (targetWindow!=null) {
					setPropertyIfNotSet("ActionViewTargetWindow", targetWindow);
				}
			}

		} catch (Exception ex) {
			// Any failure shows a transient message naming the SQL and logs the exception, and the
			// finally block still closes the statement and result set.
			setTransientMessage(MsgMgr.dmh5355e(sql));
			LoggerMgr.getMainLogger().logErr(2, ex);
		} finally {
			DbAdmin.close(st, rs);
		}
	}

	//--------------------------------------------------------------------------------
	public void validate() {

		String name = getProperty("ActionViewAssetType");
		// Catches both an absent property and the placeholder's empty value.
		if (name==null || name.length()==0) {
			setErrorMessage(MsgMgr.dmh7773w(i18n_ActionViewAssetType_label));
		}
	}


}
