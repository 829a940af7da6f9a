/*
 * Models a CICS URIMAP component whose attributes are read on demand from the DMH tables and laid
 * out as a details header. Each getter checks its field against a sentinel (-1 for ids, null for
 * strings) and calls getInfo. getInfo fills every URIMAP field from one query that joins the
 * URIMAP row to its online region and that region's site. The group id comes from a separate group
 * resource query. The region, group, pipeline and web service objects are built once and cached,
 * and getDetailsHeader chooses which rows to show from the usage type.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;

/**
 * This class represents a CICS URIMAP component.
 */
public class DmhComponentCicsUriMap extends DmhComponent implements DmhViewITabbedContent
{
  /**
   * Ids start at -1 to mark them as not yet loaded; getInfo overwrites them from the URIMAP row,
   * and each getter queries only while its field still holds the sentinel.
   */
  private int    	region_id = -1;
  private int    	site_id = -1;
  private int     group_id  = -1;
  private int     pipeline_id = -1;
  private int     webService_id = -1;
  private String  usage_type = null;
  private String  convert_pgm_name = null;
  private String  response_pgm_name = null;
  private String  transaction_name = null;
  private String  host_cmpnt = null;
  private String  path_cmpnt = null;
  private String  location_url = null;
  private String  hfs_wsbind_file    = null;
  private String  hfs_wsdl_file    = null;

  /**
   * Related component objects, created the first time their getter runs and reused on later calls.
   */
  private DmhComponentCicsOnlineRegion region = null;
  private DmhComponentCicsGroup           group  = null;
  private DmhComponentCicsPipeline           pipeline  = null;
  private DmhComponentCicsWebService         webservice = null;

  static final String copyright =
    "Licensed Material - Property of Example Corp\n" +
    "5655-R10, 5655-M22, 5655-L21\n" +
    "Copyright Example Corp. 2006\n" +
    "The source code for this program is not published or otherwise\n" +
    "divested of its trade secrets, irrespective of what has been\n" +
    "deposited with the U.S. Copyright Office.";

  private DmhComponentCicsUriMap()
  {
    super(null,null,(DmhComponentKey)null);
  }

  public DmhComponentCicsUriMap(DmhRequest dmhRequest, DmhComponentKey k)
  {
    super(dmhRequest, DmhComponentType.CICS_URI_MAP, k);
  }

  public DmhComponentCicsUriMap(DmhRequest dmhRequest, int id)
  {
    super(dmhRequest, DmhComponentType.CICS_URI_MAP, new DmhComponentKey(id));
  }

  /**
   * Keeps the supplied name, so getNameFromDB queries only while the name is still null.
   */
  public DmhComponentCicsUriMap(DmhRequest dmhRequest, int id, String n)
  {
    super(dmhRequest, DmhComponentType.CICS_URI_MAP, new DmhComponentKey(id));
    this.setName(n);
  }

  public DmhComponentCicsUriMap(DmhRequest dmhRequest, String s)
  {
    super(dmhRequest, DmhComponentType.CICS_URI_MAP, new DmhComponentKey(s));
  }

  /**
   * No actions are offered, so the returned array always has length zero.
   */
  public String[] getActions()
  {
    final int MAX_GENERIC_ACTIONS = 0;
    String[] actions;
    int i = 0;
    actions = new String[MAX_GENERIC_ACTIONS];
    return actions;
  }

