/*
 * A BMS map definition backed by dmh_map, shown as a tabbed details page with a usage tab and a
 * files tab. getInfo joins the map to its mapset and caches both the mapset and the map name;
 * getMapSet and getSourceLocation call it on first use. Activity and queue records are collected
 * through dmh_map_file, from the files that define the map rather than from the map row itself.
 * renderDetails registers the two tabs. renderContent sends the selected tab id either to
 * renderUsage, which builds a program/statement/location/site table from control-transfer rows, or
 * to renderFiles, which lists the defining members through the member meta component.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;

/**
 * This class represents a map definition corresponding to a DMH_MAP row in the metadata schema.
 *
 * @see com.ibm.dmh.model.DmhComponent
 */
public class DmhComponentBmsMapDefinition extends DmhComponent implements DmhViewITabbedContent {    


   static final String copyright =
                                               "Licensed Material - Property of Sample Systems"  + "\n" +
                                               "5655-D92"                             + "\n" +
                                               "(C) Copyright Sample Systems 2000, 2001"   + "\n" +
                                               "The source code for this program is not published or otherwise" + "\n" +
                                               "divested of its trade secrets, irrespective of what has been" + "\n" +
                                               "deposited with the U.S. Copyright Office.";

   /**
    * renderContent tests this before DmhComponentType.ID_MEMBER, so the two ids must differ or the
    * files tab could never be chosen.
    */
   public static int TAB_USAGE = 1;
    
   private DmhComponentMapSetDefinition mapSet = null;
   private DmhSourceLocation sourceLocation = null;

	/** Never publicly instantiate - use another constructor instead */
	private DmhComponentBmsMapDefinition() { super(null,null, (DmhComponentKey)null);}

	/** Creates a new object using the supplied key.  */
	public DmhComponentBmsMapDefinition(DmhRequest dmhRequest, DmhComponentKey k)
	{
		super(dmhRequest, DmhComponentType.BMS_MAP_DEFINITION, k);
	}

	/** Creates a new object, the key based on the supplied surrogate key.  */
	public DmhComponentBmsMapDefinition(DmhRequest dmhRequest, int id)
	{
		super( dmhRequest, DmhComponentType.BMS_MAP_DEFINITION, new DmhComponentKey(id));
	}
	
	/** Creates a new object, the key based on the supplied surrogate key and name.  */
   public DmhComponentBmsMapDefinition(DmhRequest dmhRequest, int id, String name)
   {
      super( dmhRequest, DmhComponentType.BMS_MAP_DEFINITION, new DmhComponentKey(id));
      // The supplied name is stored directly, without any query.
      this.name = name;
   }
    
	/** Creates a new object, the key based on the supplied composite key.  */
	public DmhComponentBmsMapDefinition(DmhRequest dmhRequest, String s)
	{
		super(dmhRequest, DmhComponentType.BMS_MAP_DEFINITION, new DmhComponentKey(s));
	}        

	/**
	* This returns the 'key' value (surrogate key) that will be included in this map component's string representation.  The
	* exact phrase should match what is generated for identifying or joining on this component's unique id.
	*/
	public String getKeySqlPhrase()
	{
		// The whole key's string form goes into the phrase, not just its first id.
		return DmhMetaComponentBmsMapDefinition.getKeySqlPhrase(this.getKey().toString());		 
	}         
	   
	/**
	 * Queries the name of the map from the database and stores it in this instance.
	 */
	public String getNameFromDB()
	{
		String query = " SELECT map.map_name " +
	                "FROM $(SCHEMA).dmh_map map " +
	                "WHERE " + getKeySqlPhrase();
	   
		// Each call queries again and overwrites the cached name.
		name = DmhDatabase.querySingleString(query);
		return name;
	}

	/**
	 * Returns the source location of this map; the details query does not set it, so it may be null.
	 */
	public DmhSourceLocation getSourceLocation()
	{
	    if (this.sourceLocation == null)
	    {
	        // The same query also refreshes name and mapSet.
	        getInfo();
	    }
	    return this.sourceLocation;                       
	}

