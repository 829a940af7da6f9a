package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewSearchForm;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;
import java.sql.SQLException;

/**
 * A CICS online region (system controlled by CICS).
 */
public class DmhComponentCicsOnlineRegion extends DmhComponent implements DmhViewITabbedContent
{
	static final String copyright =
	  "Licensed Material - Property of IBM\n" +
	  "5655-D92\n" +
	  "(C) Copyright IBM Corp. 2000, 2002\n" +
	  "The source code for this program is not published or otherwise\n" +
	  "divested of its trade secrets, irrespective of what has been\n" +
	  "deposited with the U.S. Copyright Office." ;
	
	  
	/**
	 * Sentinel for "not loaded yet". getSiteId reloads while the value is negative, so a real site
	 * id must be zero or greater.
	 */
	int siteId = -1;
	DmhComponentSite site = null;
	
	// Don't allow default constructor
	private DmhComponentCicsOnlineRegion()
	{
		// Exists only to block no-argument construction. Every usable instance comes from a public
		// constructor that supplies a request and a key.
		super(null, null, (DmhComponentKey) null);
	}

	
	public DmhComponentCicsOnlineRegion(DmhRequest dmhRequest, DmhComponentKey key)
	{
		super(dmhRequest, DmhComponentType.CICS_ONLINE_REGION, key);
	}

	public DmhComponentCicsOnlineRegion(DmhRequest dmhRequest, int id)
	{
		super(dmhRequest, DmhComponentType.CICS_ONLINE_REGION, new DmhComponentKey(id));
	}

	public DmhComponentCicsOnlineRegion(DmhRequest dmhRequest, int id, String name)
	{
		super(dmhRequest, DmhComponentType.CICS_ONLINE_REGION, new DmhComponentKey(id));
		this.name = name;
	}

	public DmhComponentCicsOnlineRegion(DmhRequest dmhRequest, String stringId, String name)
	{
		super(dmhRequest, DmhComponentType.CICS_ONLINE_REGION, new DmhComponentKey(stringId));
		this.name = name;
	}
	 
	public DmhComponentCicsOnlineRegion(DmhRequest dmhRequest, String stringId)
	{
		super(dmhRequest, DmhComponentType.CICS_ONLINE_REGION, new DmhComponentKey(stringId));
	}

	/**
	 * Deletes only this region's row, selected by the key phrase. A DmhException is rolled back
	 * and logged, then rethrown, so callers learn when the delete did not happen.
	 */
	public void deleteComponent()
	{
		try
		{
			String delSql = "DELETE FROM  $(SCHEMA).dmh_online_region cicsr WHERE " + getKeySqlPhrase();
			DmhDatabase.executeUpdate(delSql);
			DmhDatabase.commit();	
		}
		catch(DmhException e)
		{
			DmhDatabase.rollback();

			// See if the source of the DmhException is a SQLException
			if(e.getSourceException() instanceof SQLException )
			{
				SQLException sqlExc = (SQLException) e.getSourceException();

				// Isolate the SQLCODE and SQLSTATE
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();

				// Output SQLCODE and SQLSTATE to the console for debugging
				System.out.println("SQLCODE=" + sqlCode + " SQLSTATE=" + sqlState);
			}
			throw e;
		}

	}
	
	public String getNameFromDB()
	{
		// A name given to a constructor is returned as is. The database is read only when no name
		// was supplied.
		if ( name == null )
			getInfo();
		return name;
	}

	/**
	 * One query fills name, siteId and site together. Whichever lazy getter runs first therefore
	 * loads all three.
	 */
	private void getInfo()
	{
		String query =	"SELECT   reg.region_name " +
                        ", st.name as site_name " +
                        ", reg.site_id " +                                             
						"FROM   $(SCHEMA).dmh_online_region reg " + 
                        ", $(SCHEMA).dmh_site st " +
						"WHERE  reg.region_id = " +
 						getKey() + " and reg.site_id = st.site_id " ;

		DmhResultSet rs = null;
		
		try
		{
			rs = DmhDatabase.executeQuery(query);
			rs.next();
			
			name = rs.getString("region_name");
            siteId = rs.getInt("site_id");
            // The site is keyed by the site_id column read as a string and is given the joined
            // site name, so getSite needs no second query.
            site = new DmhComponentSite(dmhRequest, rs.getString("site_id"), rs.getString("site_name"));
		} 
		finally 
		{
				// Runs even when the query throws, so the result set is never left open.
				if (rs != null) rs.close();
		}

	}

	public String getKeySqlPhrase()
	{
		return DmhMetaComponentCicsOnlineRegion.getKeySqlPhrase(getKey().toString());
	}

    public DmhComponentSite getSite()
    {
        if (site == null)
            getInfo();
        return site;
    }

	public int getSiteId()
	{
		// Uses the -1 sentinel from the field. This reload also replaces name and site as a side
		// effect.
		if (siteId < 0)
			getInfo();
		return siteId;
	}

