package com.ibm.dmh.model;

import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.SqlUtil;
import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.uiview.DmhViewISelectable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.StringUtils;

/**
 * Class DmhMetaComponentDataStore represents a Meta Component for the DmhComponentType.DataStore.
 */
public class DmhMetaComponentDataStore extends DmhMetaComponent implements DmhViewIPagable, DmhViewISelectable {
	static final String copyright =
		"Licensed Material - Property of Example Corp"
			+ "\n5655-D92"
			+ "\n(C) Copyright Example Corp. 2000, 2004"
			+ "\nThe source code for this program is not published or otherwise"
			+ "\ndivested of its trade secrets, irrespective of what has been"
			+ "\ndeposited with the U.S. Copyright Office.";

	// Key columns
	private static final String KEY =				//must correspond to selected "KEY[n]" column names
		" dst.comp_unit_id, dst.data_store_id ";

	// Paging SQL for list rows; the key columns come first.
	private static final String LIST_ROW_QUERY =
		"SELECT  dst.comp_unit_id, dst.data_store_id " +			// Key columns must be first
		" , dst.data_store_name " +
		" , dst.data_store_type_cd " +
		" , dst.comp_unit_id as cu_id " +
		" , dst.member_id " +
		" , site.name as site_name " +
		" , site.site_id " +
		" , cu.comp_unit_name " +
		"FROM $(SCHEMA).dmh_data_store dst " +
		" JOIN $(SCHEMA).dmh_compile_unit cu ON cu.comp_unit_id = dst.comp_unit_id " +
		" JOIN $(SCHEMA).dmh_member cuMem ON cuMem.member_id = cu.member_id " +
		" JOIN $(SCHEMA).dmh_library cuLib ON cuLib.library_id = cuMem.library_id " +
		" JOIN $(SCHEMA).dmh_site site ON site.site_id = cuLib.site_id " +
		"WHERE  dst.comp_unit_id = $(KEY1) and dst.data_store_id = $(KEY2) ";

	private static final int NUMBER_OF_SUMMARY_COLUMNS = 5;

