/*
 * Represents one library (a container row) and shows it as a tabbed detail page. Most attributes
 * are loaded lazily: getInfo runs the details query once and setFromDetailsQueryResults fills the
 * shared fields. Each getter calls getInfo only while its field still holds its unset value.
 * renderDetails decides which tabs exist, and renderContent draws the selected one through a
 * scoped component list whose SQL modifier limits rows to this library. deleteComponent removes
 * the member files first, then detaches child libraries, and then deletes the container row in one
 * commit.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewSearchForm;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.uiview.wizard.DmhInventoryWizard;
import com.ibm.dmh.uiview.wizard.so.DmhScanningOptionsWizard;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.PrintWriter;
import java.sql.SQLException;

public class DmhComponentLibrary extends DmhComponent implements DmhViewITabbedContent {
  static final String copyright = "Licensed Material - Property of Example Holdings\n" + 
                                  "5655-D92\n" + 
                                  "(C) Copyright Example Holdings 2000, 2001\n" + 
                                  "The source code for this program is not published or otherwise\n" + 
                                  "divested of its trade secrets, irrespective of what has been\n" + 
                                  "deposited with the U.S. Copyright Office.";
  
  /**
   * Set only by setFromDetailsQueryResults. getParentContainer and getSite test it to decide
   * whether the details query has already run.
   */
  private DmhComponentSite site = null;
  /**
   * Stays null for a top-level library, because only a par_container_id above zero creates it.
   */
  private DmhComponentLibrary parentContainer = null;
  String anaStatus = null;
  String libType = null;
  String libTypeDescription = null;
  /**
   * -1 marks "not counted yet". Any real count, including 0, is cached and not queried again.
   */
  int memCount = -1;
  String createUser = null;
  String createTimestamp = null;
  /**
   * -1 marks "not loaded". getResourceManagerId reloads the details while the value is still -1.
   */
  int resource_mngr_id = -1;

  public static final int TAB_METRICS_OVERVIEW = 10001;
  public static final int TAB_METRICS_DETAILS = 10002;

  /**
   * Passes null request, type and key, and is reachable only from inside this class.
   */
  private DmhComponentLibrary() {
    super(null, null, (DmhComponentKey)null);
  }

  public DmhComponentLibrary(DmhRequest dmhRequest, DmhComponentKey key) {
    super(dmhRequest, DmhComponentType.LIBRARY, key);
  }

  public DmhComponentLibrary(DmhRequest dmhRequest, int id) {
    super(dmhRequest, DmhComponentType.LIBRARY, new DmhComponentKey(id));
  }

  /***
    Constructor when we have both the id and name of the library off the top.
  ***/
  public DmhComponentLibrary(DmhRequest dmhRequest, int id, String name) {
    // Presetting the name lets getNameFromDB return it without a query.
    super(dmhRequest, DmhComponentType.LIBRARY, new DmhComponentKey(id));
    this.name = name;
  }

  public DmhComponentLibrary(DmhRequest dmhRequest, String keyString) {
    super(dmhRequest, DmhComponentType.LIBRARY, new DmhComponentKey(keyString));
  }

  public void deleteComponent() {
    //First, delete all files belonging to this library.
    String listSql =
      new StringBuffer()
      .append("SELECT f.file_id FROM $(SCHEMA).dmh_file f, $(SCHEMA).dmh_file_to_cont fc WHERE f.file_id = fc.file_id AND fc.container_id =  ")
      .append(getKey().toString())
      .append(" ORDER BY f.file_name")
      .toString();
    DmhResultSetArray rsa = DmhResultSetArray.create(listSql);
    while (rsa.next()) {
      int fileId = rsa.getInt(1);
      // Each member is removed through its own deleteComponent, and its annotation text is deleted
      // after it.
      DmhComponentMember member = new DmhComponentMember(dmhRequest, fileId);
      member.deleteComponent();
      member.deleteAnnotationText();
    }
    
    //Next, delete the library.
    try {
      //First, we need to make sure that all child libraries (NOT members, but any other LIBRARYs
      //that may have had this LIBRARY set as PAR_CONTAINER_ID) don't get trampled.
      //We'll simply "detach" them from their parent before deleting their parent.
      String updSql = 
        new StringBuffer()
        .append("UPDATE $(SCHEMA).dmh_container SET par_container_id = 0 WHERE par_container_id = ")
        .append(getKey().toString())
        .toString();
      // Setting par_container_id to 0 leaves former children as top-level libraries.
      // setFromDetailsQueryResults then creates no parent for them, since it needs a value above
      // zero.
      DmhDatabase.executeUpdate(updSql);

      String delSql =
        new StringBuffer()
        .append("DELETE FROM  $(SCHEMA).dmh_container WHERE container_id = ")
        .append(getKey().toString())
        .toString();
      DmhDatabase.executeUpdate(delSql);
      // The detach and the delete are committed together. A DmhException rolls both back before it
      // is logged and rethrown.
      DmhDatabase.commit();
    } catch (DmhException e) {
      // The exception is logged and rethrown. A cause that is an SQLException also gets its SQLCODE
      // and SQLSTATE logged.
      DmhDatabase.rollback();
      if (e.getSourceException() instanceof SQLException) {
        SQLException sqlExc = (SQLException)e.getSourceException();
        int sqlCode = sqlExc.getErrorCode();
        String sqlState = sqlExc.getSQLState();
        DmhLog.writeAlways("SQLCODE=" + sqlCode + " SQLSTATE=" + sqlState, e);
      } else {
        DmhLog.writeAlways("container_id=" + getKey().toString(), e);
      }
      throw e;
    }
  }

  public String getSummaryActionLinks() {
    StringBuffer links = new StringBuffer(128);
    boolean isAny = false;

    // Distributed libraries (types DIR and ARC) never get a delete link. For one with an annotate
    // link the result is that link followed by "&nbsp;".
    if (!isDistributedLibrary()) {
      String link = getDeleteLink();
      if (link != null) {
        // isAny adds the ", " separator only between links that are actually present.
        if (isAny) links.append(", ");
        links.append(link);
        isAny = true;
      }
    }

    String link = getAnnotateLink("component_annotate");
    if (link != null) {
      if (isAny) links.append(", ");
      links.append(link);
      isAny = true;
    }

    // The trailing &nbsp; keeps the returned string non-empty even when no link applies.
    links.append("&nbsp;");
    return links.toString();
  }

  public String getNameFromDB() {
    if (name == null) {
      String query =
          "SELECT lib.container_name "
        + "FROM $(SCHEMA).dmh_container lib "
        + "WHERE lib.container_id = ?";

      // Runs only while name is null and falls back to "" when no row matches. After that the
      // cached name is returned without a query.
      name = DmhDatabase.executeReusableQueryForSingleString(query, new Object[] {new Integer(getKey().getId1())}, "");
    }

    return name;
  }

  public DmhComponentLibrary getParentContainer() {
    // Tests site rather than parentContainer, because parentContainer can stay null after a
    // successful load and testing it would repeat the query.
    if (site == null) getInfo();
    return parentContainer;
  }

  public DmhComponentSite getSite() {
    if (site == null) getInfo();
    return site;
  }

  public String getLibType() {
    if (libType == null) getInfo();
    return libType;
  }

  public int getResourceManagerId() {
    if (resource_mngr_id == -1) getInfo();
    return resource_mngr_id;    
  }

  public String getLibTypeDescription() {
    if (libTypeDescription == null) {
      String q = "SELECT description FROM $(SCHEMA).dmh_library_type WHERE library_type_cd = ?";
      // Binds getLibType(), so this can trigger getInfo first.
      libTypeDescription = DmhDatabase.executeReusableQueryForSingleString(q, new Object[] {getLibType()}, "");
      // When the lookup table has no text, the raw type code is shown instead. For example, a
      // "DIR" library without a description row displays "DIR".
      if (libTypeDescription == null || libTypeDescription.trim().equals(""))
        libTypeDescription = getLibType();
    }
    return libTypeDescription;
  }

  public boolean isUsedByIMS() {
    String sql =
      "SELECT count(*) FROM $(SCHEMA).dmh_ims_lib_usage "
    + "WHERE library_id = ?";
    // Any usage row makes this true. renderDetails uses the result to decide whether the IMS
    // subsystem tab is added.
    int count = DmhDatabase.executeReusableQueryForSingleInt(sql, new Object[] {new Integer(getKey().getId1())});
    return (count > 0) ? true : false;
  }

  /***
    Return number of members associated with this container (directly), as a string.
  ***/
  public String getMemCount() {
    if (memCount == -1) {
      String sql =
        "SELECT count(*) FROM $(SCHEMA).dmh_file_to_cont fc "
      + "WHERE fc.container_id = ?";

      // Counts only direct links in dmh_file_to_cont. Files reached through child libraries are
      // not included.
      memCount = DmhDatabase.executeReusableQueryForSingleInt(sql, new Object[] {new Integer(getKey().getId1())});
    }

    return String.valueOf(memCount);
  }

  /** Return locale-formatted timestamp of library creation. **/
  public String getCreateTimestamp() {
    if (createTimestamp == null) getInfo();
    return createTimestamp;
  }

  /** Return User of library creation. **/
  public String getCreateUser() {
    if (createUser == null) getInfo();
    return createUser;
  }

  public boolean isActionable() {
    if (isDistributedLibrary()) {
      return false;
    } else {
      String l = getLibType();
      // Distributed libraries, and libraries of type ACB, DBD or PSB, are not actionable.
      // getActions then offers only the annotate link.
      return (l.equals("ACB") || l.equals("DBD") || l.equals("PSB")) ? false : true;
    }
  }

  public boolean isDistributedLibrary() {
    String libType = getLibType();
    // DIR and ARC are the distributed types. The comparison relies on libType having been trimmed
    // in setFromDetailsQueryResults.
    return (libType.equals("DIR") || libType.equals("ARC"));
  }

  public int getCurrentQueueType() {
    // Returns the analysis type code of the queue row for this library with component type id 23.
    String sql = "SELECT q.analysis_type_cd FROM $(SCHEMA).dmh_analysis_queue q WHERE q.related_id_1 = ? AND q.cmpnt_type_id_1 = 23";
    return DmhDatabase.executeReusableQueryForSingleInt(sql, new Object[] {new Integer(getKey().getId1())});
  }
  
  public String[][] getDetailsHeader() {
    // At most nine rows can be filled: name, type, member count, asset, site, parent, scanning
    // options, default concatenation and creation. Rows whose optional source is absent are
    // skipped, and their slots at the end stay null.
    String h[][] = new String[9][2];
    int i = 0;

    h[i][0] = DmhMessageText.getText("component_colon", getType().getDescription(dmhRequest).trim());
    // i++ on the value column moves to the next row only after both cells of the current row are
    // set.
    h[i++][1] = getName();

    h[i][0] = new StringBuffer().append(DmhMessageText.getText("componentLibrary_type")).append(":&nbsp;").toString();
    h[i++][1] = getLibTypeDescription();

    h[i][0] = new StringBuffer().append(DmhMessageText.getText("componentLibrary_membercount")).append(":&nbsp;").toString();
    h[i++][1] = getMemCount();

    String distAssetLink = getDistAssetLink();
    // Present only for ARC libraries that have a matching asset row.
    if (distAssetLink != null) {
      h[i][0] = new StringBuffer().append(DmhMessageText.getText("componentLibrary_distributedasset")).append(":&nbsp;").toString();
      h[i++][1] = distAssetLink;
    }

    h[i][0] = new StringBuffer().append(DmhComponentType.SITE.getDescription(dmhRequest)).append(":&nbsp;").toString();
    h[i++][1] = getSite().getDetailsLink();

    if (getParentContainer() != null) {
      h[i][0] = new StringBuffer().append(DmhMessageText.getText("componentLibrary_parentcontainer")).append(":&nbsp;").toString();
      h[i++][1] = new StringBuffer().append(getParentContainer().getLibTypeDescription()).append("&nbsp;").append(getParentContainer().getDetailsLink()).toString();
    }

    DmhScanningOptions options = new DmhScanningOptions(this);
    String[] settings = null;
    // A null result means no scanning options are configured, so that row is left out.
    settings = options.toConfiguredAllHTML();
    if (settings != null) {
      h[i][0] = DmhMessageText.getText("component_colon", settings[0]);
      h[i++][1] = settings[1];
    }

    // A null result means no default concatenation sets exist, so that row is left out.
    String concatLinks = DmhMetaComponentConcatenationSet.getDefaultsAsLinksFor(this);
    if (concatLinks != null) {
      h[i][0] = DmhMessageText.getText("componentConcatenationSet_default_concat");
      h[i++][1] = concatLinks;
    }

    h[i][0] = DmhMessageText.getText("component_databasecreate");
    // Both getters can trigger getInfo. The message combines the locale-formatted timestamp with
    // the creating user.
    h[i++][1] = DmhMessageText.getText("component_databasecreatedata", getCreateTimestamp(), getCreateUser());

    return h;
  }

  /***
    Returns an HTML link to a Member Asset in the distribution tool, IF, and only if, this
    (DmhComponentLibrary) is an archive.
    Otherwise, returns null.
  ***/
  public String getDistAssetLink() {
    // Any type other than ARC returns null without querying.
    if (!getLibType().equals("ARC")) return null;

    String key = getKey().toString();

    String val = null;

    // Searches five asset tables for rows whose PHYSICAL_ID is this key. The literal ASSET_TYPE
    // column records which table a row came from.
    String sql =
      new StringBuffer()
      .append("select 'Ear' as ASSET_TYPE,ASSET_ID,NAME from $(SCHEMA).DMH_EAR where PHYSICAL_ID=")
      .append(key)
      .append(" union all ")
      .append("select 'War' as ASSET_TYPE,ASSET_ID,NAME from $(SCHEMA).DMH_WAR where PHYSICAL_ID=")
      .append(key)
      .append(" union all ")
      .append("select 'EjbJar' as ASSET_TYPE,ASSET_ID,NAME from $(SCHEMA).DMH_EJBJAR where PHYSICAL_ID=")
      .append(key)
      .append(" union all ")
      .append("select 'J2eeClient' as ASSET_TYPE,ASSET_ID,NAME from $(SCHEMA).DMH_J2EECLIENT where PHYSICAL_ID=")
      .append(key)
      .append(" union all ")
      .append("select 'Archive' as ASSET_TYPE,ASSET_ID,NAME from $(SCHEMA).DMH_ARCHIVE where PHYSICAL_ID=")
      .append(key)
      .toString();

    DmhResultSet rs = null;
    try {
      rs = DmhDatabase.executeQuery(sql);
      // Only the first row returned is turned into a link. Any further matches are ignored.
      if (rs.next()) {
        String assetType = rs.getString("ASSET_TYPE");
        String assetId = rs.getString("ASSET_ID");
        String assetName = rs.getString("NAME");

        // Builds an anchor to the configured Urls.DistServlet with SQL=DetailView, the asset type
        // and the id, using the asset name as the link text.
        val =
          new StringBuffer()
          .append("<a href='")
          .append(ConfigMgr.get("Urls.DistServlet"))
          .append("?")
          .append("SQL=DetailView&AssetType=")
          .append(assetType)
          .append("&Id=")
          .append(assetId)
          .append("'>")
          .append(assetName)
          .append("</a>")
          .toString();
      } else {
        val = null;
      }      
    } finally {
      // The result set is closed even if building the link throws.
      if (rs != null) rs.close();
    }
    return val;
  }

  public static String getDetailsQuery(String key) {
    // key is pasted into the SQL text. getInfo passes "?" so the same query can take a bound id.
    String q =
      new StringBuffer()
      .append("SELECT")
      .append("   lib.container_name")
      .append(" , lib.container_id")
      .append(" , site.name as site_name")
      .append(" , site.site_id")
      .append(" , lib.container_type_cd")
      .append(" , date(lib.create_timestamp) as cd")
      .append(" , time(lib.create_timestamp) as ct")
      .append(" , lib.create_user_id")
      .append(" , lib.par_container_id")
      .append(" , lib.resource_mngr_id")
      .append("  FROM $(SCHEMA).dmh_container lib")
      .append(" ,     $(SCHEMA).dmh_site site")
      .append("  WHERE  lib.site_id = site.site_id")
      .append("  and container_id = ").append(key)

      .append(" ORDER BY container_type_cd ")
      .append(", container_name ")
      .toString();

    return q;
  }
  
  public void setFromDetailsQueryResults(DmhResultSet rs) {
    // Expects the column names produced by getDetailsQuery.
    setName(rs.getString("container_name"));
    site = new DmhComponentSite(dmhRequest, rs.getString("site_id"), rs.getString("site_name"));
    // Trimmed so that the type comparisons with "DIR", "ARC" and the others match even if the
    // stored code carries padding.
    libType = rs.getString("container_type_cd").trim();
    createTimestamp = getLocaleTimestamp(rs.getObject("cd").toString(), rs.getObject("ct").toString());
    createUser = rs.getString("create_user_id");

    int par_container_id = rs.getInt("par_container_id");
    // Zero, which deleteComponent writes when it detaches children, means no parent.
    if (par_container_id > 0) {
      parentContainer = new DmhComponentLibrary(dmhRequest, par_container_id);
    }

    resource_mngr_id = rs.getInt("resource_mngr_id");
  }

  /**
   * Loads every detail field in one query. If no row matches, the fields keep their unset values,
   * so later getter calls query again.
   */
  private void getInfo() {
    String q = getDetailsQuery("?");

    DmhResultSet rs = null;
    try {
      // Binds the first key id to the "?" left by getDetailsQuery("?").
      rs = DmhDatabase.executeReusableQuery(q, getKey().getId1());
      if (rs.next()) {
        setFromDetailsQueryResults(rs);
      }
    } finally {
      if (rs != null) rs.close();
    }
  }

  public String[] getActions() {
    // Sizes the array as one annotate link plus up to three administrator links. Slots that are
    // not filled stay null.
    final int numOfInvCollActions = 3;
    final int numOfGenericActions = 1;

    String[] actions = null;
    int i = 0;

    if (isActionable()) {
      // Example: an actionable library seen by an administrator whose library has child containers
      // gets annotate, concatenation and scanning-options links, and the fourth slot stays null.
      actions = new String[numOfGenericActions + numOfInvCollActions];
    }
    else {
      actions = new String[numOfGenericActions];
    }

    actions[i++] = getAnnotateLink("annotationText_manage_text");

    if (isActionable()) {
      // Rescanning is offered only to administrators, and only for libraries with no child
      // containers.
      if (dmhRequest.isUserAdministrator() && !hasChildContainers()) {
        // The last argument is an identifier made from the component type and key, such as
        // Requeue_<type>_<key>.
        actions[i++] = DmhInventoryWizard.getRequeueLink(this, DmhMessageText.getText("componentLibrary_scanlib"), new StringBuffer().append("Requeue_").append(getType().toString()).append("_").append(getKey().toString()).toString());
      }

      if (dmhRequest.isUserAdministrator()) {
        actions[i++] = DmhInventoryWizard.getDefaultConcatLink(this, DmhMessageText.getText("componentConcatenationSet_assign_default_concat"), new StringBuffer().append("assignConcat_").append(getType().toString()).append("_").append(getKey().toString()).toString());
        actions[i++] = DmhScanningOptionsWizard.getLink(this, DmhMessageText.getText("component_specify_scanning_options"), new StringBuffer().append("scanningOptions_").append(getType().toString()).append("_").append(getKey().toString()).toString());
      }
    }

    return actions;
  }

  public boolean hasChildContainers() {
    String sql =
      "SELECT 1 FROM $(SCHEMA).dmh_container par "
    + "WHERE par.container_id = ? "
    + "AND EXISTS (SELECT 1 FROM $(SCHEMA).dmh_container child "
    + "WHERE child.par_container_id = par.container_id)";
    // The query returns 1 when a child exists and no row otherwise, in which case the default 0
    // applies and the result is false.
    int childCount = DmhDatabase.executeReusableQueryForSingleInt(sql, new Object[] {new Integer(getKey().getId1())}, 0);
    return (childCount > 0) ? true : false;
  }
  
  private void renderMembers(PrintWriter out) {
    // Limits the member list to file ids linked to this container in dmh_file_to_cont.
    DmhSqlQuery mod = new DmhSqlQuery("", "", new StringBuffer().append(" and mem.file_id in (  select file_id from $(SCHEMA).dmh_file_to_cont  where container_id = ").append(getKey().getId()).append(" ) ").toString(), "", "");
    DmhMetaComponentMember mc = new DmhMetaComponentMember();
    mc.setQueryModifier(mod);
    DmhViewComponentList cl = new DmhViewComponentList();
    cl.setShowTopBorder(false);
    cl.setRenderMessageNotFound(true);
    // List actions are attached only for non-distributed libraries, as with the delete link.
    if (!isDistributedLibrary()) mc.addComponentListActions(cl);
    cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
    cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
  }

  private void renderChildContainers(PrintWriter out) {
    // Limits the library list to rows whose par_container_id is this library.
    DmhSqlQuery mod = new DmhSqlQuery("", "", new StringBuffer().append(" and lib.par_container_id = ").append(getKey().getId()).toString(), "", "");
    DmhMetaComponentLibrary mc = new DmhMetaComponentLibrary();
    mc.setQueryModifier(mod);
    DmhViewComponentList cl = new DmhViewComponentList();
    cl.setShowTopBorder(false);
    cl.setRenderMessageNotFound(true);
    if (!isDistributedLibrary()) mc.addComponentListActions(cl);
    cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
    cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);

    mod = null;
    mc = null;
    cl = null;
  }

  private void renderConcatSets(PrintWriter out) {
    // Adds dmh_libincl_concat to the FROM list and joins it to the concatenation set, which keeps
    // only the sets that include this library.
    DmhSqlQuery mod = new DmhSqlQuery("", ", $(SCHEMA).dmh_libincl_concat lic", new StringBuffer().append(" and inc.concat_set_id = lic.concat_set_id ")
                                                                                                   .append(" and lic.library_id = ")
                                                                                                   .append(getKey().getId())
                                                                                                   .append("")
                                                                                                   .toString(), "", "");

    DmhMetaComponentConcatenationSet mc = new DmhMetaComponentConcatenationSet();
    mc.setQueryModifier(mod);
    DmhViewComponentList cl = new DmhViewComponentList();
    cl.setShowTopBorder(false);
    cl.setRenderMessageNotFound(true);
    // Uses SHOW_ALL, unlike the paged views on the other tabs.
    cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.SHOW_ALL);
  }

  private void renderIMSSubsystems(PrintWriter out) {
    // Joins dmh_ims_lib_usage on region_id, which keeps only subsystems whose usage rows name this
    // library.
    DmhSqlQuery mod = new DmhSqlQuery("", ", $(SCHEMA).dmh_ims_lib_usage ilu", 
      new StringBuffer()
      .append(" and ilu.library_id = ")
      .append(getKey().getId())
      .append(" and ilu.region_id = imss.region_id")
      .toString(), "", "");
    DmhMetaComponentImsSubsystem mc = new DmhMetaComponentImsSubsystem();
    mc.setQueryModifier(mod);
    DmhViewComponentList cl = new DmhViewComponentList();
    cl.setShowTopBorder(false);
    cl.setRenderMessageNotFound(true);
    cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
    cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
  }

  /***
    Renders the content of the selected tab, with a search form where applicable.
  ***/
  public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent) {
    int tab = tabbedContent.getSelectedTabId();

    DmhViewSearchForm searchForm = new DmhViewSearchForm();
    searchForm.setSearchTextRequired(false);
    searchForm.setShowSiteCriteria(false);
    searchForm.setAttachedToTable(true);

    // Only the member tab gets language, member type and analysis status filters.
    if (tab == DmhComponentType.ID_MEMBER) {
      searchForm.addLanguageCriteria();
      searchForm.addMemberTypeCriteria();
      searchForm.addAnalysisStatusCriteria();
    }
    else if (tab != DmhComponentType.ID_LIBRARY) {
      searchForm.setShowApplicationCriteria(false);
    }

    if (tab == DmhComponentType.ID_CONCATENATION_SET) {
      searchForm.render(dmhRequest, out);
      renderConcatSets(out);
    }
    else if (tab == DmhComponentType.ID_MEMBER) {
      searchForm.render(dmhRequest, out);
      renderMembers(out);
    }
    else if (tab == DmhComponentType.ID_LIBRARY) {
      searchForm.render(dmhRequest, out);
      renderChildContainers(out);
    }
    else if (tab == DmhComponentType.ID_IMS_SUBSYSTEM) {
      renderIMSSubsystems(out);
    }
    else if (tab == TAB_METRICS_OVERVIEW) {
      renderMetricsOverview(out);    
    }
    else if (tab == TAB_METRICS_DETAILS) {
      renderMetricsDetails(out);
    }
  }

  public void renderDetails(PrintWriter out) {
    DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);

    DmhURL url = tabbedContent.getBaseURL();
    // Removing "pg" from the base URL stops a page number from one tab from being carried over to
    // another.
    url.removeQueryItem("pg");
    tabbedContent.setDefaultTab(1);
    tabbedContent.add(DmhComponentType.ID_MEMBER, DmhMessageText.getText("componentLibrary_tab_files"));
    // The containers and IMS subsystem tabs are added only when their queries find data, so each
    // page view runs both lookups.
    if (hasChildContainers()) tabbedContent.add(DmhComponentType.ID_LIBRARY, DmhMessageText.getText("componentLibrary_containers"));
    if (isUsedByIMS()) tabbedContent.add(DmhComponentType.ID_IMS_SUBSYSTEM, DmhMessageText.getText("componentLibrary_imssubsystems"));
    tabbedContent.add(DmhComponentType.ID_CONCATENATION_SET, DmhMessageText.getText("componentLibrary_tab_concatenation_sets"));
    tabbedContent.add(TAB_METRICS_OVERVIEW, DmhMessageText.getText("component_tab_metrics_overview"));
    tabbedContent.add(TAB_METRICS_DETAILS, DmhMessageText.getText("component_tab_metrics_details"));
    tabbedContent.getSelectedTabId();
    tabbedContent.render(out);
  }

  public DmhSourceLocation getSourceLocation() {
    return new DmhSourceLocation(null, this, null);
  }

  /***
    Returns analysis status code as a single char, ala CMPNT tables (anal_status).
  ***/
  public String getAnalysisStatusCodeFull() {
    String analStatus = null;

    // "P" when an analyze-library or delete-member request is queued for this library, and "C"
    // otherwise.
    if (isQueuedForAnalysis()) analStatus = "P";
    else analStatus = "C";

    return analStatus;
  }

  public boolean isQueuedForAnalysis() {
    String sql = 
      " SELECT COUNT(*)"
    + " FROM $(SCHEMA).dmh_analysis_queue"
    + " WHERE related_id_1 = ?"
    + " AND cmpnt_type_id_1 = ?"
    + " AND (analysis_type_cd = ?"
    + " OR analysis_type_cd = ?)";

    // The parameters bind, in order, the library id, this component's type id, and the two queue
    // types that count as pending.
    Object[] parms = {
      new Integer(getKey().getId1()),
      new Integer(getType().getId()),
      new Integer(DmhQueueType.DMH_QUEUE_Analyze_Library),
      new Integer(DmhQueueType.DMH_QUEUE_DeleteMember)};
    int numberOfRequests = DmhDatabase.executeReusableQueryForSingleInt(sql, parms);
    // Any matching queue row, not only exactly one, counts as queued.
    return(numberOfRequests != 0);
  }

}
