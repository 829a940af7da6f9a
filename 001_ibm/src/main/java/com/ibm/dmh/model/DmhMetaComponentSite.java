package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.uiview.DmhViewISelectable;
import com.ibm.dmh.uiview.wizard.DmhInventoryWizard;
import com.ibm.dmh.uiview.wizard.so.DmhScanningOptionsWizard;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

/**
 * Site list component: selectable, not annotatable, and open to user-defined relationships. Its
 * column count varies with the selection and scanning-options columns.
 */
public class DmhMetaComponentSite
	extends DmhMetaComponent
	implements	DmhViewIPagable
	         , DmhViewISelectable
{
	static final String copyright =
		"Licensed Material - Property of Example Corp.\n5655-D92\n(C) Copyright Example Corp. 2000, 2001\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

	/**
	 * When true, adds a scanning options column. This changes the header, the column count and
	 * every row.
	 */
	private boolean isShowScanningOptions = false;

	public DmhMetaComponentSite()
	{
		super(getComponentType());
		setSelectable(true);
		setAnnotatable(false);
		setAllowUserDefinedRelationships(true);
	} // DmhMetaComponentSite


	public static DmhComponentType getComponentType()
	{
		return DmhComponentType.SITE;
	} // getComponentType()

	/**
	 * Get all of the sites in the system, ordered by name.
	 */
	public DmhComponent [] getComponents(DmhRequest dmhRequest)
	{
		String query = "SELECT site_id, name FROM $(SCHEMA).dmh_site ORDER BY name";

            DmhResultSet rs = null;
            DmhComponent [] sites = null;

            try
            {
                 rs = DmhDatabase.executeQuery(query);
                 // The array is sized from the row count before iterating and filled by position,
                 // so the count must equal the rows returned. With no sites the result is an empty
                 // array.
                 sites = new DmhComponent[rs.getRowCount()];
                 for (int j=0; rs.next(); j++)
                 {
                      int id      = rs.getInt(     "site_id");
                      String name = rs.getString(     "name");
                      sites[j] = DmhModel.makeComponent(dmhRequest, new DmhComponentKey(id), DmhComponentType.SITE);
                      sites[j].setName(name);
                 }
            }
            finally
            {
                 // rs is still null when executeQuery throws, and the exception then propagates
                 // after this check.
                 if (rs != null)
                     rs.close();
            }

         return sites;
	} // getComponents

	public String buildcmpntBuildScopedSql(
		  boolean has2bCounted,    // tell what kind of query to return
		  DmhScope   scope,        // defines the scope and context (app) of query
		  DmhSqlQuery queryModifier // provide any additional query parms
		)
	{
		String qs = null;


		/* start performance improvement */
		if (has2bCounted && !needsAdvancedSearchPredicates()
				&& (   scope                == null
					|| scope.isActive() == false
				   )
					&& queryModifier   == null
			) // get approximate count from table
		{ // if it is time to get the count, do it fast way
			qs = "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type where cmpnt_type_id = ";
			qs = qs + getComponentType();
			return qs;
		}
		/* end performance improvement */

		// define the four clauses of the eventual query in
		//    separate string buffers for neatness
		StringBuffer qWhat  = new StringBuffer(128);
		StringBuffer qFrom  = new StringBuffer(128);
		StringBuffer qWhere = new StringBuffer(256);
		StringBuffer qOrder = new StringBuffer(128);


		// create an object to manage the combine the query clauses
		DmhSqlQuery query = new DmhSqlQuery();
		query.setCountRequested(has2bCounted);
		query.setDistinctRequested(false);
		// Unlike the run unit list, this query asks for one-row optimization.
		query.setOptimizeFor1RowRequested(true);

		qWhat.append(" site.site_id ");
		qFrom.append(" $(SCHEMA).dmh_site site ");

		if (scope != null) { // we have drill down info, so build the from table list
			if (scope.getApplication() != null) { // restrict to sites of the application's members and transactions
				StringBuffer qApp = new StringBuffer(255);
				// A site qualifies if it holds the library of an application member, or the online
				// region of one of the application's CICS or IMS transactions. Node-only scope
				// uses the application alone; otherwise the closure adds descendant applications.
				if (scope.getApplicationNodeOnly()) {
					qApp.append(" and  ( site.site_id in (select a_lib.site_id ");
					qApp.append("      from $(SCHEMA).dmh_appl_cmpnt a_ac      ");
					qApp.append("         , $(SCHEMA).dmh_member     a_mem     ");
					qApp.append("         , $(SCHEMA).dmh_library    a_lib     ");
					qApp.append("     where a_ac.application_id = ");
					qApp.append(scope.getApplication().getKey() .toString());
					qApp.append("       and a_ac.cmpnt_type_id  = ");
					qApp.append(DmhComponentType.MEMBER);
					qApp.append("       and a_ac.related_id_1   = a_mem.member_id ");
					qApp.append("       and a_ac.related_id_2   = 0               ");
					qApp.append("       and a_mem.library_id    = a_lib.library_id");
					qApp.append(" ) or site.site_id in ");
					qApp.append(" (select at_regn.site_id ");
					qApp.append("      from $(SCHEMA).dmh_appl_cmpnt    at_ac  ");
					qApp.append("         , $(SCHEMA).dmh_transaction   at_tran");
					qApp.append("         , $(SCHEMA).dmh_online_region at_regn");
					qApp.append("     where at_ac.application_id = ");
					qApp.append(scope.getApplication().getKey() .toString());
					qApp.append("       and (at_ac.cmpnt_type_id = ");
					qApp.append(DmhComponentType.CICS_TRANSACTION);
					qApp.append("        or  at_ac.cmpnt_type_id = ");
					qApp.append(DmhComponentType.IMS_TRANSACTION);
				    qApp.append("       ) and at_ac.related_id_1 = at_tran.transaction_id");
				    qApp.append("       and at_ac.related_id_2 = 0               ");
					qApp.append("       and at_tran.region_id = at_regn.region_id");
					qApp.append(" ) ) ");
					// Inserted at the front of qWhere so it precedes later predicates. Like them,
					// it starts with "and".
					qWhere.insert(0, qApp);
				} else {
					qApp.append(" and  ( site.site_id in (select a_lib.site_id ");
					qApp.append("      from $(SCHEMA).dmh_appl_closure apcl    ");
					qApp.append("         , $(SCHEMA).dmh_appl_cmpnt   a_ac    ");
					qApp.append("         , $(SCHEMA).dmh_member       a_mem   ");
					qApp.append("         , $(SCHEMA).dmh_library      a_lib   ");
					qApp.append("     where apcl.application_id = ");
					qApp.append(scope.getApplication().getKey() .toString());
					qApp.append("       and apcl.descend_appl_id = a_ac.application_id");
					qApp.append("       and a_ac.cmpnt_type_id  = ");
					qApp.append(DmhComponentType.MEMBER);
					qApp.append("       and a_ac.related_id_1   = a_mem.member_id ");
					qApp.append("       and a_ac.related_id_2   = 0               ");
					qApp.append("       and a_mem.library_id    = a_lib.library_id");
					qApp.append(" ) or site.site_id in ");
					qApp.append(" (select at_regn.site_id ");
					qApp.append("      from $(SCHEMA).dmh_appl_closure  apcl   ");
					qApp.append("         , $(SCHEMA).dmh_appl_cmpnt    at_ac  ");
					qApp.append("         , $(SCHEMA).dmh_transaction   at_tran");
					qApp.append("         , $(SCHEMA).dmh_online_region at_regn");
					qApp.append("     where apcl.application_id = ");
					qApp.append(scope.getApplication().getKey() .toString());
					qApp.append("       and apcl.descend_appl_id = at_ac.application_id ");
					qApp.append("       and (at_ac.cmpnt_type_id = ");
					qApp.append(DmhComponentType.CICS_TRANSACTION);
					qApp.append("        or  at_ac.cmpnt_type_id = ");
					qApp.append(DmhComponentType.IMS_TRANSACTION);
				    qApp.append("       ) and at_ac.related_id_1 = at_tran.transaction_id");
				    qApp.append("       and at_ac.related_id_2 = 0               ");
					qApp.append("       and at_tran.region_id = at_regn.region_id");
					qApp.append(" ) ) ");
					qWhere.insert(0, qApp);

				}
			}
			// A scope that names a site produces no query: null is returned. Project, advanced and
			// pattern filters are then never applied, so callers must handle null.
			if (scope.getSite() != null) {
				return null;
			} else if (scope.getProject() != null)
			{// have we got project id then add it to the from clause
				StringBuffer qProj = new StringBuffer(255);
				qProj.append(" ( select distinct ");
				qProj.append("    ci.related_id_1 as key1");
				qProj.append("   FROM $(SCHEMA).dmh_change_impact ci ");
				qProj.append("   WHERE ci.project_id = ");
				qProj.append(scope.getProject().getKey().toString());
				qProj.append("     and ci.cmpnt_type_id = ");
				qProj.append(DmhComponentType.SITE);
				if (scope.hasFilterItem("INSCOPE"))
				{ qProj.append("   and ci.in_scope_flag <> 'F' "); }
				else if (scope.hasFilterItem("OUTSCOPE"))
				{ qProj.append("   and ci.in_scope_flag = 'F' "); }
				// The trailing ", " lets this subquery be inserted in front of the dmh_site table
				// in the FROM list.
				qProj.append(" ) as imp, ");

				qFrom.insert(0, qProj);
				qWhere.insert(0, " and imp.key1 = site.site_id");
			}

			// append any user defined bindings, external tables and predicates
			// as required
			addAdvancedSearchPredicates(qWhat, qFrom, qWhere);

			// for search criteria specified by the user
			if (scope.getPattern() != null)
			{   // The user has specfied some name based pattern matching
				qWhere.append(DmhModel.createWhereClause(scope.getPattern(), "and", "site.name"));
			}

		} // we has something to drill down from

		// ORDER BY is added only for the row query, never for a count.
		if (has2bCounted == false) {
			qOrder.append(" site.name ");
		}


		// transform the merged query parts into a query
		query.setClauses(qWhat, qFrom, qWhere, qOrder);

		// piggyback any additional query clauses on top of the query
		query.modifyUsing(queryModifier);

		// get back an SQL query to execute
		StringBuffer sql = query.generateSQL();

		// return SQL statement to be executed
		return sql.toString();
	} // buildcmpntBuildScopedSql


	boolean needsAdvancedSearchPredicates() {

		boolean changed = false;
		// Sites add no predicates of their own, so only the base class decides.
		changed = super.needsAdvancedSearchPredicates();
		return changed;
	} // needsAdvancedSearchPredicates


	// ability to generate necessary additional joins, tables and predicates
	//  based upon user defined relationships
	void addAdvancedSearchPredicates(
	      StringBuffer qWhat
	    , StringBuffer qFrom
	    , StringBuffer qWhere
		)
	{
	    super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere,
                                          "site.site_id", null, null, getComponentType());
	} // addAdvancedSearchPredicates



	// get query for component list table to use for fetching the row data
	//     on this sort of component
	private static final String LIST_ROW_QUERY =
	    "SELECT"
        + "   site.site_id"
        + " , site.name as site_name"
        + " , site.description"
        + " , site.http_ip_name"
        + " , site.ffs_ip_name"
		+ " FROM"
		+ "   $(SCHEMA).dmh_site site"
