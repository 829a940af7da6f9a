/*
 * Builds the SQL that lists or counts data element aliases and renders each result row for the
 * summary table. Aliases (dmh_data_elmt_alas) are joined to compile units and symbol text, then
 * narrowed by scope: application, site or project. Search parameters and summary-page URL
 * parameters from the current DmhRequest narrow the list further. buildcmpntBuildScopedSql
 * collects select, from, where and order fragments in separate buffers, calls
 * addAdvancedSearchPredicates and doFiltering to add request-driven predicates, and hands the
 * result to DmhSqlQuery for generation. The column headings and RowRenderer.getData fill arrays of
 * the same size, in the same column order, before annotation columns are added.
 */
package com.ibm.dmh.model;

import java.sql.Types;

import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.SqlUtil;
import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.uiview.DmhViewISelectable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.StringUtils;

/**
 * Meta component definition:  Data Element (DEA/DMH_DATA_ELMT_ALAS)
 */
public class DmhMetaComponentDataElement extends DmhMetaComponent implements DmhViewIPagable, DmhViewISelectable {

    static final String copyright = "Licensed Material - Property of IBM\n"
        + "5655-D92\n"
        + "(C) Copyright IBM Corp. 2000, 2004\n" 
        + "The source code for this program is not published or otherwise\n"
        + "divested of its trade secrets, irrespective of what has been\n"
        + "deposited with the U.S. Copyright Office.";
	
	/*---- constructor ---------------------------------------------*/
	
    public static final String URLPARM_REFERENCED_ONLY  = "DEArefs";
    public static final String URLPARM_TOPLEVEL_ONLY    = "DEAtops";
    public static final String URLPARM_PROGRAM          = "DEAcuid";
    public static final String URLPARM_PROGRAM_ACTIVE   = "DEAcuidActive";

    /**
     * Registers the data element type with the base class. It also enables the checkbox selection
     * column and user-defined relationships for this list.
     */
    public DmhMetaComponentDataElement() {
		super(getComponentType());
		setSelectable(true);
        setAllowUserDefinedRelationships(true);
	}

    /**
     * Key column list taken from the component class; it is always the first item of the select
     * list built below.
     */
    private static final String KEY = DmhComponentDataElement.getSqlKey();
	
	/*---- methods -------------------------------------------------*/
	
	public static DmhComponentType getComponentType() {
		return DmhComponentType.DATA_ELEMENT;
	}
	
