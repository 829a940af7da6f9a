package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewComponentList;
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

/**
 * Represents a DB2 subsystem and all of its references.
 * 
 */
public class DmhComponentDB2Subsystem extends DmhComponent implements DmhViewITabbedContent {

    //-------------------------------------------------------------------------
    /** Copyright statement */
    static final String copyright = 
    	"Licensed Material - Property of IBM\n" +
    	"5655-D92\n" +
    	"(C) Copyright IBM Corp. 2000, 2002\n" +
    	"The source code for this program is not published or otherwise\n" +
    	"divested of its trade secrets, irrespective of what has been\n" +
    	"deposited with the U.S. Copyright Office.";
                      
    //-------------------------------------------------------------------------
    /** The subsystem description */
    private String description = null;
    
    /** The site ID */
    private int siteId = -1;
    
    /** The site name */
    private String siteName = null;
    
    /** The site component */
    private DmhComponentSite site = null;
	

	//-------------------------------------------------------------------------
	/**
	 * For internal use only.
	 */
	private DmhComponentDB2Subsystem() {
		super(null,null,(DmhComponentKey)null);
	}

	/**
	 * Constructor.
	 *
	 * @param request
	 * @param key the key identifying the component.
	 */
	public DmhComponentDB2Subsystem(DmhRequest request, DmhComponentKey key) {
		super(request, DmhComponentType.DB2_SUBSYSTEM, key);
	}

	/**
	 * Constructor.
	 *
	 * @param request
	 * @param id the ID number identifying the component.
	 */
	public DmhComponentDB2Subsystem(DmhRequest request, int id) {
		super(request, DmhComponentType.DB2_SUBSYSTEM, new DmhComponentKey(id));
	}

	/**
	 * Constructor.
	 *
	 * @param request
	 * @param key the key identifying the component.
	 */
	public DmhComponentDB2Subsystem(DmhRequest request, String key) {
		super(request, DmhComponentType.DB2_SUBSYSTEM, new DmhComponentKey(key));
	}

	/**
	 * Constructor.	 
	 * @param request
	 * @param id the key identifying the component.
	 * @param name the component name
	 */
	public DmhComponentDB2Subsystem(DmhRequest request, String id, String name) {
		super(request, DmhComponentType.DB2_SUBSYSTEM, new DmhComponentKey(id));
		this.name = name;
	}

	/**
	 * Gets the name from the database.
	 * 
	 * @return the name
	 */
	public String getNameFromDB() {
		getInfo();
		return name;
	}


	/**
	 * Gets the key SQL phrase for this component.
	 * 
	 * @return the SQL phrase
	 */
	String getKeySqlPhrase() {
		return DmhMetaComponentDB2Subsystem.getKeySqlPhrase(getKey().toString());
	}