	/**
	 * Constructs a DmhMetaComponentDataStore.
	 */
	public DmhMetaComponentDataStore() {
		super(getComponentType());
		setSelectable(true);
		setAnnotatable(false);
		setAllowUserDefinedRelationships(true);
	}
	/**
	 * @return DmhComponentType.DataStore
	 */
	public static DmhComponentType getComponentType() {
		return DmhComponentType.DATA_STORE;
	}
	//////////////////////////////////////////////////////////////////
	// DmhMetaComponent abstract methods
	//////////////////////////////////////////////////////////////////
	/**
	 * Builds the scoped query for data stores.
	 * <p>
	 * A plain count without scope, modifier or advanced search is read from the
	 * dmh_cmpnt_type instances column.
	 * 
	 * @param  countFlag       true to build a count query, false to build the list query
	 * @param  scope           DmhScope to evaluate
	 * @param  queryModifier   optional query modifier
	 * @return the query text, as a String
	 */
	public String buildcmpntBuildScopedSql(boolean countFlag, DmhScope scope, DmhSqlQuery queryModifier) {
		String qs = null;
		// Use the _short form_ if at all possible
		if (countFlag && 																// counting only?
			(!needsAdvancedSearchPredicates()) &&										// "where" clause is not complicated?
			(scope == null || !scope.isActive()) &&										// not within a scope?
			queryModifier == null) {													// no modifier?
			// The short form reads a stored total instead of counting rows. It is used only when
			// nothing narrows the set: no scope, no modifier and no advanced search.
			qs = "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type where cmpnt_type_id = ";
			qs = qs + getComponentType();
			return qs;
		}
		StringBuffer qWhat = new StringBuffer(128);
		StringBuffer qFrom = new StringBuffer(128);
		StringBuffer qWhere = new StringBuffer(256);
		StringBuffer qOrder = new StringBuffer(128);
		//concatenate the query parts for the selected column(s) & predicates for scope, if any. . .
		if (countFlag) {
			qWhat.append(" count(*) ");
		} else {
			// KEY is the select list for the paged key query. Each result row supplies $(KEY1) and
			// $(KEY2) to LIST_ROW_QUERY, so the column order here must match that WHERE clause.
			qWhat.append(KEY);		//Should not overlap with list row column name(s)!
		}
		qFrom.append(" $(SCHEMA).dmh_data_store dst ");
		if (scope != null) {
			//Scope is "Application". . .
			if (scope.getApplication() != null) {
				StringBuffer qApp = new StringBuffer(255);
				if (scope.getApplicationNodeOnly()) {
					qApp.append(" and dst.comp_unit_id in ");
					qApp.append("   (select distinct cu.comp_unit_id");
					qApp.append("       from $(SCHEMA).dmh_appl_cmpnt ac");
					qApp.append("          , $(SCHEMA).dmh_compile_unit cu");
					qApp.append("     where ac.application_id = ");
					qApp.append(scope.getApplication().getKey().toString());
					qApp.append("       and ac.cmpnt_type_id  = ");
					qApp.append(DmhComponentType.MEMBER);
					qApp.append("       and ac.related_id_1   = cu.member_id ) ");
					qWhere.insert(0, qApp);
				} else {
					qApp.append(" and dst.comp_unit_id in ");
					qApp.append("   (select distinct cu.comp_unit_id");
					qApp.append("       from $(SCHEMA).dmh_appl_closure apcl");
					qApp.append("          , $(SCHEMA).dmh_appl_cmpnt ac");
					qApp.append("          , $(SCHEMA).dmh_compile_unit cu");
					qApp.append("     where apcl.application_id = ");
					qApp.append(scope.getApplication().getKey().toString());
					qApp.append("       and apcl.descend_appl_id = ac.application_id");
					qApp.append("       and ac.cmpnt_type_id  = ");
					qApp.append(DmhComponentType.MEMBER);
					qApp.append("       and ac.related_id_1   = cu.member_id ) ");
					qWhere.insert(0, qApp);
				}
			}
			//Scope is "Site". . .
			if (scope.getSite() != null) {
				qWhere.append(" and exists                                        ");
				qWhere.append("   (select mem.member_id                           ");
				qWhere.append("       from $(SCHEMA).dmh_member     mem           ");
				qWhere.append("          , $(SCHEMA).dmh_library    lib           ");
				qWhere.append("          , $(SCHEMA).dmh_compile_unit cu          ");
				qWhere.append("     where lib.site_id       = ");
				qWhere.append(scope.getSite().getKey().toString());
				qWhere.append("       and lib.library_id    = mem.library_id      ");
				qWhere.append("       and mem.member_id     = cu.member_id        ");
				qWhere.append("       and cu.comp_unit_id = dst.comp_unit_id)     ");
			}
			//Scope is "Project". . .
			if (scope.getProject() != null) {
				StringBuffer qProj = new StringBuffer(255);
				qProj.append(" ( select distinct "); // This ends up being joined with dsts & aliased "imp" ...
				qProj.append("    ci.related_id_1 as key1, ci.related_id_2 as key2 ");
				qProj.append("   FROM $(SCHEMA).dmh_change_impact ci ");
				if (scope.hasFilterItem("NSEG") ||
					scope.hasFilterItem("SEG") ) {
					// The ds alias is added only for the NSEG and SEG filters, the only branches
					// that reference it. Adding a ds predicate to any other branch needs this join
					// widened too.
					qProj.append("    , $(SCHEMA).dmh_data_store as ds ");	//needed for the segment type filters
				}
				qProj.append("   WHERE ci.project_id = ");
				qProj.append(scope.getProject().getKey().toString());
				qProj.append("     and ci.cmpnt_type_id = ");
				qProj.append(DmhComponentType.DATA_STORE);
				if (scope.hasFilterItem("INSCOPE")) {
					qProj.append("   and ci.in_scope_flag <> 'F' ");
				} else if (scope.hasFilterItem("OUTSCOPE")) {
					qProj.append("   and ci.in_scope_flag = 'F' ");
				}
				// "S" is checked before "NSEG" and "SEG", so when several are set only the seed
				// filter applies. Likewise "INSCOPE" wins over "OUTSCOPE".
				if (scope.hasFilterItem("S")) {
					qProj.append("     and ci.direct_impact > 0 ");			//seed/direct
					qProj.append("     and ci.origin_impact_id = 0 ");
				} else if (scope.hasFilterItem("NSEG")) {
					qProj.append("   and ci.related_id_1 = ds.comp_unit_id ");
					qProj.append("   and ci.related_id_2 = ds.data_store_id ");
					qProj.append("   and ds.data_store_type_cd <> 'IMSSEGMT' ");
					// The exclusion compares only related_id_1, the compile unit. Every data store
					// of a compile unit that has any seed in the project is dropped, not just the
					// seed data store itself.
					qProj.append("   and ci.related_id_1 not in  (");		//excluding seeds
					qProj.append("     SELECT ci1.related_id_1 ");
					qProj.append("     FROM $(SCHEMA).dmh_change_impact ci1 ");
					qProj.append("     WHERE ci1.project_id = ci.project_id ");
					qProj.append("       and ci1.cmpnt_type_id = ci.cmpnt_type_id ");
					qProj.append("       and ci1.direct_impact > 0 ");			//any seed/direct
					qProj.append("       and ci1.origin_impact_id = 0 ");
					qProj.append("   )");
				} else if (scope.hasFilterItem("SEG")) {
					qProj.append("   and ci.related_id_1 = ds.comp_unit_id ");
					qProj.append("   and ci.related_id_2 = ds.data_store_id ");
					qProj.append("   and ds.data_store_type_cd = 'IMSSEGMT' ");
					qProj.append("   and ci.related_id_1 not in  (");		//excluding seeds
					qProj.append("     SELECT ci1.related_id_1 ");
					qProj.append("     FROM $(SCHEMA).dmh_change_impact ci1 ");
					qProj.append("     WHERE ci1.project_id = ci.project_id ");
					qProj.append("       and ci1.cmpnt_type_id = ci.cmpnt_type_id ");
					qProj.append("       and ci1.direct_impact > 0 ");			//any seed/direct
					qProj.append("       and ci1.origin_impact_id = 0 ");
					qProj.append("   )");
				}
				// The derived table ends with a trailing comma and is placed at the front of
				// qFrom, so it must precede "dmh_data_store dst". Appending it after dst would
				// leave a dangling comma before any modifier tables.
				qProj.append(" ) as imp, ");
				qFrom.insert(0, qProj);
				// Every scope predicate starts with "and" and relies on the "WHERE 1=1" added at
				// the end. Inserting at position 0 puts the join to imp ahead of anything already
				// in qWhere.
				qWhere.insert(0, " and imp.key1 = dst.comp_unit_id  ");
				qWhere.insert(0, " and imp.key2 = dst.data_store_id ");		//(alias must be separate from data_store*dst*)
			}  //end scoped project
			// Advanced search predicates are added only inside the scope branch, after the scope
			// predicates, so they are appended after them.
			addAdvancedSearchPredicates(qWhat, qFrom, qWhere);
			// Scope has pattern?
			if (scope.getPattern() != null) {
				qWhere.append(DmhModel.createWhereClause(scope.getPattern(), "and", "dst.data_store_name"));
			}
		}
		// Component queries are ordered by name
		if (!countFlag) {
			qOrder.append(" data_store_name ");
		}

		// Apply query modifier, if present...
		if (queryModifier != null) {
			// A count query keeps count(*) as its only select item, so the modifier's select list
			// is used only for the list query.
			if (!countFlag) {
				qWhat.append(queryModifier.getWhat());
			}
			qFrom.append(queryModifier.getFrom());
			qWhere.append(queryModifier.getWhere());
			qOrder.append(queryModifier.getOrder());
		}
		// Have all pieces, construct the query
		qWhat.insert(0, "SELECT ").append(" FROM ").append(qFrom);
		qWhat.append(" WHERE 1=1 ").append(qWhere);
		// The order clause is built only for the list, and the length check keeps an empty clause
		// from producing a bare ORDER BY.
		if (!countFlag && qOrder.length() > 0) {			//order by is for list (vs. count)
			qWhat.append(" ORDER BY ").append(qOrder);
		}
		qs = qWhat.toString();
		return qs;
	}

	
	//////////////////////////////////////////////////////////////////
	// Support methods for building SQL
	//////////////////////////////////////////////////////////////////

