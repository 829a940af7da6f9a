package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

/**
 * Run unit list component: builds the scoped list and count SQL, the per-row query, and the table
 * headers and rows. User-defined relationships are allowed.
 */
public class DmhMetaComponentRunUnit
	extends DmhMetaComponent
	implements	DmhViewIPagable
{
	static final String copyright =
		"Licensed Material - Property of Example Corp.\n5655-D92\n(C) Copyright Example Corp. 2000, 2001\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";


	public DmhMetaComponentRunUnit()
	{
		super(getComponentType());
		setAllowUserDefinedRelationships(true);
	} // DmhMetaComponentRunUnit


	public static DmhComponentType getComponentType()
	{
		return DmhComponentType.RUN_UNIT;
	} // getComponentType()


	public String buildcmpntBuildScopedSql(
		  boolean has2bCounted,    // tell what kind of query to return
		  DmhScope   scope         // defines the application to drill down from
		, DmhSqlQuery queryModifier
		)
	{
		// The fast path applies only when a count is wanted and nothing would filter it: no
		// advanced predicates, no active scope and no modifier. Any new filter must also make
		// needsAdvancedSearchPredicates return true, or counts will ignore it.
		String qs = null;

		/* start performance improvement */
		if (has2bCounted && !needsAdvancedSearchPredicates()
		&& (   scope                == null
			|| scope.isActive() == false
		)
		&& queryModifier		== null
		) // get approximate count from table
		{ // if it is time to get the count, do it fast way
			// Reads the stored instances figure for the type instead of counting rows, so the
			// result is approximate.
			qs = "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type where cmpnt_type_id = ";
			qs = qs + getComponentType();
			return qs;
		}
		/* end performance improvement */

		// break out the query into its components; table, from and where
		StringBuffer qWhat   = new StringBuffer(128);
		StringBuffer qFrom   = new StringBuffer(128);
		StringBuffer qWhere  = new StringBuffer(256);
		StringBuffer qOrder  = new StringBuffer(128);

		// create an object to manage the combine the query clauses
		DmhSqlQuery query = new DmhSqlQuery();
		query.setCountRequested(has2bCounted);
		query.setDistinctRequested(false);
		query.setOptimizeFor1RowRequested(false);

		// build the select clause
		qWhat.append("ru.run_unit_id");

		// merge run unit detail into table being queried
		qFrom.append(" (SELECT ru.*, eps_ru.ep_symbol AS name FROM $(SCHEMA).dmh_run_unit ru JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id) ru ");

		// we have the query object initialized, so now work out
		// if the user is just looking around, or got here because
		// they are drilling down from an assoc report
		if (scope != null) {
			// we have drill down info, so build the from table list
			if (scope.getApplication() != null) {
				// Node-only scope takes the application's own components. Otherwise
				// dmh_appl_closure widens the search to every descendant application. Both
				// branches use the same component filter and must stay in step.
				if (scope.getApplicationNodeOnly()) {
					qFrom.append(", (SELECT DISTINCT ruc.run_unit_id ");
					qFrom.append(    "    FROM $(SCHEMA).dmh_appl_cmpnt ac ");
					qFrom.append(    "       JOIN $(SCHEMA).dmh_compile_unit cu ON cu.member_id = ac.related_id_1 ");
					qFrom.append(    "          AND ac.cmpnt_type_id = 9");
					qFrom.append(    "          AND ac.related_id_2 = 0");
					qFrom.append(    "       JOIN $(SCHEMA).dmh_run_unit_cntnt ruc ON ruc.target_cu_id = cu.comp_unit_id ");
					qFrom.append(    "  WHERE ac.application_id = ").append(scope.getApplication().getKey().toString());
					qFrom.append(    " ) app_ru ");
				}
				else {
					qFrom.append(", (SELECT DISTINCT ruc.run_unit_id ");
					qFrom.append(    "    FROM $(SCHEMA).dmh_appl_closure apcl ");
					qFrom.append(    "       JOIN $(SCHEMA).dmh_appl_cmpnt ac ON ac.application_id = apcl.descend_appl_id ");
					qFrom.append(    "       JOIN $(SCHEMA).dmh_compile_unit   cu ON cu.member_id = ac.related_id_1 ");
					qFrom.append(    "          AND ac.cmpnt_type_id = 9");
					qFrom.append(    "          AND ac.related_id_2 = 0");
					qFrom.append(    "       JOIN $(SCHEMA).dmh_run_unit_cntnt ruc ON ruc.target_cu_id = cu.comp_unit_id ");
					qFrom.append(    "  WHERE apcl.application_id = ").append(scope.getApplication().getKey().toString());
					qFrom.append(    " ) app_ru ");
				}

				// Each WHERE fragment here carries its own leading "and", so fragments can be
				// added in any order.
				qWhere.append(" AND ru.run_unit_id = app_ru.run_unit_id ");
			}
			// now check for other drilldowns as well -- how about sites
			if (scope.getSite() != null) { // have we got site id?
				qWhere.append(" and ru.site_id = ");
				qWhere.append(scope.getSite().getKey().toString());
				qWhere.append(" ");
			}

			if (scope.getProject() != null)
			{// have we got project id then add it to the from clause
				StringBuffer qProj = new StringBuffer(255);
				qProj.append(" ( select distinct ");
				qProj.append("    ci.related_id_1 as key1");
				qProj.append("   FROM $(SCHEMA).dmh_change_impact ci ");
				qProj.append("   WHERE ci.project_id = ");
				qProj.append(scope.getProject().getKey().toString());
				qProj.append("     and ci.cmpnt_type_id = ");
				qProj.append(DmhComponentType.RUN_UNIT);
				// INSCOPE wins if both filter items are present. With neither, impact rows of both
				// kinds are kept.
				if (scope.hasFilterItem("INSCOPE"))
				{ qProj.append("   and ci.in_scope_flag <> 'F' "); }
				else if (scope.hasFilterItem("OUTSCOPE"))
				{ qProj.append("   and ci.in_scope_flag = 'F' "); }
				qProj.append(" ) as imp, ");

				// The project subquery ends in ", ". It must go in front of the run unit table so
				// the comma joins the two FROM items.
				qFrom.insert(0, qProj);
				qWhere.insert(0, " and imp.key1 = ru.run_unit_id ");
			} // if the project for the drill down is present

			// append any user defined bindings, external tables and predicates
			// as required
			addAdvancedSearchPredicates(qWhat, qFrom, qWhere);

			// for search criteria specified by the user
			// update the query to pick up user-specified patterns
			if (scope.getPattern() != null)
			{   // The user has specfied some name based pattern matching
				// ru.name is the ep_symbol alias exposed by the derived table in qFrom.
				qWhere.append(DmhModel.createWhereClause(scope.getPattern(), "and", "ru.name"));
			}

		} // we has something to drill down from


		// go append an Order By clause
		qOrder.append("ru.name");

		// transform the merged query parts into a query
		query.setClauses(qWhat, qFrom, qWhere, qOrder);

		// piggyback any additional query clauses on top of the query
		query.modifyUsing(queryModifier);

		// get back an SQL query to execute
		StringBuffer sql = query.generateSQL();

		// return SQL statement to be executed
		return sql.toString();
	} // buildcmpntBuildScopedSql


	/**
	 * Must agree with addAdvancedSearchPredicates. Whenever that adds a predicate, this must
	 * return true so the fast count path is skipped.
	 */
	boolean needsAdvancedSearchPredicates() {

		boolean changed = false;

        DmhRequest dmhRequest = DmhRequest.currentRequest();
		// see if the user asked for status using a special parm on the url
		String status = dmhRequest.getParameter("status");
		// A missing, blank or "0" status means no status filter.
		if (
               (status != null && !status.trim().equals("") && !status.equals("0"))
		) {
			changed = true;
		} else {
			int unref = dmhRequest.getUrlParameterInt("unref");
			// Only the value 1 enables the unreferenced filter.
			if (unref == 1) {  // we want run units not invoked and not referenced by any transactions
			   changed = true;
			} else { // base class decides if necessary
			    changed = super.needsAdvancedSearchPredicates();
			}
		}
		return changed;
	} // needsAdvancedSearchPredicates


	void addAdvancedSearchPredicates(
		  StringBuffer qWhat
		, StringBuffer qFrom
		, StringBuffer qWhere
		)
	{ // addAdvancedSearchPredicates

        DmhRequest dmhRequest = DmhRequest.currentRequest();
		// see if the user asked for status using a special parm on the url
		String status = dmhRequest.getParameter("status");
		if (
               (status != null && !status.trim().equals("") && !status.equals("0"))
		) {
			// quotes are doubled so the value stays inside the SQL literal
			qWhere.append(new StringBuffer() .append(" and ru.analysis_status_cd = '").append(status.replace("'", "''")) .append("' ").toString());
		} // status filtering

		int unref = dmhRequest.getUrlParameterInt("unref");
		if (unref == 1) {  // we want run units not invoked and not referenced by any transactions
			qWhere.append("AND NOT EXISTS (SELECT 1 FROM $(SCHEMA).dmh_invoke_ru a1 WHERE a1.run_unit_id=ru.run_unit_id) " +
					"AND NOT EXISTS (SELECT 1 FROM $(SCHEMA).dmh_transaction b1 where b1.run_unit_id=ru.run_unit_id)");
		}

	    // The base class adds user-defined relationship joins, keyed on ru.run_unit_id.
	    super.addAdvancedSearchPredicates(qWhat,qFrom,qWhere,
                                          "ru.run_unit_id",null,null,getComponentType());
	} // addAdvancedSearchPredicates


	// get query for component list table to use for fetching the row data
	//     on this sort of component
	private static final String LIST_ROW_QUERY =
			"SELECT  ru.run_unit_id"
		+ " , eps_ru.ep_symbol as ru_name"
		+ " , ru.analysis_status_cd"
// columns for site's key and name
        + " , site.site_id"
        + " , site.name as site_name"
// finish off the query's select list and main from tables
		+ " FROM"
        + "    $(SCHEMA).dmh_run_unit ru "
        + " JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id"
        + ", $(SCHEMA).dmh_site site"
// select for a single row
        + " WHERE"
        + "     ru.run_unit_id = $(KEY)"
// joins between the main tables and their descriptive data
        + " and ru.site_id = site.site_id";



	/**
	 * $(KEY) is replaced by one run unit id. The ru_name and site_name aliases must match the
	 * names read in RURowRenderer.getData.
	 */
	public final String getListRowQuery(DmhRequest dmhRequest) {
		return LIST_ROW_QUERY;
	} // getListRowQuery


	// define columns required for component table
	private static final int SUMMARY_COLUMNS = 5;

	/**
	 * Header order must match the column order in RURowRenderer.getData, and both use
	 * SUMMARY_COLUMNS (5).
	 */
	public String[] getTableRowHeaderData(
          DmhRequest dmhRequest // should be current request
		)
	{ // getTableRowHeaderData

		// allocate enough elements for the categories of column
		// data (see RURowRenderer.getData())
		String [] h = new String[SUMMARY_COLUMNS];
		int i = 0;

		// build up the string from the translated parts of the resource bundle
		h[i++] = getType()                                            .getDescription(dmhRequest);
		h[i++] = DmhMessageText.getText("metaComponent_analStatus");
		h[i++] = DmhMessageText.getText("metaComponent_references");
		h[i++] = DmhMessageText.getText("metaComponent_action");
		h[i++] = DmhComponentType.SITE.getDescription(dmhRequest);

		// add additional annotations text columns
		h = addAnnotTextHeaders(dmhRequest, h, 1/* num standard columns */);

		// return the java array of header strings
		return h;
	} // getTableRowHeaderData


	/***********************************************************
	* CLASS:    RURowRenderer
	* PURPOSE:  Responsible for generating a row of data
	*    for the run unit list table
	**********************************************************/
	class RURowRenderer
		extends DmhTableRowRenderer {

		RURowRenderer(DmhTable table) {
			super(table);
		} // RURowRenderer


		/**
		 * Fills the five columns in header order: name link, analysis status, reference count,
		 * action links, site link.
		 */
		public Object [] getData(DmhResultSet rs)
			throws DmhException
		{ // getData
			Object [] data = new Object[SUMMARY_COLUMNS];
			int i = 0;
			// figure out run unit's key
			int ruId = rs.getInt("run_unit_id");
			// having got the key, the model object can be instantiated
			DmhComponentRunUnit r = new DmhComponentRunUnit(dmhRequest, String.valueOf(ruId));
			DmhComponentSite s = new DmhComponentSite(dmhRequest, rs.getString("site_id"));

			// The name is HTML-escaped before it is placed inside the link text.
			data[i ++] = "<a href=" + r.getDetailsUrl() + ">" + s.convertHTMLSpecialCharacters(rs.getString("ru_name")) + "</a>";
			data[i ++] = r.getAnalysisStatusString();
			// The reference count is fetched separately for every row rendered.
			int refs = r.getReferenceCount();
			data[i ++] = String.valueOf(refs);
			data[i ++] = r.getSummaryActionLinks();

			data[i ++] = "<a href=" + s.getDetailsUrl() + ">" + s.convertHTMLSpecialCharacters(rs.getString("site_name")) + "</a>";

			data = addAnnotTextData(dmhRequest, r, data, 1/* num std clms*/);

			// return the ordered list of strings
			return data;
		} // getData
	} // class RURowRenderer


	public DmhTableRowRenderer getRowRenderer(DmhTable table) {
			return new RURowRenderer(table);
	} // getRowRenderer

} // class DmhMetaComponentRunUnit
