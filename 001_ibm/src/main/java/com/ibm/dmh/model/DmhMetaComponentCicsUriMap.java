/*
 * Describes the CICS URI map component type to the list views. It builds the SQL that lists or
 * counts URI maps, and the SQL that fetches one row by key. It also supplies the header and cell
 * text for each row. A caller gets SQL from buildcmpntBuildScopedSql or getListRowQuery and runs
 * it, then passes each result row to the renderer from getRowRenderer, whose six cells line up
 * with the six headers from getTableRowHeaderData. The SQL keeps the $(SCHEMA) and $(KEY) tokens
 * as they are; this class never fills them in. getSummaryUrl builds the list page link, although
 * the class reports summary lists as unsupported.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.StringUtils;

public class DmhMetaComponentCicsUriMap extends DmhMetaComponent implements DmhViewIPagable {
	static final String copyright="Licensed Material - Property of Example Corp" 
		+"\n5655-R10, 5655-M22, 5655-L21"
		+"\nCopyright Example Corp. 2006"
	  + "\nThe source code for this program is not published or otherwise" 
		+"\ndivested of its trade secrets, irrespective of what has been" 
		+"\ndeposited with the U.S. Copyright Office.";	

	
	// ==============================================================
	//  Construct the meta-component for this component type.
	// ==============================================================
	public DmhMetaComponentCicsUriMap()
	{
		// The base class is bound to the URI map type, and annotations are switched off for it.
		super(getComponentType());
		setAnnotatable(false);
	}

	// ==============================================================
	//  Return the component type of the component represented by this meta-component.
	// ==============================================================
	public static DmhComponentType getComponentType() {
		return DmhComponentType.CICS_URI_MAP;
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
        // Fast path for a plain count: with no advanced predicates, no active scope and no query
        // modifier, the stored instance total for the type is read instead of counting rows. A
        // scope object that exists but is inactive still takes this path.
        if ( countFlag
        		&& (!needsAdvancedSearchPredicates())
                && ((scope == null) || (!(scope.isActive())))
                && (queryModifier == null) ) {
            qs = "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type where cmpnt_type_id = ";
            // The type is joined in by its string form, so the WHERE clause compares cmpnt_type_id
            // against whatever that form is.
            qs = qs + getComponentType();
            return qs;
        }
  
        StringBuffer qWhat = new StringBuffer(128);
        StringBuffer qFrom = new StringBuffer(128);
        StringBuffer qWhere = new StringBuffer(256);
        StringBuffer qOrder = new StringBuffer(128);
  
        DmhSqlQuery query = new DmhSqlQuery();
        // The count flag goes to the query builder, so one set of clauses serves both counting and
        // listing.
        query.setCountRequested(countFlag);
        query.setDistinctRequested(false);
        
        qWhat.append(" cum.urimap_id, cum.urimap_name ");
        
        qFrom.append(" $(SCHEMA).dmh_cics_urimap cum ");
        
        //Scope it... currently no relationship to any parent object
        if (scope != null) {
          	
            // Application, site and project scopes all return null here, so callers get no SQL for
            // them. Only a scope with none of these set goes on to the search predicates and the
            // name pattern.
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
                // The base class may add to all three clause buffers, tied to cum.urimap_id.
                addAdvancedSearchPredicates(qWhat,qFrom,qWhere);
                 	
                if (scope.getPattern() != null) {
                    // The pattern filters on the URI map name and is joined to any earlier
                    // predicates with and.
                    qWhere.append(DmhModel.createWhereClause(scope.getPattern(), "and", "cum.urimap_name"));
                }
            }
        }
        
        // Order is added only for listings, and a count query gets none.
        if (!countFlag) {
            qOrder.append(" cum.urimap_name ");
        }

        query.setClauses(qWhat,qFrom,qWhere,qOrder);
        // The modifier is applied after setClauses, so it sees the complete set of clauses before
        // SQL is generated.
        query.modifyUsing(queryModifier);
        StringBuffer sql = query.generateSQL();

        return sql.toString();
	}

	
	/**
	 * Delegates unchanged to the base class. Its result decides whether the count fast path can be
	 * taken.
	 */
	boolean needsAdvancedSearchPredicates() {
		boolean changed = false;
		changed = super.needsAdvancedSearchPredicates();
		return changed;
	}
	
	void addAdvancedSearchPredicates(StringBuffer qWhat, StringBuffer qFrom, StringBuffer qWhere) {
		// Passes this table's id column and the URI map type so the base class can tie its
		// predicates to cum. The two nulls are passed through as given.
		super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere, "cum.urimap_id", null, null, getComponentType());
	}
	
	// ==============================================================
	//  Generate the sql that retrieves a single list row by key.
	// ==============================================================
	
	public final String getListRowQuery(DmhRequest dmhRequest)
	{
		// Inner joins on region, group resource and group mean a URI map with no matching row in
		// any of them is not returned. The group is found through dmh_cics_group_res rows of this
		// component type whose related_id_1 is the URI map id. The group name is aliased to
		// cics_group_name, which is the name the row renderer reads.
		StringBuffer sql = new StringBuffer();
		
		sql.append   ("SELECT cum.urimap_name")
	           .append  (", cum.urimap_id")
	           .append  (", cum.usage_type")
	           .append  (", cum.host_cmpnt")
	           .append  (", cum.path_cmpnt")
	           .append  (", cicsr.region_name")
	           .append  (", cicsr.region_id")
	           .append  (", cicsg.group_id")
	           .append  (", cicsg.name AS cics_group_name")
	           .append  (" FROM $(SCHEMA).dmh_cics_urimap cum")
	           .append  (" JOIN $(SCHEMA).dmh_online_region cicsr ON cum.region_id = cicsr.region_id")
	           .append  (" JOIN $(SCHEMA).dmh_cics_group_res cicsgr ON cicsgr.cmpnt_type_id = ")
	           			.append (getComponentType().toString())
	           		    .append(" AND cicsgr.related_id_1 = cum.urimap_id")
	           .append  (" JOIN $(SCHEMA).dmh_cics_group cicsg ON cicsg.group_id = cicsgr.group_id")
	           .append  (" WHERE  cum.urimap_id = $(KEY)");    
		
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
		// Six slots, one per cell of RowRenderer.getData and in the same order: type, usage type,
		// host, path, group, region. The base class then extends the array with annotation
		// headers, passing 1.
		String[] h = new String[6];

		int i = 0;
		h[i++] = getType().getDescription(dmhRequest);
		
		h[i++] = DmhMessageText.getText("component_usage_type"); 
		h[i++] = DmhMessageText.getText("component_host"); 
		h[i++] = DmhMessageText.getText("component_path"); 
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

		/**
		 * Reads the columns chosen by getListRowQuery by name, so renaming a column or alias there
		 * breaks the lookups here.
		 */
		public Object[] getData(DmhResultSet rs) throws DmhException {
			String[] data = new String[6];

			int i = 0;
			
			// Each component object uses the outer meta-component's request, so its details link
			// is built for the current request.
			DmhComponentCicsUriMap cmpnt = new DmhComponentCicsUriMap(DmhMetaComponentCicsUriMap.this.dmhRequest, rs.getInt("urimap_id"), rs.getString("urimap_name"));
			DmhComponentCicsOnlineRegion cicsr = new DmhComponentCicsOnlineRegion(DmhMetaComponentCicsUriMap.this.dmhRequest, rs.getInt("region_id"), rs.getString("region_name"));
			DmhComponentCicsGroup cicsg = new DmhComponentCicsGroup(DmhMetaComponentCicsUriMap.this.dmhRequest, rs.getInt("group_id"), rs.getString("cics_group_name"));

			data[i++] = cmpnt.getDetailsLink();
			// The usage type code is turned into display text by the component class.
			data[i++] = DmhComponentCicsUriMap.getUsageTypeText(rs.getString("usage_type"));
			data[i++] = DmhSourceLocation.wrapLongSourceLocation(rs.getString("host_cmpnt"));
			data[i++] = DmhSourceLocation.wrapLongSourceLocation(rs.getString("path_cmpnt"));
			data[i++] = cicsg.getDetailsLink();
			data[i++] = cicsr.getDetailsLink();
			
			// Annotation cells are appended by the outer class, matching the extra headers from
			// getTableRowHeaderData.
			data = DmhMetaComponentCicsUriMap.this.addAnnotTextData(DmhMetaComponentCicsUriMap.this.dmhRequest, cmpnt, data, 1);
			
			return data;
		}
	}

	public DmhTableRowRenderer getRowRenderer(DmhTable table) {
		return new RowRenderer(table);
	}
	

	//=============================================================
	// Create the URL to the Summary List page using the given scope
	// setting.
	//=============================================================
	public String getSummaryUrl(DmhRequest dmhRequest, DmhScope scope) {
		// Example: a scope with pattern ABC* gives
		// DmhAlQueryServlet?SQL=ListView&Name=CicsUrimap&S=ABC* before the URL bean renders it. A
		// null scope or an empty pattern leaves out the S parameter.
		String linkData = "DmhAlQueryServlet?SQL=ListView&Name=CicsUrimap";
	
		if (scope != null && !StringUtils.isEmpty(scope.getPattern())) {
			linkData = linkData + "&S=";
			linkData = linkData + scope.getPattern();
		}
		
		linkData = dmhRequest.getDmhUrlBean().renderServletUrl(linkData);
		return linkData;
	}
		
	/**
	 * Reports false, so callers that check this flag treat URI maps as having no summary list.
	 */
	public boolean isSummaryListSupported() {
		return false;
	}
	
	//===========================================
	// Explore type used for links from the summary
	//=========================================== 
	public int getExploreType() {
		return 3;
	}
	
}
