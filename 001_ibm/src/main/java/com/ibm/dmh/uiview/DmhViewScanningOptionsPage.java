/*
 * Renders the scanning-options summary page as tabbed HTML. A renderSummary call registers the
 * tabs with a DmhViewTabbedContent, which calls back renderContent for the selected tab. That
 * method dispatches to one of six renderers: four list sites, applications, containers or files
 * narrowed by a SQL fragment to those with configured scanning-option properties, one lists files
 * with errors, and one shows installation settings from MVS config. The request, the search form
 * and the meta component are kept in fields and filled lazily or by renderSummary. getActions
 * fills the shared actions list that renderActions later prints.
 */
package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhHTMLLink;
import com.ibm.dmh.model.DmhHTMLLinkManager;
import com.ibm.dmh.model.DmhIHTMLLink;
import com.ibm.dmh.model.DmhMetaComponent;
import com.ibm.dmh.model.DmhMetaComponentApplication;
import com.ibm.dmh.model.DmhMetaComponentLibrary;
import com.ibm.dmh.model.DmhMetaComponentMember;
import com.ibm.dmh.model.DmhMetaComponentSite;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhResultSetArray;
import com.ibm.dmh.model.DmhScanningOptions;
import com.ibm.dmh.model.DmhSqlQuery;
import com.ibm.dmh.uiview.wizard.so.DmhScanningOptionsWizard;
import com.ibm.dmh.util.DmhMVSConfig;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.OrderedMap;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

public class DmhViewScanningOptionsPage implements DmhViewITabbedContent {

	static final String copyright =
		"Licensed Material - Property of Example Vendor\n"
			+ "5655-D92\n"
			+ "(C) Copyright Example Vendor Inc. 2000, 2004\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";

	/**
	 * Set only by the four-argument renderSummary, which reads the tab set from it.
	 */
	DmhViewIPagable cmp = null;
	/**
	 * Stored by either renderSummary and given to every component list as its toolbar; the errors
	 * tab also adds activity-log criteria to it.
	 */
	DmhViewSearchForm searchForm = null;
	/**
	 * Filled by getActions and printed by renderActions, so getActions has to run first for
	 * anything to appear.
	 */
	DmhViewActionsList actionsList = new DmhViewActionsList();
	/**
	 * Cached by getRequest on first call; renderInstallationOptions reads this field directly
	 * instead of going through getRequest.
	 */
	DmhRequest dmhRequest = null;
	/**
	 * Chosen once by getMetaComponent from the "tab" URL parameter and reused after that.
	 */
	private DmhMetaComponent mc = null;

	/**
	 * These ids serve both as tab ids in the tabbed content and as values of the "tab" URL
	 * parameter that getMetaComponent reads, so changing one changes both.
	 */
	final static int TAB_SITES = 1;
	final static int TAB_APPLICATIONS = 2;
	final static int TAB_CONTAINERS = 3;
	final static int TAB_FILES = 4;
	final static int TAB_ERRORS = 5;
	final static int TAB_INSTALLATION = 6;

	public String getWindowTitle() {
		return getPageTitle();
	}

	public String getPageTitle() {
		return DmhMessageText.getText("scanningOptions_summary_title");
	}

	public DmhRequest getRequest() {
		if (dmhRequest == null) {
			dmhRequest = DmhRequest.currentRequest();
		}
		return dmhRequest;
	}

	public void renderPageTitle(DmhRequest dmhRequest, PrintWriter out) {
		out.print(getPageTitle());
	}

	public void renderSearchInst(DmhRequest dmhRequest, PrintWriter out) {
		// Picks the message variant by the first letter of the lower-cased type description; "y"
		// counts as a vowel here, so "application" uses the vowel variant while "member" does not.
		String cmpntName = getMetaComponent().getType().getDescription(dmhRequest).toLowerCase();
		if (cmpntName.startsWith("a")
			|| cmpntName.startsWith("e")
			|| cmpntName.startsWith("i")
			|| cmpntName.startsWith("o")
			|| cmpntName.startsWith("u")
			|| cmpntName.startsWith("y")) {
			out.print(DmhMessageText.getText("viewSearchForm_summaryinstrvowel", cmpntName));
		} else {
			out.print(DmhMessageText.getText("viewSearchForm_summaryinstr", cmpntName));
		}
		out.print("<br>");
		out.print(DmhMessageText.getText("viewSearchForm_useasterisk"));
		out.println("<br>");
	}