	/**
	 * Built the SQL statement to return data for this meta-component, 
	 * with an optional user-defined query modification.
	 */
	public String buildcmpntBuildScopedSql( boolean countFlag
			                              , DmhScope scope
			                              , DmhSqlQuery queryModifier ) {
        
        String qs = null;
        // Fast path for a plain count: with no advanced search, no active scope, no modifier and
        // no summary-page filter, the stored instance count in dmh_cmpnt_type is read instead of
        // counting alias rows. doFiltering(null) returns null exactly when none of its URL filters
        // apply.
        if (countFlag && ! needsAdvancedSearchPredicates() && (scope == null || ! scope.isActive()) && queryModifier == null && doFiltering(null) == null) {
            qs  = "SELECT instances"
                +      " FROM $(SCHEMA).dmh_cmpnt_type"
                + " where cmpnt_type_id = ";
            qs += getComponentType();
            return qs;
        }

        StringBuffer qWhat  = new StringBuffer(128);
        StringBuffer qFrom  = new StringBuffer(128);
        StringBuffer qWhere = new StringBuffer(256);
        StringBuffer qOrder = new StringBuffer(128);
        // DISTINCT is off and the optimizer is asked to favour returning the first row.
        DmhSqlQuery query = new DmhSqlQuery();
        query.setCountRequested(countFlag);
        query.setDistinctRequested(false);
        query.setOptimizeFor1RowRequested(true);

        qWhat.append(KEY);

        qFrom.append(" $(SCHEMA).dmh_data_elmt_alas dea ");
        qFrom.append(", $(SCHEMA).dmh_compile_unit cu ");

        // Every WHERE fragment starts with " and ". This lets fragments be appended at the end or
        // inserted at the front in any order without changing the result.
        qWhere.append(" and cu.comp_unit_id = dea.comp_unit_id ");   


        // To evaluate the contains predicate, we need access to the symbol text
        if( !countFlag
        || (scope != null && scope.getPattern() != null)) {

            String from = ", $(SCHEMA).dmh_symbol sym";

            // Search for pattern
            if( scope != null && scope.getPattern() != null ) {
                // The pattern is applied inside a derived table, so only matching symbols take
                // part in the join, still under the alias sym.
                from = 
                    // Filter first
                    ", (SELECT * FROM $(SCHEMA).dmh_symbol WHERE 1=1 " +
                        DmhModel.createWhereClause(scope.getPattern(), "and", "symbol_text") +
                    ") sym ";
            }        
            qFrom.append(from);
            qWhere.append(" and dea.symbol_id = sym.symbol_id ");
        }

        if( scope != null ) {

            // Application scope
            if( scope.getApplication() != null ) {
                StringBuffer qApp = new StringBuffer(255);
                
                // Node-only scope: only members attached directly to this application, as rows of
                // type MEMBER with related_id_2 = 0. Their compile units are then matched to the
                // alias.
                if (scope.getApplicationNodeOnly() ) {
                    qApp.append( "   $(SCHEMA).dmh_appl_cmpnt   a_ac  ");
                    qApp.append(" , $(SCHEMA).dmh_compile_unit a_cu  ");
                    qApp.append(" , ");
    				// Inserted at the front with a trailing comma, so the existing "
    				// dmh_data_elmt_alas dea" entry follows it as the next FROM item.
    				qFrom.insert(0, qApp); 
                    // The buffer is cleared and reused to hold the matching WHERE fragment.
                    qApp.setLength(0);
                    qApp.append( "   and a_ac.application_id = ");
                    qApp.append( scope.getApplication().getKey().toString() );
                    qApp.append( "   and a_ac.cmpnt_type_id  = ");
                    qApp.append( DmhComponentType.MEMBER );
                    qApp.append( "   and a_ac.related_id_1 = a_cu.member_id    ");
                    qApp.append( "   and a_ac.related_id_2 = 0 ");
                    qApp.append( "   and a_cu.comp_unit_id = dea.comp_unit_id  ");
    				qWhere.insert(0, qApp);

                } else {
                    // Without node-only, the closure table widens the scope to members of the
                    // application and its descendant applications. DISTINCT leaves one row per
                    // compile unit, so the join to dea cannot repeat aliases.
                    qApp.append( "(select distinct cu.comp_unit_id ");
                    qApp.append( "   from $(SCHEMA).dmh_appl_closure apcl ");
                    qApp.append( "      , $(SCHEMA).dmh_appl_cmpnt   ac   ");
                    qApp.append( "      , $(SCHEMA).dmh_compile_unit cu   ");
                    qApp.append( "  where apcl.application_id = ");
                    qApp.append( scope.getApplication().getKey().toString() );
                    qApp.append( "    and apcl.descend_appl_id = ac.application_id");
                    qApp.append( "    and ac.cmpnt_type_id  = ");
                    qApp.append( DmhComponentType.MEMBER );
                    qApp.append( "    and ac.related_id_1   = cu.member_id    ");
                    qApp.append( "    and ac.related_id_2   = 0 ) as tmpapcl, ");
    				qFrom.insert(0, qApp); 
    				qWhere.insert(0, " and tmpapcl.comp_unit_id = dea.comp_unit_id ");
                }
    		}


            // Site scope
            if( scope.getSite() != null ) {
                // Site scope walks alias to compile unit, to member, to library, and keeps
                // libraries whose site_id is the site key.
                qFrom.append(  ", $(SCHEMA).dmh_member       mem ");
                qFrom.append(  ", $(SCHEMA).dmh_library      lib  " );
				qWhere.append(" and lib.site_id = ").append(scope.getSite().getKey().toString());
				qWhere.append(" and lib.library_id = mem.library_id");
				qWhere.append(" and mem.member_id  = cu.member_id");
				qWhere.append(" and cu.comp_unit_id = dea.comp_unit_id ");
    		}


            // Project scope
            if( scope.getProject() != null ) {
                // Project scope: a derived table of change impact rows for this project and the
                // data element type. related_id_1 and related_id_2 are exposed as comp_unit_id and
                // alias_id and joined to the alias below.
                StringBuffer qProj = new StringBuffer(255);
    			qProj.append(" ( select distinct ");
    			qProj.append("    ci.related_id_1 as comp_unit_id, ci.related_id_2 as alias_id ");
    			qProj.append("   FROM $(SCHEMA).dmh_change_impact ci ");
    			qProj.append("   WHERE ci.project_id = ");
    			qProj.append(scope.getProject().getKey().toString());
    			qProj.append("     and ci.cmpnt_type_id = ");
    			qProj.append(getComponentType());
				// INSCOPE is tested first, so when both scope items are present only the in-scope
				// condition is added. With neither item, both in-scope and out-of-scope rows are
				// kept.
				if(scope.hasFilterItem("INSCOPE")) {
		            qProj.append("   and ci.in_scope_flag <> 'F' ");
				} else if( scope.hasFilterItem("OUTSCOPE")) {
		            qProj.append("   and ci.in_scope_flag = 'F' ");
				}
				// Impact kinds are tested in order S, D, I, and only the first one present
				// applies. S keeps direct impacts with origin_impact_id 0. D keeps direct impacts
				// that have an origin, but only when no origin-0 direct row exists for the same
				// three related ids.
				if( scope.hasFilterItem("S") ) {
		            qProj.append("   and ci.direct_impact > 0 ");
		            qProj.append("   and ci.origin_impact_id = 0 ");
				} else if( scope.hasFilterItem("D") ) {
		            qProj.append("   and ci.direct_impact > 0 ");
		            qProj.append("   and ci.origin_impact_id > 0 ");
		            qProj.append("   and not exists (");
		            qProj.append("     SELECT 1 FROM $(SCHEMA).dmh_change_impact ci1 WHERE ");
					qProj.append("         ci1.project_id = ").append(scope.getProject().getKey().toString());
		            qProj.append("     and ci1.direct_impact > 0 ");
		            qProj.append("     and ci1.origin_impact_id = 0 ");
		            qProj.append("     and ci1.related_id_1 = ci.related_id_1 ");
		            qProj.append("     and ci1.related_id_2 = ci.related_id_2 ");
		            qProj.append("     and ci1.related_id_3 = ci.related_id_3 ");
		            qProj.append("     and ci1.cmpnt_type_id = ci.cmpnt_type_id ");
		            qProj.append("   )");
				} else if( scope.hasFilterItem("I") ) {
		            qProj.append("   and ci.direct_impact = 0 ");					
					// make sure we don't find a direct in the project
		            qProj.append("     and not exists(");
		            //  implicit constraint
		            qProj.append("   SELECT ci1.related_id_1 ");
		            qProj.append("   FROM $(SCHEMA).dmh_change_impact ci1 ");
					qProj.append("   WHERE ci1.project_id    = ").append(scope.getProject().getKey().toString());
		            qProj.append("     and ci1.cmpnt_type_id = ci.cmpnt_type_id ");
		            qProj.append("     and ci1.related_id_1  = ci.related_id_1 ");
		            qProj.append("     and ci1.related_id_2  = ci.related_id_2 ");
		            qProj.append("     and ci1.related_id_3  = ci.related_id_3 ");
		            qProj.append("     and ci1.direct_impact > 0 ");
		            qProj.append("     )");
				}
    			// The trailing comma joins this derived table to the FROM list in front of it, as
    			// in the application case.
    			qProj.append(" ) as imp, ");
    			qFrom.insert(0, qProj); 
    			// Both join conditions are inserted at the front, so the alias condition ends up
    			// first. Inserting keeps them ahead of fragments appended earlier.
    			qWhere.insert(0, " and imp.comp_unit_id = dea.comp_unit_id ");			
    			qWhere.insert(0, " and imp.alias_id = dea.alias_id ");			
    		}
	
            // Search predicates from the request are added here, which is reached only when a
            // scope object is passed in.
            addAdvancedSearchPredicates(qWhat, qFrom, qWhere);
		}

        
		// Sort order
		if(   !countFlag
   		   && qOrder.toString().trim().equals("")
		   && (queryModifier == null || queryModifier.getOrder().trim().equals("") ) 
		   ) {
	        // The sort columns are added to the select list as well. The list is sorted by symbol
	        // text, then by program name.
	        qWhat.append(", sym.symbol_text, dea.comp_unit_id, cu.comp_unit_name ");
	        qOrder.append("symbol_text, cu.comp_unit_name ");
    	}
        
        query.setClauses(qWhat, qFrom, qWhere, qOrder);
        
        // The summary-page URL filters are merged into the caller's modifier, or into a new one
        // when it is null, before the query is modified and generated.
        queryModifier = doFiltering( queryModifier );
        query.modifyUsing(queryModifier);
        
        // Generate SQL statement
        StringBuffer sql = query.generateSQL();

        return sql.toString();
	}


