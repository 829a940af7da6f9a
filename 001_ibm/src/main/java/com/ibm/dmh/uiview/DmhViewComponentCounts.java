package com.ibm.dmh.uiview;

import com.ibm.assetlocator.runtime.temp.CountViewSection;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.model.DmhComponentGroup;
import com.ibm.dmh.model.DmhInfoMetricsDetails;
import com.ibm.dmh.model.DmhInfoMetricsOverview;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.ui.CountViewConfig;
import com.ibm.dmh.ui.DataSet;
import com.ibm.dmh.ui.QueryService;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;

/**
 * This class is responsible for formatting the output for the View Component
 * Counts page.
 */
public class DmhViewComponentCounts implements DmhViewITabbedContent {

  static final String copyright =
    "Licensed Material - Property of Northwind" + "\n5655-D92" + "\n(C) Copyright Northwind Ltd. 2000, 2001"
    + "\nThe source code for this program is not published or otherwise"
    + "\ndivested of its trade secrets, irrespective of what has been"
    + "\ndeposited with the U.S. Copyright Office.";

  /*
   * =================================================================================================
   *
   *
   *
   *
   *
   * Attributes
   *
   *
   *
   *
   *
   *
   * =================================================================================================
   */
  private DmhRequest dmhRequest;

  /*
   * =================================================================================================
   *
   *
   *
   *
   *
   * Constructors
   *
   *
   *
   *
   *
   *
   * =================================================================================================
   */
  public DmhViewComponentCounts(DmhRequest dmhRequest) {
    this.dmhRequest = dmhRequest;
  }

  public static final int TAB_COMMON_ASSETS = 1;
  public static final int TAB_METRICS_OVERVIEW = 2;
  public static final int TAB_METRICS_DETAILS = 3;
  public static final int TAB_METRICS_DASHBOARD = 4;

  /**
   * This method renders the ApplicationAddRemove table.
   */
  public void renderApplicationAddRemove(PrintWriter writer) {

    // Do the handling
    renderGroups(writer, false, new DmhComponentGroup[] { DmhComponentGroup.ADD_REMOVE });
  }

  /**
   * This method renders the Common Assets table.  If the
   * flag showCounts is set to true, the both the totals and
   * results columns will exist; otherwise, it will only
   * have the results column.
   *
   * @param showCounts     boolean flag to turn on/off results
   */
  public void renderCommon(PrintWriter writer, boolean showCounts) {

    // Do the handling
    renderGroups(writer, showCounts, new DmhComponentGroup[] { DmhComponentGroup.COMMON_ONLY,
        DmhComponentGroup.DS_LINECOUNT,
        DmhComponentGroup.DS_FILESIZE });
  }

  /**
   * This method renders the Common and MVS Assets table.  If the
   * flag showCounts is set to true, the both the totals and
   * results columns will exist; otherwise, it will only
   * have the results column.
   *
   * @param showCounts     boolean flag to turn on/off results
   */
  public void renderCommonAndMVSAssets(PrintWriter writer, boolean showCounts) {

    // Do the handling
    renderGroups(writer, showCounts, new DmhComponentGroup[] { DmhComponentGroup.COMMON_ONLY,
        DmhComponentGroup.RUN_TIME,
        DmhComponentGroup.PROGRAM,
        DmhComponentGroup.DATA });
  }

