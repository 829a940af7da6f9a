/*
 * Builds the SQL that lists or counts DB2 subsystems and renders them as a paged list table.
 * buildcmpntBuildScopedSql either returns a shortcut count query or fills four clause buffers
 * (select list, FROM, WHERE, ORDER BY) from the scope's application, site, project,
 * advanced-search predicates and name pattern, then passes them to DmhSqlQuery. That query selects
 * only subsystem ids; getListRowQuery supplies the per-row SQL keyed by $(KEY) on the subsystem
 * id, and RowRenderer turns each fetched row into cells. The cells line up with the headers from
 * getTableRowHeaderData, and both arrays are sized by the shared MAX_LIST_COLUMNS.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

/**
 * Subclass of the common logic class DmhMetaComponent that represents a collection of DB2 Subsystems.
 * For purpose of model classes, the following supports DB2 Subsystems as a collection or DB2 Subsystems 
 * represents a meta-component.<p>
 */
public class DmhMetaComponentDB2Subsystem extends DmhMetaComponent implements DmhViewIPagable {
	final static String copyright =
		"Licensed Material - Property of Examplesoft" + "\n" +
		"5655-D92"                               + "\n" +
		"(C) Copyright Examplesoft 2000, 2001" + "\n" +
		"The source code for this program is not published or otherwise"+ "\n" +
		"divested of its trade secrets, irrespective of what has been"   + "\n" +
		"deposited with the U.S. Copyright Office.";


	/**
	 * Width of both the header array and each row array: details link, action links, description
	 * and site, in that order; changing it means changing both methods together.
	 */
	final int MAX_LIST_COLUMNS = 4;

