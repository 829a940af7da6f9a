package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.OrderedMap;

/**
 * Defines meta component specific information and behavior
 * for Batch Job components. 
 * 
 */
public class DmhMetaComponentBatchJob extends DmhMetaComponentMember implements DmhViewIPagable {

	static final String copyright = "Licensed Material - Property of Example Vendor\n5655-D92\n(C) Copyright Example Vendor Inc. 2000, 2001\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

	/**
	 * Table row id expression
	 */
	private static final String KEY = " bj.batch_job_id ";

	/**
	 * Number of summary columns, excluding the selection column.
	 */
	private static final int SUMMARY_COLUMNS = 5;

	/**
	 * Data request for list action display.
	 */
	private static final String LIST_ROW_QUERY
		= "SELECT "
			+ "  lib.library_name "
			+ ", lib.library_id "
			+ ", mem.member_name "
			+ ", bj.batch_job_name "
			+ ", bj.batch_job_id "
			+ ", mem.member_id "
			+ ", site.name as site_name "
			+ ", mem.analysis_status_cd "
			+ ", site.site_id "

			+ "FROM " + "$(SCHEMA)." + "dmh_batch_job bj "
			+ ", " + "$(SCHEMA)." + "dmh_library lib "
			+ ", " + "$(SCHEMA)." + "dmh_member mem "
			+ ", " + "$(SCHEMA)." + "dmh_site site "

			+ "WHERE "
			+ " mem.member_id = bj.member_id "
			+ "and mem.library_id = lib.library_id "
			+ "and lib.site_id = site.site_id "
			+ "and bj.batch_job_id = " + "$(KEY) ";

	/**
	 * Constructor
	 */
	public DmhMetaComponentBatchJob() {
		// The type comes from the static getComponentType, so instances and static callers agree
		// on BATCH_JOB.
		setType(getComponentType());
		setAllowUserDefinedRelationships(true);
		setShowScanningOptionAction(false);
	}