  /**
   * Returns an array of String arrays to place in the column headings of a component details table.
   * For JSP procesing.
   */
  public String[][] getDetailsHeader()
  {
    // Twelve rows are allocated, but at most ten are filled. There are four fixed rows, two for
    // usage type P or two for S, two more for either of those, and the region and group rows last.
    // For P this gives 4+2+2+2 = 10 rows; any other type, such as C, gives 6. Unused rows stay as
    // pairs of nulls.
    final int MAX_DETHDRS = 12;
    String h[][] = new String[MAX_DETHDRS][2];
    DmhScope scope = null;

    int i = 0;
    h[i][0] = DmhMessageText.getText("component_colon", getType().getDescription(dmhRequest).trim());
    h[i++][1] = getName();

    h[i][0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("component_usage_type"));
    h[i++][1] = getUsageTypeText();

    h[i][0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("component_host_cmpnt"));
    h[i++][1] = getHostComponent();

    h[i][0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("component_path_cmpnt"));
    h[i++][1] = getPathComponent();

    // getUsageType runs getInfo if needed, so this comparison needs the URIMAP row to exist; with
    // no row usage_type stays null and equals throws a NullPointerException.
    if(getUsageType().equals("P")){
    	h[i][0] = DmhMessageText.getText("component_colon", DmhComponentType.CICS_PIPELINE.getDescription(dmhRequest).trim() );
    	h[i++][1] = getPipeline().getDetailsLink();

    	h[i][0] = DmhMessageText.getText("component_colon", DmhComponentType.CICS_WEB_SERVICE.getDescription(dmhRequest).trim() );
    	h[i++][1] = getWebService().getDetailsLink();
    }else if(getUsageType().equals("S")){
    	scope = new DmhScope(dmhRequest);
    	// site_id is read directly rather than through a getter; it is already loaded because
    	// getUsageType ran getInfo above. The scope ties both program summary links below to the
    	// URIMAP's site.
    	scope.setSite(String.valueOf(site_id));

    	h[i][0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("component_convert_pgm_name"));
    	h[i++][1] = DmhMetaComponent.getSummaryLink(DmhComponentType.PROGRAM,
              getConverterProgramName(), scope, null);
    	h[i][0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("component_response_pgm_name"));
    	h[i++][1] = DmhMetaComponent.getSummaryLink(DmhComponentType.PROGRAM,
    			getResponseProgramName(), scope, null);
    }

    // link if the usage type is P or S
    if(getUsageType().equals("P") || getUsageType().equals("S")){
   	 // The advanced search pair restricts the transaction summary link to the URIMAP's own region,
   	 // using region_id as already loaded by getInfo.
   	 String[][] advSearch = { { "region", String.valueOf(region_id) } };

   	 h[i][0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("component_transaction_name"));
   	 h[i++][1] = DmhMetaComponent.getSummaryLink(DmhComponentType.CICS_TRANSACTION, getTransactionName(), advSearch);
   	 h[i][0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("component_location_url"));
   	 h[i++][1] = getLocationUrl();
    }

    h[i][0] = DmhMessageText.getText("component_colon", DmhComponentType.CICS_ONLINE_REGION.getDescription(dmhRequest).trim() );
    h[i++][1] = getCicsOnlineRegion().getDetailsLink();

    h[i][0] = DmhMessageText.getText("component_colon", DmhComponentType.CICS_GROUP.getDescription(dmhRequest).trim() );
    h[i++][1] = getCicsGroup().getDetailsLink();

    return h;
  }

  /**
   * Loads every URIMAP column in one query keyed by the first key id. The inner joins mean a
   * URIMAP whose region or site row is missing returns no row. In that case every field keeps its
   * sentinel, so each later getter call runs the query again.
   */
  private void getInfo()
  {
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT cum.urimap_name")
       .append(", cum.region_id")
       .append(", site.site_id")
       .append(", cum.pipeline_id")
       .append(", cum.webservice_id")
       .append(", cum.usage_type")
       .append(", cum.convert_pgm_name")
       .append(", cum.response_pgm_name")
       .append(", cum.transaction_name")
       .append(", cum.host_cmpnt")
       .append(", cum.path_cmpnt")
       .append(", cum.location_url")
       .append(" FROM $(SCHEMA).dmh_cics_urimap cum")
       .append(" JOIN $(SCHEMA).dmh_online_region cicsr ON cicsr.region_id = cum.region_id")
       .append(" JOIN $(SCHEMA).dmh_site site ON site.site_id = cicsr.site_id")
       .append(" WHERE cum.urimap_id = ?");

      DmhResultSet rs = null;
      try {
	      rs = DmhDatabase.executeReusableQuery(sql.toString(), getKey().getId1());

	      // Set before the first read, so every string column read below comes back trimmed.
	      rs.setAutoTrim(true);

	      if (rs.next()) {
	          region_id = rs.getInt("region_id");
	          site_id = rs.getInt("site_id");
	          pipeline_id = rs.getInt("pipeline_id");
	          webService_id = rs.getInt("webservice_id");
	          name = rs.getString("urimap_name");
	          usage_type = rs.getString("usage_type");
	          convert_pgm_name = rs.getString("convert_pgm_name");
	          response_pgm_name = rs.getString("response_pgm_name");
	          transaction_name = rs.getString("transaction_name");
	          host_cmpnt = rs.getString("host_cmpnt");
	          path_cmpnt = rs.getString("path_cmpnt");
	          location_url = rs.getString("location_url");


	      }
      }
      finally
      {
      	if ( rs != null ) { rs.close(); }
      }
    }

	/**
	 * Retrieves the CICS Online Region for this CICS URIMAP.
	 *
	 * @return the CICS Online Region object.
	 */
	public DmhComponentCicsOnlineRegion getCicsOnlineRegion()
	{
		if(region == null){
			region = new DmhComponentCicsOnlineRegion(dmhRequest, getCicsOnlineRegionId());
		}

		return region;
	}

	public int getCicsOnlineRegionId()
	{
		if(region_id == -1){
			getInfo();
		}
		return region_id;
	}