	public DmhMetaComponentDB2Subsystem() {
		// Registers the collection under the DB2 subsystem type, turns annotation off and allows
		// user-defined relationships.
		super(getComponentType());
		this.setAnnotatable(false);
		this.setAllowUserDefinedRelationships(true);
	}
	public static DmhComponentType getComponentType() {
		return DmhComponentType.DB2_SUBSYSTEM;
	}

/***********************************************************************
** Return DB2 subsystem SQL phrase 
*/
	public static String getKeySqlPhrase(String key) {

		// The key is trimmed and parsed as a long before it is appended, so " 42 " gives
		// "db2sub.db2_subsystem_id = 42". Only a number reaches the SQL text; a non-numeric key
		// throws NumberFormatException and a null key throws NullPointerException.
		StringBuffer sb = new StringBuffer();

		sb.append("    db2sub.db2_subsystem_id = ")
		  .append(Long.parseLong(key.trim()));

		return sb.toString();
	}

/***********************************************************************
** Build Component SQL based upon Scope model object.
*/
	public String buildcmpntBuildScopedSql(boolean countFlag, DmhScope scope, DmhSqlQuery queryModifier)
  {
		String qs = null;

		// Shortcut taken only when a bare count is wanted: no advanced predicates, no scope or an
		// inactive one, and no modifier. The count is then read from the stored instances column
		// of dmh_cmpnt_type instead of counting subsystem rows.
		if ((countFlag)
		&&  ( ! needsAdvancedSearchPredicates())
		&&  ((scope == null) || ( ! scope.isActive()))
		&&  (queryModifier == null)) {
			qs = "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type where cmpnt_type_id = ";
			// String concatenation appends the component type through its toString form.
			qs = qs + getComponentType();
			return qs;
		}

		StringBuffer qWhat  = new StringBuffer(128);
		StringBuffer qFrom  = new StringBuffer(128);
		StringBuffer qWhere = new StringBuffer(256);
		StringBuffer qOrder = new StringBuffer(128);
		
		StringBuffer sql = null;

		DmhSqlQuery query = new DmhSqlQuery();
		// The same query object serves both counting and listing; countFlag decides which SQL
		// DmhSqlQuery generates from the clauses.
		query.setCountRequested(countFlag);
		query.setDistinctRequested(false);
		query.setOptimizeFor1RowRequested(true);

		// Only the id is selected; names, descriptions and sites for display come later from
		// LIST_ROW_QUERY, one row per key.
		qWhat.append(" db2sub.db2_subsystem_id ");

		qFrom.append(" $(SCHEMA).dmh_db2_subsystem db2sub ");

		// 
		// Build the Scope where clause.
		if (scope != null) {
			if (scope.getApplication() != null) {
				StringBuffer qApp = new StringBuffer(255);

				// Node-only scope matches components recorded directly under the application;
				// otherwise the closure branch below also takes in descendant applications.
				if(scope.getApplicationNodeOnly()){
					// 
					// SQL Where clause to be inserted.
					qApp.append(" and db2sub.db2_subsystem_id in ");
					// Three sources are unioned: subsystems owning tables that the SQL of the
					// application's member compile units uses, subsystems invoked by the
					// application's batch jobs, and subsystems owning DB2 tables listed directly
					// as application components. The member joins keep only rows with related_id_2
					// = 0.
					qApp.append("   (select db2t.db2_subsystem_id ");
					qApp.append("      from $(SCHEMA).dmh_appl_cmpnt   ac ");
					qApp.append("         , $(SCHEMA).dmh_compile_unit cu ");
					qApp.append("         , $(SCHEMA).dmh_sql_table    sqlt ");
					qApp.append("         , $(SCHEMA).dmh_db2_table    db2t ");
					qApp.append("     where ac.application_id = ")
						.append(scope.getApplication().getKey().toString());
					qApp.append("       and ac.cmpnt_type_id  = ")
						.append(DmhComponentType.MEMBER);
					qApp.append("       and ac.related_id_1   = cu.member_id ");
					qApp.append("       and ac.related_id_2   = 0 ");
					qApp.append("       and sqlt.comp_unit_id = cu.comp_unit_id ");
					qApp.append("       and sqlt.db2_table_id = db2t.db2_table_id");
					qApp.append("    UNION");
					qApp.append("    select iru.db2_subsystem_id ");
					qApp.append("      from $(SCHEMA).dmh_appl_cmpnt   ac ");
					qApp.append("         , $(SCHEMA).dmh_batch_job bj");  
					qApp.append("         , $(SCHEMA).dmh_invoke_ru iru");  
					qApp.append("     where ac.application_id = ")
						.append(scope.getApplication().getKey().toString());
					qApp.append("       and ac.cmpnt_type_id  = ")
						.append(DmhComponentType.MEMBER);
					qApp.append("       and ac.related_id_1   = bj.member_id ");
					qApp.append("       and ac.related_id_2   = 0 ");
					qApp.append("       and bj.batch_job_id = iru.batch_job_id ");
					qApp.append("   UNION ");
					qApp.append("   select db2tab.db2_subsystem_id ");
					qApp.append("     from $(SCHEMA).dmh_db2_table db2tab ");
					qApp.append("        , (select distinct ac.related_id_1 as db2_table_id ");
					qApp.append("             from $(SCHEMA).dmh_appl_cmpnt  ac ");
					qApp.append("            where ac.application_id = ")
						.append(scope.getApplication().getKey().toString());
					qApp.append("              and ac.cmpnt_type_id  = ")
						.append(DmhComponentType.DB2_TABLE).append(" ) as tmpap ");
					qApp.append("    where db2tab.db2_table_id = tmpap.db2_table_id ");
					qApp.append("   )");

				} else {
					qApp.append(" and db2sub.db2_subsystem_id in ");
					qApp.append("   (");
					qApp.append("    select db2t.db2_subsystem_id ");
					// The same three sources as the node-only branch, but each is joined through
					// dmh_appl_closure on descend_appl_id, so components of descendant
					// applications also count.
					qApp.append("      from $(SCHEMA).dmh_appl_closure apcl ");
					qApp.append("         , $(SCHEMA).dmh_appl_cmpnt   ac   ");
					qApp.append("         , $(SCHEMA).dmh_compile_unit cu   ");
					qApp.append("         , $(SCHEMA).dmh_sql_table    sqlt ");
					qApp.append("         , $(SCHEMA).dmh_db2_table    db2t ");
					qApp.append("     where apcl.application_id = ")
						.append(scope.getApplication().getKey().toString());
					qApp.append("       and apcl.descend_appl_id = ac.application_id ");
					qApp.append("       and ac.cmpnt_type_id  = ")
						.append(DmhComponentType.MEMBER);
					qApp.append("       and ac.related_id_1   = cu.member_id ");
					qApp.append("       and ac.related_id_2   = 0 ");
					qApp.append("       and sqlt.comp_unit_id = cu.comp_unit_id ");
					qApp.append("       and sqlt.db2_table_id = db2t.db2_table_id");
					qApp.append("    UNION");
					qApp.append("    select iru.db2_subsystem_id ");
					qApp.append("      from $(SCHEMA).dmh_appl_closure apcl ");
					qApp.append("         , $(SCHEMA).dmh_appl_cmpnt   ac   ");
					qApp.append("         , $(SCHEMA).dmh_batch_job bj");  
					qApp.append("         , $(SCHEMA).dmh_invoke_ru iru");  
					qApp.append("     where apcl.application_id = ")
						.append(scope.getApplication().getKey().toString());
					qApp.append("       and apcl.descend_appl_id = ac.application_id ");
					qApp.append("       and ac.cmpnt_type_id  = ")
						.append(DmhComponentType.MEMBER);
					qApp.append("       and ac.related_id_1   = bj.member_id ");
					qApp.append("       and ac.related_id_2   = 0 ");
					qApp.append("       and bj.batch_job_id = iru.batch_job_id ");
					qApp.append("   UNION ");
					qApp.append("   select db2tab.db2_subsystem_id ");
					qApp.append("     from $(SCHEMA).dmh_db2_table db2tab ");
					qApp.append("        , (select distinct ac.related_id_1 as db2_table_id ");
					qApp.append("             from $(SCHEMA).dmh_appl_closure apcl ");
					qApp.append("                , $(SCHEMA).dmh_appl_cmpnt  ac ");
					qApp.append("            where apcl.application_id = ")
						.append(scope.getApplication().getKey().toString());
					qApp.append("              and apcl.descend_appl_id = ac.application_id ");
					qApp.append("              and ac.cmpnt_type_id  = ")
						.append(DmhComponentType.DB2_TABLE).append(" ) as tmpapcl ");
					qApp.append("    where db2tab.db2_table_id = tmpapcl.db2_table_id ");
					qApp.append("   )");
				}
				
				// Inserting at position 0 puts the application predicate first. Every fragment
				// added to qWhere starts with "and", so the buffer stays a chain of conjuncts
				// whatever the order of insertion.
				qWhere.insert(0,qApp);
			}

      // Site scope keeps only subsystems whose site_id equals the site key.
      if(scope.getSite() != null) {
        qWhere.append(" and db2sub.site_id = ");
        qWhere.append(scope.getSite().getKey().toString());
        qWhere.append(" ");
      }



			//
			// Project
			if (scope.getProject() != null) {
				// 
				// SQL FROM phrase to be inserted.
				StringBuffer qProj = new StringBuffer(255);
				// The project filter becomes a derived table named imp. Its trailing comma lets it
				// be prepended to the FROM buffer ahead of db2sub.
				qProj.append(" ( select distinct ");
				qProj.append("    ci.related_id_1 as key1");
				qProj.append("   FROM $(SCHEMA).dmh_change_impact ci ");
				qProj.append("   WHERE ci.project_id = ")
					.append(scope.getProject().getKey().toString());
				qProj.append("     and ci.cmpnt_type_id = ")
					.append(DmhComponentType.DB2_SUBSYSTEM);
				// INSCOPE is checked first, so it wins if both filter items are present. With
				// neither item, every change-impact row for the project is kept.
				if (scope.hasFilterItem("INSCOPE")) {
					qProj.append("   and ci.in_scope_flag <> 'F' ");
				} else if (scope.hasFilterItem("OUTSCOPE")) {
					qProj.append("   and ci.in_scope_flag = 'F' ");
				}
				qProj.append(" ) as imp, ");
				// 
				// Prepend the project subquery to the FROM phrase.
				qFrom.insert(0,qProj);
				// 
				// SQL WHERE clause to be inserted.
				qWhere.insert(0," and imp.key1 = db2sub.db2_subsystem_id"); 
			}

			//
			// Advanced search predicates.
			addAdvancedSearchPredicates(qWhat,qFrom,qWhere);

			//
			//
			// Pattern
			if (scope.getPattern() != null) {
				// The pattern is matched against the subsystem name and appended as another "and"
				// conjunct.
				qWhere.append(DmhModel.createWhereClause(scope.getPattern(), "and", "db2sub.name"));
			}
		}

		// Only listing joins dmh_site, so rows sort by subsystem name and then site name. Counting
		// skips both the join and the ordering.
		if ( ! countFlag) {
			qFrom.append(", $(SCHEMA).dmh_site db2site ");
			qWhere.append(" AND db2sub.site_id = db2site.site_id");
			qOrder.append(" db2sub.name, db2site.name ");
		}

		query.setClauses(qWhat,qFrom,qWhere,qOrder);
		// The caller's modifier is applied after all clauses are set, so it sees the complete
		// scoped query.
		query.modifyUsing(queryModifier);
		sql = query.generateSQL();

		return sql.toString();
	}

/***********************************************************************
**             Following is required for component list table support
**
***********************************************************************/

