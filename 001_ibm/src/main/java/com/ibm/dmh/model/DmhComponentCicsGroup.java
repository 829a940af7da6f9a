/*
 * Represents one resource group as a detail component: it loads its name, owning region and site
 * from the database on demand, counts its member resources, and renders a tabbed details page. The
 * private getInfo fills name, region and site from one joined query, and it runs when
 * getNameFromDB, getSite or getRegion finds its field still null. renderDetails registers five
 * tabs, and renderContent draws a search form plus a paged list for the selected tab. Each list is
 * limited to this group by a query modifier that joins the membership table dmh_cics_group_res on
 * related_id_1. Counts are cached in fields after their first query, so later calls do not see
 * database changes.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.graph.DmhTransactionDiagram;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewSearchForm;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;

public class DmhComponentCicsGroup extends DmhComponent implements DmhViewITabbedContent
{
  /**
   * Cached total of membership rows for this group; null means not yet queried, and
   * getResourceCount fills it on first use.
   */
  public Integer resourceCount = null;
  /**
   * Set together with site and name by getInfo; null until the first lookup.
   */
  DmhComponentCicsOnlineRegion   region = null;
  DmhComponentSite               site   = null;
  /**
   * -1 marks the transaction count as not yet computed; getTransactionCount replaces it with the
   * query result.
   */
  int                            transCount = -1;

  static
  final String copyright =
    "Licensed Material - Property of Acme Software\n" +
    "5655-D92\n" +
      "(C) Copyright Acme Software 2000, 2001\n" +
    "The source code for this program is not published or otherwise\n" +
    "divested of its trade secrets, irrespective of what has been\n" +
    "deposited with the U.S. Copyright Office.";

  /**
   * Tab ids passed to tabbedContent.add in renderDetails and matched against getSelectedTabId in
   * renderContent, so each value must stay distinct.
   */
  public static final int TAB_CICS_TRANSACTIONS = 1;
  public static final int TAB_CICS_FILES = 2;
  public static final int TAB_CICS_PIPELINES = 3;
  public static final int TAB_CICS_URI_MAPS = 4;
  public static final int TAB_CICS_WEB_SERVICES = 5;

  private
  DmhComponentCicsGroup()
  {
    super(null, null, (DmhComponentKey) null);
  }

  // General CICS Group object constructor
  public
  DmhComponentCicsGroup( DmhRequest    dmhRequest,
                         DmhComponentKey key )
  {
    super( dmhRequest,  DmhComponentType.CICS_GROUP,  key );
  }

  public
  DmhComponentCicsGroup( DmhRequest dmhRequest,
                         int        id )
  {
    // The name is left unset here, so the first getNameFromDB, getSite or getRegion call runs
    // getInfo.
    super( dmhRequest, DmhComponentType.CICS_GROUP, new DmhComponentKey( id ) );
  }

  // Avoids additional query for details rendering
  public
  DmhComponentCicsGroup( DmhRequest dmhRequest,
                         int        id,
                         String     name )
  {
    super( dmhRequest, DmhComponentType.CICS_GROUP, new DmhComponentKey(id) );
    // With the name preset, getNameFromDB returns it without a query, but getSite and getRegion
    // still trigger getInfo, which overwrites the name from the database.
    this.name = name;
  }

  // Group from a key string with a known name
  public
  DmhComponentCicsGroup( DmhRequest dmhRequest,
                         String     keyString,
                         String     name )
  {
    super( dmhRequest, DmhComponentType.CICS_GROUP, new DmhComponentKey(keyString) );
    this.name = name;
  }

  public String
  getNameFromDB()
  {
    // The null check makes the lookup run at most once per instance, unless getInfo leaves name
    // null.
    if ( name == null )
      getInfo();
    return name;
  }

  public int
  getResourceCount()
  {
    if ( resourceCount == null )
    {
      String query = 
      ( new StringBuffer()).append( "SELECT count(*) " ).
                            append( "FROM $(SCHEMA).dmh_cics_group_res " ).
                            append( " " ).
                            append( "WHERE group_id=" ).
                            append( getKey().getId() ).
                            toString();

      // The count of every membership row, whatever its component type, is boxed and stored, so
      // later calls skip the query.
      resourceCount = new Integer( DmhDatabase.querySingleInt( query ) );
    }

    return resourceCount.intValue();
  }

  public int
  getTransactionCount()
  {
    // A stored result of 0 is also kept, since only -1 forces the query to run again.
    if (transCount == -1)
    {
      String strQry = "SELECT COUNT(*) "+
                        "FROM $(SCHEMA).DMH_CICS_GROUP_RES "+
                        "WHERE group_id = ? AND cmpnt_type_id = ?";

      // The values bind in order to the two ? markers: the group id from getId1 first, then the
      // transaction type id, so only transaction members are counted.
      Object[] params = { new Integer(getKey().getId1()),
                          new Integer(DmhComponentType.ID_CICS_TRANSACTION) }; 
      int nRow = 0;

      // Passes nRow, which is always 0 here, along with the query and its parameters.
      transCount = DmhDatabase.executeReusableQueryForSingleInt(strQry, params,nRow);
    }

    return transCount;
  }

  /**
   * Joins the group to its region through region_id and the region to its site through site_id,
   * then takes name, region and site from the first row. The result set is closed in the finally
   * block even when reading a column throws.
   */
  private void
  getInfo()
  {
    String q =
        (new StringBuffer()).append(
        "SELECT   cicsg.name , cicsg.group_id , cicsr.region_id , ").
      append(
        "cicsr.region_name , site.name as site_name , site.site_id ").
      append(
        "FROM $(SCHEMA).dmh_cics_group cicsg , $(SCHEMA).dmh_online_region cicsr , $(SCHEMA).dmh_site site ").
      append("WHERE  cicsg.group_id = ").append(getKey()).append(" ").
      append("and cicsr.site_id = site.site_id ").
      append("and cicsr.region_id = cicsg.region_id ").
      toString();

    DmhResultSet rs = null;

    try
    {
      rs      = DmhDatabase.executeQuery(q);
      // Moves to the first row; no further rows are read.
      rs.next();
      
      name   = rs.getString("name");

      // Region and site are built from the joined columns with their names already set, so
      // getRegion and getSite return them without another query.
      region = new DmhComponentCicsOnlineRegion( dmhRequest,
                                                 rs. getInt( "region_id" ),
                                                 rs.getString( "region_name" ) );
      site   = new DmhComponentSite( dmhRequest,
                                     rs.   getString( "site_id" ),
                                     rs.   getString( "site_name" ) );
    }
    finally
    {
      // rs stays null when executeQuery throws, so the guard avoids closing a result set that was
      // never opened.
      if ( rs != null )
        rs.close();
    }

  }

  public DmhComponentSite
  getSite()
  {
    if (site == null)
      getInfo();
    return site;
  }

  public DmhComponent
  getRegion()
  {
    if (region == null)
      getInfo();
    return region;
  }

  public String[]
  getActions()
  {
    // Group pages offer no actions, so an empty array is returned rather than null.
    return( new String[0] );
  }

  public String[][]
  getDetailsHeader( )
  {
    // Four label and value rows; i advances after each value, filling rows 0 to 3, so adding a row
    // needs the array size raised too.
    String[][] h = new String[4][2];
    int i = 0;

    // Group name
    h[i][0] = DmhMessageText.getText("component_colon", getType().getDescription(dmhRequest).trim());
    h[i++][1] = getName();

    // Site
    h[i][0] = DmhMessageText.getText("component_colon", getSite().getType().getDescription(dmhRequest));
    h[i++][1] = getSite().getDetailsLink();

    // Region
    h[i][0] = DmhMessageText.getText("component_colon", getRegion().getType().getDescription(dmhRequest));
    h[i++][1] = getRegion().getDetailsLink();

    // Resource count
    h[i][0] = DmhMessageText.getText("component_groupresources");
    // Turns the cached resource count into text; the first call here runs the count query.
    h[i++][1] = (new StringBuffer()).append( "" ).append( getResourceCount() ).toString();

    return( h );
  }

  /**
   * Lists only transactions in this group: the modifier adds the membership table and requires
   * transaction_id to equal related_id_1, related_id_2 to be 0, the transaction type id and this
   * group's key.
   */
  private void
  renderCicsTransactions( PrintWriter  out )
  {
    // The added conditions begin with "and", so they extend the conditions already applied by the
    // transaction meta-component.
    DmhSqlQuery qm = new DmhSqlQuery( "",
      ", $(SCHEMA).dmh_cics_group_res  cicsgr ",
      (new StringBuffer()).append( "and tran.transaction_id  " ).
                    append( "= cicsgr.related_id_1 and " ).
                    append( "cicsgr.related_id_2 = 0 and " ).
                    append( "cicsgr.cmpnt_type_id = " ).
                    append( DmhComponentType.CICS_TRANSACTION.getId() ).
                    append( " " ).
                    append("and cicsgr.group_id = ").
                    append( getKey() ).
                    append( " " ).
                    append("").
                    toString(), "" );

    DmhMetaComponentCicsTransaction ct = new DmhMetaComponentCicsTransaction();
    ct.setQueryModifier( qm );

    DmhViewComponentList cl = new DmhViewComponentList();
    cl.setShowTopBorder( false );
    cl.setRenderMessageNotFound( true );
    // Only the transaction list turns off row selection; the other four tabs leave that setting as
    // it is.
    cl.setRenderSelection( false );
    // Site, region and group columns are hidden because the details header already shows these
    // values for this group.
    cl.hideColumnWithHeading( DmhComponentType.SITE.getDescription( dmhRequest  ) );
    cl.hideColumnWithHeading( DmhComponentType.CICS_ONLINE_REGION.getDescription( dmhRequest ) );
    cl.hideColumnWithHeading( DmhComponentType.CICS_GROUP.getDescription( dmhRequest ) );
    cl.renderScoped( dmhRequest,  out, ct,  DmhViewComponentList.InitialView.PAGED  );
  }

  private void
  renderCicsFiles( PrintWriter  out )
  {
    // Same membership join as transactions, but it matches online_dstore_id and uses the online
    // data store type id.
    DmhSqlQuery mod = new DmhSqlQuery( "", ", $(SCHEMA).dmh_cics_group_res  cicsgr ", (new StringBuffer()).
      append( "and   ods.online_dstore_id = cicsgr.related_id_1 and " ).
      append( "  cicsgr.related_id_2 = 0 and " ).
      append( "  cicsgr.cmpnt_type_id = " ).
      append( DmhComponentType.ONLINE_DATA_STORE.getId() ).
      append( " " ).
      append( "and   cicsgr.group_id = " ).
      append( getKey() ).
      append( " " ).
      append( "" ).
      toString(), "" );

    DmhMetaComponentOnlineDataStore ds = new DmhMetaComponentOnlineDataStore();
    // filter for only CICS files
    ds.setRegionTypeCode( "C" );
    ds.setQueryModifier( mod );

    DmhViewComponentList cl = new DmhViewComponentList();
    cl.setShowTopBorder( false );
    cl.setRenderMessageNotFound(true);
    cl.hideColumnWithHeading( DmhComponentType.SITE.getDescription( dmhRequest ) );
    // Hides the region column under both its message-text heading and the region type description,
    // covering either label the list might use.
    cl.hideColumnWithHeading( DmhMessageText.getText( "metaComponent_online_region" ) );
    cl.hideColumnWithHeading( DmhComponentType.CICS_ONLINE_REGION.getDescription(dmhRequest) );
    cl.hideColumnWithHeading( DmhComponentType.CICS_GROUP.getDescription(dmhRequest) );
    cl.renderScoped(dmhRequest, out, ds, DmhViewComponentList.InitialView.PAGED);
  }

  private void
  renderCicsPipelines( PrintWriter out)
  {
    // Same membership join pattern as the transaction tab, keyed on pipeline_id, with the
    // component type id written as a literal instead of read from DmhComponentType.
    DmhSqlQuery mod = new DmhSqlQuery( "", ", $(SCHEMA).dmh_cics_group_res cicsgr ", (new StringBuffer()).
      append(" AND cpl.pipeline_id = cicsgr.related_id_1 ").
      append("AND cicsgr.related_id_2 = 0 ").
      append("AND cicsgr.cmpnt_type_id = ").
      append("61 and cicsgr.group_id = ").
      append(getKey()).
      append(" ").
      append("").
      toString(), "" );

    DmhMetaComponentCicsPipeline cpl = new DmhMetaComponentCicsPipeline();
    cpl.setQueryModifier(mod);
    DmhViewComponentList cl = new DmhViewComponentList();
    cl.setShowTopBorder(false);
    cl.setRenderMessageNotFound(true);
    // Column index 2 of the pipeline list is set to wrap.
    cl.setColumnWrapped(2, true);
    cl.hideColumnWithHeading( DmhComponentType.SITE.getDescription(dmhRequest) );
    cl.hideColumnWithHeading( DmhComponentType.CICS_ONLINE_REGION.getDescription(dmhRequest) );
    cl.hideColumnWithHeading( DmhComponentType.CICS_GROUP.getDescription(dmhRequest) );
    cl.renderScoped(dmhRequest, out, cpl, DmhViewComponentList.InitialView.PAGED);
  }

  private void renderCicsUriMaps(PrintWriter out)
  {
    // Membership join on urimap_id, with the component type id written as a literal.
    DmhSqlQuery mod = new DmhSqlQuery( "", ", $(SCHEMA).dmh_cics_group_res cicsgr ", (new StringBuffer()).
      append(" AND cum.urimap_id = cicsgr.related_id_1 ").
      append("AND cicsgr.related_id_2 = 0 ").
      append("AND cicsgr.cmpnt_type_id = ").
      append("62 and cicsgr.group_id = ").
      append(getKey()).
      append(" ").
      append("").
      toString(), "" );

    DmhMetaComponentCicsUriMap cum = new DmhMetaComponentCicsUriMap();
    cum.setQueryModifier(mod);
    DmhViewComponentList cl = new DmhViewComponentList();
    cl.setShowTopBorder(false);
    cl.setRenderMessageNotFound(true);
    // Columns 3 and 4 of the URI map list are set to wrap.
    cl.setColumnWrapped(3, true);
    cl.setColumnWrapped(4, true);
    cl.hideColumnWithHeading( DmhComponentType.SITE.getDescription(dmhRequest) );
    cl.hideColumnWithHeading( DmhComponentType.CICS_ONLINE_REGION.getDescription(dmhRequest) );
    cl.hideColumnWithHeading( DmhComponentType.CICS_GROUP.getDescription(dmhRequest) );
    cl.renderScoped(dmhRequest, out, cum, DmhViewComponentList.InitialView.PAGED);
  }

  private void renderCicsWebServices( PrintWriter out)
  {
    // Membership join on webservice_id, with the component type id written as a literal.
    DmhSqlQuery mod = new DmhSqlQuery( "", ", $(SCHEMA).dmh_cics_group_res cicsgr ", (new StringBuffer()).
      append(" AND cws.webservice_id = cicsgr.related_id_1 ").
      append("AND cicsgr.related_id_2 = 0 ").
      append("AND cicsgr.cmpnt_type_id = ").
      append("60 and cicsgr.group_id = ").
      append(getKey()).
      append(" ").
      append("").
      toString(), "" );

    DmhMetaComponentCicsWebService cws = new DmhMetaComponentCicsWebService();
    cws.setQueryModifier(mod);
    DmhViewComponentList cl = new DmhViewComponentList();
    cl.setShowTopBorder(false);
    cl.setRenderMessageNotFound(true);
    // Columns 3 and 4 of the web service list are set to wrap.
    cl.setColumnWrapped(3, true);
    cl.setColumnWrapped(4, true);
    cl.hideColumnWithHeading( DmhComponentType.SITE.getDescription(dmhRequest) );
    cl.hideColumnWithHeading( DmhComponentType.CICS_ONLINE_REGION.getDescription(dmhRequest) );
    cl.hideColumnWithHeading( DmhComponentType.CICS_GROUP.getDescription(dmhRequest) );
    cl.renderScoped(dmhRequest, out, cws, DmhViewComponentList.InitialView.PAGED);
  }

  public void
  renderDetails( PrintWriter out )
  {

    // The tabbed view is built around this component, and its base URL is adjusted before any tab
    // is added.
    DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);
    DmhURL               url           = tabbedContent.getBaseURL();
    // Drops the pg item from the base URL used by the tab view.
    url.removeQueryItem("pg");
    // Calls removeInvalidQueryItems on the tab view, passing this group's details URL.
    tabbedContent.removeInvalidQueryItems(getDetailsUrl());

    // Add view tabs
    tabbedContent.add( TAB_CICS_TRANSACTIONS, DmhMessageText.getText( "component_tab_cics_transactions" ));
    tabbedContent.add( TAB_CICS_FILES , DmhMessageText.getText( "component_tab_cics_files" ));
    tabbedContent.add( TAB_CICS_PIPELINES, DmhMessageText.getText( "component_tab_cics_pipelines" ));
    tabbedContent.add( TAB_CICS_URI_MAPS, DmhMessageText.getText( "component_tab_cics_uri_maps" ));
    tabbedContent.add( TAB_CICS_WEB_SERVICES, DmhMessageText.getText( "component_tab_cics_web_services" ));

    tabbedContent.render( out );
  }

  /**
   * Builds a transaction diagram for this group. Any Throwable is logged and not rethrown, so a
   * diagram failure does not stop the rest of the page from rendering.
   */
  public void
  renderDiagram( PrintWriter out )
  {
    try
    {
      DmhTransactionDiagram txDiagram = new DmhTransactionDiagram(this) ;
      txDiagram.renderDiagram() ;
    }
    catch (Throwable t)
    {
      DmhLog.writeAlways("DmhCicsGroupComponent - transaction diagram exception", t) ;
    }
  }

  public void
  renderContent( PrintWriter         out,
                 DmhViewTabbedContent tabbedContent )
  {
    // All tabs share one search form that needs no search text, sits on top of the table and has
    // advanced search off. A tab id that matches no branch renders nothing.
    int tab    = tabbedContent.getSelectedTabId();
    DmhViewSearchForm searchForm = new DmhViewSearchForm();
    searchForm.setSearchTextRequired( false );
    searchForm.setAttachedToTable(true);
    searchForm.setAdvancedEnabled(false);

    if (tab == TAB_CICS_TRANSACTIONS)
    {
      // The search form takes a new meta-component, while the list below builds its own instance
      // that carries the group filter.
      searchForm.setMetaComponent(new DmhMetaComponentCicsTransaction());
      searchForm.render(dmhRequest, out);
      renderCicsTransactions(out);
    }
    else if (tab == TAB_CICS_FILES)
    {
      searchForm.setMetaComponent(new DmhMetaComponentOnlineDataStore());
      searchForm.render(dmhRequest, out);
      renderCicsFiles(out);
    }
    else if (tab == TAB_CICS_PIPELINES)
    {
      searchForm.setMetaComponent(new DmhMetaComponentCicsPipeline());
      searchForm.setAdvancedEnabled(false);
      searchForm.render(dmhRequest, out);
      renderCicsPipelines( out );
    }
    else if (tab == TAB_CICS_URI_MAPS)
    {
      searchForm.setMetaComponent( new DmhMetaComponentCicsUriMap() );
      searchForm.setAdvancedEnabled(false);
      searchForm.render(dmhRequest, out);
      renderCicsUriMaps( out );
    }
    else if (tab == TAB_CICS_WEB_SERVICES)
    {
      searchForm.setMetaComponent( new DmhMetaComponentCicsWebService() );
      searchForm.setAdvancedEnabled(false);
      searchForm.render(dmhRequest, out);
      renderCicsWebServices( out );
    }
  }
}
