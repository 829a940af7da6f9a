/*
 * Produces the SQL and table layout of the CICS pipeline list views. buildcmpntBuildScopedSql
 * gives the list or count statement, getListRowQuery gives one pipeline's summary row keyed by
 * $(KEY), and the header array and RowRenderer give four cells in the same order. Scoping here is
 * limited to name pattern and advanced search.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

/**
 * Meta component for CICS pipelines (dmh_cics_pipeline, alias cpl): the scoped list queries and
 * the summary rows pipeline, configuration file, CICS group and CICS region. Like URI maps,
 * pipelines have no application, site or project link.
 */
public class DmhMetaComponentCicsPipeline extends DmhMetaComponent implements DmhViewIPagable {

	public DmhMetaComponentCicsPipeline()
	{
		super(getComponentType());
		setAnnotatable(false);
	}

	public static DmhComponentType getComponentType() {
		return DmhComponentType.CICS_PIPELINE;
	}

	public String buildcmpntBuildScopedSql(
		boolean        countFlag,
	    DmhScope       scope,
	    DmhSqlQuery    queryModifier)
	{
        // A plain count is read from the instances column of dmh_cmpnt_type.
        if ( countFlag
        		&& (!needsAdvancedSearchPredicates())
                && ((scope == null) || (!(scope.isActive())))
                && (queryModifier == null) ) {
            // The fast path needs a plain count with no active scope, no modifier and no advanced
            // search; the component type is concatenated through its toString.
            return "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type where cmpnt_type_id = " + getComponentType();
        }

        StringBuffer qWhat = new StringBuffer(" cpl.pipeline_id, cpl.pipeline_name ");
        StringBuffer qFrom = new StringBuffer(" $(SCHEMA).dmh_cics_pipeline cpl ");
        StringBuffer qWhere = new StringBuffer();
        StringBuffer qOrder = new StringBuffer();

        DmhSqlQuery query = new DmhSqlQuery();
        query.setCountRequested(countFlag);

        if (scope != null) {
            // No parent link: an application, site or project scope has no SQL.
            if (scope.getApplication() != null || scope.getSite() != null || scope.getProject() != null) {
                // Null means no statement can express this scope, so callers get no SQL rather
                // than an unfiltered list.
                return null;
            }
            // Advanced search predicates are added only under a non-null scope, keyed on
            // cpl.pipeline_id.
            super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere, "cpl.pipeline_id", null, null, getComponentType());
            if (scope.getPattern() != null) {
                qWhere.append(DmhModel.createWhereClause(scope.getPattern(), "and", "cpl.pipeline_name"));
            }
        }

        // Counts take no ORDER BY; lists are sorted by pipeline name.
        if (!countFlag) {
            qOrder.append(" cpl.pipeline_name ");
        }

        query.setClauses(qWhat, qFrom, qWhere, qOrder);
        // Applied after setClauses, so the modifier works on the clauses built above.
        query.modifyUsing(queryModifier);
        return query.generateSQL().toString();
	}

	public final String getListRowQuery(DmhRequest dmhRequest)
	{
		StringBuffer sql = new StringBuffer();

		// The group is outer joined: a pipeline in no group still lists.
		sql.append("SELECT cpl.pipeline_name")
		   .append(", cpl.pipeline_id")
		   .append(", cpl.hfs_config_file")
		   .append(", cicsr.region_name")
		   .append(", cicsr.region_id")
		   .append(", VALUE(cicsg.group_id, 0) AS group_id")
		   .append(", VALUE(cicsg.name, ' ') AS cics_group_name")
		   .append(" FROM $(SCHEMA).dmh_cics_pipeline cpl")
		   .append(" JOIN $(SCHEMA).dmh_online_region cicsr ON cpl.region_id = cicsr.region_id")
		   .append(" LEFT OUTER JOIN $(SCHEMA).dmh_cics_group_res cicsgr ON cicsgr.cmpnt_type_id = ")
		   .append(getComponentType().toString())
		   .append(" AND cicsgr.related_id_1 = cpl.pipeline_id AND cicsgr.related_id_2 = 0")
		   .append(" LEFT OUTER JOIN $(SCHEMA).dmh_cics_group cicsg ON cicsg.group_id = cicsgr.group_id")
		   .append(" WHERE cpl.pipeline_id = $(KEY)");

		// $(KEY) is left in the text for the caller to replace with the pipeline id, unlike the
		// $(KEY1) of the transaction query.
		return sql.toString();
	}

	public String[] getTableRowHeaderData(DmhRequest dmhRequest) {
		// These headers must match, in order, the cells built in RowRenderer.getData.
		String[] h = new String[4];

		int i = 0;
		h[i++] = getType().getDescription(dmhRequest);
		h[i++] = DmhMessageText.getText("component_hfs_config_file");
		h[i++] = DmhComponentType.CICS_GROUP.getDescription(dmhRequest);
		h[i++] = DmhComponentType.CICS_ONLINE_REGION.getDescription(dmhRequest);

		// Returned as built: no annotation headers are added, unlike the CICS transaction list,
		// and the row data likewise stays at four cells.
		return h;
	}

	class RowRenderer extends DmhTableRowRenderer {
		RowRenderer(DmhTable table) {
			super(table);
		}

		public Object[] getData(DmhResultSet rs) throws DmhException {
			String[] data = new String[4];

			int i = 0;
			// The request is the enclosing meta component's field, shared by every row this
			// renderer builds.
			DmhRequest req = DmhMetaComponentCicsPipeline.this.dmhRequest;
			data[i++] = new DmhComponentCicsPipeline(req, rs.getInt("pipeline_id"), rs.getString("pipeline_name")).getDetailsLink();
			data[i++] = DmhSourceLocation.wrapLongSourceLocation(rs.getString("hfs_config_file"));
			// For a pipeline in no group, the defaults 0 and ' ' from the row query still produce
			// a group link.
			data[i++] = new DmhComponentCicsGroup(req, rs.getInt("group_id"), rs.getString("cics_group_name")).getDetailsLink();
			data[i++] = new DmhComponentCicsOnlineRegion(req, rs.getInt("region_id"), rs.getString("region_name")).getDetailsLink();

			return data;
		}
	}

	public DmhTableRowRenderer getRowRenderer(DmhTable table) {
		return new RowRenderer(table);
	}

	public boolean isSummaryListSupported() {
		return false;
	}
}
