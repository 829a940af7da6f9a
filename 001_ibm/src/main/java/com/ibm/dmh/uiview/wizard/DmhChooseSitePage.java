/*
 * Wizard page for picking the site the inventory belongs to. renderPage shows a select list named
 * site, filled by getSiteList from dmh_site, and for administrators a New button that sets the
 * hidden newSite field to 1 before submitting. getNextPageId reads that flag to branch either to
 * the site-creation page or on to the next major wizard page. getSite turns the chosen value into
 * a DmhComponentSite, falling back to the only site when exactly one exists.
 */
package com.ibm.dmh.uiview.wizard;

import com.ibm.dmh.model.DmhComponentSite;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

import java.io.PrintWriter;
import java.util.Set;

public class DmhChooseSitePage extends DmhInventoryWizardPage {
	
	static final String copyright = "Licensed Material - Property of Example Vendor\n"
		+ "5655-D92\n"
		+ "(C) Copyright Example Vendor 2000, 2001\n"
		+ "The source code for this program is not published or otherwise\n"
		+ "divested of its trade secrets, irrespective of what has been\n"
		+ "deposited with the U.S. Copyright Office.";

	public static final String ID = "site";

	/**
	 * Return the first site ID of the site table, ordered by ID.
	 */
	public static int getSingleSiteId() {
		DmhRequest.currentRequest();
		String schema = "$(SCHEMA)";
		String sql = "SELECT site_id FROM " + schema + ".dmh_site ORDER BY site_id";
		return DmhDatabase.querySingleInt(sql);
	} // getSingleSiteId

	/**
	 * Return the number of sites defined
	 */
	public static int getSiteCount() {
		DmhRequest.currentRequest();
		String schema = "$(SCHEMA)";
		String sql = "SELECT COUNT(*) FROM " + schema + ".dmh_site";
		return DmhDatabase.querySingleInt(sql);
	} // getSiteCount

	
	/**
	 * Constructor for DmhChooseSitePage.
	 * @param wizard
	 */
	public DmhChooseSitePage(DmhWizard wizard) {
		super(wizard);
	}

	protected void addPropertyNames(Set props) {
		props.add("site");
	} // addPropertyNames
	
	public String getID() {
		return ID;
	}

	public DmhComponentSite getSite() {
		DmhComponentSite site = null;
		
		String siteId = getProperty("site");
		
		// An empty selection is filled in only when exactly one site exists; with several sites
		// and no choice the result is null.
		if (siteId.length() == 0 && getSiteCount() == 1) {
			siteId = String.valueOf(getSingleSiteId());			
		}			
		
		if (siteId.length() > 0) {
			site = new DmhComponentSite(getRequest(), siteId);
		}
		
		return site;
	} // getSite
	
	public DmhViewSelectList getSiteList() {
		return getSiteList(getPropertyInt("site", -1));
	} // getSiteList
	
	/**
	 * Static so a list can be built for any given id; -1 means nothing is preselected. The result
	 * set is closed in finally even though the list is returned from inside the try.
	 */
	public static DmhViewSelectList getSiteList(int siteId) {
		DmhViewSelectList list = new DmhViewSelectList("site");		
		list.setId(list.getName());

		DmhResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql = new StringBuffer();
			sql
				.append("SELECT")
				.append("  name")
				.append(", site.site_id")
				.append(" FROM $(SCHEMA).dmh_site site")
				.append(" ORDER BY NAME");
			rs = DmhDatabase.executeQuery(sql.toString());		
	
			rs.setAutoTrim(true);
			while (rs.next()) {
				String text = rs.getString("name");
				String id = rs.getString("site_id");
				list.addTextAndValue(text, id);
			} // while
	
			if (siteId != -1) {
				list.setSelectedValue(String.valueOf(siteId));
			} // if
			list.setOrderByText(true);		
			list.setWidth(300);

			return list;
		} finally {
			if (rs != null) {
				rs.close();
			} // if
		} // finally
	} // getSiteList

	
	protected void renderPage(PrintWriter out) {

		out.println("<table>");
		out.print(" <tr><td><label for=\"site\">");
		out.print(DmhMessageText.getText("inventoryBean_site_site"));
		out.println("</label></td></tr>");
		out.println(" <tr><td>");
		out.println(getSiteList());

		out.println(" </td>"); 
		out.println(" <td>");
		
		String newText = DmhMessageText.getText("inventoryBean_new");
		// Sets the hidden newSite field declared below, so getNextPageId can tell the New button
		// apart from a plain Next.
		String onClick = "document.forms[0].newSite.value = 1;";
		// check permission, only administrator can have New button
		if (getRequest().isUserAdministrator()) {
			renderButton(out, "newSiteButton",newText, getCurrentPageId(), getCurrentPageId(), "NEXT", onClick);
		}
		out.println("<input type=\"hidden\" name=\"newSite\" value=\"0\">");		
		out.println(" </td></tr>");
		
		out.println("</table>");

	} // renderPage
	
	protected String getNextPageId(String direction) {
		
		String result = super.getNextPageId(direction);

		// Only the forward direction is rerouted; other directions keep the superclass result.
		if (direction.equals("NEXT")) {
			int newSite = getPropertyInt("newSite", 0);
			if (newSite == 1) {
				result = "newUpdateSite";
			} else {
				result = getInventoryWizard().getNextMajorPageId(getID());
			} // else
		} // if
		
		return result;
		
	} // getNextPageId
}