    /**
     * Returns the associated mapset definition entity for this BMS map definition component
     */
    public DmhComponentMapSetDefinition getMapSet() {
        
        if (this.mapSet == null) { 
            // Stays null if no map row joins to a mapset row.
            getInfo();
        }
        return this.mapSet;
    }
	
	public String[][] getDetailsHeader()
	{    	
		// Two rows: the component type label with the map name, then the mapset label with a link
		// to the mapset. The link is an empty string when there is no mapset. i++ moves to the
		// next row only after column 1 is set.
		String h[][] = new String[2][2];
		int i=0;
		h[i][0] = DmhMessageText.getText("component_colon", this.getType().getDescription(this.dmhRequest).trim()); 
		h[i++][1] = this.getName();
		h[i][0] = new StringBuffer().append(DmhMessageText.getText("componentBmsMapDefinition_mapset")).append(":&nbsp;").toString();
		DmhComponentMapSetDefinition ms = this.getMapSet();
		h[i++][1] = (ms != null) ? ms.getDetailsLink() : "";

		return h;
    }

	/** Reads the map name and its map set for this component's unique id */ 
	private void getInfo()
	{
	    String q = new StringBuffer()
           .append("SELECT ")
	       .append("   map.map_id     ")
           .append(",  map.map_name   ") 
           .append(",  ms.mapset_id   ") 
           .append(",  ms.mapset_name ")
           .append("FROM ")
           .append(" $(SCHEMA).dmh_map map   ")
           .append(",  $(SCHEMA).dmh_mapset ms ")
           .append("WHERE ")
           .append(this.getKeySqlPhrase())
           .append(" and map.mapset_id = ms.mapset_id ").toString();
	      
	    DmhResultSet rs = null;
	    try
	    {
	        rs = DmhDatabase.executeQuery(q);
	        
	        // Only the first row is used; with none, mapSet and name keep their previous values.
	        if (rs.next())
	        {
	            this.mapSet = new DmhComponentMapSetDefinition(dmhRequest, rs.getInt("mapset_id"), rs.getString("mapset_name"));
	        
	            // Every getInfo call that finds a row overwrites the cached name with the value from the database.
	            this.name = rs.getString("map_name");
	        }
	        
	    }
	    finally
	    {
	        if (rs != null)
	            rs.close();
	    }
	}
	   
	/** 
	 * Retrieves the activity log records of the files that define this map.
	 *
	 * @see com.ibm.dmh.model.DmhComponent
	 * @see com.ibm.dmh.model.DmhComponentType
	 */
	public DmhResultSetArray getActivityRecords(int cmpntTypeId1, int cmpntTypeId2, int key)
	{
		StringBuffer sql = new StringBuffer();
	    
	        // Picks the activity log rows with cmpnt_type_id 9 whose related_id_1 is any file
	        // mapped to this map, in CREATE_TIMESTAMP order. The key is pasted into the SQL as an
	        // int.
	        sql.append("SELECT al.rc")
	           .append(", al.analysis_type")
	           .append(", al.message_text")
	         .append(" FROM")
	             .append("      $(SCHEMA).dmh_map_file mapfile")
	             .append(" JOIN $(SCHEMA).dmh_activity_log al ON al.cmpnt_type_id = 9 AND al.related_id_1 = mapfile.file_id")
	         .append( " WHERE mapfile.map_id = " + key)
	         .append(" ORDER BY CREATE_TIMESTAMP" );
	   
	    DmhResultSetArray rsa = DmhResultSetArray.create(sql.toString());
	    rsa.setAutoTrim(true);
	    return rsa;  
	}