	public String getSummaryActionLinks()
	{
		// Links are joined with ", " and only non-null links are added. The trailing &nbsp; is
		// always appended, so the result is never empty even when neither link exists.
		StringBuffer links = new StringBuffer(128);
		boolean isAny = false;
		String link = getDeleteLink();
		if (link != null)
		{
			if(isAny) links.append(", ");
			links.append(link);
			isAny = true;
		}
		link = getAnnotateLink("component_annotate");
		if (link != null)
		{
			if(isAny) links.append(", ");
			links.append(link);
			isAny = true;
		}
		links.append("&nbsp;"); 
		return links.toString();
	}



	/**
	 * Returns the links for the component's details page.
	 *
	 * @return an array of Strings containing actions represented as
	 * link references
	 */
	public String[] getActions()
	{
		// Must equal the number of assignments below. Adding an action without raising it
		// overflows the array.
		int numOfGenericActions = 1;
		String actions[] = new String[numOfGenericActions];
		int index = 0;

		actions[index++] = getAnnotateLink("annotationText_manage_text");
		return actions;
	}

    // Order of arrays MATTERS!
	public String[][] getDetailsHeader()
	{
		// Two rows: this region's name, then a link to its site. The row count must match the rows
		// filled, or the extra rows stay null. getSite may run the getInfo query.
		String header[][] = new String[2][2];
		int index = 0;
        header[index][0] = DmhMessageText.getText("component_colon", getType().getDescription(dmhRequest).trim());
		header[index++][1] = getName();

         header[index][0] = DmhMessageText.getText("component_colon", getSite().getType().getDescription(dmhRequest));
        header[index++][1] = getSite().getDetailsLink();
		return header;
	}


	private void renderCicsGroups(PrintWriter out)
	{
		// The predicate starts with "and" and uses alias cicsg. It only fits a base query that
		// already has a WHERE clause and defines that alias.
		DmhSqlQuery mod = new DmhSqlQuery
		(
			"", 
			"",
			"and cicsg.region_id = " + getKey() + " ",
			""
		);

		// Get meta component
		DmhMetaComponentCicsGroup cg = new DmhMetaComponentCicsGroup();
		
		// Set query modifier
		cg.setQueryModifier(mod);
				
		// Create list view
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		// Every listed group belongs to this region and its site, so those columns would repeat
		// the same value on every row.
		cl.hideColumnWithHeading( getType().getDescription( dmhRequest ) );
		cl.hideColumnWithHeading( DmhComponentType.SITE.getDescription( dmhRequest ));


		// Render the component list view
		cl.renderScoped(dmhRequest, out, cg, DmhViewComponentList.InitialView.PAGED );
		
		// clean up
		cg = null;
	}

	private void renderTransactions(PrintWriter out)
	{
		DmhSqlQuery qm = new DmhSqlQuery
		(
			"", 
			"",
			" and tran.region_id = " + getKey() + " ",
			""
		);

		// Get meta component
		
		DmhMetaComponentCicsTransaction ct = new DmhMetaComponentCicsTransaction();
		
		// Set query modifier
		ct.setQueryModifier(qm);
				
		// Create list view
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		// Unlike the other lists here, transactions are shown without row selection.
		cl.setRenderSelection(false);
		cl.hideColumnWithHeading( getType().getDescription( dmhRequest ) );
		cl.hideColumnWithHeading( DmhComponentType.SITE.getDescription( dmhRequest ));


		// Render the component list view
		cl.renderScoped(dmhRequest, out, ct, DmhViewComponentList.InitialView.PAGED );
		
		// clean up
		ct = null;
	}

	private void renderOnlineDataStores(PrintWriter out)
	{
		// Adds group resources and groups to the FROM clause. Data stores are then reached through
		// resource rows of the data store type, whose groups belong to this region.
		DmhSqlQuery mod = new DmhSqlQuery
		(
			"", 
			", $(SCHEMA).dmh_cics_group_res  cicsgr " +
			", $(SCHEMA).dmh_cics_group      cicsg " ,
			"and   ods.online_dstore_id = cicsgr.related_id_1 " + 
			"and   cicsgr.related_id_2 = 0 " +
			"and   cicsgr.cmpnt_type_id = "+
				DmhComponentType.ONLINE_DATA_STORE.getId() + " "+
			"and   cicsgr.group_id = cicsg.group_id " +
			"and   cicsg.region_id = " +getKey()+ " " +
			"" ,
			""
		);

		// Get meta component
		
		DmhMetaComponentOnlineDataStore ds = new DmhMetaComponentOnlineDataStore();
		ds.setRegionTypeCode("C") ;
		
		// Set query modifier
		ds.setQueryModifier(mod);
				
		// Create list view
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.hideColumnWithHeading( getType().getDescription( dmhRequest ) );
		cl.hideColumnWithHeading( DmhComponentType.SITE.getDescription( dmhRequest ));
		// Also hides the region column, since every row is in this region.
		cl.hideColumnWithHeading( DmhMessageText.getText("metaComponent_online_region") );


		// Render the component list view
		cl.renderScoped(dmhRequest, out, ds, DmhViewComponentList.InitialView.PAGED );
		
	}



