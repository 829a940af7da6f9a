/*
 * Models a CICS web service component, reading its name, region, pipeline and bind and WSDL file
 * paths on demand from the DMH web service table. Getters test their field against a sentinel (-1
 * or null) and call getInfo, which fills all of those fields from one query by the component's
 * first key id. The group id comes from a separate group resource lookup. Region, group and
 * pipeline objects are created on first use and cached, and getDetailsHeader combines them into
 * six label and value rows.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;

/**
 * This class represents a CICS WEBSERVICE component.
 */
public class DmhComponentCicsWebService extends DmhComponent implements DmhViewITabbedContent
{
  /**
   * -1 and null mark fields not yet loaded; getInfo replaces them when the web service row exists.
   */
  private int    region_id = -1;
  private int     group_id  = -1;
  private int     pipeline_id = -1;
  private String  hfs_wsbind_file    = null;
  private String  hfs_wsdl_file    = null;

  private DmhComponentCicsOnlineRegion region = null;
  private DmhComponentCicsGroup           group  = null;
  private DmhComponentCicsPipeline           pipeline  = null;

  static final String copyright =
    "Licensed Material - Property of Example Corp\n" +
    "5655-R10, 5655-M22, 5655-L21\n" +
    "Copyright Example Corp. 2006\n" +
    "The source code for this program is not published or otherwise\n" +
    "divested of its trade secrets, irrespective of what has been\n" +
    "deposited with the U.S. Copyright Office.";

  private DmhComponentCicsWebService()
  {
    super(null,null,(DmhComponentKey)null);
  }

  public DmhComponentCicsWebService(DmhRequest dmhRequest, DmhComponentKey k)
  {
    super(dmhRequest, DmhComponentType.CICS_WEB_SERVICE, k);
  }

  public DmhComponentCicsWebService(DmhRequest dmhRequest, int id)
  {
    super(dmhRequest, DmhComponentType.CICS_WEB_SERVICE, new DmhComponentKey(id));
  }

  public DmhComponentCicsWebService(DmhRequest dmhRequest, int id, String n)
  {
    super(dmhRequest, DmhComponentType.CICS_WEB_SERVICE, new DmhComponentKey(id));
    this.setName(n);
  }

  public DmhComponentCicsWebService(DmhRequest dmhRequest, String s)
  {
    super(dmhRequest, DmhComponentType.CICS_WEB_SERVICE, new DmhComponentKey(s));
  }

  /**
   * Returns an empty array, so no actions are listed for a web service.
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
    // Exactly six rows are filled, one per attribute, so every row of the array gets a label.
    final int MAX_DETHDRS = 6;
    String h[][] = new String[MAX_DETHDRS][2];

    int i = 0;
    h[i][0] = DmhMessageText.getText("component_colon", getType().getDescription(dmhRequest).trim());
    h[i++][1] = getName();

    h[i][0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("component_hfs_wsbind_file"));
    // These getters load the row through getInfo on first use, so the first of them issues the
    // query and the later ones read the cached fields.
    h[i++][1] = getHfsWsbindFile();

    h[i][0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("component_hfs_wsdl_file"));
    h[i++][1] = getHfsWsdlFile();

    h[i][0] = DmhMessageText.getText("component_colon", DmhComponentType.CICS_PIPELINE.getDescription(dmhRequest).trim() );
    h[i++][1] = getPipeline().getDetailsLink();

    h[i][0] = DmhMessageText.getText("component_colon", DmhComponentType.CICS_ONLINE_REGION.getDescription(dmhRequest).trim() );
    h[i++][1] = getCicsOnlineRegion().getDetailsLink();

    h[i][0] = DmhMessageText.getText("component_colon", DmhComponentType.CICS_GROUP.getDescription(dmhRequest).trim());
    h[i++][1] = getCicsGroup().getDetailsLink();

    return h;
  }

  /**
   * Reads the web service row by the first key id. If none matches, every field keeps its sentinel
   * and the next getter call queries again.
   */
  private void getInfo()
  {
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT webservice_name")
       .append(", region_id")
       .append(", pipeline_id")
       .append(", hfs_wsbind_file")
       .append(", hfs_wsdl_file")
       .append(" FROM $(SCHEMA).dmh_cics_webservce")
       .append(" WHERE webservice_id = ?");

      DmhResultSet rs = null;
      try {
	      rs = DmhDatabase.executeReusableQuery(sql.toString(), getKey().getId1());

	      // Set before the first read, so every string column read below comes back trimmed.
	      rs.setAutoTrim(true);

	      if (rs.next()) {
	          region_id = rs.getInt("region_id");
	          pipeline_id = rs.getInt("pipeline_id");
	          name = rs.getString("webservice_name");
	          hfs_wsbind_file = rs.getString("hfs_wsbind_file");
	          hfs_wsdl_file = rs.getString("hfs_wsdl_file");
	      }
      }
      finally
      {
      	if ( rs != null ) { rs.close(); }
      }
    }

	public int getCicsOnlineRegionId()
	{
		if(region_id == -1){
			getInfo();
		}
		return region_id;
	}

	public DmhComponentCicsOnlineRegion getCicsOnlineRegion()
	{
		// The region is created on first use from the loaded region id and is reused afterwards.
		if(region == null){
			region = new DmhComponentCicsOnlineRegion(dmhRequest, getCicsOnlineRegionId());
		}

		return region;
	}

	public DmhComponentCicsGroup getCicsGroup()
	{
		// group_id comes from the group resource row of this component type whose related_id_1 is
		// this web service's id and whose related_id_2 is 0. The query runs only while group_id is
		// still -1.
		if (group_id == -1) {
		    StringBuffer sql = new StringBuffer();
		    sql.append("SELECT group_id")
		       .append(" FROM $(SCHEMA).dmh_cics_group_res")
		       .append(" WHERE cmpnt_type_id = ").append(getType().getId())
		       .append(" AND related_id_1 = ? AND related_id_2 = 0");
			group_id = DmhDatabase.executeReusableQueryForSingleInt(sql.toString() , new Object[] {new Integer(getKey().getId1())}, 0);
		}

		if (group == null) {
			group = new DmhComponentCicsGroup(dmhRequest, group_id);
		}

		return group;
	}

	public DmhComponentCicsPipeline getPipeline()
	{
		// Loading first means the cached pipeline object is built from the stored pipeline_id, not
		// the -1 sentinel.
		if(pipeline_id == -1){
			getInfo();
		}

		if(pipeline == null){
			pipeline = new DmhComponentCicsPipeline(dmhRequest, pipeline_id);
		}

		return pipeline;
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
}