    /**
     * Examine the request and "restrict" the list, by associating a user defined query with the given meta-component  
     */
    private DmhSqlQuery doFiltering(DmhSqlQuery newModifier) {
        // Reads all filter settings from the request bound to the current thread. Any filter whose
        // settings apply adds a WHERE fragment to the modifier.
        DmhRequest dmhRequest = DmhRequest.currentRequest();
        
        String pagetype = dmhRequest.getUrlParameterString("pagetype");
        String refOnly = dmhRequest.getParameter(URLPARM_REFERENCED_ONLY);
        
        // These filters apply only on the summary page (a request without a page, as the external
        // API's, has none), and each one creates the modifier on first use.
        if (pagetype.equals("summary")&& refOnly!=null && refOnly.equals("1")){
            if( newModifier == null ) {
                newModifier = new DmhSqlQuery();
            }
            // Keeps only aliases with a nonzero type_id.
            newModifier.appendWhere(" and dea.type_id <> 0 ");
        } 

        String topOnly = dmhRequest.getParameter(URLPARM_TOPLEVEL_ONLY);
        
        if (pagetype.equals("summary") && topOnly!=null && topOnly.equals("1")){
            if( newModifier == null ) {
                newModifier = new DmhSqlQuery();
            }
            // Keeps only top-level aliases, whose alias id equals their root alias id.
            newModifier.appendWhere(" and dea.alias_id = dea.root_alias_id ");
        } 

        // Example: DEAcuid=42 with DEAcuidActive=1 on a summary page appends " and
        // dea.comp_unit_id = 42". With DEAcuidActive=0 the id is ignored.
        int  programId      = dmhRequest.getUrlParameterInt(URLPARM_PROGRAM);
        boolean isProgramFilterActive  = (dmhRequest.getUrlParameterInt(URLPARM_PROGRAM_ACTIVE) != 0);
        
        if (pagetype.equals("summary") && programId!=0 && isProgramFilterActive){
            if( newModifier == null ) {
                newModifier = new DmhSqlQuery();
            }
            newModifier.appendWhere(" and dea.comp_unit_id = " + programId);
        } 
        return newModifier;
    }
    
    
    /**
     * Would we need to modify the SQL to search for elements?
     */
    boolean needsAdvancedSearchPredicates() {
        // Checks the search fields in order, and the first one set decides. A datatype of "0"
        // counts as no selection. The other fields count only when they are non-blank. If none is
        // set, the superclass decides.
        boolean changed = false;
        
        String dataType = DmhRequest.currentRequest().getParameter("datatype");
        if( dataType != null 
         && !dataType.equals("0")
         ) {
            changed = true;
        } else {
    
            String physlen = DmhRequest.currentRequest().getParameter("physlen");
            if( physlen != null 
             && !physlen.trim().equals("")
             ) {
                changed = true;
            } else {

                String loglen = DmhRequest.currentRequest().getParameter("loglen");
                if( loglen != null 
                 && !loglen.trim().equals("")
                 ) {
                    changed = true;
                } else {

                    String scale = DmhRequest.currentRequest().getParameter("scale");
                    if( scale != null 
                     && !scale.trim().equals("")
                     ) {
                        changed = true;
                    } else {
    
                        String program = DmhRequest.currentRequest().getParameter("pgm");
                        if( program != null 
                         && !program.trim().equals("")
                         ) {
                            changed = true;
                        } else {
                            changed = super.needsAdvancedSearchPredicates();
                        }
                    }
                }
            }
        }

        return changed;
    }


