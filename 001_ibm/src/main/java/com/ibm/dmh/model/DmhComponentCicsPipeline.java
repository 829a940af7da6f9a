package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewSearchForm;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;

/**
 * A CICS pipeline.
 */
public class DmhComponentCicsPipeline extends DmhComponent implements DmhViewITabbedContent
{
	/**
	 * Each id starts at -1 and each object at null, meaning "not loaded". If the pipeline row is
	 * missing, the ids stay -1 and every getter call queries again.
	 */
	private int region_id = -1;
	private DmhComponentCicsOnlineRegion region = null;
	private int group_id = -1;
	private DmhComponentCicsGroup group = null;
	private int uriMap_id = -1;
	private DmhComponentCicsUriMap uriMap = null;
	private String hfs_config_file = null;
	
    static final String copyright =
      "Licensed Material - Property of IBM\n" +
      "5655-R10, 5655-M22, 5655-L21\n" +
      "Copyright IBM Corp. 2006\n" +
      "The source code for this program is not published or otherwise\n" +
      "divested of its trade secrets, irrespective of what has been\n" +
      "deposited with the U.S. Copyright Office.";

	//Don't allow default constructor
	private DmhComponentCicsPipeline()
	{
		// Blocks no-argument construction. Instances need a request and a key.
		super(null, null, (DmhComponentKey) null);
	}
	

	/**
	 * Create an instance of a Pipeline Component 
	 * @param dmhRequest the request
	 * @param key the component key to query
	 */
	public DmhComponentCicsPipeline(DmhRequest dmhRequest, DmhComponentKey key)
	{
		super(dmhRequest, DmhComponentType.CICS_PIPELINE, key);
	}

	/**
	 * Create an instance of a Pipeline Component 
	 * @param dmhRequest the request
	 * @param id1 the first id which identifies this meta component
	 */
	public DmhComponentCicsPipeline(DmhRequest dmhRequest, int id1)
	{
		super(dmhRequest, DmhComponentType.CICS_PIPELINE, new DmhComponentKey(id1));
	}

	/**
	 * Create an instance of a Pipeline Component 
	 * @param dmhRequest dmh request for this action
	 * @param id1 the first id component
	 * @param name the pipeline name
	 */
	public DmhComponentCicsPipeline(DmhRequest dmhRequest, int id1, String name)
	{
		super(dmhRequest, DmhComponentType.CICS_PIPELINE, new DmhComponentKey(id1));
		setName(name);
	}

	/**
	 * Create an instance of a Pipeline Component 
	 * @param dmhRequest the request
	 * @param stringId string representation of component key
	 */
	public DmhComponentCicsPipeline(DmhRequest dmhRequest, String stringId)
	{
		super(dmhRequest, DmhComponentType.CICS_PIPELINE, new DmhComponentKey(stringId));
	}


	/**
	 * Returns the links for the component's details page.
	 *
	 * @return an array of Strings containing actions represented as
	 * link references
	 */
	public String[] getActions()
	{
		// Contains the array of links on the data component view
		int numOfGenericActions = 0;
		// Returns an empty array rather than null, so callers can iterate without a check.
		String actions[] = new String[numOfGenericActions];
		int index = 0;

		return actions;
	}

	/**
	 * Returns headers on detail page
	 * <p>
	 * Each entry holds a header label and its detail value, in display order.
	 *
	 * @return array of header label and value pairs
	 */
	public String[][] getDetailsHeader()
	{
		// Five label/value rows in display order. The size must match the rows filled. The URI
		// map, region and group rows may each trigger their own database query.
		String header[][] = new String[5][2];
		int index = 0;

		header[index][0] = DmhMessageText.getText("component_colon", getType().getDescription(dmhRequest).trim());
		header[index++][1] = getName();

		header[index][0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("component_hfs_config_file"));
		header[index++][1] = getHfsConfigFile();

		header[index][0] = DmhMessageText.getText("component_colon", DmhComponentType.CICS_URI_MAP.getDescription(dmhRequest).trim());
		header[index++][1] = getUriMap().getDetailsLink();

		header[index][0] = DmhMessageText.getText("component_colon", DmhComponentType.CICS_ONLINE_REGION.getDescription(dmhRequest).trim());
		header[index++][1] = getCicsOnlineRegion().getDetailsLink();

		header[index][0] = DmhMessageText.getText("component_colon", DmhComponentType.CICS_GROUP.getDescription(dmhRequest).trim());
		header[index++][1] = getCicsGroup().getDetailsLink();
		
		return header;
	}	
	
    /**
	 *  Queries the database table for this object's CICS attributes
	 */
    private void getInfo() 
	{
        // Build query statement
        StringBuffer sql = new StringBuffer();
        // The outer join keeps pipelines that have no URI map, and VALUE turns the missing id into
        // 0. If several URI maps reference the pipeline, only the first row is read.
        sql.append("SELECT cpl.pipeline_name")
           .append(", cpl.region_id")
           .append(", cpl.hfs_config_file")
           .append(", VALUE(cum.urimap_id, 0) AS urimap_id")
           .append(" FROM $(SCHEMA).dmh_cics_pipeline cpl")
           .append(" LEFT OUTER JOIN $(SCHEMA).dmh_cics_urimap cum ON cum.pipeline_id = cpl.pipeline_id")
           .append(" WHERE cpl.pipeline_id = ?");     
               
        DmhResultSet rs = null;
        try
        {
           // The key's first id is bound as the pipeline_id parameter instead of being
           // concatenated into the SQL.
           rs = DmhDatabase.executeReusableQuery(sql.toString(), getKey().getId1());
           rs.setAutoTrim(true);
           
           // No matching row leaves every field at its sentinel value.
           if (rs.next())
           {
              region_id = rs.getInt("region_id");
              name = rs.getString("pipeline_name");
              hfs_config_file = rs.getString("hfs_config_file");
              // Is 0, not -1, when there is no URI map. getUriMap then builds a map component with
              // id 0.
              uriMap_id = rs.getInt("urimap_id");
           }
        } 
        finally 
		{
           if (rs != null) rs.close();
        }
	}