  /**
   * This method renders the Distributed assets component counts.
   *
   * @param countViewName     The CountView name
   */
  public void renderDistributedAssetsComponentCounts(String countViewName, PrintWriter writer, boolean forceResultsColumn,
                                                     int siteId, int applId, int impactInIaId, String iText) {

    // Only the ExploreDistAssets view is skipped when the asset locator is absent; other views
    // still render. This return comes before the try, so the finally block that closes the thread
    // connection does not run.
    if (!DmhRequest.isAssetLocatorInstalled() && countViewName.equals("ExploreDistAssets")) {
      return;
    }

    try {

      // Variables
      String rSearchProps = "";           // Search Property
      String rSearchVals = "";            // Search Value
      String tSearchProps = "";           // Search Property
      String tSearchVals = "";            // Search Value

      boolean showResultsColumn = forceResultsColumn;

      // With no site and no name, a lone application id or impact analysis id filters the Total
      // query (t*) rather than the Results query (r*). The Results column then appears only if
      // forceResultsColumn is set.
      if ((applId != 0) && (siteId == 0) && ((iText == null) || (iText.equals("")))) {
        if (tSearchProps.length() > 0) tSearchProps += ",";
        tSearchProps += "ApplicationId";

        if (tSearchVals.length() > 0) tSearchVals += ",";
        tSearchVals += applId;
      } else if ((impactInIaId != 0) && (siteId == 0) && ((iText == null) || (iText.equals("")))) {
        if (tSearchProps.length() > 0) tSearchProps += ",";
        tSearchProps += "ImpactInIaId";

        if (tSearchVals.length() > 0) tSearchVals += ",";
        tSearchVals += impactInIaId;
      } else {
        // Handle the Site
        if (siteId != 0) {

          if (rSearchProps.length() > 0) rSearchProps += ",";
          rSearchProps += "SiteId";

          if (rSearchVals.length() > 0) rSearchVals += ",";
          rSearchVals += siteId;

          showResultsColumn = true;
        }

        // Handle the Application Id
        if (applId != 0) {

          if (rSearchProps.length() > 0) rSearchProps += ",";
          rSearchProps += "ApplicationId";

          if (rSearchVals.length() > 0) rSearchVals += ",";
          rSearchVals += applId;

          showResultsColumn = true;
        }

        // Handle the Impact Analysis Id
        if (impactInIaId != 0) {

          if (rSearchProps.length() > 0) rSearchProps += ",";
          rSearchProps += "ImpactInIaId";

          if (rSearchVals.length() > 0) rSearchVals += ",";
          rSearchVals += impactInIaId;

          showResultsColumn = true;
        }

        // Handle Name (iText)
        if ((iText != null) && (!iText.equals(""))) {
          if (rSearchProps.length() > 0) rSearchProps += ",";
          rSearchProps += "Name";

          if (rSearchVals.length() > 0) rSearchVals += ",";
          rSearchVals += StringUtils.escapeChars(iText, new char[] {'\\', ','});

          showResultsColumn = true;
        }
      }

      // Get the CountViewConfig
      CountViewConfig cvc = CountViewConfig.lookup(countViewName, (CountViewConfig) null);
      // An unknown view name throws here. The catch below only logs it, so nothing is written for
      // this view.
      if (cvc == null) {
        throw new DmhException("CountViewConfig '" + countViewName + "' not found.");
      }

      // Sets of data
      DataSet totalCountSet = null;
      DataSet resultCountSet = null;

      // Get Total Count Query for CountView
      totalCountSet = QueryService.doCountViewQuery(cvc.assetTypes,
                                                    "",
                                                    tSearchProps,
                                                    tSearchVals,
                                                    false);

      // Get Results Count Query for CountView
      if (showResultsColumn) {
        // When the Results column is off, resultCountSet stays null and is passed to getContents
        // as null.
        resultCountSet = QueryService.doCountViewQuery(cvc.assetTypes,
                                                       "",
                                                       rSearchProps,
                                                       rSearchVals,
                                                       false);
      }

      // Now print result for CountView
      writer.println(CountViewSection.getContents(countViewName,
                                                  totalCountSet,
                                                  resultCountSet,
                                                  tSearchProps,
                                                  tSearchVals,
                                                  rSearchProps,
                                                  rSearchVals));

    } catch (Exception e) {
      // Any failure is logged and swallowed, so the rest of the page still renders.
      DmhLog.writeAlways("Error creating distributed asset counts.", e);
    } finally {
      // Runs on every exit from the try, whether it succeeds or fails.
      DbAdmin.closeThreadConnection();
    }
  }

  /**
   * This method renders an ending to a grouping.  The
   * row and table opened by renderStartGroups are closed.
   */
  private void renderEndGroups(PrintWriter writer) {

    writer.println("</tr>");
    writer.println("</table>");
  }

  /**
   * This method renders a group.
   * <pre>
   * writer     - PrintWriter to write to
   * showCounts - do we show the counts in the Total column
   * table      - table used to render the group
   * group      - actual enumeration group
   * </pre>
   */
  protected void renderGroup(PrintWriter writer, boolean showCounts, DmhTable table,
                             DmhComponentGroup group) {

    // Variables
    DmhResultSet data = null;

    try {

      // Get the data
      data = DmhReportData.getExploreComponentsTable(dmhRequest, showCounts, group);

      // Only the COMMON_ONLY group gets padding around its cell. Groups are compared by value, not
      // by identity.
      if (group.value == DmhComponentGroup.COMMON_ONLY.value) {
        writer.println("<td valign=\"top\" style=\"padding: 5pt 10pt 10pt 10pt;\">");
      } else {
        writer.println("<td valign=\"top\" style=\"padding: 0 0;\">");
      }

      // Set the heading
      table.setHeading(1, group.getName(dmhRequest));

      // Each line is a set of data
      table.setData(data);

      // Render
      table.writeHTMLTable();

      writer.println("</td>");

    } finally {
      if (data != null) {
        // The result set is closed even if rendering throws. The exception itself still propagates
        // to the caller.
        data.close();
      }
    }
  }