	private void renderCicsPipelines(PrintWriter out)
	{
		// Create query modifiers
		DmhSqlQuery mod = new DmhSqlQuery("", "", "and cpl.region_id = " + getKey() + " ", "");

		// Get meta component
		DmhMetaComponentCicsPipeline mc = new DmhMetaComponentCicsPipeline();
		mc.setQueryModifier(mod);
				
		// Create list view
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.hideColumnWithHeading( getType().getDescription( dmhRequest ) );
		cl.hideColumnWithHeading( DmhComponentType.SITE.getDescription( dmhRequest ) );

		// Render the component list view
		cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
	}

	private void renderCicsUriMaps(PrintWriter out)
	{
		// Create query modifiers
		DmhSqlQuery mod = new DmhSqlQuery("", "", "and cum.region_id = " + getKey() + " ", "");

		// Get meta component
		DmhMetaComponentCicsUriMap mc = new DmhMetaComponentCicsUriMap();
		mc.setQueryModifier(mod);
				
		// Create list view
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.hideColumnWithHeading( getType().getDescription( dmhRequest ) );
		cl.hideColumnWithHeading( DmhComponentType.SITE.getDescription( dmhRequest ) );

		// Render the component list view
		cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
	}

	private void renderCicsWebServices(PrintWriter out)
	{
		// Create query modifiers
		DmhSqlQuery mod = new DmhSqlQuery("", "", "and cws.region_id = " + getKey() + " ", "");

		// Get meta component
		DmhMetaComponentCicsWebService mc = new DmhMetaComponentCicsWebService();
		mc.setQueryModifier(mod);
				
		// Create list view
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.hideColumnWithHeading( getType().getDescription( dmhRequest ) );
		cl.hideColumnWithHeading( DmhComponentType.SITE.getDescription( dmhRequest ) );

		// Render the component list view
		cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
	}

	
	public void renderDetails(PrintWriter out)
	{
		DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);
		DmhURL url = tabbedContent.getBaseURL();
                // Removes "pg" from the base URL so tab links built from it do not carry it.
                url.removeQueryItem("pg");
		tabbedContent.removeInvalidQueryItems( getDetailsUrl() );

		// Tab ids: transactions, files, groups, pipelines, URI maps, web services
		tabbedContent.add( DmhComponentType.ID_CICS_TRANSACTION, DmhMessageText.getText("metaComponent_transactions")); 
		tabbedContent.add( DmhComponentType.ID_ONLINE_DATA_STORE, DmhMessageText.getText("component_tab_cics_files")); 
		tabbedContent.add( DmhComponentType.ID_CICS_GROUP, DmhMessageText.getText("metaComponent_cics_groups")); 
		tabbedContent.add( DmhComponentType.ID_CICS_PIPELINE, DmhMessageText.getText("component_tab_cics_pipelines")); 
		tabbedContent.add( DmhComponentType.ID_CICS_URI_MAP, DmhMessageText.getText("component_tab_cics_uri_maps")); 
		tabbedContent.add( DmhComponentType.ID_CICS_WEB_SERVICE, DmhMessageText.getText("component_tab_cics_web_services")); 

		tabbedContent.render(out);
		
	}

	/**
	 * Renders the tab content.
	 * <p>
	 * @param out The stream to which output is written.
	 * @param tabbedContent The view tabbed content object represendting the tabs to be rendered
	 */
	public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent)
	{
        // Ids mirror those registered in renderDetails. An unmatched id renders nothing.
        int tab = tabbedContent.getSelectedTabId();

		// Most tabs have the same search form
		DmhViewSearchForm searchForm = new DmhViewSearchForm();
		searchForm.setSearchTextRequired( false );
		searchForm.setShowSiteCriteria( false );
        searchForm.setAttachedToTable(true);

        
        // do the easy tab first - transactions
		if (tab == DmhComponentType.ID_CICS_TRANSACTION)
		{
			searchForm.render(dmhRequest, out);
			
			renderTransactions(out);
		}
        else if (tab == DmhComponentType.ID_ONLINE_DATA_STORE)
		{
			searchForm.render(dmhRequest, out);
			
			renderOnlineDataStores(out);
		}
		else if (tab == DmhComponentType.ID_CICS_GROUP)
		{
			searchForm.render(dmhRequest, out);
			
			renderCicsGroups(out);
		}
        else if (tab == DmhComponentType.ID_CICS_PIPELINE)
        {
			// Pipelines, URI maps and web services turn off advanced search. The other tabs keep
			// the form's default.
			searchForm.setAdvancedEnabled( false );
			searchForm.render(dmhRequest, out);
			renderCicsPipelines(out);
        }
        else if (tab == DmhComponentType.ID_CICS_URI_MAP)
        {
			searchForm.setAdvancedEnabled( false );
			searchForm.render(dmhRequest, out);
			renderCicsUriMaps(out);
        }
        else if (tab == DmhComponentType.ID_CICS_WEB_SERVICE)
        {
			searchForm.setAdvancedEnabled( false );
			searchForm.render(dmhRequest, out);
			renderCicsWebServices(out);
        }
	}
}