	/**
	 * Returns the CICS online region id
	 * @return the CICS AOR id that this Pipeline component is associated to
	 */
	public int getCicsOnlineRegionId()
	{
		if (region_id == -1)
			getInfo();
		return region_id;
	}
	

	/**
	 * Returns the CICS online region for this CICS Pipeline component
	 * @return the online region that the CICS pipeline component is associated to
	 */
	public DmhComponentCicsOnlineRegion getCicsOnlineRegion()
	{
		if (region == null)
			region = new DmhComponentCicsOnlineRegion(dmhRequest, getCicsOnlineRegionId());
		return region;
	}

	/**
	 * Returns the CICS group
	 * @return the CICS group that the pipeline is associated to
	 */
	public DmhComponentCicsGroup getCicsGroup()
	{
		// The group is not loaded by getInfo. It is looked up separately among group resources of
		// the pipeline type with related_id_2 = 0.
		if (group_id == -1)
		{
			String sql = "SELECT group_id " +
				                       "FROM $(SCHEMA).dmh_cics_group_res " +
				                       "WHERE cmpnt_type_id = " + getType().getId() + " " +
				                       "AND related_id_1 = ? " +
				                       "AND related_id_2 = 0" ;
			// Ints must be boxed to fit the Object[] parameter list.
			group_id = DmhDatabase.executeReusableQueryForSingleInt(sql, new Object[] {new Integer(getKey().getId1())}, 0);
		}
		if (group == null)
			group = new DmhComponentCicsGroup(dmhRequest, group_id);
		return group;
	}

	/**
     * Returns the CICS URI map id
     * @return the CICS URI map that this pipeline is associated to
     */
	public int getUriMapId()
	{
		if (uriMap_id == -1)
			getInfo();
		return uriMap_id;
	}

	/**
	 * Returns the CICS URI map for this CICS Pipeline component
	 * @return the URI map that this Pipeline is associated to
	 */
	public DmhComponentCicsUriMap getUriMap()
	{
		if (uriMap == null)
			uriMap = new DmhComponentCicsUriMap(dmhRequest, getUriMapId());
		return uriMap;
	}

	/**
	 * Returns the file name of the configuration file
	 * @return the config file name
	 */
	public String getHfsConfigFile()
	{
		// A null config file column keeps this field null, so each call runs getInfo again.
		if (hfs_config_file == null)
			getInfo();
		return hfs_config_file;
	}

	
	/**
	 * Returns pipeline component's actual name as found in the table 
	 * @return pipeline name
	 */
	public String getNameFromDB()
	{
		if (name == null)
			getInfo();
		return name;
	}

	/**
	 * Renders the tab content.
	 * <p>
	 * @param out The stream to which output is written.
	 * @param tabbedContent The view tabbed content object represendting the tabs to be rendered
	 */
	public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent)
	{
		// Only tab 1 exists. It must match the id registered in renderDetails.
		int tab = tabbedContent.getSelectedTabId();

		// Most tabs have the same search form
		DmhViewSearchForm searchForm = new DmhViewSearchForm();
		searchForm.setSearchTextRequired( false );
        searchForm.setAttachedToTable(true);


		// Web services tab
		if (tab == 1)
		{
			// Binds the search form to web services, the only list this page shows.
			searchForm.setMetaComponent( new DmhMetaComponentCicsWebService() );

			searchForm.setAdvancedEnabled( false );
		
			searchForm.render(dmhRequest, out);
			renderWebServices(out);			
		}

	}
	
	/**
	 * Renders the tabbed content.
	 * <p>
	 * @param out The stream to which output is written.
	 */
	public void renderDetails(PrintWriter out)
	{
		DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);
		DmhURL url = tabbedContent.getBaseURL();
		url.removeQueryItem("pg");
        tabbedContent.removeInvalidQueryItems( getDetailsUrl() );

		// Id 1 is the value renderContent checks for.
		tabbedContent.add( 1, 
		 		           DmhMessageText.getText("component_tab_cics_web_services") );
		
		tabbedContent.render(out);
	}
	
	/**
	 * Renders the web services list view
	 * @param out the print writer
	 */
	private void renderWebServices(PrintWriter out)
	{	
		// Create query modifiers

		DmhSqlQuery mod = new DmhSqlQuery(
		    "",
		    "",
		    " AND cws.pipeline_id = " + getKey() + " ",
		    "");

		// Get meta component
		DmhMetaComponentCicsWebService mc = new DmhMetaComponentCicsWebService();
		mc.setQueryModifier(mod);
				
		// Create list view
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false); 
		cl.setRenderMessageNotFound(true);
		cl.setTitleText( DmhMessageText.getText("component_cics_pipeline_web_services_title"));
		// Group, region and pipeline columns are hidden. The page is already scoped to one
		// pipeline, which fixes its group and region.
		cl.hideColumnWithHeading( DmhComponentType.CICS_GROUP.getDescription( dmhRequest ) );
		cl.hideColumnWithHeading( DmhComponentType.CICS_ONLINE_REGION.getDescription( dmhRequest ) );
		cl.hideColumnWithHeading( DmhComponentType.CICS_PIPELINE.getDescription( dmhRequest ) );

		// Render the component list view
		cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
	}
}