	public void renderSummary(
		DmhRequest dmhRequest,
		PrintWriter out,
		DmhViewSearchForm searchForm) {
		try {
			this.searchForm = searchForm;

			DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);
			// Cleans the base URL against this page's own summary URL before any tab links are
			// built from it.
			tabbedContent.removeInvalidQueryItems(getSummaryUrl());
			DmhURL url = tabbedContent.getBaseURL();

			//need to remove these otherwise linking within all the tabs will not work
			//as all the pg= constraints will be left in the URL
			url.removeQueryItem("pg");

			tabbedContent.add(TAB_FILES, DmhMessageText.getText("component_tab_files"));
			tabbedContent.add(TAB_APPLICATIONS, DmhMessageText.getText("component_tab_applications"));
			tabbedContent.add(TAB_CONTAINERS, DmhMessageText.getText("component_tab_containers"));
			tabbedContent.add(TAB_SITES, DmhMessageText.getText("component_tab_sites"));
			tabbedContent.add(TAB_INSTALLATION, DmhMessageText.getText("component_tab_installation"));

			// These three query items are added to the base URL only after the first five tabs are
			// registered, just before the errors tab is added.
			tabbedContent.getBaseURL().addQueryItem("adv", "yes");
			tabbedContent.getBaseURL().addQueryItem("status", "E");
			tabbedContent.getBaseURL().addQueryItem("mtype", "MAIN");
			tabbedContent.add(TAB_ERRORS, DmhMessageText.getText("component_tab_files_with_errors"));

			tabbedContent.render(out);

		} catch (Throwable t) {
			// Any failure while building or rendering the tabs is written into the page as HTML,
			// with the exception class, its message and its stack trace, instead of being thrown.
			out.println("<H3>" + t.getClass().getName() + "</H3>");
			out.println("<B>" + t.getMessage() + "</B>");
			out.println("<PRE>");
			t.printStackTrace(new PrintWriter(out, true));
			out.println("</PRE>");
		}

	}

	/**
	 * @see DmhViewITabbedContent#renderContent(PrintWriter, DmhViewTabbedContent)
	 */
	public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent) {

		// An id that matches none of the six constants renders nothing.
		int tab = tabbedContent.getSelectedTabId();
		if (tab == TAB_FILES) {
			this.renderFiles(out);
		} else if (tab == TAB_APPLICATIONS) {
			this.renderApplications(out);
		} else if (tab == TAB_CONTAINERS) {
			this.renderContainers(out);
		} else if (tab == TAB_SITES) {
			this.renderSites(out);
		} else if (tab == TAB_INSTALLATION) {
			this.renderInstallationOptions(out);
		} else if (tab == TAB_ERRORS) {
			this.renderErrors(out);
		}
	}

	/**
	 * Returns subclass of DmhMetaComponent that corresponds with the selected
	 * tab as specified by url parameter "tab". If the tab is not recognized,
	 * DmhMetaComponentMember will be returned.
	 * @return DmhMetaComponent
	 */
	public DmhMetaComponent getMetaComponent() {

		// Example: tab=3 gives a library meta component; a missing or unknown tab, as well as the
		// errors and installation tabs, falls to the default and gives a member.
		if (mc == null) {
			int tab = getRequest().getUrlParameterInt("tab");
			int cmpntTypeId = DmhComponentType.ID_MEMBER;
			switch (tab) {
				case TAB_SITES :
					cmpntTypeId = DmhComponentType.ID_SITE;
					break;
				case TAB_APPLICATIONS :
					cmpntTypeId = DmhComponentType.ID_APPLICATION;
					break;
				case TAB_CONTAINERS :
					cmpntTypeId = DmhComponentType.ID_LIBRARY;
					break;
				case TAB_FILES :
				default :
					cmpntTypeId = DmhComponentType.ID_MEMBER;
					break;
			}

			mc = DmhModel.makeMetaComponent(cmpntTypeId);
		}

		return mc;
	}

	private void renderFiles(PrintWriter out) {
		// The ids string is placed verbatim inside IN(...), so the list holds members whose
		// file_id appears as related_id_1 in a num_property row with component type 9 and one of
		// these attribute types.
		String ids = DmhScanningOptions.getAllConfigIds();

		DmhSqlQuery sql =
			new DmhSqlQuery(
				"",
				"",
				" AND mem.file_id IN (SELECT np.related_id_1 FROM $(SCHEMA).dmh_num_property np WHERE np.cmpnt_type_id = 9"
					+ " AND np.attr_type_id IN("
					+ ids
					+ "))",
				"");

		// This local shadows the cached field mc, so the field keeps whatever getMetaComponent
		// chose.
		DmhMetaComponentMember mc = new DmhMetaComponentMember();
		mc.setShowScanningOptions(true);
		mc.setQueryModifier(sql);

		DmhViewComponentList cl = new DmhViewComponentList();
		mc.addComponentListActions(cl);
		cl.setRenderSelection(true);
		cl.setSearchToolbar(searchForm);
		cl.setShowTopBorder(false);
		cl.setTitleText(DmhMessageText.getText("scanningOptions_configured_files"));
		cl.setRenderMessageNotFound(true);
		// Files hide both the line-count and the action columns; the other list tabs hide only the
		// action column.
		cl.hideColumnWithHeading(DmhMessageText.getText("component_number_of_lines_in_file"));
		cl.hideColumnWithHeading(DmhMessageText.getText("metaComponent_action"));
		cl.setColumnWrapped(6, true);
		cl.setColumnWrapped(7, true);
		cl.renderScoped(getRequest(), out, mc, DmhViewComponentList.InitialView.PAGED);

	}

	private void renderApplications(PrintWriter out) {
		// Same pattern as renderFiles, but the filter keys on application_id with component type
		// 26.
		String ids = DmhScanningOptions.getAllConfigIds();

		DmhSqlQuery sql =
			new DmhSqlQuery(
				"",
				"",
				" AND appl.application_id IN (SELECT np.related_id_1 FROM $(SCHEMA).dmh_num_property np WHERE np.cmpnt_type_id = 26"
					+ " AND np.attr_type_id IN("
					+ ids
					+ "))",
				"");

		DmhMetaComponentApplication mc = new DmhMetaComponentApplication();
		mc.setShowScanningOptions(true);
		mc.setQueryModifier(sql);

		DmhViewComponentList cl = new DmhViewComponentList();
		mc.addComponentListActions(cl);
		cl.setRenderSelection(true);
		cl.setSearchToolbar(searchForm);
		cl.setShowTopBorder(false);
		cl.setTitleText(DmhMessageText.getText("scanningOptions_configured_applications"));
		cl.setRenderMessageNotFound(true);
		cl.hideColumnWithHeading(DmhMessageText.getText("metaComponent_action"));
		cl.setColumnWrapped(6, true);
		cl.setColumnWrapped(7, true);
		cl.renderScoped(getRequest(), out, mc, DmhViewComponentList.InitialView.PAGED);

	}

	private void renderContainers(PrintWriter out) {
		// Same pattern as renderFiles, keyed on container_id with component type 23.
		String ids = DmhScanningOptions.getAllConfigIds();

		DmhSqlQuery sql =
			new DmhSqlQuery(
				"",
				"",
				" AND lib.container_id IN (SELECT np.related_id_1 FROM $(SCHEMA).dmh_num_property np WHERE np.cmpnt_type_id = 23"
					+ " AND np.attr_type_id IN("
					+ ids
					+ "))",
				"");

		DmhMetaComponentLibrary mc = new DmhMetaComponentLibrary();
		mc.setShowScanningOptions(true);
		mc.setQueryModifier(sql);

		DmhViewComponentList cl = new DmhViewComponentList();
		mc.addComponentListActions(cl);
		cl.setRenderSelection(true);
		cl.setSearchToolbar(searchForm);
		cl.setShowTopBorder(false);
		cl.setTitleText(DmhMessageText.getText("scanningOptions_configured_containers"));
		cl.setRenderMessageNotFound(true);
		cl.hideColumnWithHeading(DmhMessageText.getText("metaComponent_action"));
		cl.setColumnWrapped(6, true);
		cl.setColumnWrapped(7, true);
		cl.renderScoped(getRequest(), out, mc, DmhViewComponentList.InitialView.PAGED);

	}

	private void renderSites(PrintWriter out) {
		// Same pattern as renderFiles, keyed on site_id with component type 25.
		String ids = DmhScanningOptions.getAllConfigIds();

		DmhSqlQuery sql =
			new DmhSqlQuery(
				"",
				"",
				" AND site.site_id IN (SELECT np.related_id_1 FROM $(SCHEMA).dmh_num_property np WHERE np.cmpnt_type_id = 25"
					+ " AND np.attr_type_id IN("
					+ ids
					+ "))",
				"");

		DmhMetaComponentSite mc = new DmhMetaComponentSite();
		mc.setShowScanningOptions(true);
		mc.setQueryModifier(sql);

		DmhViewComponentList cl = new DmhViewComponentList();
		mc.addComponentListActions(cl);
		cl.setRenderSelection(true);
		cl.setSearchToolbar(searchForm);
		cl.setShowTopBorder(false);
		cl.setTitleText(DmhMessageText.getText("scanningOptions_configured_sites"));
		cl.setRenderMessageNotFound(true);
		cl.hideColumnWithHeading(DmhMessageText.getText("metaComponent_action"));
		cl.setColumnWrapped(6, true);
		cl.setColumnWrapped(7, true);
		cl.renderScoped(getRequest(), out, mc, DmhViewComponentList.InitialView.PAGED);

	}

	private void renderErrors(PrintWriter out) {
		// The returned ids are discarded, and the empty query modifier applies no configured-ids
		// filter to this list.
		DmhScanningOptions.getAllConfigIds();

		DmhSqlQuery sql = new DmhSqlQuery("", "", "", "");

		DmhMetaComponentMember mc = new DmhMetaComponentMember();
		mc.setShowScanningOptions(true);
		mc.setQueryModifier(sql);
		// Changes the shared search form before it becomes this list's toolbar, so the extra
		// criteria show up on this tab.
		searchForm.addActivityLogMessageCriteria();

		DmhViewComponentList cl = new DmhViewComponentList();
		mc.addComponentListActions(cl);
		cl.setRenderSelection(true);
		cl.setSearchToolbar(searchForm);
		cl.setShowTopBorder(false);
		cl.setTitleText(DmhMessageText.getText("scanningOptions_configured_files_with_errors"));
		cl.setRenderMessageNotFound(true);
		cl.hideColumnWithHeading(DmhMessageText.getText("component_number_of_lines_in_file"));
		cl.hideColumnWithHeading(DmhMessageText.getText("metaComponent_action"));
		cl.setColumnWrapped(6, true);
		cl.setColumnWrapped(7, true);
		cl.renderScoped(getRequest(), out, mc, DmhViewComponentList.InitialView.PAGED);

	}
	
	private void renderInstallationOptions(PrintWriter out) {
		// set up table for generic viewable
		DmhResultSetArray rsa = new DmhResultSetArray();
		rsa.addColumn("name");
		rsa.addColumn("value");

		// read the scanning settings
		String cobolScanner  = getMVSSetting("Common.ScanningInfo.cobolScanner");
		String cobolLibrary  = getMVSSetting("Common.ScanningInfo.cobolLibrary");
		String cobolLanguage = getMVSSetting("Common.ScanningInfo.cobolLanguage");
		String cobolOptions  = getMVSSetting("Common.ScanningInfo.cobolOptions");
		String pliScanner    = getMVSSetting("Common.ScanningInfo.pliScanner");
		String pliLibrary    = getMVSSetting("Common.ScanningInfo.pliLibrary");
		String pliOptions    = getMVSSetting("Common.ScanningInfo.pliOptions");
		String sqlOptions    = getMVSSetting("Common.ScanningInfo.sqlOptions");
		
		// organize settings according to required settings ids
		DmhScanningOptions so = new DmhScanningOptions();
		// The return value is ignored; only the settings added below feed the configured summary.
		so.getSettings();
		so.addSetting(DmhScanningOptions.ID_COBOL_SCANNER_CONFIGURED, compilerOptionToIndex(cobolScanner));
		so.addSetting(DmhScanningOptions.ID_COBOL_LANGUAGE_CONFIGURED, cobolLanguage);
		so.addSetting(DmhScanningOptions.ID_COBOL_COMPILER_OPTIONS_CONFIGURED, cobolOptions);
		so.addSetting(DmhScanningOptions.ID_PLI_SCANNER_CONFIGURED, compilerOptionToIndex(pliScanner));
		so.addSetting(DmhScanningOptions.ID_PLI_COMPILER_OPTIONS_CONFIGURED, pliOptions);
		so.addSetting(DmhScanningOptions.ID_SQL_OPTIONS_CONFIGURED, sqlOptions);
		
		// configured options
		rsa.addRow();
		rsa.setString(1, DmhMessageText.getText("scanningOptions_heading_configured"));
		// Takes only element 1 of the array returned by toConfiguredAllHTML.
		rsa.setString(2, so.toConfiguredAllHTML()[1]);
		// cobol library
		rsa.addRow();
		// The library values are shown as rows of their own rather than added as settings.
		rsa.setString(1, DmhMessageText.getText("scanningOptions_cobol_library"));
		rsa.setString(2, cobolLibrary);

		// pli library
		rsa.addRow();
		rsa.setString(1, DmhMessageText.getText("scanningOptions_pli_library"));
		rsa.setString(2, pliLibrary);

		// create the generic table
		DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, rsa);
		table.setShowTopBorder(false); // no separating border
		table.setTitleText(DmhMessageText.getText("scanningOptions_installation_title"));
		// Columns are numbered from 1, matching the "name" and "value" columns added above.
		table.setHeading(1, DmhMessageText.getText("scanningOptions_setting"));
		table.setHeading(2, DmhMessageText.getText("scanningOptions_value"));
		table.render(out);
	}

	private String getMVSSetting(String setting){
		// A null result becomes "", so callers never handle null.
		String value = DmhMVSConfig.get(setting);
		if( value == null ){
			value = "";
		}
		return value;
	}

	// maps the configured scanner name to its compiler type index
	private int compilerOptionToIndex(String scanner) {
		int id = DmhScanningOptionsWizard.ID_PROPRIETARY_SCANNER;

		// The match is exact and case-sensitive: "CBSO" gives basic, "CBS" gives enhanced, and
		// anything else, "" or "cbs" included, gives the proprietary scanner.
		if ("CBSO".equals(scanner)) {
			id = DmhScanningOptionsWizard.ID_COMPILER_BASIC;
		} else if ("CBS".equals(scanner)) {
			id = DmhScanningOptionsWizard.ID_COMPILER_ENHANCED;
		} else {
			id = DmhScanningOptionsWizard.ID_PROPRIETARY_SCANNER;
		}

		return id;
	}

	public void renderSummary(
		DmhRequest dmhRequest,
		DmhViewIPagable cmpIn,
		PrintWriter out,
		DmhViewSearchForm searchFormIn) {

		this.cmp = cmpIn;
		this.searchForm = searchFormIn;

		// Tab ids and names come from the pagable component rather than being fixed as in the
		// other renderSummary.
		OrderedMap tabs = cmp.getSummaryTabs();

		DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);

		String url = dmhRequest.getRealURL();
		// "&Submit=&iText=" is appended to the real URL before the invalid query items are
		// removed.
		tabbedContent.removeInvalidQueryItems(url + "&Submit=&iText=");

		Iterator i = tabs.keySet().iterator();
		while (i.hasNext()) {
			// Keys must be Integer and values String, or these casts throw ClassCastException;
			// tabs are added in the map's iteration order.
			Integer id = (Integer) i.next();
			String name = (String) tabs.get(id);
			tabbedContent.add(id.intValue(), name);
		}

		tabbedContent.render(out);

	}

	public static String getSummaryUrl() {
		String linkData = "DmhPageServlet?pagetype=DmhScanningOptions";
		//add in the servletUrl
		linkData = DmhRequest.currentRequest().getDmhUrlBean().renderServletUrl(linkData);
		return linkData;
	}

	public void renderBreadcrumbTrail(DmhRequest dmhRequest, PrintWriter out) {
		DmhBreadcrumbTrail bc = new DmhBreadcrumbTrail();
		// Builds the same link as getSummaryUrl, but from the request passed in instead of the
		// current one.
		String linkData = "DmhPageServlet?pagetype=DmhScanningOptions";
		linkData = dmhRequest.getDmhUrlBean().renderServletUrl(linkData);

		DmhIHTMLLink link = new DmhHTMLLink(getWindowTitle(), linkData);
		// The trail has one link, at position 1, titled with the window title; println writes the
		// trail's string form.
		bc.addLink(1, link);
		out.println(bc);
	}

	public void renderActions(DmhRequest dmhRequest, PrintWriter out) {
		actionsList.render(out);
	}

	public int getActions(DmhRequest dmhRequest) {
		// Anchor actions come from the tab-based meta component, while the HTML links come from
		// the separate "cmpntType" URL parameter.
		String[] actions = getMetaComponent().getActions(dmhRequest);
		int cmpntTypeId = dmhRequest.getUrlParameterInt("cmpntType");
		ArrayList links = DmhHTMLLinkManager.getSummaryPageLinks( cmpntTypeId );
		actionsList.addAnchorLinks(actions);
		actionsList.addHTMLLinks(links);
		// Returns the total count in the actions list after both additions.
		return actionsList.size();
	}
}
