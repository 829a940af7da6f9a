/*
 * Builds the SQL used to list and count transaction components, then turns each result row into
 * the cells of a summary table. The scoped builder puts together SELECT, FROM, WHERE and ORDER
 * pieces from the active scope (application, site, project impact, name pattern), the request's
 * region parameter and an optional caller modifier. Each table row is filled by running the
 * per-key row query and passing its columns to the inner renderer. The header builder and the
 * renderer must fill their cells in the same order, and both size their arrays with the shared
 * column-count helper.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.uiview.DmhViewISelectable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

/**
Meta component for IMS transactions: builds the scoped list queries and
renders the summary table rows.
*/
public class DmhMetaComponentImsTransaction
    extends
    DmhMetaComponent
    implements DmhViewIPagable,DmhViewISelectable
{
    static final String copyright = "Licensed Material - Property of IBM\n5655-D92\n(C) Copyright IBM Corp. 2000, 2001\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";


    /**
     * Select-list expression used when the scoped query returns keys rather than a count; the
     * "tran" alias matches the alias given to the transaction table in the FROM text.
     */
    private static final String KEY = " tran.transaction_id ";

    /**
     * The selection checkbox column, when rendered, is added on top of this count by
     * getNumberOfSummaryColumns.
     */
    private static final int SUMMARY_COLUMNS = 5;  // # of non-annot summary columns (see getTableRowHeaderData())
                                                   // [transaction, action, run unit, psb, subsystem]

    public DmhMetaComponentImsTransaction()
    {
        // The type is passed to the superclass before any instance state exists, which is why
        // getComponentType is static.
        super(getComponentType());

       setAllowUserDefinedRelationships(true);
    }

    public static DmhComponentType getComponentType()
    {
        return DmhComponentType.IMS_TRANSACTION;
    }
    

	/**
	 * buildcmpntBuildScopedSql constructs an appropriate SQL "statement" based on
	 * the provided DmhScope and the parameters from the user. 
	 * @param countFlag a boolean flag that determines whether the statement returns
	 * 			a component list or a count.
	 * @param scope the DmhScope for the statement.
	 * @param queryModifier a DmhSqlQuery containing specific SQL modifiers to be 
	 * 			inserted into the statement. (optional)
	 * @return a String containing a DB2 compliant SQL Statement.
	 */
	public String buildcmpntBuildScopedSql(boolean countFlag, 
										   DmhScope scope, 
										   DmhSqlQuery queryModifier)
	{
		// Keeps the statement built by whichever branch runs; one of the two branches always sets
		// it.
		String qs = null;

		// if this is a simple count, read it from the component type table
		if ( countFlag &&
			!needsAdvancedSearchPredicates() &&
			( scope == null || !scope.isActive() ) &&
			queryModifier == null )
		{
			// Shortcut path: a plain count with no region or advanced filter, no active scope and
			// no modifier reads the stored instance count for this type instead of running
			// count(*) over the transaction table.
			StringBuffer qQuery = new StringBuffer(256);
			qQuery.append("SELECT instances FROM ");
			qQuery.append("$(SCHEMA).dmh_cmpnt_type WHERE cmpnt_type_id = ");
			qQuery.append(getComponentType());
			qs = qQuery.toString();
		}
		else
		{
			// set up the basic pieces
			StringBuffer qWhat = new StringBuffer(128);
			StringBuffer qFrom = new StringBuffer(128);
			StringBuffer qWhere = new StringBuffer(256);
			StringBuffer qOrder = new StringBuffer(128);

			if (countFlag)
				qWhat.append(" count(*) ");
			else
				qWhat.append(KEY);

			// Derived tables from the application and project filters are inserted before this
			// entry, and each ends in ", ", so the list stays comma-separated; the site join is
			// appended after it with a leading comma.
			qFrom.append(" $(SCHEMA).dmh_transaction   tran ");

			// Every WHERE fragment starts with "and" because the final statement opens with "WHERE
			// 1=1", so fragments can be added in any order.
			qWhere.append(" and tran.region_type_cd like '");
			qWhere.append( "I" );
			qWhere.append("%' ");	

			// add application stuff, if it exists
			if( scope != null )
			{
				if( scope.getApplication() != null )
				{
					// Only one application mode applies: XOR excludes the application's
					// transactions, node-only matches the application's own components, and
					// otherwise the closure of descendant applications is searched.
					if( scope.getApplicationXOR() )
					{
                        //xor (transactions not in this application)
                        qWhere.append(" and tran.transaction_id not in");
                        qWhere.append(" (select ac.related_id_1");
                        qWhere.append("       from $(SCHEMA).dmh_appl_cmpnt ac");
                        qWhere.append("     where ac.application_id = ");
                        qWhere.append(scope.getApplication().getKey().toString());
                        qWhere.append("       and ac.cmpnt_type_id  = ");
                        qWhere.append(DmhComponentType.IMS_TRANSACTION);
                        qWhere.append("     ) ");
					}
					else if( scope.getApplicationNodeOnly() )
					{
						// node only(application components only)
						qFrom.insert(0," $(SCHEMA).dmh_appl_cmpnt a_ac , ");
						qWhere.append(" and a_ac.application_id = ");
						qWhere.append( scope.getApplication().getKey().toString() );
						qWhere.append(" and a_ac.cmpnt_type_id  = ");
						qWhere.append( getComponentType() );
						qWhere.append(" and a_ac.related_id_1   = tran.transaction_id  ");
					}
					else
					{
						// closure search (the default)
						StringBuffer qApp = new StringBuffer(255);

						// Distinct keys from every descendant application in the closure, exposed
						// as transaction_id so that the join predicate below can match them.
						qApp.append(" (select distinct ac.related_id_1 as transaction_id ");
						qApp.append("       from $(SCHEMA).dmh_appl_closure apcl");
						qApp.append("          , $(SCHEMA).dmh_appl_cmpnt  ac   ");
						qApp.append("      where apcl.application_id = ");
						qApp.append( scope.getApplication().getKey().toString());
						qApp.append("        and apcl.descend_appl_id = ac.application_id");
						qApp.append("        and ac.cmpnt_type_id  = ");
						qApp.append( getComponentType());
						qApp.append(" ) as tmpapcl, ");

						qFrom.insert(0,qApp);

						qWhere.append(" and tmpapcl.transaction_id = tran.transaction_id ");
					}
				}

				if( scope.getSite() != null )
				{
					// The site filter reaches transactions through the region they run in, since
					// the site id is held on the region row.
					qFrom.append(", $(SCHEMA).dmh_online_region imsr");

					qWhere.append(" and tran.region_id = imsr.region_id ");
					qWhere.append(" and imsr.site_id = ");
					qWhere.append(scope.getSite().getKey().toString());
					qWhere.append(" ");
				}

				// add impact stuff, if it exists
				if( scope.getProject() != null )
				{
					// set up the impact query
					StringBuffer qProj = new StringBuffer(255);

					qProj.append(" ( select distinct ");
					qProj.append("    ci.related_id_1 as key1");
					qProj.append("   FROM $(SCHEMA).dmh_change_impact ci ");
					qProj.append("   WHERE ci.project_id = ");
					qProj.append( scope.getProject().getKey().toString() );
					qProj.append("     and ci.cmpnt_type_id = ");
					qProj.append(DmhComponentType.IMS_TRANSACTION);

					if( scope.hasFilterItem("INSCOPE" ) )
					{
						qProj.append("   and ci.in_scope_flag <> 'F' ");
					}
					else if( scope.hasFilterItem("OUTSCOPE" ) )
					{
						qProj.append("   and ci.in_scope_flag = 'F' ");
					}

					if( scope.hasFilterItem("D") )
					{
						qProj.append("     and ci.direct_impact > 0 ");
					}
					else if( scope.hasFilterItem("I") )
					{
						// Indirect impact means this row is not direct and no other impact row for
						// the same project, type and three related ids is direct, so a component
						// with both kinds of row counts as direct only.
						qProj.append("     and ci.direct_impact = 0 ");
						qProj.append("     and not exists(");
						qProj.append("   SELECT ci1.related_id_1 ");
						qProj.append("   FROM $(SCHEMA).dmh_change_impact ci1 ");
						qProj.append("   WHERE ci1.project_id    = ci.project_id ");
						qProj.append("     and ci1.cmpnt_type_id = ci.cmpnt_type_id ");
						qProj.append("     and ci1.related_id_1  = ci.related_id_1 ");
						qProj.append("     and ci1.related_id_2  = ci.related_id_2 ");
						qProj.append("     and ci1.related_id_3  = ci.related_id_3 ");
						qProj.append("     and ci1.direct_impact > 0 ");
						qProj.append("     )");
					}

					qProj.append(" ) as imp, ");
					qFrom.insert(0,qProj);
					// Goes at the front of WHERE, which is harmless because every fragment starts
					// with "and".
					qWhere.insert(0, " and imp.key1 = tran.transaction_id ");
				}

				// get any optional advanced search predicates
				addAdvancedSearchPredicates(qWhat,qFrom,qWhere);

				if( scope.getPattern() != null )
				{
					// The pattern becomes an "and"-prefixed condition on the transaction name and
					// is appended after the advanced predicates.
					qWhere.append(DmhModel.createWhereClause(scope.getPattern(),"and",
													"tran.transaction_name") );
				}
			}

			if( !countFlag )
				qOrder.append(" ORDER BY transaction_name  ");

			// if a query modifier exists, insert it
			if(queryModifier != null)
			{
				// Modifier pieces are appended last, so they must carry their own leading
				// separators ("," in what and from, "and" in where).
				qWhat.append(queryModifier.getWhat());
				qFrom.append(queryModifier.getFrom());
				qWhere.append(queryModifier.getWhere());
				qOrder.append(queryModifier.getOrder());
			}

			//put together the completed SQL statement
			qWhat.insert(0, "SELECT ").append(" FROM ").append(qFrom);
			qWhat.append(" WHERE 1=1 ").append(qWhere);
			qWhat.append(qOrder);

			qs = qWhat.toString();
		}

		return qs;
	}


    /**
     * A region parameter that is non-empty and not "0" forces the full query path in
     * buildcmpntBuildScopedSql; otherwise the superclass decides. For example, region "0" or ""
     * defers to super, while "12" returns true.
     */
    boolean needsAdvancedSearchPredicates()
	{
		boolean changed = false;

		String region = dmhRequest.getParameter("region");

		if( region != null && !region.equals("") && !region.equals("0") )
			changed = true;
		else
			changed = super.needsAdvancedSearchPredicates();

		return changed;
	}

	/**
	 * Adds the region filter, then the superclass's generic predicates keyed on
	 * tran.transaction_id. In buildcmpntBuildScopedSql it runs only when a scope is present.
	 */
	void addAdvancedSearchPredicates(  StringBuffer qWhat, StringBuffer qFrom, StringBuffer qWhere)
	{
		String region = dmhRequest.getParameter("region");

		if( region != null && !region.equals("") && !region.equals("0") )
		{
			// only numeric region ids go into the SQL text
			try
			{
				// Example: " 12 " trims and parses to 12, giving " AND tran.region_id = 12"; text
				// such as "abc" throws and adds no region predicate.
				long regionId = Long.parseLong(region.trim());
				qWhere.append(" AND tran.region_id = ");
				qWhere.append( regionId );
			}
			catch (NumberFormatException e)
			{
				// not a region id; no region filter
			}
		}

		super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere, 
											" tran.transaction_id", 
											null, null, getComponentType());

	}


    /**
     * Returns the detail row for one transaction, with $(KEY1) standing for its key. The inner
     * join drops a transaction whose region row is absent, while the outer joins keep it and VALUE
     * supplies ' ' or 0 for a missing run unit symbol or PSB. The aliases are the column names
     * RowRenderer.getData reads.
     */
    public final String getListRowQuery(DmhRequest dmhRequest)
    {
        StringBuffer sql = new StringBuffer();

        sql.append("SELECT tran.transaction_name")
           .append(", tran.transaction_id")
           .append(", tran.run_unit_id")
           .append(", VALUE(eps_ru.ep_symbol, ' ') AS ru_name")
           .append(", imss.region_name")
           .append(", imss.region_id")
           .append(", VALUE(psb.psb_id, 0) AS psbid")
           .append(", VALUE(psb.psbname, ' ') AS psbname")
           .append(" FROM")
           .append(" $(SCHEMA).dmh_transaction tran")
           .append(" JOIN $(SCHEMA).dmh_online_region imss ON imss.region_id = tran.region_id")
           .append(" LEFT OUTER JOIN $(SCHEMA).dmh_run_unit ru ON ru.run_unit_id = tran.run_unit_id")
           .append(" LEFT OUTER JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id")
           .append(" LEFT OUTER JOIN $(SCHEMA).dmh_ims_psb psb ON tran.psb_id = psb.psb_id")
           .append(" WHERE tran.transaction_id = $(KEY1)");

        return sql.toString();
    }

    /**
     * Fills headers in the same order as RowRenderer.getData. With selection the array has 6 slots
     * (checkbox, transaction, action, run unit, PSB, subsystem); without it, 5. Annotation headers
     * are then added with an offset of 2 or 1, matching the data side.
     */
    public String[] getTableRowHeaderData(DmhRequest dmhRequest)
    {
        String[] h = new String[getNumberOfSummaryColumns()];

        int i = 0;

        if (getRenderSelection())
        {
            h[i++] = getSelectionHeading();
        }

        h[i++] = getType().getDescription(dmhRequest);
        h[i++] = DmhMessageText.getText("metaComponent_action");
        h[i++] = DmhComponentType.RUN_UNIT.getDescription(dmhRequest);
        h[i++] = DmhComponentType.IMS_PSB.getDescription(dmhRequest);
        h[i++] = DmhComponentType.IMS_SUBSYSTEM.getDescription(dmhRequest);

        h = addAnnotTextHeaders(dmhRequest, h,
            (getRenderSelection() ? 2 : 1));

        return h;
    }

    /**
     * Inner class, so it reads the enclosing component's dmhRequest and selection setting when
     * building each row.
     */
    class RowRenderer
        extends DmhTableRowRenderer
    {
        /**
         * @param table
         */
        RowRenderer(DmhTable table)
        {
            super(table);
        }

        /**
         * Builds one row's cells from the columns selected by getListRowQuery. Each related
         * component is created from an id/name column pair and contributes its details link.
         */
        public Object[] getData(DmhResultSet rs) throws DmhException
        {
            String[] data = new String[getNumberOfSummaryColumns()];

            int i = 0;

            // Prepare the links
            DmhComponentImsTransaction it = new DmhComponentImsTransaction(
                dmhRequest, rs.getInt("transaction_id"),
                rs.getString("transaction_name"));

            // Transaction name
            if (getRenderSelection())
            {
                data[i++] = getComponentCheckboxString(it,null);
            }

            data[i++] = it.getDetailsLink();

            // Action links
            data[i++] = it.getSummaryActionLinks();

            // Run unit symbol
            DmhComponentRunUnit ru = new DmhComponentRunUnit(
                dmhRequest, rs.getInt("run_unit_id"),
                rs.getString("ru_name"));
            data[i++] = ru.getDetailsLink();

            // PSB name
            DmhComponentImsPsb psb = new DmhComponentImsPsb(dmhRequest,
                rs.getInt("psbid"), rs.getString("psbname"));

            // Only this cell gets a trailing non-breaking space entity after its link.
            data[i++] = psb.getDetailsLink()+"&nbsp;";

            // Subsystem name
            DmhComponentImsSubsystem is = new DmhComponentImsSubsystem(
                dmhRequest, rs.getInt("region_id"),
                rs.getString("region_name"));

            data[i++] = is.getDetailsLink();

            // Uses the same offset rule as the header builder so annotation cells line up under
            // their headings.
            data = addAnnotTextData(dmhRequest, it, data,
                (getRenderSelection() ? 2 : 1));

            return data;
        }
    }

    public DmhTableRowRenderer getRowRenderer(DmhTable table)
    {
        return new RowRenderer(table);
    }

    /**
     * Example: key "42" gives " tran.transaction_id =42"; the key is joined as given, with no
     * space after "=", and it refers to the "tran" alias used in the queries above.
     */
    public static String getKeySqlPhrase(String key)
    {
        return new StringBuffer()
            .append(" tran.transaction_id =")
            .append(key)
            .toString();
    }


    /**
     * Returns 5, or 6 when the selection column is rendered; both the header and data arrays are
     * sized from this before annotations are added.
     */
    private int getNumberOfSummaryColumns()
    {
        int size = SUMMARY_COLUMNS;
        
        if (getRenderSelection())
        {
            ++size;
        }

        return size;
    }
}
