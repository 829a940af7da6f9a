package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.PrintWriter;

/**
 * Represents a DB2 view.
 *
 * A view behaves similarly to a DB2 table in many ways so it inherits
 * from DB2 Table.
 * 
 */
public class DmhComponentDB2View extends DmhComponentDB2Table implements DmhViewITabbedContent {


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
	/**
	 * For internal use only.
	 */
	private DmhComponentDB2View() {
		super(null,null,(DmhComponentKey)null);
	}

	/**
	 * Constructor.
	 *
	 * @param request
	 * @param key the key identifying the component.
	 */
	public DmhComponentDB2View(DmhRequest request, DmhComponentKey key) {
		super(request, DmhComponentType.DB2_VIEW, key);
	}

	/**
	 * Constructor.
	 *
	 * @param request
	 * @param id the ID number identifying the component.
	 */
	public DmhComponentDB2View(DmhRequest request, int id) {
		super(request, DmhComponentType.DB2_VIEW, new DmhComponentKey(id));
	}

	/**
	 * Constructor.
	 *
	 * @param request
	 * @param key the key identifying the component.
	 */
	public DmhComponentDB2View(DmhRequest request, String key) {
		super(request, DmhComponentType.DB2_VIEW, new DmhComponentKey(key));
	}

	/**
	 * Constructor.	 
	 * @param request
	 * @param id the key identifying the component.
	 * @param name the component name
	 */
	public DmhComponentDB2View(DmhRequest request, String id, String name) {
		super(request, DmhComponentType.DB2_VIEW, new DmhComponentKey(id));		
		this.name = name;
	}

