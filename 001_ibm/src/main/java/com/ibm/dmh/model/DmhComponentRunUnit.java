package com.ibm.dmh.model;

import com.ibm.dmh.graph.DmhRunUnitDiagram;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewSearchForm;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;
import java.sql.SQLException;

public class DmhComponentRunUnit extends DmhComponent
    implements DmhViewITabbedContent
{
  static final String copyright =
    "Licensed Material - Property of Example Corp\n"
    + "5655-D92\n"
    + "(C) Copyright Example Corp. 2000, 2003\n"
    + "The source code for this program is not published or otherwise\n"
    + "divested of its trade secrets, irrespective of what has been\n"
    + "deposited with the U.S. Copyright Office.";

  /**
   * These fields are loaded lazily. null means not loaded yet, and getInfo fills them.
   */
  String name = null;
  String siteName = null;
  String siteId = null;
  String user = null;
  String timestamp = null;
  String status = null;
  DmhComponentSite site = null;  // Will be built on demand
  /**
   * -1 is the "not loaded" marker tested by getReferenceCount. Any real count is 0 or more.
   */
  int referenceCount = -1;

  // Tab ids of the details page
  public static final int TAB_ENTRY_POINTS = 1;
  public static final int TAB_BATCH_JOBS = 2;
  public static final int TAB_CICS_TRANSACTIONS = 3;
  public static final int TAB_IMS_TRANSACTIONS = 4;

//###################################
//####   INSTANCE INITIALIZATION  ###
//###################################

  /**
   * Outlaw this constructor.
   */
  @SuppressWarnings("unused")
private DmhComponentRunUnit()
  {
    super(null, null, (DmhComponentKey)null);
  }

  public DmhComponentRunUnit(DmhRequest dmhRequest, DmhComponentKey key)
  {
    super (dmhRequest, DmhComponentType.RUN_UNIT, key);
  }

  public DmhComponentRunUnit(DmhRequest dmhRequest,
      int id,
      String runUnitName)
{
  super (dmhRequest, DmhComponentType.RUN_UNIT, new DmhComponentKey(id));
  setName(runUnitName);
}

  public DmhComponentRunUnit(DmhRequest dmhRequest, String keyString)
  {
    super (dmhRequest, DmhComponentType.RUN_UNIT, new DmhComponentKey(keyString));
  }

  public DmhComponentRunUnit(DmhRequest dmhRequest, String keyString, String runUnitName)
  {
    super (dmhRequest, DmhComponentType.RUN_UNIT, new DmhComponentKey(keyString));
    setName(runUnitName);
  }

//#################
//###   UTIL   ####
//#################
String getKeySqlPhrase()
{
  // Uses the key's string form, giving a phrase such as "ru.run_unit_id = " followed by that text.
  return new StringBuffer()
  .append( "ru.run_unit_id = " ).append(getKey().toString())
  .toString();
}

//##############################
//#### INFORMATION ACCESS  #####
//##############################
  public String getNameFromDB()
  {
 String query =
 " SELECT eps_ru.ep_symbol as name "
 + "FROM $(SCHEMA).dmh_run_unit ru "
 + "JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id "
 + "WHERE ru.run_unit_id = ?";
              // This also replaces the cached name. When no row exists it yields "", which the
              // lazy getters do not reload.
              name   =
        DmhDatabase.executeReusableQueryForSingleString(query,
            new Object[] {new Integer(getKey().getId1())},
             ""
     );

  return name;
  }

  /**
   * Convenience method for frequently used operation
   * @return  String
   */
  public String getRunUnitName()
  {
    // A null name triggers a full getInfo, which also overwrites the other five fields.
    if (name == null) getInfo();
    return name;
  }

  /**
   * Convenience method for frequently used operation
   * @return  DmhComponetnSite
   */
  public DmhComponentSite getSite()
  {
    if (site == null)
    {
      // Built once from the lazily loaded site id and name, then reused for the life of this
      // object.
      site = new DmhComponentSite(dmhRequest, getSiteId(), getSiteName());
    }
    return site;
  }

  /**
   * Return the site name, reading the run unit info if not yet loaded.
   */
  public String getSiteName()
  {
    if (siteName == null) getInfo();
    return siteName;
  }

  /**
   * Return the site id, reading the run unit info if not yet loaded.
   */
  public String getSiteId()
  {
    if (siteId == null) getInfo();
    return siteId;
  }

  /**
   *  Get status as a string.  If status is "E"/error
   *  convert to a hotlink for viewing messages
   */
  public String getAnalysisStatusString()
  {
    String result = "";
    // Status "E" becomes a link back to this details page with showMsgs=1. renderDetails then
    // opens the messages.
    if ("E".equals(getAnalysisStatusCd()))
    {
      DmhURL url = new DmhURL(getDetailsUrl());
      url.addQueryItem("showMsgs", "1");
      DmhHTMLLink link = new DmhHTMLLink(DmhMetaComponent.analysisStatusFromCode(dmhRequest, getAnalysisStatusCd()), url.toString());
      result = link.toString();
    }
    else
    {
      result = DmhMetaComponent.analysisStatusFromCode(dmhRequest, getAnalysisStatusCd());
    }
    return result;
  }

  /**
   * Convenience method for frequently used operation.
   * @return java.lang.String
   */
  public String getUpdateTimestamp()
  {
    if (timestamp == null) getInfo();
    return timestamp;
  }

  /**
   * Convenience method for frequently used operation.
   * @return java.lang.String
   */
  public String getAnalysisStatusCd()
  {
    if (status == null) getInfo();
    return status;
  }

  /**
   * Convenience method for frequently used operation.
   * @return java.lang.String
   */
  public String getUpdateUser()
  {
    if (user == null) getInfo();
    return user;
  }

  /**
   * Private method to get all data at once
   */
  private void getInfo()
  {
    String query =
        "SELECT   eps_ru.ep_symbol as name "
     +     ", ru.analysis_status_cd as status "
        +     ", s.name as site "
        +     ", s.site_id "
        +     ", date(ru.update_timestamp) as d "
        +     ", time(ru.update_timestamp) as t "
        +     ", ru.update_user_id user "
        +"FROM   $(SCHEMA).dmh_run_unit ru "
     + " JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id, "
        + "$(SCHEMA).dmh_site s "
        +"WHERE ru.site_id = s.site_id and "
        + " ru.run_unit_id = ?";

    DmhResultSet rs = null;
    try
    {
      // One query fills all six lazily loaded fields at once, so calling any one of the getters
      // loads them all. A field whose column is NULL stays null, and its getter queries again on
      // every call.
      rs = DmhDatabase.executeReusableQuery(query,
          getKey().getId1());
      // The row is read without checking that one exists, so callers must only use this on a run
      // unit id that is present in the database.
      rs.next();
             name   = rs.getString("name");
             status = rs.getString("status");
        siteName    = rs.getString("site");
        siteId    = rs.getString("site_id");
        // Date and time are selected as separate columns and combined into one locale-formatted
        // string.
        timestamp = getLocaleTimestamp(rs.getObject("d").toString(), rs.getObject("t").toString());
        user      = rs.getString("user");
    }
    finally
    {
      if (rs != null)
         rs.close();
    }
  }

  /**
   * Return a String array of header information for the Details page.
   * <p>
   * @return java.lang.String[][]
   */
  public String[][] getDetailsHeader()
  {
    // The first dimension (4) must equal the number of rows filled below. The row index advances
    // only after each value cell is set.
    String[][] header = new String[4][2];
    int i = 0;
    header[i  ][0] = DmhMessageText.getText("component_colon", getType().getDescription(dmhRequest).trim());
    header[i++][1] = getName();
    header[i  ][0] = DmhMessageText.getText("componentRunUnit_site");
    // A separate site object is built here, so the header does not reuse the cached one from
    // getSite.
    DmhComponentSite headerSite = new DmhComponentSite(dmhRequest, getSiteId(), getSiteName());
    header[i++][1] = headerSite.getDetailsLink();
    header[i  ][0] = DmhMessageText.getText("componentRunUnit_status");
    header[i++][1] = DmhMetaComponent.analysisStatusFromCode(dmhRequest, getAnalysisStatusCd());
    header[i  ][0] = DmhMessageText.getText("componentRunUnit_databaseupdated");
    header[i++][1] = DmhMessageText.getText("componentRunUnit_databaseupdateddata",
                                          getUpdateTimestamp(), getUpdateUser());
    return header;
  }

//######################
//###   RENDERING   ####
//######################

  /**
   *  List the batch jobs using this run unit
   */
  public void renderBatchJobsUsing(PrintWriter out)
  {

    // The key is written into the SQL text, so only batch jobs that invoke this run unit are
    // listed.
    DmhSqlQuery run_units =
        new DmhSqlQuery(
            "",
            "",
            new StringBuffer()
                 .append(" AND job.batch_job_id IN (SELECT iru.batch_job_id FROM $(SCHEMA).dmh_invoke_ru iru WHERE iru.run_unit_id = ")
                 .append(getKey())
                 .append(") ")
                 .toString(),
                 ""
    );

    DmhMetaComponentBatchJob mc  = new DmhMetaComponentBatchJob();
    //no SCAN ISL actions on thi run unit
    mc.setShowAssignLanguageAction(false);
    mc.setShowScanningOptionAction(false);
    mc.setQueryModifier(run_units);
    DmhViewSearchForm searchForm = new DmhViewSearchForm();

    //Turn off checkbox column and Site columns
    searchForm.setMetaComponent(mc);
    searchForm.setSearchTextRequired(false);
    searchForm.setShowSiteCriteria(false);
    searchForm.setAttachedToTable(true);
    DmhViewComponentList cl = new DmhViewComponentList();
    //Set to render the toolbar
    cl.setSearchToolbar(searchForm);
    //remove the top border of the table
    cl.setShowTopBorder(false);
    //Show message if list is not found.
    cl.setRenderMessageNotFound(true);
    //Show title
    cl.setTitleText(DmhMessageText.getText("componentRunUnit_batch_jobs"));
    //hide site column
    cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
    //add resolution actions to the list
    mc.addComponentListActions(cl);
    cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
  }

  /**
   *  List the CICS transaction associated with the run unit
   */
  private void renderCicsTransactions(PrintWriter out)
  {

    DmhSqlQuery run_units =
        new DmhSqlQuery(
            "",
            "",
            new StringBuffer()
                 .append(" and tran.run_unit_id = ")
                 .append(getKey())
                 .append(" ")
                 .toString(),
                 ""
    );

    DmhMetaComponentCicsTransaction mc  = new DmhMetaComponentCicsTransaction();

     mc.setQueryModifier(run_units);
    DmhViewSearchForm searchForm = new DmhViewSearchForm();

    //Turn off checkbox column and Site columns
    searchForm.setMetaComponent(mc);
    searchForm.setSearchTextRequired(false);
    searchForm.setShowSiteCriteria(false);
    searchForm.setAttachedToTable(true);
    DmhViewComponentList cl = new DmhViewComponentList();
    //Set to render the toolbar
    cl.setSearchToolbar(searchForm);
    //remove the top border of the table
    cl.setShowTopBorder(false);
    //Show message if list is not found.
    cl.setRenderMessageNotFound(true);
    //Show title
    cl.setTitleText(DmhMessageText.getText("componentRunUnit_cics_transactions"));
    //hide select column
    cl.setRenderSelection(false);
    //hide run unit column
    cl.hideColumnWithHeading(DmhComponentType.RUN_UNIT.getDescription(dmhRequest));
    cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
  }

  /**
   *  List the IMS transaction associated with the run unit
   */
  private void renderImsTransactions(PrintWriter out)
  {
    DmhSqlQuery run_units =
        new DmhSqlQuery(
            "",
            "",
            new StringBuffer()
                 .append(" and tran.run_unit_id = ")
                 .append(getKey())
                 .append(" ")
                 .toString(),
                 ""
    );

    DmhMetaComponentImsTransaction mc  = new DmhMetaComponentImsTransaction();

    mc.setQueryModifier(run_units);
    DmhViewSearchForm searchForm = new DmhViewSearchForm();

    //Turn off checkbox column and Site columns
    searchForm.setMetaComponent(mc);
    searchForm.setSearchTextRequired(false);
    searchForm.setShowSiteCriteria(false);
    searchForm.setAttachedToTable(true);
    DmhViewComponentList cl = new DmhViewComponentList();
    //Set to render the toolbar
    cl.setSearchToolbar(searchForm);
    //remove the top border of the table
    cl.setShowTopBorder(false);
    //Show message if list is not found.
    cl.setRenderMessageNotFound(true);
    //Show title
    cl.setTitleText(DmhMessageText.getText("componentRunUnit_ims_transactions"));
    //hide select column
    cl.setRenderSelection(false);
    //hide run unit column
    cl.hideColumnWithHeading(DmhComponentType.RUN_UNIT.getDescription(dmhRequest));
    cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
  }

  /**
   *  List the entry points used by this run unit
   *
   *  @param out      PrintWriter   outpu writer
   *  @param isShowTopBorder boolean to render the top border.
   */
  public void renderEntryPoints(PrintWriter out, boolean isShowTopBorder)
  {
    String notFound = DmhMessageText.getText("componentRunUnit_notfound");
    // The not-found text is placed inside a quoted SQL literal, so the message must not contain a
    // single quote. Resolve type 1 shows an empty program name. Any other type with no matching
    // compile unit shows the not-found text and gets comp_unit_id 0. Rows are ordered by level,
    // entry point, then target compile unit id.
    String sql =
      new StringBuffer()
     .append("select ruc.level ")
     .append("     , eps_ruc.ep_symbol AS transfer_target ")
     .append("     , ruc.target_cu_id ")
     .append("     , ruc.resolve_type_id ")
     .append("     , ruc.caller_cu_id ")
     .append("     , CASE ")
     .append("         WHEN ruc.resolve_type_id = 1 THEN '' ")
     .append("         ELSE value(cu.comp_unit_name, '")
     .append(notFound).append("') ")
     .append("       END as comp_unit_name ")
     .append("     , value(cu.comp_unit_id, 0)             as comp_unit_id ")
     .append("     , rt.description                        as resolve_type ")
     .append("  from $(SCHEMA).dmh_run_unit ru ")
     .append("     , $(SCHEMA).dmh_resolve_type rt ")
     .append("     , $(SCHEMA).dmh_run_unit_cntnt ruc ")
     .append("    JOIN $(SCHEMA).dmh_ep_symbol eps_ruc ON eps_ruc.ep_symbol_id = ruc.ep_symbol_id ")
     .append("       left outer join $(SCHEMA).dmh_compile_unit cu ")
     .append("         on cu.comp_unit_id = ruc.target_cu_id ")
     .append(" where ruc.run_unit_id = ").append(getKey()).append(" ")
     .append("   and ru.run_unit_id = ruc.run_unit_id ")
     .append("   and rt.resolve_type_id = ruc.resolve_type_id ")
     .append(" order by 1, 2, 3 ").toString();

    DmhResultSet rs = null;
    DmhResultSetArray rsa = null;
    try
    {
      rs = DmhDatabase.executeQuery(sql);
      rsa = new DmhResultSetArray();
      rsa.addColumn("level");
      rsa.addColumn("entrypoint");
      rsa.addColumn("resolvetype");
      rsa.addColumn("program");
      rsa.addColumn("programLocation");
      while (rs.next())
      {
        rsa.addRow();
        // Levels "0" and "1" get a descriptive suffix, so "1" becomes "1 " followed by the "main"
        // text. Every other level is shown as the bare number.
        String level = rs.getString("level").trim();
        if ("0".equals(level))
        {
          level = new StringBuffer()
                             .append(level)
                             .append(" ")
                             .append(DmhMessageText.getText("componentRunUnit_nomainfound"))
                             .toString();
        }
        else if ("1".equals(level))
        {
          level = new StringBuffer()
                             .append(level)
                             .append(" ")
                             .append(DmhMessageText.getText("componentRunUnit_main"))
                             .toString();
        }
        String entryPoint = rs.getString("transfer_target");
        String resolveType = rs.getString("resolve_type").trim();
        int resolveTypeId = rs.getInt("resolve_type_id");

        /* for resolve type id 5, link the resolve type to the entry point summary */
        if (resolveTypeId == 5)
        {
          // The entry point symbol becomes the scope pattern, so the link opens the entry point
          // summary filtered to this symbol.
          String transferTarget = rs.getString("transfer_target");
          DmhScope scope = new DmhScope(dmhRequest);
          scope.setPattern(transferTarget);
          DmhMetaComponentEntryPoint ep = new DmhMetaComponentEntryPoint();
          String url = ep.getSummaryUrl(dmhRequest, scope);
          String linkData = DmhView.makeLink(dmhRequest, url, resolveType);
          resolveType = linkData;
        }
        // Non-breaking spaces keep the cells visible when there is no program to show.
        String program = "&nbsp;";
        String programLocation ="&nbsp;";
        // comp_unit_id 0 comes from the outer join finding no compile unit. Such rows get plain
        // text and no links. With resolve type 1 a matched unit can still arrive with an empty
        // name.
        int compUnitId = rs.getInt("comp_unit_id");
        if (compUnitId == 0)
        {
          program = rs.getString("comp_unit_name");
        }
        else
        {
          DmhComponentProgram p = new DmhComponentProgram(dmhRequest, compUnitId, rs.getString("comp_unit_name"));
          program         = p.getDetailsLink();
          programLocation = p.getMember().getSourceLocation().getDetailsLink();
        }
        // Column indexes are 1-based and follow the addColumn order above. The headings below use
        // the same indexes.
        rsa.setString(1, level);
        rsa.setString(2, entryPoint);
        rsa.setString(3, resolveType);
        rsa.setString(4, program);
        rsa.setString(5, programLocation);
      }
      DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, rsa);
      table.setShowTopBorder(isShowTopBorder);
      table.setRenderMessageNotFound(true);
      table.setTitleText(DmhMessageText.getText("componentRunUnit_entry_points"));
      table.setHeading(1, DmhMessageText.getText("componentRunUnit_level"));
      table.setHeading(2, DmhMessageText.getText("componentRunUnit_entrypoint"));
      table.setHeading(3, DmhMessageText.getText("componentRunUnit_resolvetype"));
      table.setHeading(4, DmhMessageText.getText("componentRunUnit_program"));
      table.setHeading(5, DmhMessageText.getText("componentRunUnit_programLocation"));

      table.render(out);
    }
    finally
    {
      // Both results are closed even when rendering fails.
      if (rsa != null) rsa.close();
      if (rs != null) rs.close();
    }
  }

  // ######################################
  // ####      DmhViewITabbedContent  ####
  // ######################################

  /**
   * Render the body of the details page.
   */
  public void renderDetails(PrintWriter out)
  {
    // Display any (analysis errors) messages if applicable
    boolean showMsgs = dmhRequest.getUrlParameterInt("showMsgs") != 0;
    // With showMsgs set, the script clicks the element with id "message". If no such element
    // exists on the page, it does nothing.
    if (showMsgs)
    {
      out.println("<SCRIPT language=\"JavaScript\">");
      out.println("  var msgs = document.getElementById('message');");
      out.println("  if (msgs) msgs.click();");
      out.println("</SCRIPT>");
    }

    // Display the tabs of related components
    DmhViewTabbedContent tabbedContent =
      new DmhViewTabbedContent(this);

    // Get URL for the tabbed pane
    DmhURL url = tabbedContent.getBaseURL();
    // "pg" is removed from the base URL before the tabs are added.
    url.removeQueryItem("pg");

    // Add a tab for each list of related components
    tabbedContent.add(TAB_ENTRY_POINTS, DmhMessageText.getText("component_tab_entry_points"));
    tabbedContent.add(TAB_BATCH_JOBS, DmhMessageText.getText("component_tab_batch_jobs"));
    tabbedContent.add(TAB_CICS_TRANSACTIONS, DmhMessageText.getText("component_tab_cics_transactions"));
    tabbedContent.add(TAB_IMS_TRANSACTIONS, DmhMessageText.getText("component_tab_ims_transactions"));
    // Render components
    tabbedContent.render(out);
  }

  /**
   * render the diagram for the details page
   */
  public void renderDiagram(PrintWriter out)
  {
    try
    {
      DmhRunUnitDiagram ruDiagram = new DmhRunUnitDiagram(this);
      // Diagram failures are logged and swallowed so the rest of the details page still renders.
      ruDiagram.renderDiagram();
    }
    catch (RuntimeException e)
    {
      DmhLog.writeAlways("DmhComponentRunUnit - run unit diagram exception", e);
    }
  }

  /**
   *  The possible actions that are available on a run unit.
   *  <p>
   *  @return java.lang.String[]
   */
  public String[] getActions()
  {
    // The array size must equal the number of actions assigned below.
    int numOfGenericActions         = 1;
    String[] actions                = new String[numOfGenericActions];
    int i                           = 0;
    actions[i++] = getAnnotateLink("annotationText_manage_text");
    return actions;
  }
  public String getSummaryActionLinks()
  {
    StringBuffer links = new StringBuffer(128);
    boolean isAny = false;

    // Delete (only if refcount = 0)
    String s = null;
    // Delete is offered only when nothing references this run unit.
    if (getReferenceCount() < 1)
    {
      s = getDeleteLink();
      if (s != null)
      {
        // Each link after the first is preceded by ", ".
        if (isAny)
        {
          links.append(", ");
        }
        links.append(s);
        isAny = true;
      }
    }

    // Annotate
    s = getAnnotateLink("component_annotate");
    if (s != null)
    {
      if (isAny)
      {
        links.append(", ");
      }
      links.append(s);
      isAny = true;
    }

    // Trailing nbsp
    links.append("&nbsp;");

    // Always ends with "&nbsp;", even when no link was added.
    return links.toString();
  }

  /**
   * Return number of referencing components for this component.
   *
   * @return int
   */
  public int getReferenceCount()
  {
    // -1 means not yet queried. The count is cached for the life of this object and is not reset
    // by deleteComponent.
    if (referenceCount == -1)
    {
      StringBuffer sql = new StringBuffer();
      // Adds the transaction count and the invoke count. UNION ALL keeps both rows even when they
      // are equal. For example, 2 and 2 give 4, where UNION would collapse them to a single 2.
      sql.append("SELECT SUM(refs) FROM (")
         .append(" SELECT COUNT(*) as refs FROM $(SCHEMA).dmh_transaction WHERE run_unit_id = ?")
         .append(" UNION ALL")
         .append(" SELECT COUNT(*) as refs FROM $(SCHEMA).dmh_invoke_ru WHERE run_unit_id = ?")
         .append(") allrefs");
      int ruId = getKey().getId1();
      // The id is passed twice because the query has two placeholders, one for each subquery.
      Object parms[] = {new Integer(ruId), new Integer(ruId)};
      referenceCount = DmhDatabase.executeReusableQueryForSingleInt(sql.toString(), parms);
    }
    return referenceCount;
  }

  /**
   * Delete Run Unit and any of its immediate sub-records
   * (content table records only) but only if no dependencies exist.
   * SQL failures are rolled back, logged and rethrown.
   */
  public void deleteComponent()
  {
    // If any ref's to this object exist, skip it
    if (getReferenceCount() > 0) return;

    // Delete run unit container record
    String delSql = "";
    try
    {
      // Content rows are deleted before the run unit row. Both deletes share one unit of work, so
      // a failure rolls back both.
      delSql = "DELETE FROM $(SCHEMA).dmh_run_unit_cntnt ruc WHERE ruc.run_unit_id = ?";
      DmhDatabase.executeReusableUpdate(delSql, getKey().getId1());

      // Delete run unit record
      delSql = "DELETE FROM $(SCHEMA).dmh_run_unit ru WHERE ru.run_unit_id = ?";
      DmhDatabase.executeReusableUpdate(delSql, getKey().getId1());

      // Commit the successful transaction before moving to the next one.
      DmhDatabase.commit();
    }
    catch(DmhException e)
    {
      // Rollback any updates that were done during current unit of work
      DmhDatabase.rollback();
      // Log SQL errors
      if (e.getSourceException() instanceof SQLException)
      {
        SQLException sqlExc   = (SQLException)e.getSourceException();
        int          sqlCode  = sqlExc.getErrorCode();
        String       sqlState = sqlExc.getSQLState();
        DmhLog.writeAlways("Deleting unused Run Unit. SQL="+delSql);
        DmhLog.writeAlways("SQLCODE="+sqlCode+" SQLSTATE="+sqlState, e);
      }
      else
      {
        DmhLog.writeAlways("Deleting unused Run Unit. SQL="+delSql, e);
      }
      throw e;
    }
  }

  /**
   * Add this component to the analysis queue.
   */
  public void addToQueue()
  {
     //No Parameters
     StringBuffer analysisParms = new StringBuffer();
     // create_user_id is cut to the first 8 characters of the database USER. related_id_2 and
     // cmpnt_type_id_2 are always 0.
     String sql =
        "INSERT INTO "
      + "$(SCHEMA).dmh_analysis_queue"
      + "(related_id_1, "
      + "related_id_2, "
      + "analysis_type_cd, "
      + "cmpnt_type_id_1, "
      + "cmpnt_type_id_2, "
      + "create_timestamp, "
      + "create_tool_id, "
      + "create_user_id, "
      + "analysis_parms) "
      + "VALUES"
      + "(?, "       //related_id_1
      + "0, "      //related_id_2
      + "?, "      //analysis_type_cd
      + "?, "      //cmpnt_type_id_1
      + "0, "      //cmpnt_type_id_2
      + "CURRENT TIMESTAMP, "
      + "?, "      //create_tool_id
      + "SUBSTR(USER, 1, 8), "                    //create_user_id
      + "?)";                                     //analysis_parms
      try
      {
        // The values must stay in the same order as the "?" placeholders: run unit id,
        // analysis_type_cd, cmpnt_type_id_1, create_tool_id, then analysis_parms (always empty
        // here).
        Object[] parms =
        {
          new Integer(getKey().getId1())
          , new Integer(DmhQueueType.DMH_QUEUE_Rebuild_RUContent)
          , new Integer(DmhComponentType.ID_RUN_UNIT)
          , new Integer(DmhModel.CREATE_TOOL_ID)
          , analysisParms.toString()
        };
        DmhDatabase.executeReusableUpdate(sql, parms);
        //Commit this entry before moving on to the next.
        DmhDatabase.commit();
      }
      catch(DmhException e)
      {
        //Rollback any updates that were done during current unit of work.
        DmhDatabase.rollback();
        //Log SQL errors
        if (e.getSourceException() instanceof SQLException)
        {
          SQLException sqlExc   = (SQLException)e.getSourceException();
          int          sqlCode  = sqlExc.getErrorCode();
          String       sqlState = sqlExc.getSQLState();
             DmhLog.writeAlways("Queuing a container.  SQL="+sql);
             DmhLog.writeAlways("SQLCODE="+sqlCode+" SQLSTATE="+sqlState, e);
        }
      }
  }
  /**
   * Delegate rendition of tab content to sub components based
   * on the selected tab index.
   * <p>
   * @param    out                     java.io.PrintWriter
   * @param    tabbedContent           DmhViewTabbedContent
   */
  public void renderContent(PrintWriter out,
                            DmhViewTabbedContent tabbedContent)
  {
    // A tab id matching none of the constants renders nothing.
    int tab = tabbedContent.getSelectedTabId();
    if (tab == TAB_BATCH_JOBS)
    {
      renderBatchJobsUsing(out);
    }
    else if (tab == TAB_CICS_TRANSACTIONS)
    {
      renderCicsTransactions(out);
    }
    else if (tab == TAB_IMS_TRANSACTIONS)
    {
      renderImsTransactions(out);
    }
    else if (tab == TAB_ENTRY_POINTS)
    {
      renderEntryPoints(out, false);
    }
  }

  /**
   * Return an array of components
   * @param relationshipName - type of components to be returned.
   * @return An array of components
   */
  public DmhComponent[] getRelatedComponentsComponentSpecific(String relationshipName)
  {
    DmhComponent[] cmpts = null;

    // Names are matched ignoring case. An unknown name returns null, and a null name throws.
    if(relationshipName.equalsIgnoreCase("Program"))
    {
      cmpts =getPrograms();
    }
    else if(relationshipName.equalsIgnoreCase("BatchJob"))
    {
      cmpts =getBatchJobs();
    }
    else if(relationshipName.equalsIgnoreCase("CicsTransaction"))
    {
      cmpts =getCicsTransactions();
    }
    else if(relationshipName.equalsIgnoreCase("ImsTransaction"))
    {
      cmpts = getImsTransactions();
    }
    return cmpts;
 }

  /**
   * Return an array of program objects
   * @return DmhComponent[]
   */
   private DmhComponent[] getPrograms()
   {
     DmhComponentProgram[] pgm = null;
     // The DISTINCT subquery in getMetaForPrograms yields each program once, however many entry
     // points target it.
     DmhResultSet rs = getMetaForPrograms().getResultsScoped(dmhRequest, null);
     // The array is sized from the row count. The loop stops at whichever runs out first, the rows
     // or the array, so unfilled slots stay null.
     pgm = new DmhComponentProgram[rs.getRowCount()];

     for (int i = 0; rs.next() && i < pgm.length; i++)
     {
       pgm[i] = new DmhComponentProgram(dmhRequest,
                                            new DmhComponentKey(rs.getInt("COMP_UNIT_ID")));
     }
     rs.close();

     return pgm;
   }

   /**
    * Return an array of IMS transaction objects
    * @return DmhComponent[]
    */
   private DmhComponent[] getImsTransactions()
   {
     DmhComponentImsTransaction[] tr = null;
     DmhResultSet rs = getMetaForImsTransactions().getResultsScoped(dmhRequest, null);
     tr = new DmhComponentImsTransaction[rs.getRowCount()];

     for (int i = 0; rs.next() && i < tr.length; i++)
     {
       tr[i] = new DmhComponentImsTransaction(dmhRequest,
                                            new DmhComponentKey(rs.getInt("TRANSACTION_ID")));
     }
     rs.close();
     return tr;
   }

  /**
   * Return an array of CICS transaction objects
   * @return DmhComponent[]
   */
   private DmhComponent[] getCicsTransactions()
   {
     DmhComponentCicsTransaction[] tr = null;
     DmhResultSet rs = getMetaForCicsTransactions().getResultsScoped(dmhRequest, null);
     tr = new DmhComponentCicsTransaction[rs.getRowCount()];

     for (int i = 0; rs.next() && i < tr.length; i++)
     {
       tr[i] = new DmhComponentCicsTransaction(dmhRequest,
                                            new DmhComponentKey(rs.getInt("TRANSACTION_ID")));
     }
     rs.close();
     return tr;
   }

  /**
   * Return an array of Batch Job objects
   * @return DmhComponent[]
   */
   private DmhComponent[] getBatchJobs()
   {
     DmhComponentBatchJob[] bj = null;
     DmhResultSet rs = getMetaForBatchJobs().getResultsScoped(dmhRequest, null);
     bj = new DmhComponentBatchJob[rs.getRowCount()];

     for (int i = 0; rs.next() && i < bj.length; i++)
     {
       bj[i] = new DmhComponentBatchJob(dmhRequest,
                                            new DmhComponentKey(rs.getInt("BATCH_JOB_ID")));
     }
     rs.close();
     return bj;
   }

  private DmhMetaComponentCicsTransaction getMetaForCicsTransactions()
  {
      // Unlike the CICS tab list, this adds a region type filter on codes starting with 'C'.
      DmhSqlQuery mod = new DmhSqlQuery (""
      ,""
      , new StringBuffer()
            .append(" and tran.region_type_cd like 'C%' " )
            .append(" and tran.run_unit_id = ")
              .append(getKey())
              .append(" ")
              .toString()
      ,""
      );
      DmhMetaComponentCicsTransaction mc = new DmhMetaComponentCicsTransaction();
      mc.setQueryModifier(mod);

      return mc;
  }

  private DmhMetaComponentImsTransaction getMetaForImsTransactions()
  {
      // This keeps only transactions whose region type code starts with 'I'.
      DmhSqlQuery mod = new DmhSqlQuery (""
      ,""
      , new StringBuffer()
            .append(" and tran.region_type_cd like 'I%' " )
            .append(" and tran.run_unit_id = ")
              .append(getKey())
              .append(" ")
              .toString()
      ,""
      );
      DmhMetaComponentImsTransaction mc = new DmhMetaComponentImsTransaction();
      mc.setQueryModifier(mod);

      return mc;
  }


  /**
   * Return the program meta component scoped to the programs of this run unit.
   * @return DmhMetaComponentProgram
   */
  private DmhMetaComponentProgram getMetaForPrograms()
  {
    // The derived table "ruc" holds the distinct target compile units of this run unit and is
    // joined to cu by its id.
    DmhSqlQuery mod = new DmhSqlQuery(""
       ,", (SELECT DISTINCT target_cu_id FROM $(SCHEMA).dmh_run_unit_cntnt "
           +"    WHERE run_unit_id = "
          .concat(getKey().toString()).concat(" ) ruc ")
       , " and ruc.target_cu_id = cu.comp_unit_id "
       , ""
       );
    DmhMetaComponentProgram mc = new DmhMetaComponentProgram();
     mc.setQueryModifier(mod);

       return mc;
  }

    /**
   *  Gets the batch Job meta component that are associated to this run unit.
   * @return DmhMetaComponentBatchJob
   */
  private DmhMetaComponentBatchJob getMetaForBatchJobs()
  {
        // Selects only batch jobs that invoke this run unit, through dmh_invoke_ru.
        DmhSqlQuery mod = new DmhSqlQuery ("", "",
            " and job.batch_job_id in ( "
            + "          select iru.batch_job_id "
            + "          from $(SCHEMA).dmh_invoke_ru iru "
            + "          where iru.run_unit_id =  "
            + getKey()
            + " ) "
             ,""
         );
     DmhMetaComponentBatchJob mc = new DmhMetaComponentBatchJob();
     mc.setQueryModifier(mod);

     return mc;
   }
}