  /**
   * This method renders a set of groups.
   */
  protected void renderGroups(PrintWriter writer, boolean showCounts, DmhComponentGroup[] groups) {

    // renderStartGroups opens a table and a row that renderEndGroups closes below. Each group adds
    // its own cell to that row.
    DmhTable table = renderStartGroups(writer, showCounts, groups);

    // Loop through the groups and render data
    boolean includeHomePageJsp = false;
    for (int i = 0; i < groups.length; i++) {
      // A spacer cell goes between groups, never before the first one.
      if (i > 0) writer.println("<td>&nbsp;</td>");

      //Dispays the home page dashboard for the code profiling groups...
      if (groups[i].value >= 5) {

        //Do not displays the codeProfiling dashboard if requested from the Details pages.
        String pageType = dmhRequest.getParameter("pagetype");
        // On details pages the group is replaced by a filler cell. It does not set
        // includeHomePageJsp, so it does not cause the dashboard script to load.
        if (pageType != null && pageType.equals("details")) {
          writer.println("<td width='100%'>&nbsp;</td>");
          continue;
        }

        includeHomePageJsp = true;

        writer.println("<td style='padding:0pt 10pt 10pt 10pt'>");
        // Each placeholder div id carries the group value, so two groups never share an id.
        writer.println("<div id='ds_" + groups[i].value
                       + "' dojoType='dijit.layout.SplitContainer' style='width:200px;height: 200px;overflow:visible'></div>");
        writer.println("</td>");

      } else {
        renderGroup(writer, showCounts, table, groups[i]);
      }
    }

    renderEndGroups(writer);
    // The script is emitted at most once, after the table is closed, and only if at least one
    // placeholder was written.
    if (includeHomePageJsp) {
      writer.println("<script type='text/javascript' src='/dmh/dashboard/homepage.jsp'></script>");
    }
  }

  /**
   * This method renders the MVS Assets (RunTime, Program, and
   * Data) table.  If the flag showCounts is set to true,
   * the both the totals and results columns will exist;
   * otherwise, it will only have the results column.
   *
   * @param showCounts     boolean flag to turn on/off results
   */
  public void renderMVSAssets(PrintWriter writer, boolean showCounts) {

    // Do the handling
    renderGroups(writer, showCounts, new DmhComponentGroup[] { DmhComponentGroup.RUN_TIME,
        DmhComponentGroup.PROGRAM,
        DmhComponentGroup.DATA });
  }

  /**
   * This method renders the start of a grouping.  A table and
   * row are set up.  Depending on how many groups there are,
   * the table is spread out or a minimal width is used.
   *
   * @param showCounts     do we show the counts in the Total column
   * @param groups         how many groups in the overall group
   * @return               DmhTable instance
   */
  private DmhTable renderStartGroups(PrintWriter writer, boolean showCounts, DmhComponentGroup[] groups) {

    // Create a new table instance
    DmhTable table = new DmhTable(writer);
    // Whether the scope is active decides whether a second count column gets a heading.
    boolean showScopedCounts = dmhRequest.getScope().isActive();

    // How we display depends on how many groups
    String width = (groups.length <= 1) ? "" : " width=\"100%\"";

    table.setTableProperties("cellspacing=\"0\" cellpadding=\"5\"" + width + " border=\"0\"");
    table.setTHClass("overview_heading");
    table.setTDClass("overview_table_td");
    table.setTABLEClass("overview_table_border");

    // Heading columns: with showCounts, column 2 is Total, plus column 3 Results when the scope is
    // active. Without showCounts, column 2 gets the Total heading only when the scope is active.
    if (showCounts) {
      table.setHeading(2, DmhMessageText.getText("viewComponentCounts_totalHeading"));
      if (showScopedCounts) {
        table.setHeading(3, DmhMessageText.getText("viewComponentCounts_resultsHeading"));
      }

    } else {
      if (showScopedCounts) {
        table.setHeading(2, DmhMessageText.getText("viewComponentCounts_totalHeading"));
      }
    }

    // The outer layout table is written after the DmhTable is configured. renderGroup writes the
    // DmhTable itself into each cell.
    writer.println("<table cellspacing=\"0\" cellpadding=\"10\" width=\"100%\" border=\"0\">");
    writer.println("<tr>");

    return table;
  }