    void addAdvancedSearchPredicates(
        StringBuffer qWhat, 
        StringBuffer qFrom, 
        StringBuffer qWhere
    ) {
        StringBuffer sb;
        
        DmhRequest dmhRequest = DmhRequest.currentRequest();
        try {
            
            // Datatype Value
            String dataTypes = dmhRequest.getParameters("datatype");
            if( dataTypes != null 
             && !dataTypes.trim().equals("0") 
             && !dataTypes.trim().equals("")
             ) {
                dataTypes = StringUtils.replace(dataTypes, ',', ' ');
    
                String connector       = "AND";    
                boolean isCaseSensitive= false;
                int     columnType     = Types.VARCHAR;
                String  criteria       = dataTypes;
                String  columnName     = "dea.data_type_cd";
                // Builds " AND <clause> " from a case-insensitive VARCHAR search on the data type
                // code column and appends it to the WHERE buffer.
                sb = new StringBuffer(" "
                                    + connector 
                                    + " " 
                                    + SqlUtil.getSearchWhereClause(
                                        columnName, 
                                        SqlUtil.getSearchTokens(criteria, columnType), 
                                        isCaseSensitive, 
                                        columnType,
                                        0,
                                        false,
                                        false,
                                        false,
                                        false
                                        )
                                    + " "
                                    );
                qWhere.append(sb);
            }
    
            // Physical length
            String physlen = dmhRequest.getParameter("physlen");
            if( physlen != null 
             && !physlen.trim().equals("")
             ) {
                String connector       = "AND";    
                boolean isCaseSensitive= false;
                // Physical length is searched as an INTEGER column; the tokens come from
                // getSearchTokens with that type.
                int     columnType     = Types.INTEGER;
                String  criteria       = physlen;
                String  columnName     = "dea.phys_length";
                sb = new StringBuffer(" "
                                    + connector 
                                    + " " 
                                    + SqlUtil.getSearchWhereClause(
                                        columnName, 
                                        SqlUtil.getSearchTokens(criteria, columnType), 
                                        isCaseSensitive, 
                                        columnType,
                                        0,
                                        false,
                                        false,
                                        false,
                                        false
                                        )
                                    + " "
                                    );
                qWhere.append(sb);
            }
    
            // Logical length
            String loglen = dmhRequest.getParameter("loglen");
            if( loglen != null 
             && !loglen.trim().equals("")
             ) {
                // Logical length uses the same integer search as physical length, against
                // dea.logical_length.
                String connector       = "AND";    
                boolean isCaseSensitive= false;
                int     columnType     = Types.INTEGER;
                String  criteria       = loglen;
                String  columnName     = "dea.logical_length";
                sb = new StringBuffer(" "
                                    + connector 
                                    + " " 
                                    + SqlUtil.getSearchWhereClause(
                                        columnName, 
                                        SqlUtil.getSearchTokens(criteria, columnType), 
                                        isCaseSensitive, 
                                        columnType,
                                        0,
                                        false,
                                        false,
                                        false,
                                        false
                                        )
                                    + " "
                                    );
                qWhere.append(sb);
            }
    
            // Scale
            String scale = dmhRequest.getParameter("scale");
            if( scale != null 
             && !scale.trim().equals("")
             ) {
                // Scale uses the same integer search against dea.scale_amount.
                String connector       = "AND";    
                boolean isCaseSensitive= false;
                int     columnType     = Types.INTEGER;
                String  criteria       = scale;
                String  columnName     = "dea.scale_amount";
                sb = new StringBuffer(" "
                                    + connector 
                                    + " " 
                                    + SqlUtil.getSearchWhereClause(
                                        columnName, 
                                        SqlUtil.getSearchTokens(criteria, columnType), 
                                        isCaseSensitive, 
                                        columnType,
                                        0,
                                        false,
                                        false,
                                        false,
                                        false
                                        )
                                    + " "
                                    );
                qWhere.append(sb);
            }

            // Program name
            String program = dmhRequest.getParameter("pgm");
            if( program != null 
             && !program.trim().equals("")
             ) {
                // A second compile-unit alias, cu1, is joined for the name match. The predicates
                // added by scope handling stay on cu.
                qFrom.append(", $(SCHEMA).dmh_compile_unit cu1 ");

                sb = DmhModel.createWhereClause(
                            program, 
                            "AND", 
                            "cu1.comp_unit_name",
                            true
                            );
                // Ties the name-matched compile unit back to the alias's own compile unit.
                sb.append(" AND dea.comp_unit_id = cu1.comp_unit_id");
                qWhere.append(sb.toString());
    
            }
        } catch (WsaaException e){
            // A WsaaException from building the search clauses is rethrown unchecked, carrying
            // only its message.
            throw new RuntimeException(e.getMessage());
        }
    	// Hands the superclass the alias key columns and the component type, so it can add its
    	// shared search predicates against this query's aliases.
    	super.addAdvancedSearchPredicates(
							        	qWhat, 
							        	qFrom, 
							        	qWhere, 
							        	"dea.comp_unit_id", 
							        	"dea.alias_id", 
							        	null,
							        	getComponentType()
										);
    }

    
    /*---- view/display methods ------------------------------------*/
	
