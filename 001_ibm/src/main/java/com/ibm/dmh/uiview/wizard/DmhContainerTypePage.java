/*
 * Wizard page that lists resource managers from dmh_resource_mngr with create_tool_id -1 as radio
 * buttons named resmgr and records the choice. Each click resubmits the form, and process then
 * sets cmpntType, and for CM also applId, from the chosen manager's type for use by later pages.
 */
package com.ibm.dmh.uiview.wizard;

import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.uiview.DmhViewRadioButton;

import java.io.PrintWriter;
import java.util.Set;

class DmhContainerTypePage extends DmhInventoryWizardPage {

	static final String copyright =
		"Licensed Material - Property of Example Vendor\n"
			+ "5655-D92\n"
			+ "(C) Copyright Example Vendor 2000, 2001\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";

	public static final String ID = "cnrtype";

	DmhContainerTypePage(DmhWizard wizard) {
		super(wizard);
		setPageSize(400, 400);
	}

	public void addPropertyNames(Set props) {
		props.add("resmgr");
		props.add("applId");
	}

	public String getID() {
		return "cnrtype";
	}

	protected String getResourceManagerName() {
		int resmgr = getPropertyInt("resmgr", 0);
		return getResourceManagerName(resmgr);
	} // getResourceManagerName

	protected String getResourceManagerType() {
		int resmgr = getPropertyInt("resmgr", 0);
		return getResourceManagerType(resmgr);
	} // getResourceManagerType

	/**
	 * For CM the applId property is forced to -2, the application page's new-hierarchy value, and
	 * the component type to APPLICATION; any other type gets LIBRARY.
	 */
	protected void process() {
		if (getResourceManagerType().equals("CM")) {
			// Always select "Use application hierarchy" for CM
			setProperty("applId", "-2");
			setProperty("cmpntType", String.valueOf(DmhComponentType.APPLICATION));
		} else {
			setProperty("cmpntType", String.valueOf(DmhComponentType.LIBRARY));
		} // else
	} // process

	protected void renderPage(PrintWriter out) {

		String sql =
			"SELECT resource_mngr_id, site_id, resource_name, resource_type"
				+ " FROM $(SCHEMA).dmh_resource_mngr"
				+ " WHERE create_tool_id = -1"
				+ " ORDER BY resource_name";
		int selectedId = getPropertyInt("resmgr", 0);
		DmhResultSet rs = null;

		try {
			rs = DmhDatabase.executeQuery(sql);
			rs.setAutoTrim(true);
	
			// first controls the <br> separators between buttons; firstSel ensures at most one
			// button is preselected.
			boolean first = true;
			boolean firstSel = true;
			while (rs.next()) {
				int resId = rs.getInt("resource_mngr_id");
				rs.getInt("site_id");
				String name = rs.getString("resource_name");
				String type = rs.getString("resource_type").trim();
				boolean isSelected = false;
	
				// Preselects the row whose id matches the saved resmgr; with no saved choice (0)
				// the first PDS or NTFS manager is preselected instead.
				if (firstSel
					&& ((selectedId != 0 && selectedId == resId)
						|| (selectedId == 0 && (type.equals("PDS") || type.equals("NTFS"))))) {
					firstSel = false;
					isSelected = true;
				}
	
				if (!first) {
					out.print("<br>");
				}
				DmhViewRadioButton button = new DmhViewRadioButton("resmgr", isSelected);
				// Each click submits the form with direction set to SAME.
				button.setOnClick("document.forms[0].direction.value='SAME'; submitWindow(window);");
				button.setId("resmgr_" + resId);
				button.setValue(String.valueOf(resId));
				button.setLabel(name);
				out.println(button);
	
				first = false;
	
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	} // renderPage

}