  /*
   * =================================================================================================
   *
   *
   *
   *
   *
   * Render methods
   *
   *
   *
   *
   *
   *
   * =================================================================================================
   */

  /**
   * Renders the "Explore Components" home page information
   * using a tabbed information panel.  The tabs are:
   * 1 - Common Assets (initial)
   * 2 - Metrics Overview
   * 3 - Metrics Details
   * 4 - Metrics Dashboard
   */
  public void renderHomePageContent(PrintWriter out) {
    DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);
    DmhURL url = tabbedContent.getBaseURL();
    url.removeQueryItem("pg");
    tabbedContent.add(TAB_COMMON_ASSETS, DmhMessageText.getText("component_tab_common_assets"));
    tabbedContent.add(TAB_METRICS_OVERVIEW, DmhMessageText.getText("component_tab_metrics_overview"));
    tabbedContent.add(TAB_METRICS_DETAILS, DmhMessageText.getText("component_tab_metrics_details"));
    tabbedContent.add(TAB_METRICS_DASHBOARD, DmhMessageText.getText("component_tab_metrics_dashboard"));

    int submit = dmhRequest.getUrlParameterInt("Submit");
    String iText = dmhRequest.getUrlParameterString("iText");

    // Escape the search text for safe output
    if ((iText != null) && (iText.trim().length() > 0)) {
      // The escaped text, not the raw input, becomes the Name search value in both distributed
      // views below.
      iText = DmhView.toXMLSafeString(iText);
    } else {
      iText = "";
      submit = 0;
    }

    if (submit == 0) {
      tabbedContent.render(out);
    } else {
      boolean showCounts = true;

      // On the search path, all ids are zero, so only the Name filter applies. For example, iText
      // "abc" gives rSearchProps "Name", rSearchVals "abc" and an unfiltered Total query.
      renderCommonAndMVSAssets(out, showCounts);   //display Common and MVS assets by overriding the above config with this call.
      boolean forceResultsColumn = true;
      int applId = 0;
      int siteId = 0;
      int impactInIaId = 0;

      renderDistributedAssetsComponentCounts("ExploreDistAssets", out, forceResultsColumn, siteId, applId,
                                             impactInIaId, iText);
      renderDistributedAssetsComponentCounts("WebServices", out, forceResultsColumn, siteId, applId, impactInIaId,
                                             iText);
    }
  }

  /**
   * Renders the "Explore Components" page with a tabbed information panel.<br>
   * ===================================================================
   *
   * The tabs are:
   * 1 - Common Assets (initial)
   * 2 - Metrics Overview
   * 3 - Metrics Details
   * 4 - Metrics Dashboard
   */
  public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent) {
    // A tab id matching none of the four constants renders nothing.
    int tab = tabbedContent.getSelectedTabId();

    // Common assets is the first tab
    if (tab == TAB_COMMON_ASSETS) {
      out.println("<table class=\"table_border\" cellspacing=\"10\" cellpadding=\"8\" border=\"0\" width=\"100%\"><tr><td width=\"1\">");

      boolean showCounts = true;
      renderCommon(out, showCounts);
      out.println("<td width='100%'></td>");
      out.println("</td></tr></table>");

    } else if (tab == TAB_METRICS_OVERVIEW) {
      renderMetricsOverview(out);

    } else if (tab == TAB_METRICS_DETAILS) {
      renderMetricsDetails(out);
    } else if (tab == TAB_METRICS_DASHBOARD) {
      renderMetricsDashboard(out);
    }
  }

  public void renderMetricsDashboard(PrintWriter out) {
    MetricsDashboard.render(out);
  }

  public void renderMetricsOverview(PrintWriter out) {
    DmhInfoMetricsOverview metrics = new DmhInfoMetricsOverview();
    metrics.render(out);
  }

  public void renderMetricsDetails(PrintWriter out) {
    DmhInfoMetricsDetails metricsDetail = new DmhInfoMetricsDetails();
    metricsDetail.render(out);
  }
}