	/**
	 * Get SQL statement to return details for one of these meta-components
	 */
	public final String getListRowQuery(DmhRequest dmhRequest) {
		// The details query is generated with $(KEY1) and $(KEY2) left as placeholders for the
		// keys of one row.
		return DmhComponentDataElement.getDetailsQuery("$(KEY1)","$(KEY2)").generateSQL().toString(); 
	}
	
    private int getNumberOfSummaryColumns() {
        // Twelve data columns, matching the twelve headings in getTableRowHeaderData and the
        // twelve values filled in getData. One more is added when the selection checkbox column is
        // shown.
        int size = 12; // Fixed value!

        if( getRenderSelection() )
            size++;
        
        return size;
    }

	
	/** 
     * Get column headings for table 
	 */
	public String[] getTableRowHeaderData ( DmhRequest dmhRequest ) {
	    
	    // Column order here must match the order RowRenderer.getData writes values in, or headings
	    // and cells will not line up.
	    String[] h = new String[getNumberOfSummaryColumns()];

        int i = 0;
        if( getRenderSelection() ) {
            h[i++] = getSelectionHeading();
        }

        h[i++] = getType().getDescription(dmhRequest);
        h[i++] = DmhComponentType.SITE.getDescription(dmhRequest);
        h[i++] = DmhComponentType.PROGRAM.getDescription(dmhRequest);
        h[i++] = DmhMessageText.getText("metaComponent_deaprogramsource");
        h[i++] = DmhMessageText.getText("metaComponent_deaprogramline");
        h[i++] = DmhMessageText.getText("metaComponent_dealevel");
        h[i++] = DmhMessageText.getText("metaComponent_language");
        h[i++] = DmhMessageText.getText("metaComponent_type");
        h[i++] = DmhMessageText.getText("metaComponent_deaplen");
        h[i++] = DmhMessageText.getText("metaComponent_deallen");
        h[i++] = DmhMessageText.getText("metaComponent_deascale");
        h[i++] = DmhMessageText.getText("metaComponent_deaincopy");

        // Annotation headings are added after the fixed ones. The offset of 2 or 1 depends on the
        // selection column and is the same offset getData passes for the annotation values.
        h = addAnnotTextHeaders(dmhRequest, h, getRenderSelection()?2:1);
	    
	    return h;
	}


