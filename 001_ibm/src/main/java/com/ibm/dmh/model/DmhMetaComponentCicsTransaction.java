/*
 * Builds the SQL and table layout of the CICS transaction list views. buildcmpntBuildScopedSql
 * fills separate select, from, where and order buffers from the scope and hands them to a
 * DmhSqlQuery. getListRowQuery reads one transaction's summary row by $(KEY1), and the header
 * array and RowRenderer fill six cells in the same order before annotation columns are added to
 * both. Unlike pipelines, transactions can be narrowed by application, site and project.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

/**
Meta component for CICS transactions: the rows of dmh_transaction (alias tran) whose region type
code starts with C. Builds the scoped list queries and renders the summary table rows:
transaction, action, run unit, CICS region, CICS group and site.
*/
public class DmhMetaComponentCicsTransaction
    extends
    DmhMetaComponent
    implements DmhViewIPagable
{
    /**
     * Padded with spaces so it can be pasted straight into the select list, the advanced search
     * predicates and getKeySqlPhrase.
     */
    private static final String KEY = " tran.transaction_id ";

    /**
     * Sizes both the header and the data arrays before annotation columns are added; a column
     * added to one must be added to the other and counted here.
     */
    private static final int SUMMARY_COLUMNS = 6;

    public DmhMetaComponentCicsTransaction()
    {
        super(getComponentType());

        setAllowUserDefinedRelationships(true);
    }

    public static DmhComponentType getComponentType()
    {
        return DmhComponentType.CICS_TRANSACTION;
    }

    /**
     * Builds the scoped list (or count) statement. A query modifier adds to the tran alias with
     * " and ..." predicates, as DmhSqlQuery.generateSQL puts them after WHERE 1=1.
     */
    public String buildcmpntBuildScopedSql(boolean countFlag,
                                           DmhScope scope,
                                           DmhSqlQuery queryModifier)
    {
        // An unfiltered count is read from the component type table.
        if ( countFlag &&
            !needsAdvancedSearchPredicates() &&
            ( scope == null || !scope.isActive() ) &&
            queryModifier == null )
        {
            // Only an unscoped, unmodified count with no advanced search takes this path; the
            // component type is concatenated through its toString, as in the join of
            // getListRowQuery.
            return "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type WHERE cmpnt_type_id = "
                + getComponentType();
        }

        StringBuffer qWhat = new StringBuffer(128);
        StringBuffer qFrom = new StringBuffer(128);
        StringBuffer qWhere = new StringBuffer(256);
        StringBuffer qOrder = new StringBuffer(128);

        DmhSqlQuery query = new DmhSqlQuery();
        query.setCountRequested(countFlag);

        qWhat.append(KEY).append(", tran.transaction_name ");
        qFrom.append(" $(SCHEMA).dmh_transaction tran ");
        // This is added even without a scope, so every list and every built count covers only
        // these rows. Every later predicate starts with its own " and ", so the pieces join in any
        // combination.
        qWhere.append(" and tran.region_type_cd like 'C%' ");

        if( scope != null )
        {
            if( scope.getApplication() != null )
            {
                String applId = scope.getApplication().getKey().toString();
                // The XOR flag is checked first, so it wins when node-only is also set: the list
                // shows the transactions outside the application rather than inside it.
                if( scope.getApplicationXOR() )
                {
                    // transactions not in this application
                    qWhere.append(" and tran.transaction_id not in")
                          .append(" (select ac.related_id_1 from $(SCHEMA).dmh_appl_cmpnt ac")
                          .append("   where ac.application_id = ").append(applId)
                          .append("     and ac.cmpnt_type_id = ").append(getComponentType())
                          .append(" ) ");
                }
                else if( scope.getApplicationNodeOnly() )
                {
                    // Node-only matches transactions assigned to this application itself, without
                    // going through dmh_appl_closure to its descendants.
                    qFrom.append(", $(SCHEMA).dmh_appl_cmpnt a_ac ");
                    qWhere.append(" and a_ac.application_id = ").append(applId)
                          .append(" and a_ac.cmpnt_type_id = ").append(getComponentType())
                          .append(" and a_ac.related_id_1 = tran.transaction_id ");
                }
                else
                {
                    // closure search (the default)
                    qFrom.append(", (select distinct ac.related_id_1 as transaction_id ")
                         .append("      from $(SCHEMA).dmh_appl_closure apcl, $(SCHEMA).dmh_appl_cmpnt ac ")
                         .append("     where apcl.application_id = ").append(applId)
                         .append("       and apcl.descend_appl_id = ac.application_id")
                         .append("       and ac.cmpnt_type_id = ").append(getComponentType())
                         .append(" ) as tmpapcl ");
                    // The derived table is DISTINCT, so a transaction assigned to several
                    // applications under the one in scope still appears once.
                    qWhere.append(" and tmpapcl.transaction_id = tran.transaction_id ");
                }
            }

            if( scope.getSite() != null )
            {
                // The site is matched through the transaction's region, which is joined here as
                // cicsr.
                qFrom.append(", $(SCHEMA).dmh_online_region cicsr ");
                qWhere.append(" and tran.region_id = cicsr.region_id ")
                      .append(" and cicsr.site_id = ").append(scope.getSite().getKey().toString()).append(" ");
            }

            if( scope.getProject() != null )
            {
                // The project's impacted transactions come from dmh_change_impact. DISTINCT keeps
                // one row per transaction however many impact rows it has, and the filters below
                // narrow the derived table before it is closed.
                qFrom.append(", (select distinct ci.related_id_1 as key1 from $(SCHEMA).dmh_change_impact ci ")
                     .append("    where ci.project_id = ").append(scope.getProject().getKey().toString())
                     .append("      and ci.cmpnt_type_id = ").append(getComponentType());
                // INSCOPE is tested first, so when both INSCOPE and OUTSCOPE are set only the
                // in-scope filter applies; with neither, rows of both kinds count.
                if( scope.hasFilterItem("INSCOPE") )
                    qFrom.append(" and ci.in_scope_flag <> 'F' ");
                else if( scope.hasFilterItem("OUTSCOPE") )
                    qFrom.append(" and ci.in_scope_flag = 'F' ");
                // The direct impact filter is independent of the scope filters and can combine
                // with either.
                if( scope.hasFilterItem("D") )
                    qFrom.append(" and ci.direct_impact > 0 ");
                qFrom.append(" ) as imp ");
                qWhere.append(" and imp.key1 = tran.transaction_id ");
            }

            // Like the other filters, advanced search predicates are added only under a non-null
            // scope; they are keyed on tran.transaction_id through KEY.
            addAdvancedSearchPredicates(qWhat, qFrom, qWhere);

            if( scope.getPattern() != null )
            {
                qWhere.append(DmhModel.createWhereClause(scope.getPattern(), "and",
                                                "tran.transaction_name"));
            }
        }

        if( !countFlag )
            qOrder.append(" tran.transaction_name ");

        query.setClauses(qWhat, qFrom, qWhere, qOrder);
        // Applied after setClauses, so the modifier works on the finished clause set.
        query.modifyUsing(queryModifier);

        return query.generateSQL().toString();
    }

    /**
     * Fixes the key column and component type for the inherited form, so the scoped query passes
     * only the three buffers.
     */
    void addAdvancedSearchPredicates(StringBuffer qWhat, StringBuffer qFrom, StringBuffer qWhere)
    {
        super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere, KEY, null, null, getComponentType());
    }

    public final String getListRowQuery(DmhRequest dmhRequest)
    {
        StringBuffer sql = new StringBuffer();

        // Run unit and group are outer joined: a transaction without them still lists.
        sql.append("SELECT tran.transaction_name")
           .append(", tran.transaction_id")
           .append(", tran.run_unit_id")
           .append(", VALUE(eps_ru.ep_symbol, ' ') AS ru_name")
           .append(", cicsr.region_name")
           .append(", cicsr.region_id")
           .append(", VALUE(cicsg.group_id, 0) AS group_id")
           .append(", VALUE(cicsg.name, ' ') AS cics_group_name")
           .append(", site.site_id")
           .append(", site.name AS site_name")
           .append(" FROM $(SCHEMA).dmh_transaction tran")
           .append(" JOIN $(SCHEMA).dmh_online_region cicsr ON cicsr.region_id = tran.region_id")
           .append(" JOIN $(SCHEMA).dmh_site site ON site.site_id = cicsr.site_id")
           .append(" LEFT OUTER JOIN $(SCHEMA).dmh_run_unit ru ON ru.run_unit_id = tran.run_unit_id")
           .append(" LEFT OUTER JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id")
           .append(" LEFT OUTER JOIN $(SCHEMA).dmh_cics_group_res cicsgr ON cicsgr.cmpnt_type_id = ")
           .append(getComponentType().toString())
           .append(" AND cicsgr.related_id_1 = tran.transaction_id AND cicsgr.related_id_2 = 0")
           .append(" LEFT OUTER JOIN $(SCHEMA).dmh_cics_group cicsg ON cicsg.group_id = cicsgr.group_id")
           .append(" WHERE tran.transaction_id = $(KEY1)");

        // $(KEY1) is left in the text for the caller to replace with the transaction id.
        return sql.toString();
    }

    public String[] getTableRowHeaderData(DmhRequest dmhRequest)
    {
        // The column order here must match RowRenderer.getData.
        String[] h = new String[SUMMARY_COLUMNS];

        int i = 0;
        h[i++] = getType().getDescription(dmhRequest);
        h[i++] = DmhMessageText.getText("metaComponent_action");
        h[i++] = DmhComponentType.RUN_UNIT.getDescription(dmhRequest);
        h[i++] = DmhComponentType.CICS_ONLINE_REGION.getDescription(dmhRequest);
        h[i++] = DmhComponentType.CICS_GROUP.getDescription(dmhRequest);
        h[i++] = DmhComponentType.SITE.getDescription(dmhRequest);

        // The same position 1 is passed to addAnnotTextData in RowRenderer, so annotation headers
        // and cells line up.
        return addAnnotTextHeaders(dmhRequest, h, 1);
    }

    class RowRenderer
        extends DmhTableRowRenderer
    {
        RowRenderer(DmhTable table)
        {
            super(table);
        }

        public Object[] getData(DmhResultSet rs) throws DmhException
        {
            String[] data = new String[SUMMARY_COLUMNS];

            int i = 0;

            // One component object gives the details link, the action links and the annotation
            // cells for this row.
            DmhComponentCicsTransaction ct = new DmhComponentCicsTransaction(
                dmhRequest, rs.getInt("transaction_id"), rs.getString("transaction_name"));

            data[i++] = ct.getDetailsLink();
            data[i++] = ct.getSummaryActionLinks();
            // Run unit, group and site cells are built from the joined columns; a transaction in
            // no group still gets a group link made from the defaults 0 and ' '.
            data[i++] = new DmhComponentRunUnit(dmhRequest, rs.getInt("run_unit_id"),
                rs.getString("ru_name")).getDetailsLink();
            data[i++] = new DmhComponentCicsOnlineRegion(dmhRequest, rs.getInt("region_id"),
                rs.getString("region_name")).getDetailsLink();
            data[i++] = new DmhComponentCicsGroup(dmhRequest, rs.getInt("group_id"),
                rs.getString("cics_group_name")).getDetailsLink();
            // The site id is read as a string, unlike the integer keys of the other components.
            data[i++] = new DmhComponentSite(dmhRequest, rs.getString("site_id"),
                rs.getString("site_name")).getDetailsLink();

            return addAnnotTextData(dmhRequest, ct, data, 1);
        }
    }

    public DmhTableRowRenderer getRowRenderer(DmhTable table)
    {
        return new RowRenderer(table);
    }

    /**
     * The key is concatenated as given, with no space after "=". For example "17" gives "
     * tran.transaction_id =17".
     */
    public static String getKeySqlPhrase(String key)
    {
        return KEY + "=" + key;
    }
}