	/**
	 * Get component type for meta component class.
	 */
	public static DmhComponentType getComponentType() {
		return DmhComponentType.BATCH_JOB;
	}
	/**
	 * @param countFlag	true if count query should be generated
	 * @param scope base scope and filters to use to construct sql statement
	 * @param queryModifier	optional sql query components, can be null
	 * @return sql query for component type
	 */
	public String buildcmpntBuildScopedSql(
		boolean countFlag,
		DmhScope scope,
		DmhSqlQuery queryModifier) {
			
		// No scoping, simple unfiltered count - get it out of metadata
		if ( countFlag
			&& !needsAdvancedSearchPredicates()
			&& (scope == null || !scope.isActive())
			&&  queryModifier == null) {
			// This path is taken only for a count with no active scope, no advanced search and no
			// modifier. The stored instance count for the type then replaces a scan of
			// dmh_batch_job, so any new filter must also skip this path.
			String qs =
				"SELECT instances "
					+ "FROM $(SCHEMA).dmh_cmpnt_type "
					+ "where cmpnt_type_id = ";
			qs = qs + getComponentType();
			return qs;
		}

		StringBuffer qWhat = new StringBuffer(128);
		StringBuffer qFrom = new StringBuffer(128);
		StringBuffer qWhere = new StringBuffer(256);
		StringBuffer qGroup = new StringBuffer(128);
		StringBuffer qOrder = new StringBuffer(128);
		DmhSqlQuery query = new DmhSqlQuery();

		query.setCountRequested(countFlag);
		query.setDistinctRequested(false);
		query.setOptimizeFor1RowRequested(false);

		// The batch job table is aliased job here and every predicate below refers to job, while
		// KEY and LIST_ROW_QUERY use bj.
		qWhat.append(" job.batch_job_id ");
		qFrom.append(" " + "$(SCHEMA)." + "dmh_batch_job job ");

		if (scope != null) {
			if (scope.getApplication() != null) {
				// insert the application in-scope file predicates into the sql
				StringBuffer qApp = new StringBuffer(256);

				if (scope.getApplicationNodeOnly()) {
					// limit to member level components within specified node
					qFrom.insert(0, " " + "$(SCHEMA)." + "dmh_appl_cmpnt a_ac , ");
					qApp.append(" and a_ac.cmpnt_type_id  = ");
					qApp.append(DmhComponentType.MEMBER);
					qApp.append(" and a_ac.application_id = ");
					qApp.append(scope.getApplication().getKey().toString());
					qApp.append(" and a_ac.related_id_1   = job.member_id ");
					qWhere.insert(0, qApp);
				} else {
					// This derived table holds batch jobs whose member belongs to the application
					// or to any application below it in the closure. Only component rows with
					// related_id_2 of 0 count.
					qApp.append(" (select distinct bj.batch_job_id");
					qApp.append("  from " + "$(SCHEMA)." + "dmh_appl_closure apcl");
					qApp.append("     , " + "$(SCHEMA)." + "dmh_appl_cmpnt   ac  ");
					qApp.append("     , " + "$(SCHEMA)." + "dmh_batch_job    bj  ");
					qApp.append(" where apcl.application_id = ");
					qApp.append(scope.getApplication().getKey().toString());
					qApp.append("   and apcl.descend_appl_id = ac.application_id ");
					qApp.append("   and ac.cmpnt_type_id = ");
					qApp.append(DmhComponentType.MEMBER);
					qApp.append("     and ac.related_id_2 = 0 ");
					qApp.append("     and ac.related_id_1 = bj.member_id ) as tmpapcl, ");
					qFrom.insert(0, qApp);
					qWhere.append(" and job.batch_job_id = tmpapcl.batch_job_id ");
				}
			}
			if (scope.getSite() != null) {
				qWhere.append(" and job.site_id = ");
				qWhere.append(scope.getSite().getKey().toString());
				qWhere.append("  ");
			}

			// project scoping does not match in-scope logic
			if (scope.getProject() != null) {
				// insert the project change impact predicates into the sql
				StringBuffer qProj = new StringBuffer(255);
				qProj.append(" ( select distinct ");
				qProj.append("    ci.related_id_1 as key1");
				qProj.append("   FROM " + "$(SCHEMA)." + "dmh_change_impact ci ");
				qProj.append("   WHERE ci.project_id = ");
				qProj.append(scope.getProject().getKey().toString());
				qProj.append("     and ci.cmpnt_type_id = ");
				qProj.append(getComponentType());

				// limit to in-scope impacts
				if (scope.hasFilterItem("INSCOPE")) {
					qProj.append("   and ci.in_scope_flag <> 'F' ");
				} else if (scope.hasFilterItem("OUTSCOPE")) {
					qProj.append("   and ci.in_scope_flag = 'F' ");
				}
				// if both directly impacted and indirectly impacted selected
				// all impacted are listed, don't filter
				if (scope.hasFilterItem("D")) {
					qProj.append("     and ci.direct_impact > 0 ");
				} else if (scope.hasFilterItem("I")) {
					qProj.append("     and ci.direct_impact = 0 ");

					// subquery to eliminate duplicates, i.e., those
					// that are directly impacted
					qProj.append("     and not exists(");
					// This drops an indirect row when the same component, matched on all three
					// related ids, also has a direct row in the project, so it is listed once.
					qProj.append("   SELECT ci1.related_id_1 ");
					qProj.append("   FROM "
						+ "$(SCHEMA)."
						+ "dmh_change_impact ci1 ");
					qProj.append("   WHERE ci1.project_id    = ci.project_id ");
					qProj.append("     and ci1.cmpnt_type_id = ci.cmpnt_type_id ");
					qProj.append("     and ci1.related_id_1 = ci.related_id_1 ");
					qProj.append("     and ci1.related_id_2 = ci.related_id_2 ");
					qProj.append("     and ci1.related_id_3 = ci.related_id_3 ");
					qProj.append("     and ci1.direct_impact > 0 ");
					qProj.append("     )");
				}

				// Closes the derived table imp, whose key1 is joined to job.batch_job_id below.
				qProj.append(" ) as imp, ");

				qFrom.insert(0, qProj);
				qWhere.insert(0, " and imp.key1 = job.batch_job_id ");
			}

			// filter predicates optional
			if (needsAdvancedSearchPredicates()) {
				// This block is inside the scope check, so advanced search predicates are never
				// applied when scope is null. The file table is joined as mem on the job's member.
				qFrom.append(", " + "$(SCHEMA)." + "dmh_file mem ");
				qWhere.append(" and mem.file_id = job.member_id ");
				addAdvancedSearchPredicates(qWhat, qFrom, qWhere);
			}

			// pattern is optional
			if (scope.getPattern() != null) {
				qWhere.append(
					DmhModel.createWhereClause(
						scope.getPattern(),
						"and",
						"job.batch_job_name"));
			}
		}

		// Always order
		qOrder.append(" job.batch_job_name  ");

		query.setClauses(qWhat, qFrom, qWhere, qGroup, qOrder);

		// modify based on caller passed modified sql
		query.modifyUsing(queryModifier);

		StringBuffer sql = query.generateSQL();
		return sql.toString();
	}