	/**
	 * Turns each result row into the cells of one summary table row. It uses the enclosing meta
	 * component for the column count, the selection setting and annotations.
	 */
	class RowRenderer extends DmhTableRowRenderer {
		
		RowRenderer(DmhTable table) {
			super(table);
		}
		
		public Object[] getData(DmhResultSet rs) throws DmhException {
            // set item details of row to details object of component
			DmhComponentDataElement dea = new DmhComponentDataElement(dmhRequest, new DmhComponentKey(rs.getInt("key1"), rs.getInt("key2")));
			dea.setFromDetailsQueryResults(rs);
			
			String[] data = new String[getNumberOfSummaryColumns()];

	        int i = 0;
	        if( getRenderSelection() ) {
	            data[i++] = getComponentCheckboxString(dea,null);
	        }

			data[i++] = dea.getDetailsLink();
			data[i++] = dea.getSite().getDetailsLink();
			data[i++] = dea.getProgram().getDetailsLink();
			// The source location is given the element before its link is built.
			DmhSourceLocation programSource = dea.getProgramSourceLocation();
		    programSource.setDea(dea);
			data[i++] = programSource.getDetailsLink(true);
			data[i++] = "" + dea.getDeclarationProgramLine();
			data[i++] = "" + dea.getLevel();
			// Language is read straight from the result row. Each of these cells is followed by a
			// non-breaking space, so an empty value still leaves visible cell content.
			data[i++] = rs.getString("language_cd") + "&nbsp;";
			data[i++] = dea.getDeaTypeCd() + "&nbsp;";
			data[i++] = dea.getPhysicalLengthString() + "&nbsp;";
			data[i++] = dea.getLogicalLengthString() +"&nbsp;";
			data[i++] = dea.getScaleString() + "&nbsp;";			
			// For elements declared in an included member, a library id of 0 yields plain "yes"
			// text. Otherwise the text becomes a link to the source, with the fully qualified name
			// as its alternate text.
			if(dea.isFromInclude()){
                DmhSourceLocation src=dea.getSourceLocation();
				if (src.getLib().getKey().getId1() == 0){
				    data[i++] = DmhMessageText.getText("metaComponent_deaincopyyes");
                } else {
                    DmhHTMLLink link = new DmhHTMLLink(
                    						DmhMessageText.getText("metaComponent_deaincopyyes"), 
                    						src.getDetailsUrl(), 
											"SRC_9_" + src.getMem().getKey());
                    link.setAlternateText(src.getFullyQualifiedName());
					data[i++] = link.toString();
                }
            } else {
            	data[i++] = DmhMessageText.getText("metaComponent_deaincopyno");
            }
	        
	        data = addAnnotTextData( dmhRequest, dea, data, (getRenderSelection()?2:1) );
	        return data;
		}
	}




    /** 
     * No actions are offered for data elements
	 */
	public String[] getActions(DmhRequest dmhRequest){
        // Returns an empty array, never null.
        return new String[0];
    }

    /** 
     * Row renderer for the summary table
	 */
	public DmhTableRowRenderer getRowRenderer(DmhTable table) {
		return new RowRenderer(table);
	}

	/**
	 * Starts with a newline, then the superclass description.
	 */
	public String toString() {
		String ret = "";
		ret = ret + "\n";
		ret = ret + super.toString();
		return ret;
	}
}
