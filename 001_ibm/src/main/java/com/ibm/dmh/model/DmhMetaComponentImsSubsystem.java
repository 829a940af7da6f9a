/*
 * Describes IMS online regions (the subsystem type) to the list and search views. It builds the
 * count or key query for regions whose type code starts with I, under an optional scope. It also
 * holds a fixed single-row query that joins one region to its site, and builds the three-slot
 * header and row arrays that show that row. Application scope reaches regions indirectly, through
 * the region_id of transactions linked to the application, while site and project scopes filter
 * the region table itself. getTableRowHeaderData and RowRenderer.getData must keep the same slots
 * in the same order.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

public class DmhMetaComponentImsSubsystem extends DmhMetaComponent implements DmhViewIPagable {

    static final String copyright =
        "Licensed Material - Property of Acme\n5655-D92\n(C) Copyright Acme Group 2000, 2001\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

    public DmhMetaComponentImsSubsystem() {
        super(getComponentType());
        setAllowUserDefinedRelationships(true);
    }

    public static DmhComponentType getComponentType() {
        return DmhComponentType.IMS_SUBSYSTEM;
    }

    /**
     * A count with no advanced search, no active scope and no modifier reads the stored instance
     * total for the subsystem type. Any other case is built clause by clause and rendered by
     * DmhSqlQuery, and lists are ordered by region_name.
     */
    public String buildcmpntBuildScopedSql(boolean countFlag, DmhScope scope, DmhSqlQuery queryModifier) {

        String qs = null;

        // Use simpler, "fast" SQL if possible:

        if ( countFlag
             && !needsAdvancedSearchPredicates()
             && (scope == null || scope.isActive() == false)
             && queryModifier == null ) {

            StringBuffer qQuery = new StringBuffer(256);
            qQuery.append("SELECT instances FROM $(SCHEMA).dmh_cmpnt_type WHERE cmpnt_type_id = ");
            qQuery.append(getComponentType());
            qs = qQuery.toString();
            return qs;

        }

        // Otherwise sophisticated SQL needed:

        StringBuffer qWhat = new StringBuffer(128);
        StringBuffer qFrom = new StringBuffer(128);
        StringBuffer qWhere = new StringBuffer(256);
        StringBuffer qOrder = new StringBuffer(128);
        StringBuffer qGroup = new StringBuffer(128);

        DmhSqlQuery query = new DmhSqlQuery();
        query.setCountRequested(countFlag);
        query.setDistinctRequested(false);

        /* Starts with performance hint: */
        query.setOptimizeFor1RowRequested(true);

        qWhat.append(" imss.region_id");

        qFrom.append(" $(SCHEMA).dmh_online_region imss ");

        // This base filter applies with or without a scope. Like every other fragment it opens
        // with AND, so later fragments can be inserted before it.
        qWhere.append(" AND imss.region_type_cd LIKE '");
        qWhere.append( "I".toString() );
        qWhere.append("%' ")
                ;

        if (scope != null) {

            // Respect the scope:

            if (scope.getApplication() != null) {

                StringBuffer qApp = new StringBuffer(255);

                    // Application scope becomes an IN subquery of region ids taken from
                    // transactions linked to the application, either directly (node only) or
                    // through any descendant application in dmh_appl_closure. Because it uses IN,
                    // a region with many such transactions still appears once.
                    qApp.append(" and imss.region_id in ");

                    if ( scope.getApplicationNodeOnly() ) {

                        qApp.append(" (select tran.region_id ");
                        qApp.append("       from $(SCHEMA).dmh_appl_cmpnt  ac  ");
                        qApp.append("          , $(SCHEMA).dmh_transaction tran");
                        qApp.append("     where ac.application_id = ");
                        qApp.append(scope.getApplication().getKey().toString());
                        qApp.append("       and ac.cmpnt_type_id  = ");
                        qApp.append(DmhComponentType.IMS_TRANSACTION);
                        qApp.append("       and ac.related_id_1   = tran.transaction_id  ) ");

                    } else {

                        qApp.append(" (select tran.region_id ");
                        qApp.append("       from $(SCHEMA).dmh_appl_closure apcl");
                        qApp.append("          , $(SCHEMA).dmh_appl_cmpnt  ac   ");
                        qApp.append("          , $(SCHEMA).dmh_transaction tran ");
                        qApp.append("     where apcl.application_id = ");
                        qApp.append(scope.getApplication().getKey().toString());
                        qApp.append("       and apcl.descend_appl_id = ac.application_id");
                        qApp.append("       and ac.cmpnt_type_id  = ");
                        qApp.append(DmhComponentType.IMS_TRANSACTION);
                        qApp.append("       and ac.related_id_1   = tran.transaction_id  ) ");

                    }

                qWhere.insert(0, qApp);

            }

            // Regions carry their own site id, so site scope is a plain column filter with no
            // join.
            if (scope.getSite() != null) {

                qWhere.append(" AND imss.site_id = ");
                qWhere.append(scope.getSite().getKey().toString());
                qWhere.append(" ");

            }

            // Project scope matches change-impact rows of the subsystem type against region_id.
            // INSCOPE wins over OUTSCOPE, and with neither, the flag is not tested.
            if (scope.getProject() != null) {

                StringBuffer qProj = new StringBuffer(255);

                qProj.append(" ( select distinct ");
                qProj.append("    ci.related_id_1 as key1");
                qProj.append("   FROM $(SCHEMA).dmh_change_impact ci ");
                qProj.append("   WHERE ci.project_id = ");

                qProj.append(scope.getProject().getKey().toString());
                qProj.append("     and ci.cmpnt_type_id = ");

                qProj.append(DmhComponentType.IMS_SUBSYSTEM);

                if (scope.hasFilterItem("INSCOPE")) {
                    qProj.append("   and ci.in_scope_flag <> 'F' ");

                } else if (scope.hasFilterItem("OUTSCOPE")) {
                    // ci.in_scope_flag = 'F'
                    qProj.append("   and ci.in_scope_flag = 'F' ");
                }

                qProj.append(" ) as imp, ");

                qFrom.insert(0, qProj);
                qWhere.insert(0, " and imp.key1 = imss.region_id ");

            }

            // Advanced search terms are keyed on region_id with the subsystem type, and they are
            // applied only when a scope is given.
            addAdvancedSearchPredicates(qWhat, qFrom, qWhere);

            // Filter on the region name pattern:
            if (scope.getPattern() != null) {
                qWhere.append(DmhModel.createWhereClause(
                                  scope.getPattern(),
                                  "and",
                                  "imss.region_name"
                              ));

            }

        }

        // Ordering by name alone leaves regions with equal names in no fixed order.
        if (!countFlag) {
            // Order it unless Counting:
            qOrder.append("region_name");
        }

        query.setClauses(qWhat, qFrom, qWhere, qGroup, qOrder);

        query.modifyUsing(queryModifier);

        qs = query.generateSQL().toString();

        return qs;

    }

    /**
     * Adds no conditions of its own; the answer comes from the base class.
     */
    boolean needsAdvancedSearchPredicates() {

        boolean changed = false;

        changed = super.needsAdvancedSearchPredicates();

        return changed;

    }

    void addAdvancedSearchPredicates(StringBuffer qWhat, StringBuffer qFrom,
                                     StringBuffer qWhere) {

        /*
         * Scope on the region key in addition to any other
         * advanced search terms
         */

        super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere, " imss.region_id",
                                          null, null, getComponentType());
    }

    private static final String KEY = " imss.region_id ";
	/**
	 * Takes the region key through $(KEY). Because of the inner join to dmh_site, a region whose
	 * site_id has no site row returns nothing.
	 */
	private static final String LIST_ROW_QUERY = "SELECT"
            +"   imss.region_name"
            +" , imss.region_id"
            +" , imss.region_type_cd"
            +" , site.name as site_name"
            +" , site.site_id"
            +" FROM $(SCHEMA).dmh_online_region imss"
            +" , $(SCHEMA).dmh_site site"
            +" WHERE"
            +"    imss.region_id = $(KEY) "
            +"     and imss.site_id = site.site_id ";

	public final String getListRowQuery(DmhRequest dmhRequest) {
		 return LIST_ROW_QUERY;
	}


    /**
     * Three headers, matching getData: region, actions and site. Annotation headers are always
     * added with 1, while the PSB list passes 2 when a selection column is rendered.
     */
    public String[] getTableRowHeaderData(DmhRequest dmhRequest) {

        String[] h = new String[3];
        int i = 0;
        h[i++] = getType().getDescription(dmhRequest);
        h[i++] = DmhMessageText.getText("metaComponent_action");
        h[i++] = DmhComponentType.SITE.getDescription(dmhRequest);
		h = this.addAnnotTextHeaders(dmhRequest, h, 1);

        return h;

    }

    class RowRenderer extends DmhTableRowRenderer {
	    RowRenderer(DmhTable table) {
	    	super(table);
		}
		/**
		 * site_id is read as a string here to build the site link; the annotation data is taken
		 * from the region component.
		 */
		public Object[] getData(DmhResultSet rs) throws DmhException {

            String[] data = new String[3];
            int i = 0;

            DmhComponentImsSubsystem cor = new DmhComponentImsSubsystem(dmhRequest,
			    rs.getInt("region_id"),
				rs.getString("region_name"));
			data[i++] = cor.getDetailsLink();
			data[i++] = cor.getSummaryActionLinks();

			DmhComponentSite s = new DmhComponentSite(dmhRequest,
									rs.getString("site_id"),
									rs.getString("site_name"));
			data[i++] = s.getDetailsLink();
			data = addAnnotTextData(dmhRequest, cor, data, 1);
            return data;

        }
	}
    public DmhTableRowRenderer getRowRenderer(DmhTable table) {
	    return new RowRenderer(table);
    }

    /**
     * Builds a bare equality with no AND in front; for key "42" it yields " imss.region_id =42".
     * The key is inserted as text, unquoted.
     */
    public static String getKeySqlPhrase(String key) {

        return new StringBuffer().append(" imss.region_id =").append(key).toString();

    }
}