	/**
	 * Get the data for batch job ID.
	 * @param dmhRequest - Current request.
	 * @return String - Where clause data.
	 */
	public final String getListRowQuery(DmhRequest dmhRequest) {
		return LIST_ROW_QUERY;
	}

	/**
	 * Get table header data. Array length must match column
	 * count, first column reserved for row links.
	 * 
	 * @param dmhRequest the current request.
	 * @return String Object array of table row data.
	 */
	public String[] getTableRowHeaderData(DmhRequest dmhRequest) {
		// There is one slot per summary column: 5, or 6 with the selection column. The fills below
		// must match this count exactly.
		String[] h = new String[getNumberOfSummaryColumns()];
		int i = 0;
		if (getRenderSelection()) {
			h[i++] = getSelectionHeading();
		};
		h[i++] = getType().getDescription(dmhRequest);
		h[i++] = DmhMessageText.getText("metaComponent_analStatus");
		h[i++] = DmhMessageText.getText("metaComponent_action");
		h[i++] = DmhMessageText.getText("metaComponent_sourceLocation");
		h[i++] = DmhComponentType.SITE.getDescription(dmhRequest); // display only for now
		// The offset is the index just after the component name column: 1, or 2 when the selection
		// heading takes index 0.
		h = addAnnotTextHeaders(dmhRequest,h,(getRenderSelection()?2:1));
		return h;
	}

	/**
	 * Get table row renderer for this meta component.
	 * @param table the table object
	 * @return table row renderer
	 */
	public DmhTableRowRenderer getRowRenderer(DmhTable table) {
		return new RowRenderer(table);
	}
	/**
	 * @return number of table columns for this component
	 */
	protected int getNumberOfSummaryColumns() {
		int size = SUMMARY_COLUMNS;
		if (getRenderSelection()) {
			size++;
		}
		return size;
	}
	/**
	 * Get SQL predicate for component keys 
	 * @param key component key
	 * @return SQL predicate for component keys
	 */
	public static String getKeySqlPhrase(String key) {
		// Uses alias bj, so it fits LIST_ROW_QUERY, not the scoped query. The key is concatenated
		// as given, so key "42" gives " bj.batch_job_id =42".
		return KEY + "=" + key;
	}
	/**
	 * Table row renderer for batch job component.
	 *
	 */
	class RowRenderer extends DmhTableRowRenderer {

		/**
		 * Constructor
		 * @param table the table object
		 */
		RowRenderer(DmhTable table) {
			super(table);
		}
		/**
		 * Get table row data. First element in array must be the
		 * row link/method otherwise all rows are shifted by one
		 * and the data/header alignment is off.
		 * @param rs the component result set
		 * @return table row data
		 */
		public Object[] getData(DmhResultSet rs) throws DmhException {

			// The fill order must match getTableRowHeaderData column by column, including the
			// selection slot.
			String[] data = new String[getNumberOfSummaryColumns()];
			int i = 0;

			DmhComponentBatchJob bj =
				new DmhComponentBatchJob(
					dmhRequest,
					rs.getInt("batch_job_id"),
					rs.getString("batch_job_name"));

			DmhComponentMember mem =
				new DmhComponentMember(
					dmhRequest,
					rs.getInt("member_id"),
					rs.getString("member_name"));

			if (getRenderSelection()) {
				// The selection checkbox is built from the member, not from the batch job.
				data[i++] = getComponentCheckboxString(mem,null);
			}; 
			
			data[i++] = bj.getDetailsLink();
			data[i++] = mem.getMemberAnalysisStatusString();
			data[i++] = bj.getSummaryActionLinks();

			DmhComponentLibrary lib =
				new DmhComponentLibrary(
					dmhRequest,
					rs.getInt("library_id"),
					rs.getString("library_name"));

			DmhSourceLocation src =
				new DmhSourceLocation(dmhRequest, lib, mem);
			data[i++] = src.getDetailsLink();

			DmhComponentSite s =
				new DmhComponentSite(
					dmhRequest,
					rs.getString("site_id"),
					rs.getString("site_name"));

			data[i++] = s.getDetailsLink();
			data = addAnnotTextData(dmhRequest, mem, data, (getRenderSelection()?2:1));
			return data;
		}
	}
	/**
	 * Always returns null; no summary tabs are defined for this component.
	 */
	public OrderedMap getSummaryTabs() { 
		return null;
	}

}