	/** Retrieves the analysis queue records of the files that define this map. */
	public DmhResultSetArray getQueueRecords(int cmpntTypeId1, int key1)
	{
		StringBuffer sql = new StringBuffer();
		
		// VALUE supplies defaults, so queue rows with no matching queue type still appear, with an
		// empty description and run order 0. They therefore sort ahead of typed rows, and ties are
		// ordered by creation time.
		sql.append("SELECT")
		.append("  analysis_type_cd")
		.append(", analysis_parms")
		.append(", VALUE(t.description, '') AS description")
		.append(", VALUE(t.queue_run_order, 0) AS queue_run_order")
		.append(" FROM")
		.append("    $(SCHEMA).dmh_map_file mapfile")
		.append(" JOIN $(SCHEMA).dmh_analysis_queue q ON q.related_id_1 = mapfile.file_id AND q.cmpnt_type_id_1 = 9 AND q.cmpnt_type_id_2 = 0")
		.append(" LEFT OUTER JOIN $(SCHEMA).dmh_queue_type t ON t.queue_type_id = q.analysis_type_cd")
		.append( " WHERE mapfile.map_id = " + key1)
		.append("  ORDER BY queue_run_order, q.create_timestamp");
      
		DmhResultSetArray rsa = DmhResultSetArray.create(sql.toString());
		rsa.setAutoTrim(true);
		return rsa;
	}
	private void renderFiles(PrintWriter out)
    {
        
        // Limits the member list to files linked to this map through dmh_map_file; distinct is
        // requested so a file linked more than once is listed once.
        DmhSqlQuery mod = new DmhSqlQuery(
                "", 
                ", $(SCHEMA).dmh_map_file mapfile",
                " and mapfile.map_id = " + getKey().getId() + 
                " and mapfile.file_id = mem.file_id ",
                ""
                );
        mod.setDistinctRequested(true);

        DmhMetaComponentMember mc = new DmhMetaComponentMember();
        mc.setQueryModifier(mod);
        mc.setShowContainer(true);
        mc.setFileLink(false); // files are not clickable
        
        DmhViewComponentList cl = new DmhViewComponentList();
        mc.addComponentListActions(cl);
        
        cl.setShowTopBorder(false);
        cl.setRenderMessageNotFound(true);
        cl.setTitleText(DmhMessageText.getText("component_files_defining_map"));
        // Columns are hidden by their heading text, so these keys must give the same text the meta
        // component uses for its headings.
        cl.hideColumnWithHeading(DmhMessageText.getText("metaComponent_language"));
        cl.hideColumnWithHeading(DmhMessageText.getText("metaComponent_type"));

        cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
    }
	