	/**
	 * Retrieves the CICS Group that this set resource belongs to.
	 * @return The CICS Group associated with this component.
	 */
	public DmhComponentCicsGroup getCicsGroup()
	{
		// group_id is not loaded by getInfo. It comes from the group resource row whose type is
		// this component's type, whose related_id_1 is this URIMAP's id and whose related_id_2 is
		// 0. The query runs only while group_id is still -1.
		if (group_id == -1) {
		    StringBuffer sql = new StringBuffer();
		    sql.append("SELECT group_id")
		       .append(" FROM $(SCHEMA).dmh_cics_group_res")
		       .append(" WHERE cmpnt_type_id = ").append(getType().getId())
		       .append(" AND related_id_1 = ? AND related_id_2 = 0");
			group_id = DmhDatabase.executeReusableQueryForSingleInt(sql.toString() , new Object[] {new Integer(getKey().getId1())}, 0);
		}

		// The group object is built once from whatever id the lookup gave and is then reused.
		if (group == null) {
			group = new DmhComponentCicsGroup(dmhRequest, group_id);
		}

		return group;
	}

	public String getUsageType()
	{
		if(usage_type == null){
			getInfo();
		}
		return usage_type;
	}

	public String getUsageTypeText()
	{
		return getUsageTypeText(getUsageType());
	}

	/**
	 * Maps the one-letter codes P, S and C to message text and returns any other code unchanged,
	 * e.g. "X" gives "X"; a null type throws a NullPointerException.
	 */
	public static String getUsageTypeText(String type)
	{
		if(type.equals("P")){
			return DmhMessageText.getText("component_usage_type_p");
		}else if(type.equals("S")){
			return DmhMessageText.getText("component_usage_type_s");
		}else if(type.equals("C")){
			return DmhMessageText.getText("component_usage_type_c");
		}else{
			return type;
		}
	}

	public String getNameFromDB()
	{
		if(name == null ){
			getInfo();
		}
		return name;
	}

	/**
	 * @see com.ibm.dmh.uiview.DmhViewITabbedContent#renderContent(java.io.PrintWriter, com.ibm.dmh.uiview.DmhViewTabbedContent)
	 */
	public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent)
	{
	    tabbedContent.getSelectedTabId();
	}

	public void renderDetails(PrintWriter out)
	{
		DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent( this );
		final DmhURL url = tabbedContent.getBaseURL();

		// The pg item is removed from the tabbed view's base URL before the view is rendered.
		url.removeQueryItem( "pg" );
 		tabbedContent.render( out );
	}

	public String getConverterProgramName()
	{
		if(convert_pgm_name == null ){
			getInfo();
		}

		return convert_pgm_name;
	}

	public String getHfsWsbindFile()
	{
		if(hfs_wsbind_file == null ){
			getInfo();
		}

		return hfs_wsbind_file;
	}

	public String getHfsWsdlFile()
	{
		if(hfs_wsdl_file == null ){
			getInfo();
		}

		return hfs_wsdl_file;
	}


	public String getHostComponent()
	{
		if(host_cmpnt == null ){
			getInfo();
		}

		return host_cmpnt;
	}

	public String getLocationUrl()
	{
		if(location_url == null ){
			getInfo();
		}

		return location_url;
	}

	public String getPathComponent()
	{
		if(path_cmpnt == null ){
			getInfo();
		}

		return path_cmpnt;
	}

	public DmhComponentCicsPipeline getPipeline()
	{
		// Loading first means the cached pipeline object is built from the stored pipeline id, not
		// the -1 sentinel.
		if(pipeline_id == -1){
			getInfo();
		}

		if(pipeline == null){
			pipeline = new DmhComponentCicsPipeline(dmhRequest, getPipelineId());
		}

		return pipeline;
	}

	public int getPipelineId()
    {
		if(pipeline_id == -1){
			getInfo();
		}
		return pipeline_id;
	}

	public String getResponseProgramName()
	{
		if(response_pgm_name == null ){
			getInfo();
		}

		return response_pgm_name;
	}

	public String getTransactionName()
	{
		if(transaction_name == null ){
			getInfo();
		}

		return transaction_name;
	}

	/**
	 * As with the pipeline, the row is loaded first, so the cached web service object carries the
	 * stored id.
	 */
	public DmhComponentCicsWebService getWebService()
	{
		if(webService_id == -1){
			getInfo();
		}
		if(webservice == null){
			webservice = new DmhComponentCicsWebService(dmhRequest, getWebServiceId());
		}

		return webservice;
	}

	public int getWebServiceId()
	{
		if(webService_id == -1){
			getInfo();
		}

		return webService_id;
	}
}
