/*
 * Describes the CICS web service component type to the list views. It builds the list and count
 * SQL, and single-row SQL keyed by $(KEY). It also supplies six column headers and a renderer that
 * turns each result row into six matching cells. Each row links the web service to its pipeline,
 * CICS group and online region, which getListRowQuery joins in. User-defined relationships are
 * allowed for this type but annotations are not. The static getSummaryLink turns a literal into a
 * link to the web service summary list, building the URL through getSummaryUrl on a fresh
 * instance.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.StringUtils;

public class DmhMetaComponentCicsWebService extends DmhMetaComponent implements DmhViewIPagable {
	static final String copyright="Licensed Material - Property of Example Corp" 
		+"\n5655-R10, 5655-M22, 5655-L21"
		+"\nCopyright Example Corp. 2006"
	  + "\nThe source code for this program is not published or otherwise" 
		+"\ndivested of its trade secrets, irrespective of what has been" 
		+"\ndeposited with the U.S. Copyright Office.";	

	
	// ==============================================================
	//  Construct the meta-component for this component type.
	// ==============================================================
	public DmhMetaComponentCicsWebService()
	{
		// Binds the base class to the web service type, disables annotations and enables
		// user-defined relationships for it.
		super(getComponentType());
		setAnnotatable(false);
		setAllowUserDefinedRelationships(true);
	}

	// ==============================================================
	//  Return the component type of the component represented by this meta-component.
	// ==============================================================
	public static DmhComponentType getComponentType() {
		return DmhComponentType.CICS_WEB_SERVICE;
	}

	// ==============================================================
	//  Generate the sql that retrieves all components of this
	//  type within the specified scope.
	// ==============================================================
	public String buildcmpntBuildScopedSql(
		boolean        countFlag,
	    DmhScope       scope,
	    DmhSqlQuery    queryModifier)
	{
        String qs = null;
        // Fast path for a plain count. When no advanced predicates are needed, the scope is null
        // or inactive and there is no modifier, the stored instance total from dmh_cmpnt_type
        // replaces a row count. Any one of these conditions failing builds the full query instead.
        if ( countFlag
        		&& (!needsAdvancedSearchPredicates())
                && ((scope == null) || (!(scope.isActive())))
                && (queryModifier == null) ) {
            qs = "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type where cmpnt_type_id = ";
            qs = qs + getComponentType();
            return qs;
        }
  
        StringBuffer qWhat = new StringBuffer(128);
        StringBuffer qFrom = new StringBuffer(128);
        StringBuffer qWhere = new StringBuffer(256);
        StringBuffer qOrder = new StringBuffer(128);
  
        DmhSqlQuery query = new DmhSqlQuery();
        // The count flag goes to the builder, so the same clauses produce either a count or a
        // listing.
        query.setCountRequested(countFlag);
        query.setDistinctRequested(false);
        
        // Selects only id and name. The fuller columns come from getListRowQuery per row.
        qWhat.append(" cws.webservice_id, cws.webservice_name ");
        
        qFrom.append(" $(SCHEMA).dmh_cics_webservce cws ");
        
        //Scope it... currently no relationship to any parent object
        if (scope != null) {
          	
            // An application, site or project in the scope returns null, so no SQL is produced for
            // those scopes. Only a scope with none of them set reaches the search predicates and
            // the name pattern.
            if (scope.getApplication() != null) {
                StringBuffer SB = new StringBuffer(255);
                if (scope.getApplicationNodeOnly()) {
                    return null;
                } else {
                    return null;
                }

            } else if (scope.getSite() != null) {
                return null;
            } else if (scope.getProject() != null) {
                return null;
            } else {
                // The base class may extend the select, from and where buffers, tied to
                // cws.webservice_id.
                addAdvancedSearchPredicates(qWhat,qFrom,qWhere);
                 	
                if (scope.getPattern() != null) {
                    // The pattern is matched against the web service name and joined to earlier
                    // predicates with and.
                    qWhere.append(DmhModel.createWhereClause(scope.getPattern(), "and", "cws.webservice_name"));
                }
            }
        }
        
        // Rows are ordered by name only when listing; a count gets no ORDER BY.
        if (!countFlag) {
            qOrder.append(" cws.webservice_name ");
        }

        query.setClauses(qWhat,qFrom,qWhere,qOrder);
        // The modifier runs after setClauses, so it works on the complete clauses before the SQL
        // text is generated.
        query.modifyUsing(queryModifier);
        StringBuffer sql = query.generateSQL();

        return sql.toString();
	}

	
	/**
	 * Delegates unchanged to the base class; the count fast path depends on its answer.
	 */
	boolean needsAdvancedSearchPredicates() {
		boolean changed = false;
		changed = super.needsAdvancedSearchPredicates();
		return changed;
	}
	
	void addAdvancedSearchPredicates(StringBuffer qWhat, StringBuffer qFrom, StringBuffer qWhere) {
		// Gives the base class this table's id column and type so its predicates join to cws; the
		// two nulls are passed as given.
		super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere, "cws.webservice_id", null, null, getComponentType());
	}
	
	// ==============================================================
	//  Generate the sql that retrieves a single list row by key.
	// ==============================================================
	
	public final String getListRowQuery(DmhRequest dmhRequest)
	{
		StringBuffer sql = new StringBuffer();
		
		// Four inner joins: region, pipeline, group resource and group. A web service missing any
		// of these rows is dropped from the result. The group resource row must have this
		// component type and related_id_1 equal to the web service id. The group name is aliased
		// to cics_group_name, which is the column the renderer reads.
		sql.append   ("SELECT cws.webservice_name")
	           .append  (", cws.webservice_id")
	           .append  (", cws.hfs_wsbind_file")
               .append  (", cws.hfs_wsdl_file")
	           .append  (", cicsr.region_name")
	           .append  (", cicsr.region_id")
	           .append  (", cpl.pipeline_name")
	           .append  (", cpl.pipeline_id")
	           .append  (", cicsg.group_id")
	           .append  (", cicsg.name AS cics_group_name")
	           .append  (" FROM $(SCHEMA).dmh_cics_webservce cws")
	           .append  (" JOIN $(SCHEMA).dmh_online_region cicsr ON cws.region_id = cicsr.region_id")
               .append  (" JOIN $(SCHEMA).dmh_cics_pipeline cpl ON cpl.pipeline_id = cws.pipeline_id")
               .append  (" JOIN $(SCHEMA).dmh_cics_group_res cicsgr ON cicsgr.cmpnt_type_id = ")
	           			.append (getComponentType().toString())
	           		    .append(" AND cicsgr.related_id_1 = cws.webservice_id")
	           .append  (" JOIN $(SCHEMA).dmh_cics_group cicsg ON cicsg.group_id = cicsgr.group_id")
	           .append  (" WHERE  cws.webservice_id = $(KEY)");    
		
		return sql.toString();
	}

	// ==============================================================
	//  Return the column headers of the sub table of the specified row.
	//
	//  Summary Table = header
	//  Details Table = subheader
	//  Subtable      = header if table row does not contain data, subheader otherwise.
	// ==============================================================
	public String[] getTableRowHeaderData(DmhRequest dmhRequest) {
		// Six headers in the same order as the renderer's cells: type, pipeline, wsbind file, wsdl
		// file, group, region. Annotation headers are then appended by the base class, passing 1.
		String[] h = new String[6];

		int i = 0;
		h[i++] = getType().getDescription(dmhRequest);
        h[i++] = DmhComponentType.CICS_PIPELINE.getDescription(dmhRequest);
        // The two literals join into the key component_hfs_wsbind_file.
        h[i++] = DmhMessageText.getText("component_hfs_wsb"
                + "ind_file"); 
        h[i++] = DmhMessageText.getText("component_hfs_wsdl_file"); 
        h[i++] = DmhComponentType.CICS_GROUP.getDescription(dmhRequest); 
        h[i++] = DmhComponentType.CICS_ONLINE_REGION.getDescription(dmhRequest);

		h = addAnnotTextHeaders(dmhRequest, h, 1);
		
		return h;
	}

	// ==============================================================
	//  Render the cells of a table row as detail links and text.
	// ==============================================================
	class RowRenderer extends DmhTableRowRenderer {
		RowRenderer(DmhTable table) {
			super(table);
		}

		public Object[] getData(DmhResultSet rs) throws DmhException {
			String[] data = new String[6];

			int i = 0;
			// Auto-trim is set before any column is read, so every value below comes back trimmed.
			rs.setAutoTrim(true); //remove extra spaces
			DmhComponentCicsWebService cmpnt = new DmhComponentCicsWebService(DmhMetaComponentCicsWebService.this.dmhRequest, rs.getInt("webservice_id"), rs.getString("webservice_name"));
			DmhComponentCicsOnlineRegion cicsr = new DmhComponentCicsOnlineRegion(DmhMetaComponentCicsWebService.this.dmhRequest, rs.getInt("region_id"), rs.getString("region_name"));
			DmhComponentCicsGroup cicsg = new DmhComponentCicsGroup(DmhMetaComponentCicsWebService.this.dmhRequest, rs.getInt("group_id"), rs.getString("cics_group_name"));
			
			// A path that isEmpty reports empty becomes &nbsp; so the HTML cell still has content.
			// Any other path is wrapped for display.
			String wsbind = rs.getString("hfs_wsbind_file");
			if(!StringUtils.isEmpty(wsbind)){
			    wsbind = DmhSourceLocation.wrapLongSourceLocation(wsbind);
			}else{
			    wsbind = "&nbsp;";
			}
			
			String wsdl = rs.getString("hfs_wsdl_file");
			if(!StringUtils.isEmpty(wsdl)){
			    wsdl = DmhSourceLocation.wrapLongSourceLocation(wsdl);
			}else{
			    wsdl = "&nbsp;";
			}
			
			// The pipeline link is built from the joined pipeline_id and pipeline_name.
			DmhComponentCicsPipeline pipeline = new DmhComponentCicsPipeline(DmhMetaComponentCicsWebService.this.dmhRequest, rs.getInt("pipeline_id"), rs.getString("pipeline_name"));
			data[i++] = cmpnt.getDetailsLink();
			data[i++] = pipeline.getDetailsLink();
			data[i++] = wsbind;
			data[i++] = wsdl;
			data[i++] = cicsg.getDetailsLink();
			data[i++] = cicsr.getDetailsLink();
			// Annotation cells are appended by the outer class, matching the extra headers from
			// getTableRowHeaderData.
			data = DmhMetaComponentCicsWebService.this.addAnnotTextData(DmhMetaComponentCicsWebService.this.dmhRequest, cmpnt, data, 1);
			return data;
		}
	}

	public DmhTableRowRenderer getRowRenderer(DmhTable table) {
		return new RowRenderer(table);
	}
	
	//=============================================================
	// Build a link to the summary list for the given literal text.
	//=============================================================
	public  static String getSummaryLink(String litText) {
	    // Uses the request bound to the current call, because the static method has no request
	    // passed in.
	    DmhRequest dmhRequest = DmhRequest.currentRequest();
	    
	    //remove single quotes if any
	    if (litText == null) litText = "";
	    // Example: 'MYWS' is stripped of the quote character, giving MYWS. The pattern then
	    // becomes "MYWS" in double quotes, and the URL ends with &S="MYWS". The link text keeps
	    // the original 'MYWS', or is empty when the input was null.
	    String litText1 = StringUtils.strip(litText, "'");
	    
		DmhScope scope = new DmhScope(dmhRequest);
	    scope.setPattern("\"" + litText1 + "\"");
	    
	    //meta-component used to build the summary url
	    DmhMetaComponentCicsWebService mc = new DmhMetaComponentCicsWebService();
	    
	    String url = mc.getSummaryUrl(dmhRequest, scope);
		return DmhView.makeLink(dmhRequest, url, litText);
	}
	
	
	//=============================================================
	// Create the URL to the Summary List page using the given scope
	// setting.
	//=============================================================
	public String getSummaryUrl(DmhRequest dmhRequest, DmhScope scope) {
		// Example: pattern ABC* gives DmhAlQueryServlet?SQL=ListView&Name=CicsWebservice&S=ABC*
		// before the URL bean renders it. A null scope or an empty pattern adds no S parameter.
		String linkData = "DmhAlQueryServlet?SQL=ListView&Name=CicsWebservice";
		if (scope != null && !StringUtils.isEmpty(scope.getPattern())) {
			linkData = linkData + "&S=";
			linkData = linkData + scope.getPattern();
		}
		linkData = dmhRequest.getDmhUrlBean().renderServletUrl(linkData);
		return linkData;
	}
	
	//===========================================
	// Explore type used for links from the summary
	//=========================================== 
	public int getExploreType() {
		return 3;
	}
	
}