    private void renderUsage(PrintWriter out)
    {
        StringBuffer sql = new StringBuffer();        
        // Finds compile units with RMAP or SMAP control transfers that have an actual parameter of
        // component type 13 whose related id is this map. DISTINCT folds repeated transfers into
        // one row, and the joins attach each unit's file, container and site.
        sql.append("SELECT DISTINCT  cu.comp_unit_id")
           .append(", cu.comp_unit_name")
           .append(", stype.description")
           
           .append(", file.file_id")
           .append(", file.file_name")
           .append(", cnr.container_id")
           .append(", cnr.container_name")
           .append(", site.site_id")
           .append(", site.name AS site_name")
         .append(" FROM")
             .append(" ${tschema}.dmh_control_xfer xfer")
             .append(" JOIN ${tschema}.dmh_actual_parm ap ON ap.comp_unit_id = xfer.comp_unit_id")
             .append("    AND ap.xfer_id = xfer.xfer_id AND ap.xfer_seq = xfer.xfer_seq")
             .append(" JOIN ${tschema}.dmh_compile_unit cu ON cu.comp_unit_id = xfer.comp_unit_id")
             .append(" JOIN ${tschema}.dmh_file file ON file.file_id = xfer.member_id") 
             .append(" JOIN ${tschema}.dmh_stmt_type stype ON stype.stmt_type_id = xfer.related_id" )
            .append(" JOIN ${tschema}.dmh_file_to_cont f2c ON f2c.file_id = file.file_id")
            .append(" JOIN ${tschema}.dmh_container cnr ON cnr.container_id = f2c.container_id")
            .append(" JOIN ${tschema}.dmh_site site ON site.site_id = cnr.site_id")
            
         .append(" WHERE")
            .append(" xfer.transfer_type IN ('RMAP', 'SMAP')")
            .append(" AND ap.cmpnt_type_id = 13")
            .append(" AND ap.related_id = " + getKey().getId() + "")
         .append(" ORDER BY comp_unit_name, stype.description, site_name");
        
        DmhResultSet rs = null;
        DmhResultSetArray rsa = null;
        
        try
        {
            rs = DmhDatabase.executeQuery(sql.toString());
            // Four columns, filled below by 1-based index in the same order.
            rsa = new DmhResultSetArray();
            rsa.addColumn("program");
            rsa.addColumn("stmttype");
            rsa.addColumn("sourcelocation");
            rsa.addColumn("site");
            
            while(rs.next()){
                rsa.addRow();
                String program = "";
                int compUnitId = rs.getInt("comp_unit_id");
                // A compile unit id of 0 shows the plain name; any other id becomes a details link
                // to the program.
                if (compUnitId == 0){
                    program = rs.getString("comp_unit_name");
                }
                else{
                    DmhComponentProgram p = new DmhComponentProgram(dmhRequest, compUnitId, rs.getString("comp_unit_name"));
                    program = p.getDetailsLink();
                }

                String stmttype = rs.getString("description").trim();

                DmhComponentLibrary lib = new DmhComponentLibrary(dmhRequest, rs.getInt("container_id"), rs.getString("container_name"));
                DmhComponentMember mem = new DmhComponentMember(dmhRequest, rs.getInt("file_id"), rs.getString("file_name"));
                // The source location link is built from the container (as library) and the file
                // (as member) of the same row.
                DmhSourceLocation src = new DmhSourceLocation(dmhRequest, lib, mem);
                String sourcelocation = src.getDetailsLink();

                // This site constructor takes the site id as a string, so the id is read with
                // getString.
                DmhComponentSite s = new DmhComponentSite(dmhRequest, rs.getString("site_id"), rs.getString("site_name"));
                String site = s.getDetailsLink();                    

                rsa.setString(1, program);
                rsa.setString(2, stmttype);
                rsa.setString(3, sourcelocation);
                rsa.setString(4, site);
            }

                
            // When no rows matched, the table shows its not-found message because
            // setRenderMessageNotFound is set.
            DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, rsa);
            table.setShowTopBorder(false); 
            table.setRenderMessageNotFound(true);
            table.setTitleText(DmhMessageText.getText("component_map_usage"));
            table.setHeading(1, DmhComponentType.PROGRAM.getDescription(dmhRequest));
            table.setHeading(2, DmhMessageText.getText("componentBmsMapDefinition_stmttype"));
            table.setHeading(3, DmhMessageText.getText("componentBmsMapDefinition_sourcelocation"));
            table.setHeading(4, DmhComponentType.SITE.getDescription(dmhRequest));
                
            table.render(out);

        }
        
        finally
        {
            // Both the array and the result set are closed in finally, even if rendering throws.
            if (rsa != null)
                rsa.close();
            if (rs != null)
                rs.close();
        }     
        
    }
   

   /**
    * Rendered tabbed content for this component.
    *
    * @param o            PrintWriter to use for output
    * @param tabbedContent View with basic information about the tabs
    * 
    *
    * @see com.ibm.dmh.uiview.DmhViewTabbedContent
    */
   public void renderContent(PrintWriter o, DmhViewTabbedContent tabbedContent)
   {
        // A tab id that matches neither branch renders nothing.
        int tab = tabbedContent.getSelectedTabId();
        
        DmhViewComponentList cl = null;        
        DmhSqlQuery mod = null;

        if (tab == TAB_USAGE)
        {
            renderUsage(o);
        }
        else if (tab == DmhComponentType.ID_MEMBER)
        {
            renderFiles(o);
        }
   }

   public void renderDetails(PrintWriter o)
   {
        DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);
        DmhURL url = tabbedContent.getBaseURL();
        // Removes the pg item from the base URL before any tabs are added.
        url.removeQueryItem("pg");
        tabbedContent.add(TAB_USAGE, DmhMessageText.getText("component_tab_usage")); 
        // The files tab reuses DmhComponentType.ID_MEMBER as its id; renderContent matches that
        // same value.
        tabbedContent.add(DmhComponentType.ID_MEMBER, DmhMessageText.getText("component_tab_files"));
        tabbedContent.render(o);
   }
   
}