	private static final String LIST_ROW_QUERY =
	"SELECT  " +
	" db2sub.db2_subsystem_id" +
	" , db2sub.name as db2_subsystem_name" +
	" , db2sub.description" +
	" , site.site_id" +
	" , site.name as site_name" +
	" FROM  " +
	" $(SCHEMA).dmh_db2_subsystem db2sub" +
	" , $(SCHEMA).dmh_site site" +
	" WHERE     db2sub.db2_subsystem_id = $(KEY) " +
	" and db2sub.site_id = site.site_id "  ;

	/*
	** Returns the SQL used to fetch one list row.
	*/
	public final String getListRowQuery(DmhRequest dmhRequest) {
		// The same SQL is returned for every request; the argument is not used.
		return LIST_ROW_QUERY;
	}
	/**
	**	getTableRowHeaderData
	**
	**      DmhViewIPagable interface. Returns column headers corresponding to component.
	**		Note usage of localized resource bundles.
	*/
	public String[] getTableRowHeaderData(DmhRequest dmhRequest) {
		// Slots 0 to 3 are filled in the same order RowRenderer fills its cells. The array
		// returned by addAnnotTextHeaders replaces h, so callers get that result rather than the
		// original four-slot array.
		String[] h = new String[MAX_LIST_COLUMNS];
		int i = 0;

		h[i++] = getType().getDescription(dmhRequest);
		h[i++] = DmhMessageText.getText("metaComponent_action");
		h[i++] =  DmhMessageText.getText("metaComponent_description");
		h[i++] = DmhComponentType.SITE.getDescription(dmhRequest);
		// NOTE: ANNOTATION support
		h = addAnnotTextHeaders(dmhRequest,h,1);

		return h;
	}
	/*
	**	Renders one list row.
	*/
	class RowRenderer extends DmhTableRowRenderer {
		RowRenderer(DmhTable table) { super(table); }
		public Object[] getData(DmhResultSet rs) throws DmhException {
			// Runs once per result row of LIST_ROW_QUERY and reads its aliased columns by name.
			String[] data = new String[MAX_LIST_COLUMNS];
			int i = 0;

		// A subsystem component is built from the row's id and name only to produce its details
		// and action links. It uses the enclosing meta-component's request.
		DmhComponentDB2Subsystem sub = new DmhComponentDB2Subsystem(
			DmhMetaComponentDB2Subsystem.this.dmhRequest,
			rs.getString("db2_subsystem_id"),
			rs.getString("db2_subsystem_name"));
		data[i++] = sub.getDetailsLink();
		data[i++] = sub.getSummaryActionLinks();

			// The appended &nbsp; keeps the cell from rendering empty when the description is
			// blank.
			data[i++] = rs.getString("description")+"&nbsp;"; // ensure "data cell" true
		// The site cell is produced the same way, from the site columns joined in LIST_ROW_QUERY.
		DmhComponentSite s = new DmhComponentSite(
			DmhMetaComponentDB2Subsystem.this.dmhRequest,
			rs.getString("site_id"),
			rs.getString("site_name"));
		data[i++] = s.getDetailsLink();
		// NOTE: ANNOTATION support
		data = DmhMetaComponentDB2Subsystem.this.addAnnotTextData(DmhMetaComponentDB2Subsystem.this.dmhRequest,sub,data,1);

			return data;
		}
	}
	/* 
	**      DmhViewIPagable interface. Provides instance of row renderer specific to component.
	*/
	public DmhTableRowRenderer getRowRenderer(DmhTable table) {
		// Each call creates a new renderer bound to this meta-component, so its rows use this
		// instance's request.
		return new RowRenderer(table);
	}

/***********************************************************************
**             Following is required for advanced search of component modifiers
**
***********************************************************************/
	/*
	** Whether advanced search predicates are needed.
	*/
	boolean needsAdvancedSearchPredicates() {
		// Returns exactly the superclass result; no subsystem-specific condition is added.
		boolean changed = false;
		changed = super.needsAdvancedSearchPredicates();
		return changed;
	}
	/*
	** Build advanced predicates WHERE phrase input data for search of component modifiers
	*/
	void addAdvancedSearchPredicates(StringBuffer qWhat,StringBuffer qFrom,StringBuffer qWhere) {
		// Passes the subsystem id column as the column the predicates key on, null for the two
		// optional column arguments, and the DB2 subsystem type.
		super.addAdvancedSearchPredicates(qWhat,qFrom,qWhere
			,"db2sub.db2_subsystem_id"
			,null
			,null
			,getComponentType());
	}

}