	//-------------------------------------------------------------------------
	/**
	 * Obtains information about this component from the database.
	 */
	protected void getInfo() {
		// Throws an exception if they ever try to look up a nonexistent component.
		String sql = "SELECT   symt.symbol_text as name " +
		", db2sub.db2_subsystem_id " +
		", db2sub.name as db2_subsystem_name " +
		", site.site_id " +
		", site.name as site_name " +
		"FROM   $(SCHEMA).dmh_db2_table db2t   " + 
	          "JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = db2t.fullname_sym_id " +
		      ", $(SCHEMA).dmh_db2_subsystem db2sub " +
		", $(SCHEMA).dmh_site site " +
	    "WHERE  db2t.db2_table_id = " +  getKey().toString() +  
		" and db2t.cmpnt_type_id = " + DmhComponentType.ID_DB2_VIEW + 	    
	    " and db2sub.db2_subsystem_id = db2t.db2_subsystem_id " +
	    " and db2sub.site_id = site.site_id ";
	    
	    DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeQuery(sql);
	    	if (!rs.next()) throw new DmhException("Component not found: " + getKey());
	    	this.name = convertHTMLSpecialCharacters(rs.getString("name"));
	    	db2SubsystemId = rs.getInt("db2_subsystem_id");
	    	db2SubsystemName = rs.getString("db2_subsystem_name");
	    	db2Subsystem = new DmhComponentDB2Subsystem(dmhRequest, String.valueOf(db2SubsystemId), db2SubsystemName);
	    	siteId = rs.getInt("site_id");
	    	siteName = rs.getString("site_name");
	    	site = new DmhComponentSite(dmhRequest, String.valueOf(siteId), siteName);	    	
		} finally {
			if (rs != null) rs.close();
		}
	}


	//-------------------------------------------------------------------------
    /**
     * Renders a list of the component's related components.
     * 
     * @param out the PrintWriter 
     * @param tabbedContent for which content will be rendered
     * @see com.ibm.dmh.uiview.DmhViewITabbedContent#renderContent(PrintWriter, DmhViewTabbedContent)
     */
	public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent) {
	    int tab = tabbedContent.getSelectedTabId();

	    DmhViewComponentList cl = null;
	    DmhSqlQuery mod = null;
	    if (tab == TAB_USAGE) {
			boolean isNone = true;
			DmhResultSetArray rsa = getReferences(REF_TYPE_USE); // 1 for SQL Table References
			if (rsa.getRowCount() > 0) {
				isNone = false;
				renderReferences(out, rsa, DmhMessageText.getText("component_sqltableReferences"), false);
			}		    
			// Render 'None' indicator if no info was displayed.
			if (isNone) {
				DmhViewComponentList.renderCaptionToolbar(out, DmhMessageText.getText("metaComponent_none"));
			}		    
	    }
	    else if (tab == TAB_DECLARATIONS) {
			boolean isNone = true;
			DmhResultSetArray rsa = getReferences(REF_TYPE_DECLARE); // 2 for Table Declarations
			if (rsa.getRowCount() > 0) {
				isNone = false;
				renderReferences(out, rsa, DmhMessageText.getText("componentDB2_title_table_declarations"), false);
			}		    
			// Render 'None' indicator if no info was displayed.
			if (isNone) {
				DmhViewComponentList.renderCaptionToolbar(out, DmhMessageText.getText("metaComponent_none"));
			}		    
	    }
	    else if (tab == DmhComponentType.ID_DB2_TABLE) {
			mod = new DmhSqlQuery("", 
					  ", $(SCHEMA).dmh_db2_view_dep db2vdep ", 
				   " and db2vdep.db2_table_id = " +
				   getKey().toString() + 
				   " and db2vdep.related_id = db2t.db2_table_id ", 
				   "", 
				   "");	    	
		    
		DmhMetaComponentDB2Table mct = new DmhMetaComponentDB2Table();
	    mct.setQueryModifier(mod);

			/* Render the component list */
			cl = new DmhViewComponentList();
			cl.setShowTopBorder(false);
			cl.setRenderMessageNotFound(true);
			cl.hideColumnWithHeading(DmhMessageText.getText("metaComponent_type"));
			cl.hideColumnWithHeading(DmhComponentType.DB2_SUBSYSTEM.getDescription(dmhRequest));
			cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
			cl.renderScoped(dmhRequest, out, mct, DmhViewComponentList.InitialView.PAGED);
	    }
	    else if (tab == DmhComponentType.ID_DB2_COLUMN) {
			// Create the query modifier.
			mod = new DmhSqlQuery("", 
								  "", 
			                      " and db2c.db2_table_id = "
			                      + getKey().toString() + " ", 
				                  "", 
				                  "");		
			DmhMetaComponentDB2Column mc = new DmhMetaComponentDB2Column();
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
		else if (tab == TAB_EJBS) { // Render the list of Related EJBs
			renderRelatedEJBs(out);
		}
	}

	//-------------------------------------------------------------------------
    /**
     * Renders the details view for a DB2 view.
     * <p>
     * A DB2 view can reference DB2 tables. These references are presented as
     * follows:
     * <ul>
	 *  <li>References</li> 
	 *  <li>Table Declarations</li>
	 *  <li>Columns</li>
	 *  <li>Tables</li>
	 *  <li>Related EJBs (if relevant)</li>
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
		
		// Define the tabs.
		tabbedContent.add(TAB_USAGE, DmhMessageText.getText("metaComponent_references"));
		tabbedContent.add(TAB_DECLARATIONS, DmhMessageText.getText("componentDB2_tab_declarations"));
		tabbedContent.add(DmhComponentType.ID_DB2_COLUMN, DmhMessageText.getText("componentDB2_tab_columns")); 
		tabbedContent.add(DmhComponentType.ID_DB2_TABLE, DmhMessageText.getText("componentDB2_tab_tables_used_by_view")); 

		if (ConfigMgr.getBoolean("Common.isDistEnabled")) {
			tabbedContent.add(TAB_EJBS, DmhMessageText.getText("componentDB2_tab_ejbs")); 
		}

		tabbedContent.render(out);
	}

}