	/**
	 * Obtains information about this component from the database.
	 */
	private void getInfo() {
		//TODO: Throw an exception if they ever try to look up a nonexistent component.
		String sql = "SELECT   db2sub.name " +
		", db2sub.description " +
		", site.site_id " +
		", site.name as site_name " +
		"FROM   $(SCHEMA).dmh_db2_subsystem db2sub " +
		", $(SCHEMA).dmh_site          site " + 
		"WHERE " + getKeySqlPhrase() +
	    " and db2sub.site_id = site.site_id ";
	    DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeQuery(sql);
	    	rs.next();
	    	this.name = convertHTMLSpecialCharacters(rs.getString("name"));
	    	this.description = convertHTMLSpecialCharacters(rs.getString("description"));
	    	this.siteId = rs.getInt("site_id");
	    	this.siteName = rs.getString("site_name");
	    	site = new DmhComponentSite(dmhRequest, siteId, siteName);
		} finally {
			if (rs != null) rs.close();
		}
	}
		
    /**
     * Gets the description of the component.
     * 
     * @return the description
     */
	public String getDescription() {
		if (description == null) getInfo();
		return description;
	}
	
	/**
	 * Gets the site ID.
	 * 
	 * @return the site ID
	 */
	public int getSiteId() {
		if (siteId < 0) getInfo();
		return siteId;
	}
	
	/**
	 * Gets the site name.
	 * 
	 * @return the site name
	 */
	public String getSiteName() {
		if (siteName == null) getInfo();
		return siteName;
	}

	/**
	 * Gets the component
	 * 
	 * @return the site component
	 */
	public DmhComponentSite getSite() {
		if (site == null) getInfo();
		return site;
	}

	//-------------------------------------------------------------------------
    /**
     * Returns the list of supported component actions.
     * 
     * A DB2 subsystem component does not currently support any actions.
     * 
     * @return an empty array
     */
    public String[] getActions() {
    	return new String[0];
    }  

	/**
	 * Deletes the component from the database. 
	 */
	public void deleteComponent() {
		String sql = "";
		String delSql = "";
		int rowsAffected = 0;
		DmhResultSetArray rs = null;
		
		try{
			/* Delete imbedded SPs */
			sql = "SELECT db2sp.db2_proc_id " +
				  "FROM $(SCHEMA).dmh_db2_proc db2sp " +
				  "WHERE db2sp.db2_subsystem_id = " + getKey().getId1() +
				  		" AND db2sp.db2_proc_id NOT IN (SELECT sqlsp.db2_proc_id " +
									                "FROM $(SCHEMA).dmh_sql_proc sqlsp)";		
			rs = DmhResultSetArray.create(sql);
			while(rs.next()){
				int procId = rs.getInt("db2_proc_id");
				DmhComponentDB2StoredProcedure proc = new DmhComponentDB2StoredProcedure(dmhRequest, procId);
				proc.deleteComponent();
				proc.deleteAnnotationText();
			}
			rs.close();
			rs = null;
			
			/* Delete unreferenced views */
			sql = "SELECT db2t.db2_table_id, db2t.cmpnt_type_id " +
				  "FROM $(SCHEMA).dmh_db2_table db2t " + 
				  "WHERE db2t.db2_subsystem_id = " + getKey().getId1() +
				  		      " AND db2t.cmpnt_type_id = " + DmhComponentType.ID_DB2_VIEW +
                              " AND db2t.db2_table_id NOT IN (SELECT sqlt.db2_table_id " +
										                "FROM $(SCHEMA).dmh_sql_table sqlt)" +
				   			  " AND db2t.db2_table_id NOT IN (SELECT sqlc.db2_table_id " +
										                "FROM $(SCHEMA).dmh_sql_column sqlc)" ;
			rs = DmhResultSetArray.create(sql);
			while(rs.next()){
				int tableId = rs.getInt("db2_table_id");
				DmhComponentDB2View view = new DmhComponentDB2View(dmhRequest, tableId);
				view.deleteComponent();
				view.deleteAnnotationText();
			}
			rs.close();
			rs = null;

			/* Delete unreferenced tables */
			sql = "SELECT db2t.db2_table_id, db2t.cmpnt_type_id " +
				  "FROM $(SCHEMA).dmh_db2_table db2t " + 
				  "WHERE db2t.db2_subsystem_id = " + getKey().getId1() +
                              " AND db2t.cmpnt_type_id = " + DmhComponentType.ID_DB2_TABLE +
                              " AND db2t.db2_table_id NOT IN (SELECT sqlt.db2_table_id " +
						                                "FROM $(SCHEMA).dmh_sql_table sqlt)" +
                              " AND db2t.db2_table_id NOT IN (SELECT sqlc.db2_table_id " +
						                                "FROM $(SCHEMA).dmh_sql_column sqlc)" +
                              " AND db2t.db2_table_id NOT IN (SELECT vdep.related_id " +
					                                    "FROM $(SCHEMA).dmh_db2_view_dep vdep)" ;
			rs = DmhResultSetArray.create(sql);
			while(rs.next()){
				int tableId = rs.getInt("db2_table_id");
				DmhComponentDB2Table table = new DmhComponentDB2Table(dmhRequest, tableId);
				table.deleteComponent();
				table.deleteAnnotationText();
			}
			rs.close();
			rs = null;

			/* Check if DB2 subsystem can be deleted. */
			sql = "SELECT db2sub.db2_subsystem_id " +
			      "FROM $(SCHEMA).dmh_db2_subsystem db2sub " +
			      "WHERE db2sub.db2_subsystem_id = " + getKey().getId1() +
			      				" AND db2sub.db2_subsystem_id NOT IN (SELECT db2t.db2_subsystem_id " +
														        "FROM $(SCHEMA).dmh_db2_table db2t)" +
			            		" AND db2sub.db2_subsystem_id NOT IN (SELECT db2sp.db2_subsystem_id " +
													            "FROM $(SCHEMA).dmh_db2_proc db2sp)";
			int id = DmhDatabase.querySingleInt(sql, 0);
			
			if (id != 0){
				/* There are no dependencies left, so delete DB2 subsystem component. */
		        delSql = "DELETE FROM $(SCHEMA).dmh_db2_subsystem db2sub " +
                         "WHERE db2sub.db2_subsystem_id = ?";
				rowsAffected = DmhDatabase.executeReusableUpdate(delSql, getKey().getId1());	
				DmhDatabase.commit();	
			}
		}
		catch(DmhException e){
			DmhDatabase.rollback();
			if (e.getSourceException() instanceof SQLException) {
				SQLException sqlExc = (SQLException) e.getSourceException();				
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();		
				DmhLog.writeAlways("Deleting DB2 subsystem. SQL=" + delSql);
				DmhLog.writeAlways("SQLCODE=" + sqlCode +
						" SQLSTATE=" + sqlState, e);
			}
			throw e;
		}
		finally{
			if (rs != null) rs.close();
		}
	}     


	//-------------------------------------------------------------------------
    /**
     * Gets the component action links that can be displayed in the component summary view.
     *
     * For this kind of component, the action link is the delete link.
     * 
	 * @return the action links
     */
    public String getSummaryActionLinks() {
		StringBuffer links = new StringBuffer(128);

		String deleteLink = getDeleteLink();
		if (deleteLink != null) {
			if (links.length()>0) links.append(", ");
			links.append(deleteLink);
		}
		
		// Always end with a non-breaking space
		links.append("&nbsp;");

		return links.toString();
    }
    
	//-------------------------------------------------------------------------
    /**
     * Returns an array containing the fixed details for the component.
     * 
     * For this kind of component, the details view displays the following:
     *  Name, description, location of the subsystem (i.e. its site)
     *  
     * @return the array
     */
	public String[][] getDetailsHeader() {

        final int DETAILS_COUNT = 3;   // Count of details to be displayed
        String[][] header = new String[DETAILS_COUNT][2];
        int i=0;  // Subscript into 'header' array of details

        header[i][0] = DmhMessageText.getText("component_colon", getType().getDescription(dmhRequest).trim());
		header[i++][1] = getName();

		header[i][0] = DmhMessageText.getText("component_description");
		header[i++][1] = getDescription();

		header[i][0] = DmhComponentType.SITE.getDescription(dmhRequest) + ":&nbsp;";
		DmhComponentSite site = getSite();
		header[i++][1] = site.getDetailsLink();

		return header;
	}

	//-------------------------------------------------------------------------
    /**
     * Renders a list of the component's related components.
     * 
     * @param out the PrintWriter 
     * @param tabbedContent for which content will be rendered
     */
	public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent) {
	    int tab = tabbedContent.getSelectedTabId();
	    
	    DmhViewSearchForm searchForm = new DmhViewSearchForm();
		searchForm.setSearchTextRequired(false);
		searchForm.setShowSiteCriteria(false);
		searchForm.setAttachedToTable(true);			
	    if (tab == DmhComponentType.ID_DB2_COLUMN){
	    	searchForm.addDB2TablePatternCriteria();
	    	searchForm.addDB2DataTypeCriteria();
	    	searchForm.addLengthCriteria();
	    	searchForm.addAllowNullsCriteria();	    	
	    }
	    else if (tab == DmhComponentType.ID_DB2_STORED_PROCEDURE){
	    	searchForm.addDB2LanguagesCriteria();
	    	searchForm.addDB2ExternalNameCriteria();
	    }	
		searchForm.render(dmhRequest, out);	
		
	    DmhViewComponentList cl = null;
	    DmhSqlQuery mod = null;
	    if (tab == DmhComponentType.ID_DB2_COLUMN){
			mod = new DmhSqlQuery("", 
								  "", 
			                      " and db2c.db2_table_id = db2t.db2_table_id " +
								  " and db2t.db2_subsystem_id = "
			                      + getKey().toString() + " ", 
				                  "", 
				                  "");	
			DmhMetaComponentDB2Column mc = new DmhMetaComponentDB2Column();
			mc.setQueryModifier(mod);
			
			/* Render the component list */
			cl = new DmhViewComponentList();
			cl.setShowTopBorder(false);
			cl.setRenderMessageNotFound(true);
			cl.hideColumnWithHeading(DmhComponentType.DB2_SUBSYSTEM.getDescription(dmhRequest));
			cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
			cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);	
	    }
	    else if (tab == DmhComponentType.ID_DB2_STORED_PROCEDURE){
			mod = new DmhSqlQuery("", 
								  "", 
			                      " and db2sp.db2_subsystem_id = "
			                      + getKey().toString() + " ", 
				                  "", 
				                  "");		
			DmhMetaComponentDB2StoredProcedure mc = new DmhMetaComponentDB2StoredProcedure();
			mc.setQueryModifier(mod);
			
			/* Render the component list */
			cl = new DmhViewComponentList();
			cl.setShowTopBorder(false);
			cl.setRenderMessageNotFound(true);
			cl.hideColumnWithHeading(DmhComponentType.DB2_SUBSYSTEM.getDescription(dmhRequest));
			cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
			cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);	
	    }
        else if (tab == DmhComponentType.ID_DB2_VIEW){
              mod = new DmhSqlQuery("", 
		                                  "", 
		                      " and db2t.db2_subsystem_id = "
		                      + getKey().toString() + " ", 
		                                  "", 
		                                  "");               
            DmhMetaComponentDB2View mc = new DmhMetaComponentDB2View();
            mc.setQueryModifier(mod);
            
            /* Render the component list */
            cl = new DmhViewComponentList();
            cl.setShowTopBorder(false);
            cl.setRenderMessageNotFound(true);
            cl.hideColumnWithHeading(DmhComponentType.DB2_SUBSYSTEM.getDescription(dmhRequest));
            cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
            cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);    
        }
        else if (tab == DmhComponentType.ID_RUN_UNIT){
            mod = new DmhSqlQuery(", ru.name", 
		                          ", $(SCHEMA).dmh_invoke_ru iru", 
		                          " AND ru.run_unit_id = iru.run_unit_id AND iru.db2_subsystem_id = "
		                          + getKey().toString() + " ", 
		                          "", 
		                          "");
			mod.setDistinctRequested(true);								  
		    DmhMetaComponentRunUnit mc = new DmhMetaComponentRunUnit();
		    mc.setQueryModifier(mod);

			/* Render the component list */
			cl = new DmhViewComponentList();
			cl.setShowTopBorder(false);
			cl.setRenderMessageNotFound(true);
			cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
			cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
        }
        else {
    		// Create the query modifier.
    		mod = new DmhSqlQuery("", 
    							  "", 
    		                      " and db2t.db2_subsystem_id = "
    		                      + getKey().toString() +
    		                      " and db2t.cmpnt_type_id = "
				                  + DmhComponentType.ID_DB2_TABLE + " ", 
    			                  "", 
    			                  "");			
    		
    	    // Get the component list populated
    		DmhMetaComponentDB2Table mc = new DmhMetaComponentDB2Table();
			mc.setQueryModifier(mod);
			
			/* Render the component list */
			cl = new DmhViewComponentList();
			cl.setShowTopBorder(false);
			cl.setRenderMessageNotFound(true);
			cl.hideColumnWithHeading(DmhMessageText.getText("metaComponent_type"));
			cl.hideColumnWithHeading(DmhComponentType.DB2_SUBSYSTEM.getDescription(dmhRequest));
			cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
			cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
        }
	
	}


	//-------------------------------------------------------------------------
    /**
     * Renders the details view for a DB2 subsystem component. 
     * 
     * A DB2 subsystem can have many references which are grouped based on the
     * type of the referencing component.
     * The references are grouped into the following categories:
     * <ul>
     * 	<li>DB2 Tables</li>
     *  <li>DB2 Views</li>
     * 	<li>DB2 Columns</li>
     *  <li>DB2 Stored Procedures</li>
	 *  <li>Run Units</li>
     * </ul>
     * 
     * @param out the PrintWriter 
     */
	public void renderDetails(PrintWriter out) {
	    // Create tabbed content, allow changing the form
	    // action URL, and remove the "pg" query string parameter
	    DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);
		DmhURL url = tabbedContent.getBaseURL();
		url.removeQueryItem("pg");


		tabbedContent.setDefaultTab(1);
		tabbedContent.add(DmhComponentType.ID_DB2_TABLE, DmhMessageText.getText("componentDB2_tab_tables"));
		tabbedContent.add(DmhComponentType.ID_DB2_VIEW, DmhMessageText.getText("componentDB2_tab_views")); 
		tabbedContent.add(DmhComponentType.ID_DB2_COLUMN, DmhMessageText.getText("componentDB2_tab_columns"));
		tabbedContent.add(DmhComponentType.ID_DB2_STORED_PROCEDURE, DmhMessageText.getText("componentDB2_tab_stored_procedures"));
		tabbedContent.add(DmhComponentType.ID_RUN_UNIT, DmhMessageText.getText("componentDB2_tab_run_units"));
		tabbedContent.render(out);

	}

	/**
	 * Returns whether to use immediate delete confirmation or "next page deletion".
	 * 
	 * @return true for immediate delete confirmation, false for delete confirmation
	 *         on the next page.
	 */
    public boolean useImmediateDeleteConfirmation() {
        return false;
    }
	/**
	 * Gets the delete confirmation text for this type of component.
	 * 
	 * @return the formatted confirmation text, or null if none
	 */
    public String getDeleteConfirmationText() {
    	String deleteConfirmationText = null;
    	if (getDeleteConfirmationState() != CONFIRM_DONE) {
    		deleteConfirmationText = 
                DmhMessageText.getText("componentDB2_confirm_delete_system", getName().trim());
    	}
    	return deleteConfirmationText;
    }
}
