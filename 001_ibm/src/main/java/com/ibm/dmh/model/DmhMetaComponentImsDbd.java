package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

/**
 * Metaobject that models the IMS DBD component.
 */
public class DmhMetaComponentImsDbd extends DmhMetaComponent
                                    implements DmhViewIPagable
{
    /**
     * Constructor
     */
    public DmhMetaComponentImsDbd()
    {
        super(getComponentType());
        setAllowUserDefinedRelationships(true);
    }

	/**
	 * Returns the type of component that this metaobject models.
	 * @return the type of component that this metaobject models
	 */
	public static DmhComponentType getComponentType ()
	{
		return DmhComponentType.IMS_DBD;
	}
	
	boolean needsAdvancedSearchPredicates() {
	    boolean changed = false;
	    changed = super.needsAdvancedSearchPredicates();
	    return changed;
	}

	/**
	 * Add columns and table references and predicates to specified
	 * base SQL query.
	 */
	void addAdvancedSearchPredicates (
	    StringBuffer qWhat, 
	    StringBuffer qFrom, 
	    StringBuffer qWhere ) {

        super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere, 
            "dbd.member_id", null, null, DmhComponentType.MEMBER);
	}
    
	/**
	 * @return SQL that lists (or counts) the DBDs within the given scope
	 */
	public String buildcmpntBuildScopedSql(boolean countFlag, DmhScope scope, DmhSqlQuery queryModifier) {
        
	    String qs;

	    // A plain count reads the stored instance total. Any filter or modifier forces a real
	    // count.
	    if ( countFlag && !needsAdvancedSearchPredicates() 
	                   && ( scope == null || !scope.isActive() )
	                   && queryModifier == null ) {
            qs = "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type where cmpnt_type_id = ";
            qs += getComponentType();
            return qs;
	    }
        
	    StringBuffer qWhat  = new StringBuffer(128);
	    StringBuffer qFrom  = new StringBuffer(128);
	    StringBuffer qWhere = new StringBuffer(256);
	    StringBuffer qOrder = new StringBuffer(128);
		StringBuffer qGroup = new StringBuffer(128);
        
		DmhSqlQuery query = new DmhSqlQuery();
		query.setCountRequested(countFlag);
		query.setDistinctRequested(false);
		query.setOptimizeFor1RowRequested(true);

		// Only dbd_id is selected here. The columns shown in a row come from LIST_ROW_QUERY with
		// that id as the key.
		qWhat.append(" dbd.dbd_id");
		qFrom.append(" $(SCHEMA).dmh_ims_dbd dbd ");

		if ( scope != null ) {

			if ( scope.getApplication() != null ) {
                
				StringBuffer qApp = new StringBuffer(255);
                
				if ( scope.getApplicationNodeOnly() ) {
					// Node-only scope adds the application table at the front of FROM, with a
					// trailing comma, and joins it through member_id.
					qFrom.insert(0, " $(SCHEMA).dmh_appl_cmpnt ac,");
					qApp.append(" AND ac.application_id = "); qApp.append(scope.getApplication().getKey().toString());
					qApp.append(" AND ac.cmpnt_type_id  = "); qApp.append(DmhComponentType.MEMBER);
					qApp.append(" AND ac.related_id_1   = dbd.member_id");
					qWhere.insert(0, qApp);
				} else {
					// DISTINCT keeps a member reached through several descendant applications from
					// repeating DBDs.
					qApp.append(" (SELECT DISTINCT ac.related_id_1 as member_id ");
					qApp.append("  FROM $(SCHEMA).dmh_appl_closure apcl ");
					qApp.append("     , $(SCHEMA).dmh_appl_cmpnt   ac   ");
					qApp.append(" WHERE apcl.application_id = "); qApp.append(scope.getApplication().getKey().toString());
					qApp.append("   AND apcl.descend_appl_id = ac.application_id ");
					qApp.append("   AND ac.cmpnt_type_id = "); qApp.append(DmhComponentType.MEMBER);
					qApp.append(" ) as tmpapcl, ");
					qFrom.insert(0, qApp);
					qWhere.append(" AND tmpapcl.member_id = dbd.member_id ");
				}
			}
            
			if ( scope.getSite() != null ) {
				// Appended with a leading comma, because dmh_ims_dbd is already in the FROM list.
				qFrom.append(",  (SELECT mem.member_id AS file_id");
				qFrom.append("      FROM $(SCHEMA).dmh_member   mem");
				qFrom.append("         , $(SCHEMA).dmh_library  lib");
				qFrom.append("     WHERE ");
				qFrom.append("           mem.library_id = lib.library_id");
				qFrom.append("       AND lib.site_id    = "); 
				qFrom.append(scope.getSite().getKey().toString());
				qFrom.append("    ) AS file ");
				qWhere.append(" AND file.file_id = dbd.member_id");
			}
            
			// Impact rows match on related_id_1 against dbd_id only. No direct or indirect impact
			// filter applies to DBDs, and INSCOPE wins over OUTSCOPE.
			if ( scope.getProject() != null ) {
				StringBuffer qProj = new StringBuffer(255);
				qProj.append(" ( SELECT DISTINCT ");
				qProj.append("    ci.related_id_1 AS key1 ");
				qProj.append("   FROM $(SCHEMA).dmh_change_impact ci ");
				qProj.append("   WHERE ci.project_id = "); qProj.append(scope.getProject().getKey().toString());
				qProj.append("     and ci.cmpnt_type_id = "); qProj.append(DmhComponentType.IMS_DBD);
				if ( scope.hasFilterItem("INSCOPE") ) {
					qProj.append("   and ci.in_scope_flag <> 'F' " );
				} else 
					if ( scope.hasFilterItem("OUTSCOPE") ) {
						qProj.append("   and ci.in_scope_flag = 'F' " );
					}
				qProj.append(" ) as imp, ");
				qFrom.insert(0, qProj);
				qWhere.insert(0, " and imp.key1 = dbd.dbd_id ");
			}
            
			addAdvancedSearchPredicates(qWhat, qFrom, qWhere);

			if ( scope.getPattern() != null ) {
				// Add wildcard comparison
				qWhere.append(DmhModel.createWhereClause(scope.getPattern(), "and", "dbd.dbdname "));
			}
		}        

	    if ( !countFlag ) {
	        // The name sort is followed by dbd_id, so DBDs with the same name keep a fixed order
	        // across pages.
	        qOrder.append("dbd.dbdname, dbd.dbd_id");
	    }

		query.setClauses(qWhat, qFrom, qWhere, qGroup, qOrder);

		// Now add clauses from queryModifier
		query.modifyUsing(queryModifier);
        
		// Generate the SQL
		qs = query.generateSQL().toString();
        
		return qs;
	}
     
	/**
	 * Returns the query to be used to determine the data to display in a row of a
	 * list of IMS DBDs.
	 * @return the query to be used to determine the data to display in a row of a
	 * list of IMS DBDs
	 */
	public final String getListRowQuery (DmhRequest dmhRequest)
	{
		return LIST_ROW_QUERY;
	}

	/** 
	 * Defines base query for a row of the DBD list.  
	 */
	private static final String LIST_ROW_QUERY =
		"SELECT   dbd.dbd_id"
		+ " , dbd.dbdname"
		+ "        , dbd.dbd_type"
		+ "       , dbd.member_id"
		+ "      , mem.member_name"

		/** Needed to map the file type descriptor to the correct icon **/
		+ "    , mem.create_tool_id"
		+ " , mem.member_type_cd AS file_type_cd"
		+ " , mem.language_cd"
		
		+ "    , lib.library_id"
		+ "     , lib.library_name  "
		+ " , VALUE(reg.region_id, 0) AS region_id"
		+ " , VALUE(reg.region_name, '') AS region_name"
		+ " , site.name as site_name"
		+ " , site.site_id"
		+ " FROM   $(SCHEMA).dmh_ims_dbd       dbd"
		+ " , $(SCHEMA).dmh_member        mem"
		+ " , $(SCHEMA).dmh_library       lib"
		+ "  LEFT OUTER JOIN $(SCHEMA).dmh_ims_lib_usage lu"
		+ " ON lu.library_id = lib.library_id"
		+ " LEFT OUTER JOIN $(SCHEMA).dmh_online_region reg"
		+ " ON reg.region_id = lu.region_id"
		+ ", $(SCHEMA).dmh_site          site"
		+ " WHERE  dbd.member_id = mem.member_id"
		+ "  and dbd.dbd_id   = $(KEY)"
		+ "  AND mem.library_id = lib.library_id"
		+ "  and lib.site_id = site.site_id ";

	/**
	 * Number of columns to display for each DBD in a summary
	 * list of DBDs
	 */
	private static final int SUMMARY_COLUMNS = 6;

	class RowRenderer
	extends DmhTableRowRenderer
	{
		/**
		 * Constructor for RowRenderer
		 */
		RowRenderer (DmhTable table)
		{
			super(table);
		}

		/**
		 * Returns array of values from resultset row to display in row.
		 *
		 * @return array of values from resultset row to display in row
		 */
		public Object [] getData (DmhResultSet rs)
		throws DmhException
		{
			String[] data = new String[SUMMARY_COLUMNS];
			int i = 0;

			// Trimming is switched on before reading, so DBD and member names are handled without
			// padding.
			rs.setAutoTrim(true);

			DmhComponentImsDbd dbd = new DmhComponentImsDbd(
				dmhRequest, 
				rs.getInt("dbd_id"),
				rs.getString("dbdname")
			);
							
			data[i++] = dbd.getDetailsLink();
			data[i++] = DmhMetaComponentImsDbd.getDBDTypeString(rs.getString("dbd_type"));			

			data[i++] = dbd.getSummaryActionLinks();			
									
			DmhComponentMember file = new DmhComponentMember(
				dmhRequest, 
				rs.getInt("member_id"),
				rs.getString("member_name")
			);
						
			file.setCreateToolId(rs.getString("create_tool_id"));
			file.setMemberTypeCd(rs.getString("file_type_cd"));
			file.setLanguageCd(rs.getString("language_cd"));
			
			file.setLibrary(new DmhComponentLibrary(
				dmhRequest, 
				rs.getInt("library_id"),
				rs.getString("library_name")
			));
						
			data[i++] = file.getSourceLink();
			
			DmhComponentImsSubsystem cor = new DmhComponentImsSubsystem(dmhRequest, 
																		rs.getInt("region_id"),
																		rs.getString("region_name"));
			data[i++] = cor.getDetailsLink();			
				
			DmhComponentSite s = new DmhComponentSite(dmhRequest, 
													  rs.getString("site_id"),
													  rs.getString("site_name"));
			data[i++] = s.getDetailsLink();			
			
            // Annotation text is taken from the member that holds the DBD source, at offset 1.
            data = addAnnotTextData (dmhRequest, file, data, 1);
			return data;
		}
	}
	
	/**
	 * Returns the comma separated DD names of a DBD; names with a DD concatenation
	 * are rendered as summary links.
	 */
	private String getDDNames(int dbdid, int siteId)
	{
		StringBuffer dds = null;
	
		DmhResultSet rs = null;
	
		// The first placeholder is the site id and the second is the DBD id. The argument array
		// below follows that order.
		String qlist = 
				"SELECT idd.ddname, VALUE(dd.dd_name, '') AS dd_name, COUNT(*) AS use_count"
				+ " FROM $(SCHEMA).dmh_ims_dbd_dd idd"
				+ " LEFT OUTER JOIN $(SCHEMA).dmh_dd_concat dd"
				+ " ON dd.dd_name = idd.ddname"
				+ " LEFT OUTER JOIN $(SCHEMA).dmh_batch_job bj"
				+ " ON bj.batch_job_id = dd.batch_job_id"
				+ " AND VALUE(bj.site_id, 0) = ?"
				+ " WHERE idd.dbd_id = ?"
				+ " GROUP BY ddname, dd_name ORDER BY 1";		
	
		try {
			rs = DmhDatabase.executeReusableQuery(qlist, new Object [] { new Integer(siteId), new Integer(dbdid)});			
			rs.setAutoTrim(true);
			while(rs.next()) {
				String ddName = rs.getString("ddname");
				String dd_Name = rs.getString("dd_name");

				// The separator is written before every name except the first.
				if (null == dds)
					dds = new StringBuffer();
				else
					dds.append(", ");

				// A name becomes a summary link only when a DD concatenation with that name
				// exists. Otherwise it stays plain text.
				if (dd_Name.length()>0)
					ddName = DmhMetaComponent.getSummaryLink(DmhComponentType.DD_NAME, ddName);
										
				dds.append(ddName);
			}
		} finally {
			// The result set is closed even when reading a row throws.
			if (null != rs)
				rs.close();
		}
	
		// With no DD names, &nbsp; is returned so the cell is never empty.
		if (null == dds)
			dds = new StringBuffer("&nbsp;");
						
		return dds.toString();
	}
	/**
	 * Retrieves the appropriate table row renderer for this component
	 *
	 * @return table row renderer for this component
	 */
	public DmhTableRowRenderer getRowRenderer (DmhTable table)
	{
		return new RowRenderer(table);
	}

	/** 
	 * Returns header string array for summary list of DBDs.
	 * @return header string array for summary list of DBDs
	 */
    public String[] getTableRowHeaderData (DmhRequest dmhRequest)
    {
		String h[] = new String[SUMMARY_COLUMNS];
		int i = 0;

		h[i++] = getType().getDescription(dmhRequest);
		h[i++] = DmhMessageText.getText("metaComponent_dbdtype");
		h[i++] = DmhMessageText.getText("metaComponent_action");
		h[i++] = DmhMessageText.getText("metaComponent_sourceLocation");
		h[i++] = DmhComponentType.IMS_SUBSYSTEM.getDescription(dmhRequest);
		h[i++] = DmhComponentType.SITE.getDescription(dmhRequest);
		
	    h = addAnnotTextHeaders (dmhRequest, h, getRenderSelection() ? 2 : 1);
		return h;
    }

	/**
	 * @see com.ibm.dmh.uiview.DmhViewIPagable#addComponentListAttributes(DmhViewComponentList)
	 */
	public void addComponentListAttributes ( DmhViewComponentList cl )
	{
		cl.setColumnWrapped(3, true);
	}
	
	/**
	 * Codes found in "GILMP" are replaced by the message text keyed on the code. Any other code is
	 * returned trimmed. A null type throws NullPointerException.
	 */
	public static String getDBDTypeString(String type) {
	    String result = type.trim();
	    if (result.length() > 0 && "GILMP".indexOf(type) > -1) {
	        result = DmhMessageText.getText("componentIms_dbd_type_" + type);
	    }
	    return result;
	}
}