// extract on the key for the row to be queried
		+ " WHERE"
		+ "     site.site_id = $(KEY) "
;

	public final String getListRowQuery(DmhRequest dmhRequest) {
		return LIST_ROW_QUERY;
	} // getListRowQuery


	public String[] getTableRowHeaderData(
		  DmhRequest dmhRequest // should be current request
		)
	{
		// The count and the order of the headers below must match RowRenderer.getData exactly.
		int numCols = getNumberOfSummaryColumns();

		// allocate enough elements for the categories of column
		// data (see RowRenderer.getData())
		String [] h = new String[numCols];
		int i = 0;

		// build up the string from the translated parts of the resource bundle



		if (getRenderSelection()) {
			h[i ++] = getSelectionHeading();
		}

		h[i ++] = getType().getDescription(dmhRequest);

		if(this.isShowScanningOptions()){
			h[i ++] = DmhMessageText.getText("scanningOptions_heading_configured");
		}

		h[i ++] = DmhMessageText.getText("metaComponent_description");

		h[i ++] = DmhMessageText.getText("metaComponent_httpaddress");
		h[i ++] = DmhMessageText.getText("metaComponent_ffsaddress");

		// add additional annotations text columns
		h = addAnnotTextHeaders(dmhRequest, h,
				(getRenderSelection() ? 2 : 1)/* num standard columns */);

		// return the java array of header strings
		return h;
	} // getTableRowHeaderData

	// define columns required for component table
	//    the count depends on whether the selection and the
	//    scanning options columns are shown
	protected int getNumberOfSummaryColumns()
	{
		// The 4 base columns are name, description, HTTP address and FFS address. With both
		// selection and scanning options shown the total is 6.
		int size = 4;

		if (getRenderSelection()) {
			size ++;
		}

		if (isShowScanningOptions())
		{ size ++; } // include scanning options column


		return size;
	} // getNumberOfSummaryColumns


	public boolean isShowScanningOptions() {
		return isShowScanningOptions;
	} // isShowScanningOptions


	public void setShowScanningOptions(boolean isShow) {
		this.isShowScanningOptions = isShow;
	} // setShowScanningOptions


	class RowRenderer
		extends DmhTableRowRenderer {
		RowRenderer(DmhTable table) {
			super(table);
		} // RowRenderer

		public Object [] getData(DmhResultSet rs)
			throws DmhException
		{
			int numCols = getNumberOfSummaryColumns();
			int i = 0;
			String [] data = new String[numCols];

			// The site object is built from this row's id and name for the link and the checkbox.
			DmhComponentSite s = new DmhComponentSite(dmhRequest, rs.getString("site_id"), rs.getString("site_name"));

			if (getRenderSelection()) {
				data[i ++] = getComponentCheckboxString(s, null /* no description in this case yet */);
			}

			data[i ++] = s.getDetailsLink();

			if (isShowScanningOptions())
			{ // create scan config html summary string
				DmhScanningOptions options = new DmhScanningOptions(s);
				String [] result = options.toConfiguredAllHTML();

				// A null result still fills the cell with &nbsp;, so later columns keep their
				// positions.
				if (result != null)
				// the second string contains the html version of info
				{ data[i ++] = result[1]; // This is the HTML one
				}
				else
				{ data[i ++] = "&nbsp;"; }
			} // if is show scanning options

			// The trailing &nbsp; keeps the cell non-empty when the value is blank.
			data[i ++] = s.convertHTMLSpecialCharacters(rs.getString("description"))         + "&nbsp;";

			data[i ++] = s.convertHTMLSpecialCharacters(rs.getString("http_ip_name"))          + "&nbsp;";
			data[i ++] = s.convertHTMLSpecialCharacters(rs.getString("ffs_ip_name"))          + "&nbsp;";



			data = addAnnotTextData(dmhRequest, s, data,
					(getRenderSelection() ? 2 : 1)/* num std columns */);

			// return the ordered list of strings
			return data;
		} // getData
	} // class RowRenderer


	public DmhTableRowRenderer getRowRenderer(DmhTable table)
	{
			return new RowRenderer(table);
	} // getRowRenderer


	/**
	 * The key is appended unquoted, and the phrase assumes the table alias "site".
	 */
	public static String getKeySqlPhrase(String key) {

		StringBuffer qWhere = new StringBuffer(128);

		qWhere .append("    site.site_id = ") .append(key);

		return qWhere.toString();
	}



	// actions that are unique to site components
	public String [] getActions(DmhRequest dmhRequest) {

		// Non-administrators get an empty array, never null.
		String[] actions = new String[0];
		if (dmhRequest.isUserAdministrator())
		{   // administrators may create a new site
		    actions = new String[1];
			actions[0] = DmhInventoryWizard.getNewSiteLink(
			DmhMessageText.getText("component_site_create_action")
			);
		}

		return actions;
	} // getActions

    public void addComponentListActions(DmhViewComponentList cl) {

		DmhRequest dmhRequest = DmhRequest.currentRequest();
		boolean isAdministrator = dmhRequest.isUserAdministrator();
		// Only administrators see the selection column, which adds one to the column count.
		cl.setRenderSelection(isAdministrator);

		if (isAdministrator) {
			cl.addAction(
			DmhMessageText.getText("component_specify_scanning_options"),
										DmhScanningOptionsWizard.getURL(this),
										"specifyScanningOptions");
		} // is admin


    } // addComponentListActions
} // class DmhMetaComponentSite
