package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.uiview.DmhViewISelectable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

/**
 * Metaobject that models the Entry Point component.
 */
public class DmhMetaComponentEntryPoint extends DmhMetaComponent
                                        implements DmhViewIPagable, DmhViewISelectable
{
	/** 
	 * Constructor
	 */
	public DmhMetaComponentEntryPoint ()
	{
		super(getComponentType());
		setSelectable(true);
		setAllowUserDefinedRelationships(true);
	}

	/**
	 * Returns the type of component that this metaobject models.
	 * @return the type of component that this metaobject models
	 */
	public static DmhComponentType getComponentType ()
	{
		return DmhComponentType.ENTRY_POINT;
	}


    /**
     * Builds the SQL that lists (or counts) the entry points within the given scope.
     * A plain count without scope, advanced search or modifier is read from the
     * component type table.
     */
    public String buildcmpntBuildScopedSql(boolean countFlag, DmhScope scope, DmhSqlQuery queryModifier) {

        String qs;
        // A plain count reads the stored instance total for the type. Any scope, advanced search
        // or modifier needs a real count(*) over the filtered rows instead.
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

        if ( countFlag ) {
            qWhat.append(" count(*) ");
        } else {
            qWhat.append(" ep.comp_unit_id, ep.sequence ");
        }

        // The derived table joins in the symbol name as entry_point_name, so the pattern filter
        // and the ORDER BY can use it. The alias ep hides the base table from the rest of the
        // query.
        qFrom.append(" (SELECT ep.*, eps_ep.ep_symbol AS entry_point_name FROM $(SCHEMA).dmh_entry_point ep JOIN $(SCHEMA).dmh_ep_symbol eps_ep ON eps_ep.ep_symbol_id = ep.ep_symbol_id ) ep ");

        if ( scope != null ) {

            if ( scope.getApplication() != null ) {
                
                StringBuffer qApp = new StringBuffer(255);
            
                if ( scope.getApplicationNodeOnly() ) {
                    qApp.append("(select cu.comp_unit_id              ");
                    qApp.append("   from $(SCHEMA).dmh_appl_cmpnt   ac");
                    qApp.append("      , $(SCHEMA).dmh_compile_unit cu");
                    qApp.append("  where ac.application_id = "); qApp.append(scope.getApplication().getKey().toString());
                    qApp.append("    and ac.cmpnt_type_id  = "); qApp.append(DmhComponentType.MEMBER);
                    qApp.append("    and ac.related_id_1   = cu.member_id ");
                    qApp.append("    and ac.related_id_2   = 0 ) as ap_cu , ");
                    // Prepended rather than appended: the fragment ends in a comma, so it must
                    // come before the ep derived table in the FROM list. Every WHERE fragment
                    // starts with "and" because the final query puts "WHERE 1=1" in front of them.
                    qFrom.insert(0, qApp);
                    qWhere.insert(0, " and ap_cu.comp_unit_id   = ep.comp_unit_id ");
                } else {
                    // DISTINCT is needed because several descendant applications in the closure
                    // can reach the same compile unit, which would otherwise repeat entry points
                    // and inflate the count.
                    qApp.append("(select distinct cu.comp_unit_id ");
                    qApp.append("   from $(SCHEMA).dmh_appl_closure apcl");
                    qApp.append("      , $(SCHEMA).dmh_appl_cmpnt   ac");
                    qApp.append("      , $(SCHEMA).dmh_compile_unit cu");
                    qApp.append("  where apcl.application_id = "); qApp.append(scope.getApplication().getKey().toString());
                    qApp.append("    and apcl.descend_appl_id = ac.application_id");
                    qApp.append("    and ac.cmpnt_type_id  = "); qApp.append(DmhComponentType.MEMBER);
                    qApp.append("    and ac.related_id_1   = cu.member_id ");
                    qApp.append("    and ac.related_id_2   = 0 ) as ap_cu , ");
                    qFrom.insert(0, qApp);
                    qWhere.insert(0, " and ap_cu.comp_unit_id   = ep.comp_unit_id ");
                }

            }

            // EXISTS restricts to the site without joining member and library rows into the
            // result, so entry points are not repeated.
            if ( scope.getSite() != null ) {
                qWhere.append(" and exists                                              ");
                qWhere.append("   (select cu.comp_unit_id                               ");
                qWhere.append("      from $(SCHEMA).dmh_member       mem                ");
				qWhere.append("         , $(SCHEMA).dmh_library      lib                ");
                qWhere.append("         , $(SCHEMA).dmh_compile_unit cu                 ");
                qWhere.append("     where ep.comp_unit_id = cu.comp_unit_id             ");
                qWhere.append("       and cu.member_id    = mem.member_id               ");
				qWhere.append("       and mem.library_id  = lib.library_id              ");
				qWhere.append("       and lib.site_id     = ");
				qWhere.append(scope.getSite().getKey().toString());
                qWhere.append("   ) ");
            }
            
            // Only one scope flag of each group is applied. INSCOPE wins over OUTSCOPE, and S wins
            // over D, which wins over I. The derived table is matched on the composite key
            // comp_unit_id plus sequence.
            if ( scope.getProject() != null ) {
                StringBuffer qProj = new StringBuffer(255);
                qProj.append(" ( select distinct ");
                qProj.append("    ci.related_id_1 as key1, ci.related_id_2 as key2 ");
                qProj.append("   FROM $(SCHEMA).dmh_change_impact ci ");
                qProj.append("   WHERE ci.project_id = "); qProj.append(scope.getProject().getKey().toString());
                qProj.append("     and ci.cmpnt_type_id = "); qProj.append(DmhComponentType.ENTRY_POINT);
                if ( scope.hasFilterItem("INSCOPE") ) {
                    qProj.append("   and ci.in_scope_flag <> 'F' " );
                } else 
                if ( scope.hasFilterItem("OUTSCOPE") ) {
                    qProj.append("   and ci.in_scope_flag = 'F' " );
                }
                if ( scope.hasFilterItem("S") ) {
                    qProj.append("     and ci.direct_impact > 0 "); 
                    qProj.append("     and ci.origin_impact_id = 0 ");
                } else
                if ( scope.hasFilterItem("D") ) {
                    qProj.append("     and ci.direct_impact > 0 "); 
                    qProj.append("     and ci.origin_impact_id > 0 ");
                } else
                if ( scope.hasFilterItem("I") ) {
                    qProj.append("     and ci.direct_impact = 0 ");
                }
                qProj.append(" ) as imp, ");
                qFrom.insert(0, qProj);
                qWhere.insert(0, " and imp.key1 = ep.comp_unit_id ");
                qWhere.insert(0, " and imp.key2 = ep.sequence     ");
            }
            
            // Advanced search predicates are added only when a scope is given.
            addAdvancedSearchPredicates (qWhat, qFrom, qWhere);

            if ( scope.getPattern() != null ) {
                // Add wildcard comparison on name
                qWhere.append(DmhModel.createWhereClause(scope.getPattern(), "and", "ep.entry_point_name"));
            }
            
        }
        
        if ( !countFlag ) {
            qOrder.append(" ORDER BY entry_point_name ");
        }

        // Modifier fragments are appended verbatim after the built clauses, so each one must carry
        // its own leading comma, "and" or keyword.
        if ( queryModifier != null ) {
		    qWhat.append(queryModifier.getWhat());
            qFrom.append(queryModifier.getFrom());
            qWhere.append(queryModifier.getWhere());
            qOrder.append(queryModifier.getOrder());
        }

        // Assembly order is SELECT, FROM, WHERE 1=1 plus predicates, then the order clause.
        qWhat.insert(0, "SELECT ").append(" FROM ").append(qFrom);
        qWhat.append(" WHERE 1=1 ").append(qWhere);
        qWhat.append(qOrder);

        qs = qWhat.toString();

        return qs;
    }
    
    boolean needsAdvancedSearchPredicates() {
        boolean changed = false;
        changed = super.needsAdvancedSearchPredicates();
        return changed;
    }
    
    /**
     * Adds the advanced search predicates keyed on compile unit and sequence.
     */
    void addAdvancedSearchPredicates (
        StringBuffer qWhat, 
        StringBuffer qFrom, 
        StringBuffer qWhere 
    ) {
        // Entry points are keyed by two columns, unlike single-key component types.
        super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere, "ep.comp_unit_id", "ep.sequence", null, getComponentType());
    }


   /**
	 * Returns the query to be used to determine the data to display in a row of a list of entry points.
	 * @return the query to be used to determine the data to display in a row of a list of entry points
	 */
	public final String getListRowQuery (DmhRequest dmhRequest)
	{
		// The literal $(KEY) placeholder is passed in place of a real key.
		return DmhComponentEntryPoint.getDetailsQuery("$(KEY)");
	}

	/** 
	 * Defines how sets are identified for this component type.
	 */
	private static final String KEY = " ep.comp_unit_id, ep.sequence ";


	/**
	 * Number of columns to display for each entry point in a summary 
	 * list of entry points
	 */
	private static final int NUMBER_OF_SUMMARY_COLUMNS = 6;  


	/** 
	 * Returns header string array for summary list of entry points.
	 * @return header string array for summary list of entry points
	 */
    public String[] getTableRowHeaderData (DmhRequest dmhRequest)
    {
		// One extra column when the selection checkbox is rendered. RowRenderer.getData must size
		// its array the same way.
		int size = NUMBER_OF_SUMMARY_COLUMNS;
		if ( getRenderSelection() )
		{
			size += 1;
		}

		String h[] = new String[size];
		int i = 0;

		if ( getRenderSelection() )
		{
			h[i++] = getSelectionHeading();
		}

		h[i++] = getType().getDescription(dmhRequest);
		h[i++] = DmhComponentType.PROGRAM.getDescription(dmhRequest);
		h[i++] = DmhMessageText.getText("metaComponent_language");
		h[i++] = DmhMessageText.getText("metaComponent_type");
		h[i++] = DmhMessageText.getText("metaComponent_sourceLocation");
		h[i++] = DmhComponentType.SITE.getDescription(dmhRequest);
        
        // The offset is 2 when the selection column leads and 1 otherwise. It must match the value
        // getData passes to addAnnotTextData.
        h = addAnnotTextHeaders (dmhRequest, h, getRenderSelection() ? 2 : 1);

		return h;
    }

	/**
	 * Table row renderer for entry point component.
	 */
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
		public Object [] getData (DmhResultSet rs) throws DmhException
		{
			// Same sizing as getTableRowHeaderData, so data cells stay aligned with the headers.
			int size = NUMBER_OF_SUMMARY_COLUMNS;
			if ( getRenderSelection() )
			{
				size += 1;
			}
		
			String[] data = new String[size];
			int i = 0;
			
			int cuId = rs.getInt("comp_unit_id");
			int sequence = rs.getInt("sequence");
			
			// The component key is built from comp_unit_id and sequence, the two columns that
			// identify an entry point.
			DmhComponentEntryPoint ep = new DmhComponentEntryPoint(dmhRequest, 
			                                                       new DmhComponentKey(cuId, sequence).toString(), 
																   rs.getString("entry_point_name"));
			
			// The row comes from the details query, so the entity is filled from it before the
			// program, language, source and site links are read.
			ep.setFromDetailsQueryResults(rs);

			if ( getRenderSelection() )
			{
				data[i++] = getComponentCheckboxString(ep, null);
			}

			data[i++] = ep.getDetailsLink();
			data[i++] = ep.getProgram().getDetailsLink();
			// The appended &nbsp; keeps the cell non-empty when the language is blank.
			data[i++] = ep.getLanguage() + "&nbsp;" ;
			data[i++] = ep.getEntryPointType();
			data[i++] = ep.getSourceLocation().getDetailsLink();
			data[i++] = ep.getSite().getDetailsLink();

            data = addAnnotTextData (dmhRequest, ep, data, getRenderSelection() ? 2 : 1);

			return data;
		}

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
    
    public String toString()
    {
    
        String ret = "";
    
        // KEY is a non-null constant, so the key columns are always printed.
        ret = ret + "KEY = "  +  (KEY  == null ? "null\n" : KEY  + "\n");   
    
        return ret;
    }
} // end of class