	/**
	 * Test if we need to augment WHERE clause based on an "advanced search" specification.
	 * 
	 * @return boolean <b>true</b> if extra predicates for type we need to be added to the WHERE clause
	 */
	boolean needsAdvancedSearchPredicates() {
		boolean changed = false;
		DmhRequest dmhRequest = DmhRequest.currentRequest();
		String type = dmhRequest.getParameter("type");
		// A type of "0" or no type parameter means no type filter. In that case the superclass
		// decides whether other advanced criteria exist.
		if (type != null && !type.equals("0")) {
			changed = true;
		} else {
			changed = super.needsAdvancedSearchPredicates();
		}
		return changed;
	}
	/**
	 * Add in the advanced search predicates.
	 * 
	 * @param  qWhat       select list
	 * @param  qFrom       tables and or joins
	 * @param  qWhere      where clause, this implementation changes it based on which predicates are present
	 */
	void addAdvancedSearchPredicates(StringBuffer qWhat, StringBuffer qFrom, StringBuffer qWhere) {
		// First data store type
		try {
            String type = dmhRequest.getParameters("type");
            // Both "0" and an all-blank value skip the type filter, matching
            // needsAdvancedSearchPredicates.
            if(type != null && !type.trim().equals("0") && !type.trim().equals("")) {
                // Commas become spaces so a comma-separated list of type codes is split into
                // separate search tokens.
                type = StringUtils.replace(type,',',' ');
                String connector = "AND";
                boolean isCaseSensitive = false;
                int columnType = 12;
                String criteria = type;
                String columnName = "dst.data_store_type_cd";
                StringBuffer sb = new StringBuffer(new StringBuffer().append(" ").append(connector).append(" ").append(
                        SqlUtil.getSearchWhereClause(columnName, SqlUtil.getSearchTokens(criteria, columnType), 
                        isCaseSensitive, columnType, 0, false, false, false, false)).append(" ").toString());
                qWhere.append(sb);
            }
        } catch (WsaaException e) {
            // Only the message of the WsaaException is kept. Its cause and stack are not carried
            // into the RuntimeException.
            throw new RuntimeException(e.getMessage());
        }
		// The superclass predicates are added whether or not a type filter was applied.
		super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere, "dst.comp_unit_id", null, null, getComponentType());
	}
	//////////////////////////////////////////////////////////////////
	// DmhViewIPagable methods
	//////////////////////////////////////////////////////////////////
	/**
	 * Gets the table row query for component type (DmhComponentType.DataStore).
	 * (See LIST_ROW_QUERY constant for details.)
	 * 
	 * @param dmhRequest
	 * @return String the query
	 */
	public final String getListRowQuery(DmhRequest dmhRequest) {
		return LIST_ROW_QUERY;
	}
	/**
	 * Gets the number of columns described in the getTableRowHeadData and getTableRowData methods.
	 * 
	 * @return the number of summary columns, including the selection column if rendered
	 */
	protected int getNumberOfSummaryColumns() {
		int size = NUMBER_OF_SUMMARY_COLUMNS;
		// The selection checkbox adds one leading column, for example 5 becomes 6.
		if (getRenderSelection()) {
			size++;
		}
		return size;
	}
	/**
	 * Gets the column headings, in order.
	 * <p>
	 * After the "Selection" column the row header text is
	 * <br><br>
	 * <ol>
	 * <li> Data store [table row header]
	 * <li> Type [column header]
	 * <li> Program [column header]
	 * <li> Source location [column header]
	 * <li> Site [column header]
	 * </ol>
	 * @param  dmhRequest   wrapper containing request Http parms, errors & messages
	 * @return the column headings
	 */
	public String[] getTableRowHeaderData(DmhRequest dmhRequest) {
		String h[] = new String[getNumberOfSummaryColumns()];
		int i = 0;

		if (getRenderSelection()) {
			h[i++] = getSelectionHeading();
		}
		h[i++] = getType().getDescription(dmhRequest);
		h[i++] = DmhMessageText.getText("metaComponent_type");
		h[i++] = DmhComponentType.PROGRAM.getDescription(dmhRequest);
		h[i++] = DmhMessageText.getText("metaComponent_sourceLocation");
		h[i++] = DmhComponentType.SITE.getDescription(dmhRequest);
		//put annotation stuff after Site (e.g. last column[s], etc.)
		h = addAnnotTextHeaders(dmhRequest, h, getRenderSelection() ? 2 : 1);
		return h;
	}
	/**
	 * DStorRowRenderer handles the presentation of a single data store.
	 */
	 class DStorRowRenderer extends DmhTableRowRenderer {
		/**
		 * DStorRowRenderer constructor.
		 * 
		 * @param table
		 */
		DStorRowRenderer(DmhTable table) {
			super(table);
		}
		/**
		 * Returns row data for table display.
		 * 
		 * <br><br>
		 * <ol>
		 * <li> data store [table row header]
		 * <li> Type [column header]
		 * <li> program
		 * <li> Source location
		 * <li> Site
		 * </ol>
		 * @param   rs
		 * @return  Object[]  array of processed column values
		 * @throws DmhException
		 */
		public Object[] getData(DmhResultSet rs) throws DmhException {
			Object[] data = new Object[getNumberOfSummaryColumns()];
			int i = 0;

			//key elements [comp_unit_id, data_store_id]
			int cuId = rs.getInt("comp_unit_id");
			int dsId = rs.getInt("data_store_id");
			//component for the checkbox and details link
			DmhComponentDataStore r =
				new DmhComponentDataStore(
					dmhRequest,
					(new DmhComponentKey(cuId, dsId)).toString(),
					rs.getString("data_store_name"));
			//checkbox
			if (getRenderSelection()) {
				data[i++] = getComponentCheckboxString(r, null);
			}
			//=> data store details
			data[i++] =
				"<a href=\""
					+ quoteAttributeUrl(r.getDetailsUrl())
					+ "\">"
					+  escapeHtml(rs.getString("data_store_name"))
					+ "</a>";
			//data store TYPE
			data[i++] = rs.getString("data_store_type_cd");
			//lookup & format the source location, if possible
			// -- (separate query so not to affect paging)
			DmhResultSet rs1 = null;					//avoid shared temp result set
			String srcLink = "&nbsp;";
			try{
				// A member_id of 0 means no source member, and the cell then stays "&nbsp;".
				if (rs.getInt("member_id") != 0) {
					String sql =
						"SELECT file.file_name, file.file_id, "+
						"cnr.container_name, cnr.container_id "+
						"FROM $(SCHEMA).dmh_file file "+
						"JOIN $(SCHEMA).dmh_file_to_cont f2c ON f2c.file_id = file.file_id "+
						"JOIN $(SCHEMA).dmh_container cnr ON cnr.container_id = f2c.container_id "+
						"WHERE file.file_id = ?";
					rs1 = DmhDatabase.executeReusableQuery(sql,rs.getInt("member_id"));
					// Only the first matching file/container row is used. With no match the cell
					// also stays "&nbsp;".
					if (rs1.next()) {
						DmhComponentLibrary cnr =
							new DmhComponentLibrary(dmhRequest,
								rs1.getInt("container_id"),
								rs1.getString("container_name"));
						DmhComponentMember file =
							new DmhComponentMember(dmhRequest,
								rs1.getInt("file_id"),
								rs1.getString("file_name"));
						DmhSourceLocation src = new DmhSourceLocation(dmhRequest, cnr, file);
						srcLink = src.getDetailsLink(true);
					}
				}
			} finally {
				// The result set is closed in finally so it is released even when building the
				// link throws.
				if (rs1 != null) {
					rs1.close();											//if got one -- close explicitly (& release)
				}
			}
			//=> program details
			DmhComponentProgram p =
				new DmhComponentProgram(dmhRequest, rs.getInt("cu_id"),
					rs.getString("comp_unit_name")
				);
			data[i++] = p.getDetailsLink();				//program's name, etc.
			//source (location)
			data[i++] = srcLink;							//source location link, else "&nbsp;"
			//=> site details
			DmhComponentSite s = new DmhComponentSite(dmhRequest, rs.getString("site_id"), rs.getString("site_name"));
			data[i++] = s.getDetailsLink();

			//put annotation stuff after Site (e.g. last column[s], etc.)
			data = addAnnotTextData(dmhRequest, r, data, getRenderSelection() ? 2 : 1);
			return data;
		}
	}
	/**
	 * Gets the row renderer for this implementation.
	 * 
	 * @param  table
	 * @return DmhTableRowRenderer the row renderer
	 */
	public DmhTableRowRenderer getRowRenderer(DmhTable table) {
		return new DStorRowRenderer(table);
	}
	/**
	 * Encodes plain text for display in HTML content.
	 */
	private static String escapeHtml(String s) {
		// A null input yields null, not an empty string.
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length() + 16);
		// Characters are replaced one at a time, so an existing "&amp;" becomes "&amp;amp;". For
		// example a<b becomes a&lt;b.
		for (int j = 0; j < s.length(); j++) {
			char c = s.charAt(j);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * Prepares a URL for use inside a double-quoted HTML attribute.
	 */
	private static String quoteAttributeUrl(String url) {
		// A null input yields null.
		if (url == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(url.length() + 8);
		for (int j = 0; j < url.length(); j++) {
			char c = url.charAt(j);
			// Only the characters that could end the attribute or start markup are
			// percent-encoded, so a"b becomes a%22b. Ampersands and other characters pass through
			// unchanged.
			switch (c) {
				case '"': sb.append("%22"); break;
				case '<': sb.append("%3C"); break;
				case '>': sb.append("%3E"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
