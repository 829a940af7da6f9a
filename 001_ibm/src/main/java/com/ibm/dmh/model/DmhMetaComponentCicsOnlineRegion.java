/*
 * Builds the SQL and table rows for a paged list of CICS online regions, following the same
 * pattern as the group model. Every built query keeps only regions whose type code starts with
 * "C". Application scope yields region ids alone, and the site filter compares cicsr.site_id
 * directly. An unscoped count reads the stored instance total. Each row shows the region link, the
 * region's action links and the site link.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

public class DmhMetaComponentCicsOnlineRegion
			extends DmhMetaComponent
			implements DmhViewIPagable
{
	static final String copyright =
		"Licensed Material - Property of Example Corp\n"+
		"5655-D92\n(C) Copyright Example Corp. 2000, 2001\n"+
		"The source code for this program is not published or otherwise\n"+
		"divested of its trade secrets, irrespective of what has been\n"+
		"deposited with the U.S. Copyright Office.";


	private static final String KEY = " cicsr.region_id " ;
			
	/**
	 * The site join is an inner join, so a region without a matching site row returns nothing. The
	 * aliases region_id, region_name, site_id and site_name are the ones getData reads.
	 */
	private static final String LIST_ROW_QUERY =
			 "SELECT "
			+"  cicsr.region_name "
			+", cicsr.region_id "
			+", cicsr.region_type_cd "
			+", site.name as site_name "
			+", site.site_id "
			+"FROM $(SCHEMA).dmh_online_region cicsr "
			+", $(SCHEMA).dmh_site site "
			+"WHERE  cicsr.region_id = $(KEY) "
			+"and cicsr.site_id = site.site_id "
			;
		
		
	
	public DmhMetaComponentCicsOnlineRegion()
	{
		super( getComponentType() );
		setAllowUserDefinedRelationships(true);
	}

	public static DmhComponentType getComponentType()
	{
		return DmhComponentType.CICS_ONLINE_REGION;
	}


  public String buildcmpntBuildScopedSql ( boolean countFlag,
                              DmhScope scope, DmhSqlQuery queryModifier)
  {
    String qs = null;
    // This is the same shortcut as the generic count. It reads the stored total from
    // dmh_cmpnt_type and returns before the region type filter below is added.
    if ( countFlag && !needsAdvancedSearchPredicates()
    			&& (scope == null || ! scope.isActive()  )
    			&& (queryModifier == null  ) )
    {

      qs =  "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type" +
            " where cmpnt_type_id = " ;
      qs = qs + getComponentType();
      return qs;
    }

		StringBuffer qWhat   = new StringBuffer(128);
		StringBuffer qFrom   = new StringBuffer(128);
		StringBuffer qWhere  = new StringBuffer(256);
		StringBuffer qOrder  = new StringBuffer(128);


    if ( countFlag ) {
      qWhat.append( " count(*) " );
    } else {
      qWhat.append( " cicsr.region_id ");
    }
    qFrom.append ( " $(SCHEMA).dmh_online_region cicsr ");

    // Applied before any scope handling, so counts and id lists alike only include region type
    // codes beginning with "C".
    qWhere.append(" and cicsr.region_type_cd like '")
          .append("C".toString())
          .append("%' ");

    if ( scope != null )
    {

      if ( scope.getApplication() != null )
      {

        StringBuffer qApp = new StringBuffer(255);
        // Node-only scope takes the application's own CICS transactions, while the closure form
        // adds those of every descendant application. Here the type is appended through getId()
        // instead of by string conversion.
        if ( scope.getApplicationNodeOnly() )
        {
          qApp.append ( "(select distinct atran.region_id as region_id  "     );
          qApp.append ( "   from $(SCHEMA).dmh_appl_cmpnt  ac             " );
          qApp.append ( "       ,$(SCHEMA).dmh_transaction atran          " );
          qApp.append ( "  where ac.application_id = " );
          qApp.append ( scope.getApplication().getKey().toString() );
          qApp.append ( "    and ac.cmpnt_type_id  = " );
          qApp.append ( DmhComponentType.CICS_TRANSACTION.getId() );
          // The trailing comma separates ap_tran from the region table that follows it once the
          // text is inserted at the front of qFrom.
          qApp.append ( "    and ac.related_id_1   = atran.transaction_id ) as ap_tran , " );
        } 
        else 
        {
          qApp.append ( "(select distinct atran.region_id as region_id  "     );
          qApp.append ( "   from $(SCHEMA).dmh_appl_closure apcl" );
          qApp.append ( "       ,$(SCHEMA).dmh_appl_cmpnt  ac             " );
          qApp.append ( "       ,$(SCHEMA).dmh_transaction atran          " );
          qApp.append ( "  where apcl.application_id = " );
          qApp.append ( scope.getApplication().getKey().toString() );
          qApp.append ( "    and apcl.descend_appl_id = ac.application_id" );
          qApp.append ( "    and ac.cmpnt_type_id  = " );
          qApp.append ( DmhComponentType.CICS_TRANSACTION.getId() );

          qApp.append ( "    and ac.related_id_1   = atran.transaction_id ) as ap_tran , " );
        } // if appl only or closure demanded

        
        qFrom.insert ( 0, qApp );
        qWhere.insert(0, " and ap_tran.region_id   = cicsr.region_id " );
      } // if scope app present

      // Regions carry site_id directly, so a plain equality filter replaces the EXISTS subquery
      // that groups need.
      if (scope.getSite() != null )
      {
        qWhere.append ( " and cicsr.site_id     = " );
        qWhere.append (scope.getSite().getKey().toString() );
        qWhere.append ( " " );
      } //  if scope site present

			// The project derived table imp is built as for groups. INSCOPE excludes 'F' flags,
			// OUTSCOPE keeps only them, and with neither filter all impact rows for this type are
			// kept.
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

				qFrom.insert ( 0, qProj );
				qWhere.insert( 0, " and imp.key1 = cicsr.region_id  " );
			} 

			// The region id column is handed to the base class as the key for advanced-search
			// predicates.
			addAdvancedSearchPredicates ( qWhat, qFrom, qWhere );
						

  		if ( scope.getPattern() != null )
  			qWhere.append(DmhModel.createWhereClause (
  											scope.getPattern(), "and", "cicsr.region_name") );



    } // if scope


    //not count
    if (! countFlag ){
    	// Ordering applies only to id lists, since a count yields one row.
    	qOrder.append ( " ORDER BY region_name " );

    }


		// A count scoped only to site 7 becomes "SELECT  count(*)  FROM
		// $(SCHEMA).dmh_online_region cicsr  WHERE 1=1  and cicsr.region_type_cd like 'C%'  and
		// cicsr.site_id     = 7 ".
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
		super.addAdvancedSearchPredicates(
			qWhat, qFrom, qWhere, 
			"cicsr.region_id",
			null,
			null ,
			getComponentType() 
		);
	}
	
	
	/**
	 * append sql-text to restrict to region having the specified key
	 * @param key The region id
	 * @return sql that can be included in a where clause
	 */
	public static String getKeySqlPhrase( String key )
	{
		// The phrase has no leading "and", so the caller adds the connective. For example, key
		// "42" gives " cicsr.region_id =42".
		return  new StringBuffer().append( " cicsr.region_id =").append(key).toString();

	}


	/** 
     * Returns the sql query for the main table of the page
	 **/
	public final String getListRowQuery(DmhRequest dmhRequest )
	{
		return LIST_ROW_QUERY;
	}

	
  /**
   * The three labels (region type, actions, site) must match the three cells getData fills.
   * Annotation headers use the same argument 1 that getData passes.
   */
  public String [] getTableRowHeaderData (DmhRequest dmhRequest)
  {
		String [] h = new String [3];
		int i = 0;
		h[i++]  =   getType().getDescription(dmhRequest);
		h[i++]  =   DmhMessageText.getText("metaComponent_action");
		h[i++]  =   DmhComponentType.SITE.getDescription(dmhRequest);
		h      =  addAnnotTextHeaders (dmhRequest, h, 1 );
		return h;
  }
  
  

  class RowRenderer extends DmhTableRowRenderer
  {
  	RowRenderer( DmhTable table )
  	{
  		super( table);
  	}
  	
  	public Object[] getData(DmhResultSet rs)
  			throws DmhException
  	{
  		
  		String[] data = new String[3];
  		int i = 0;
  		int regionKey = rs.getInt("region_id");
  		DmhComponentCicsOnlineRegion cor = 
  				new DmhComponentCicsOnlineRegion ( DmhMetaComponentCicsOnlineRegion.this.dmhRequest, regionKey, rs.getString("region_name") );
  		data[i++] = cor.getDetailsLink();
  		data[i++] = cor.getSummaryActionLinks();
  
  		DmhComponentSite s = 
  				new DmhComponentSite ( DmhMetaComponentCicsOnlineRegion.this.dmhRequest, rs.getString("site_id"), rs.getString("site_name") );
  		
  		data[i++] = s.getDetailsLink();
  
  		// Annotation cells are attached for the region component cor, so they align with the
  		// headers added by addAnnotTextHeaders.
  		data = DmhMetaComponentCicsOnlineRegion.this.addAnnotTextData( DmhMetaComponentCicsOnlineRegion.this.dmhRequest, cor, data, 1 );		
  		return data;
  	} // getData
  	
  } // RowRenderer
  
  
  public DmhTableRowRenderer getRowRenderer( DmhTable table )
  {
  	return new RowRenderer(table);
  }




} // class DmhMetaComponentCicsOnlineRegion
