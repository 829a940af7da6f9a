/*
 * Builds the SQL and table rows for a paged list of CICS groups. buildcmpntBuildScopedSql puts
 * together a query for group ids, or a count of them, from separate select, from, where and order
 * buffers. Application and project scope add derived tables at the front of the FROM list, while
 * site, pattern, advanced-search and caller-modifier clauses are appended after them. An unscoped
 * count instead reads a stored instance total. LIST_ROW_QUERY fetches the display columns for the
 * one group named by $(KEY), and RowRenderer turns each such row into cells that line up with
 * getTableRowHeaderData.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

public class DmhMetaComponentCicsGroup
			extends DmhMetaComponent
			implements DmhViewIPagable
{

	static final String copyright =
		"Licensed Material - Property of Example Corp\n"+
		"5655-D92\n(C) Copyright Example Corp. 2000, 2001\n"+
		"The source code for this program is not published or otherwise\n"+
		"divested of its trade secrets, irrespective of what has been\n"+
		"deposited with the U.S. Copyright Office.";
		
	/**
	 * The joins are inner joins, so a group whose region or site row is missing yields no row. The
	 * aliases group_id, name, region_id, region_name, site_id and site_name are exactly the names
	 * RowRenderer.getData reads.
	 */
	private static final String LIST_ROW_QUERY =
			 "SELECT "
			+"  cicsg.name "
			+", cicsg.group_id "
			+", cicsr.region_id "
			+", cicsr.region_name "
			+", site.name as site_name "
			+", site.site_id "
			+"FROM $(SCHEMA).dmh_cics_group cicsg "
			+", $(SCHEMA).dmh_online_region cicsr "
			+", $(SCHEMA).dmh_site site "
			+"WHERE  cicsg.group_id = $(KEY) "
			+"and cicsr.site_id = site.site_id "
			+"and cicsr.region_id = cicsg.region_id "
			;
		
		

	
	/**
	 * Sizes both the header array and each row's data array, so the two stay aligned before the
	 * annotation helpers are applied to them.
	 */
	private static final int  SUMMARY_COLUMNS = 4;

	
	public DmhMetaComponentCicsGroup()
	{
		super( getComponentType() );
		setAnnotatable(false);
		this.setAllowUserDefinedRelationships(true);
	}

	public static DmhComponentType getComponentType()
	{
		return DmhComponentType.CICS_GROUP;
	}


  /**
   * builds the SQL query used to build the metacomponent page
   * @param countFlag use a count(*) in the select clause
   * @param scope The scope to use to build the query
   * @param queryModifier what, from, where and order by clauses from queries
   * 								such as impact or search that need to be applied
   * 								to the main ( this model ) query
   */
  public String buildcmpntBuildScopedSql ( boolean countFlag,
                              DmhScope scope, DmhSqlQuery queryModifier)
  {
    String qs = null;
    
    // The shortcut is taken only for a count with no advanced search, no active scope and no
    // modifier. It reads the precomputed instances column of dmh_cmpnt_type instead of running
    // count(*) over the group table.
    if ( countFlag && !needsAdvancedSearchPredicates()
    			&& (scope == null || ! scope.isActive()  )
    			&& (queryModifier == null  ) )
    {
      qs =  "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type" +
            " where cmpnt_type_id = " ;
      // String concatenation uses DmhComponentType.toString(), so the SQL depends on what that
      // method returns.
      qs = qs + getComponentType();
      return qs;
    }
    
		// The clauses are kept in separate buffers so that scope handling can insert derived
		// tables at the front of FROM, and join conditions at the front of WHERE, in any order.
		// They are joined into one statement only at the end.
		StringBuffer qWhat   = new StringBuffer(128);
		StringBuffer qFrom   = new StringBuffer(128);
		StringBuffer qWhere  = new StringBuffer(256);
		StringBuffer qOrder  = new StringBuffer(128);

    if ( countFlag ) {
      qWhat.append( " count(*) " );
    } else {
      qWhat.append( " cicsg.group_id ");
    }

    qFrom.append( " $(SCHEMA).dmh_cics_group cicsg ");
    

    if ( scope != null ) {
      if ( scope.getApplication() != null ) {
        StringBuffer qApp = new StringBuffer(255);
        // Node-only scope takes transactions attached directly to the application. Otherwise
        // dmh_appl_closure widens the set to every descendant application. Either way, ap_tran
        // yields distinct (region_id, group_id) pairs of groups whose resources are CICS
        // transactions of that application.
        if ( scope.getApplicationNodeOnly() ) 
        {
          qApp.append ( "(select distinct atran.region_id as region_id, cicsr.group_id as group_id "        );
          qApp.append ( "    from $(SCHEMA).dmh_appl_cmpnt  ac             " );
          qApp.append ( "        ,$(SCHEMA).dmh_transaction atran          " );
          qApp.append ( "        ,$(SCHEMA).dmh_cics_group_res cicsr          " );
          qApp.append ( "  where ac.application_id = " );
          qApp.append ( scope.getApplication().getKey().toString() );
          qApp.append ( "    and cicsr.cmpnt_type_id = ac.cmpnt_type_id "     );    
          qApp.append ( "    and cicsr.related_id_1  = atran.transaction_id " );
          qApp.append ( "    and ac.cmpnt_type_id  = "  );
          qApp.append ( DmhComponentType.CICS_TRANSACTION );
          // The trailing comma is needed because this text is inserted before the group table,
          // giving "(...) as ap_tran ,  $(SCHEMA).dmh_cics_group cicsg".
          qApp.append ( "    and ac.related_id_1   = atran.transaction_id ) as ap_tran , " );
        } 
        else 
        {
          qApp.append ( "(select distinct atran.region_id as region_id, cicsr.group_id as group_id  "     );
          qApp.append ( "   from $(SCHEMA).dmh_appl_closure apcl        " );
          qApp.append ( "        ,$(SCHEMA).dmh_appl_cmpnt  ac          "            );
          qApp.append ( "        ,$(SCHEMA).dmh_transaction atran       " );
          qApp.append ( "        ,$(SCHEMA).dmh_cics_group_res cicsr          " );
          qApp.append ( "  where apcl.application_id = "             );
          qApp.append ( scope.getApplication().getKey().toString()   );
          qApp.append ( "    and apcl.descend_appl_id = ac.application_id" );
          qApp.append ( "    and cicsr.cmpnt_type_id = ac.cmpnt_type_id "    );
          qApp.append ( "    and cicsr.related_id_1  = atran.transaction_id ");
          qApp.append ( "    and ac.cmpnt_type_id  = " );
          qApp.append ( DmhComponentType.CICS_TRANSACTION  );
          qApp.append ( "    and ac.related_id_1   = atran.transaction_id ) as ap_tran , " );
        } // if appl only or closure demanded
        
        qFrom.insert ( 0, qApp );
        // Each condition starts with "and" so it can follow the "WHERE 1=1" added during assembly.
        // Inserting at position 0 keeps the join conditions ahead of any filters appended later.
        qWhere.insert(0 , " and ap_tran.region_id = cicsg.region_id " );
        qWhere.insert(0 , " and ap_tran.group_id  = cicsg.group_id " );
      } // if scope app present

			// The site filter goes through the group's region, because the site key is stored on
			// dmh_online_region rather than on the group.
			if ( scope.getSite() != null )
			{
				qWhere.append ( " and exists                                          "  ); 
				qWhere.append ( "   (select scicsr.site_id                             "    			); 
				qWhere.append ( "       from $(SCHEMA).dmh_online_region scicsr   ");
				qWhere.append ( "     where " );
				qWhere.append ( "           scicsr.region_id    = cicsg.region_id      "    );
				qWhere.append ( "       and scicsr.site_id     = "   );
				qWhere.append ( scope.getSite().getKey().toString() );
				qWhere.append ( " ) " );
			} // if scope site present
			
			// The derived table imp lists the keys of this component type recorded in
			// dmh_change_impact for the project. INSCOPE keeps rows whose flag is not 'F' and
			// OUTSCOPE keeps rows flagged 'F'. With neither filter every impact row counts, and
			// INSCOPE wins if both are set.
			if ( scope.getProject() != null )
			{
				StringBuffer qProj = new StringBuffer( 255 );
				qProj.append (" ( select distinct " );
				qProj.append ( "    ci.related_id_1 as key1"  );
				qProj.append ( "   FROM $(SCHEMA).dmh_change_impact ci " );
				qProj.append ( "   WHERE ci.project_id = "   );
				qProj.append ( scope.getProject().getKey().toString() ); 
				qProj.append ( "     and ci.cmpnt_type_id = ");
				qProj.append ( this.getComponentType() );
        if ( scope.hasFilterItem( "INSCOPE" ) ){
          qProj.append ( "   and ci.in_scope_flag <> 'F' " );
        } else if ( scope.hasFilterItem( "OUTSCOPE" ) ){
          qProj.append ( "   and ci.in_scope_flag = 'F' " );
        }				
				qProj.append ( " ) as imp, "   );

				// When application scope is also present, imp ends up first, e.g. "( select ... )
				// as imp, (select ...) as ap_tran ,  $(SCHEMA).dmh_cics_group cicsg". Each derived
				// table carries its own trailing comma, so the list stays valid in either order.
				qFrom.insert ( 0, qProj );
				qWhere.insert( 0, " and imp.key1 = cicsg.group_id " );
				
				
			} // if scope project present
			// The group id column is passed to the base class as the key that the search
			// predicates join against.
			addAdvancedSearchPredicates ( qWhat, qFrom, qWhere );

  		if ( scope.getPattern() != null )
  			qWhere.append(DmhModel.createWhereClause (
  									scope.getPattern(), "and", "cicsg.name") );
    } // if scope present


    //not count
    if (! countFlag ){
    	// A count(*) query returns a single row, so ordering is added only when listing ids.
    	qOrder.append ( " ORDER BY name " );
    }

    // The modifier's pieces are appended after this model's own. Its where text must therefore
    // begin with a connective such as "and", and its order text follows " ORDER BY name " whenever
    // ids are listed.
    if ( queryModifier != null ) {
      qWhat.append( queryModifier.getWhat() );
      qFrom.append( queryModifier.getFrom() );
      qWhere.append( queryModifier.getWhere() );
      qOrder.append( queryModifier.getOrder() );
    } // if query modifier present



		// An unscoped id list, for example, becomes "SELECT  cicsg.group_id  FROM
		// $(SCHEMA).dmh_cics_group cicsg  WHERE 1=1  ORDER BY name ". The 1=1 lets every predicate
		// start with "and".
		qWhat.insert ( 0, "SELECT " ).append( " FROM " ).append ( qFrom );
		qWhat.append ( " WHERE 1=1 ").append ( qWhere );
		qWhat.append ( qOrder );
		qs = qWhat.toString();

    return qs ;
  } // buildcmpntBuildScopedSql


	/* (non-Javadoc)
	 * @see com.ibm.dmh.model.DmhMetaComponent#needsAdvancedSearchPredicates()
	 */
	boolean needsAdvancedSearchPredicates()
	{
		boolean changed = false;
		changed = super.needsAdvancedSearchPredicates();
		return changed;
	}
	
	void addAdvancedSearchPredicates ( StringBuffer qWhat,
										StringBuffer qFrom, 
										StringBuffer qWhere )
	{
		// The base implementation receives the group key column, two nulls and this component
		// type.
		super.addAdvancedSearchPredicates(
			qWhat, qFrom, qWhere, 
			"cicsg.group_id",
			null,
			null ,
			getComponentType() 
		);
	}



	/** 
     * Returns the sql query for the main table of the page
	 **/
	public final String getListRowQuery(DmhRequest dmhRequest )
	{
		return LIST_ROW_QUERY;
	}

  /**
   * The four labels are the group type, its resource count, the online region and the site, in the
   * same order getData fills its cells. Annotation headers are then added with the same argument 1
   * that getData passes.
   */
  public String[] getTableRowHeaderData( DmhRequest dmhRequest )
  {
		String[] h = new String[ SUMMARY_COLUMNS ];
		int i = 0;
		h[i++] =  getType().getDescription(dmhRequest);
		h[i++] =  DmhMessageText.getText( "metaComponent_groupresources" );
		h[i++] =  DmhComponentType.CICS_ONLINE_REGION.getDescription(dmhRequest);
		h[i++] =  DmhComponentType.SITE.getDescription(dmhRequest);
		h = addAnnotTextHeaders ( dmhRequest, h, 1 );
		return h;
  }



  /**
   * RowRenderer is an inner class so that it can reach the enclosing model's dmhRequest and
   * annotation helper.
   */
  class RowRenderer extends DmhTableRowRenderer
  {
  	RowRenderer( DmhTable table )
  	{
  		super( table);
  	}
  	
  	public Object[] getData(DmhResultSet rs)
  			throws DmhException
  	{
  		
  		String[] data = new String[ SUMMARY_COLUMNS ];
  		int i = 0;
  
  		// The group component is built from the row's id and name. It supplies both the details
  		// link and the resource count, which is turned into a string by concatenation with "".
  		DmhComponentCicsGroup cg = new DmhComponentCicsGroup ( DmhMetaComponentCicsGroup.this.dmhRequest, rs.getInt("group_id"), rs.getString("name") ); 
  		data[i++] = cg.getDetailsLink();
  		data[i++] = ""+cg.getResourceCount();
  
  		DmhComponentCicsOnlineRegion cor = 
  				new DmhComponentCicsOnlineRegion ( DmhMetaComponentCicsGroup.this.dmhRequest, rs.getInt("region_id"), rs.getString("region_name") );
  		
  		data[i++] = cor.getDetailsLink();
  		
  
  		DmhComponentSite s = 
  				new DmhComponentSite ( DmhMetaComponentCicsGroup.this.dmhRequest, rs.getString("site_id"), rs.getString("site_name") );
  		
  		data[i++] = s.getDetailsLink();
  
  		// Annotation cells are keyed to the group component cg, matching the header call made with
  		// argument 1.
  		data = DmhMetaComponentCicsGroup.this.addAnnotTextData( DmhMetaComponentCicsGroup.this.dmhRequest, cg, data, 1 );		
  		return data;
  	} // getData
  	
  	
  } // RowRenderer

  public DmhTableRowRenderer getRowRenderer( DmhTable table )
  {
  	return new RowRenderer(table);
  }
  

} // class DmhMetaComponentCicsGroup
