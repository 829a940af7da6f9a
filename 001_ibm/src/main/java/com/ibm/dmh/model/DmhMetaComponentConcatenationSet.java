package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.uiview.wizard.DmhInventoryWizard;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhString;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class extends DmhMetaComponent and represents the meta component for Concatenation Sets.
 */
public class DmhMetaComponentConcatenationSet extends DmhMetaComponent implements DmhViewIPagable {
	/**
	 * The ATTR_TYPE_ID_CONCAT proves the attr_type_id in the dmh_num_property
	 * table that holds concatenation sets associated with Projects.
	 */
	public final static int ATTR_TYPE_ID_CONCAT = 73;

	/**
	 * The ATTR_TYPE_ID_SQL_CONCAT proves the attr_type_id in the dmh_num_property
	 * table that holds concatenation sets associated with SQL Concatenation Sets.
	 */
	public final static int ATTR_TYPE_ID_SQL_CONCAT = 127;

	/**
	 * These are attr_type_id values in dmh_num_property for per-language defaults. getDefaultsFor,
	 * getDefaultsAsLinksFor, concatSetTypeToId and concatSetIdToType must all list the same five.
	 */
	public final static int ATTR_TYPE_ID_ASM = 120;
	public final static int ATTR_TYPE_ID_COB = 121;
	public final static int ATTR_TYPE_ID_JCL = 122;
	public final static int ATTR_TYPE_ID_PLI = 123;
	public final static int ATTR_TYPE_ID_SQL = 126;
	
	/**
	 * The constructor of a DmhMetaComponentConcatenationSet sets the COMPONENT_TYPE id of
	 * CONCATENATION_SET and sets some properties of the component type.
	 */
	public DmhMetaComponentConcatenationSet() {
		super(DmhMetaComponentConcatenationSet.getComponentType());

		// Concatenation sets cannot be annotated.
		setAnnotatable(false);

		// This entity type can have many different kinds of relationships
		// with itself and with other components.
		setAllowUserDefinedRelationships(true);
	}

	/**
	 * this method returns the component type (id) for concatenation sets
	 */
	public static DmhComponentType getComponentType() {
		return DmhComponentType.CONCATENATION_SET;
	}

	/**
	 * Builds either a count query or an id-listing query for concatenation sets, narrowed by the
	 * optional scope, advanced search and query modifier.
	 */
	public String buildcmpntBuildScopedSql(boolean countFlag, DmhScope scope, DmhSqlQuery queryModifier) {
		String qs = null;
		// This fast path counts dmh_include_concat directly and is taken only when no filter of
		// any kind applies. Any scope, modifier or advanced predicate sends the count through the
		// general builder instead.
		if ( countFlag
		&& !needsAdvancedSearchPredicates()
		&& (scope == null || !scope.isActive())  
		&& (queryModifier == null)) {
			qs =
			 "SELECT " +
			 " count(distinct inc.concat_set_id) " +
			 " FROM $(SCHEMA).dmh_include_concat inc ";

		} else {

			StringBuffer qWhat = new StringBuffer(128);
			StringBuffer qFrom = new StringBuffer(128);
			StringBuffer qWhere = new StringBuffer(256);
			StringBuffer qOrder = new StringBuffer(128);

			if (countFlag) {
				qWhat.append("  "+ "count(*)" + "  ");

			} else { // if not count
				qWhat.append(" inc.concat_set_id ");
			}
			
			qFrom.append(" $(SCHEMA).dmh_include_concat inc ");
			if (scope != null) {
				if (scope.getApplication() != null) {
					qWhere.append(" and inc.concat_set_id in  ");
					// Node-only scope matches members of this application alone. The other branch
					// goes through dmh_appl_closure so that members of descendant applications
					// count as well.
					if ( scope.getApplicationNodeOnly() ) {
					
						qWhere.append("(select distinct libc.concat_set_id       ");
						qWhere.append("   from $(SCHEMA).dmh_appl_cmpnt     ac   ");
						qWhere.append("      , $(SCHEMA).dmh_member         mem  ");
						qWhere.append("      , $(SCHEMA).dmh_libincl_concat libc ");
						qWhere.append("  where ac.application_id  = ");
						qWhere.append(scope.getApplication().getKey().toString());
						qWhere.append("    and ac.cmpnt_type_id   = ");
						qWhere.append(DmhComponentType.MEMBER);
						qWhere.append("    and ac.related_id_1    = mem.member_id      ");
						qWhere.append("    and mem.library_id     = libc.library_id  ) ");
						
					} else { 
						// not node only: include descendant applications
						qWhere.append("(select distinct libc.concat_set_id       ");
						qWhere.append("   from $(SCHEMA).dmh_appl_closure apcl   ");
						qWhere.append("      , $(SCHEMA).dmh_appl_cmpnt     ac   ");
						qWhere.append("      , $(SCHEMA).dmh_member         mem  ");
						qWhere.append("      , $(SCHEMA).dmh_libincl_concat libc ");
						qWhere.append("  where apcl.application_id  = ");
						qWhere.append(scope.getApplication().getKey().toString());
						qWhere.append("    and apcl.descend_appl_id = ac.application_id ");
						qWhere.append("    and ac.cmpnt_type_id   = ");
						qWhere.append(DmhComponentType.MEMBER);
						qWhere.append("    and ac.related_id_1    = mem.member_id      ");
						qWhere.append("    and mem.library_id     = libc.library_id  ) ");
						
					} 
				}
				// This is a correlated EXISTS on inc, so a set qualifies if any one of its
				// libraries is at the site.
				if (scope.getSite() != null) {
					qWhere.append(" and exists                                          ");
					qWhere.append("   (select libc.concat_set_id                        ");
					qWhere.append("      from $(SCHEMA).dmh_library        lib          ");
					qWhere.append("         , $(SCHEMA).dmh_libincl_concat libc         ");
					qWhere.append("     where inc.concat_set_id = libc.concat_set_id    ");
					qWhere.append("       and libc.library_id   = lib.library_id        ");
					qWhere.append("       and lib.site_id       = ");
					qWhere.append(scope.getSite().getKey().toString());
					qWhere.append("    )       ");
				}
				if (scope.getProject() != null) {
					StringBuffer qProj = buildTableExpressionInIA(scope);
					qProj.append(", ");
					qFrom.insert(0, (Object) qProj);
					// The alias imp is not declared in this method, so it must come from the table
					// expression inserted at the front of FROM. Inserting at position 0 puts the
					// join first, ahead of any scope predicates already appended.
					qWhere.insert(0, " AND imp.key1 = inc.concat_set_id ");
				}

				// Advanced search predicates are added only inside the scope branch, so a null
				// scope gets none of them.
				addAdvancedSearchPredicates(qWhat, qFrom, qWhere);

				if (scope.getPattern() != null) {
					qWhere.append(DmhModel.createWhereClause(scope.getPattern(), "and", "inc.concat_set_name"));
				}
			}

			if (queryModifier != null) {
				qWhat.append(queryModifier.getWhat());
				qFrom.append(queryModifier.getFrom());
				qWhere.append(queryModifier.getWhere());
				qOrder.append(queryModifier.getOrder());
			}

			// and if not count
			if (!countFlag) {
				qOrder.append(" ORDER BY concat_set_name  ");
			}
			qWhat.insert(0, "SELECT ").append(" FROM ").append(qFrom);
			// WHERE 1=1 lets every predicate above start with "and" whether or not any came before
			// it.
			qWhat.append(" WHERE 1=1 ").append(qWhere);
			qWhat.append(qOrder);
			qs = qWhat.toString();
		}
		return qs;
	}

	boolean needsAdvancedSearchPredicates() {
		boolean changed = false;
		changed = super.needsAdvancedSearchPredicates();
		return changed;
	}

	void addAdvancedSearchPredicates(StringBuffer qWhat, StringBuffer qFrom, StringBuffer qWhere) {
		super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere, "inc.concat_set_id", null, null, getComponentType());
	}

	private static final String LIST_ROW_QUERY =
	"SELECT concat_set_id, concat_set_name " +
	"FROM $(SCHEMA).dmh_include_concat where concat_set_id = $(KEY) ";
	
	/**
	 * Returns the SQL which will provide the data to build a table row.
	 * 
	 * @param dmhRequest the request.  
	 * @return the SQL.
	 */
	public final String getListRowQuery(DmhRequest dmhRequest) {
		// The query still contains the $(SCHEMA) and $(KEY) placeholders and must be substituted
		// before it runs.
		return LIST_ROW_QUERY;
	}

	public String[] getTableRowHeaderData(DmhRequest dmhRequest) {
		String[] h = new String[3];
		int i = 0;
		h[i++] = getType().getDescription(dmhRequest);
		h[i++] = DmhMessageText.getText("metaComponent_action");
		h[i++] = DmhMessageText.getText("metaComponent_libcount");
		return h;
	}

	class RowRenderer extends DmhTableRowRenderer {
		RowRenderer(DmhTable table) {
			super(table);
		}

		public Object[] getData(DmhResultSet rs) throws DmhException {
			// There are three cells, in the same order as getTableRowHeaderData: details link,
			// actions, library count.
			String[] data = new String[3];
			DmhComponentConcatenationSet c =
			new DmhComponentConcatenationSet(DmhMetaComponentConcatenationSet.this.dmhRequest, rs.getString("concat_set_id"), rs.getString("concat_set_name"));
			String links = DmhMetaComponentConcatenationSet.this.getSummaryActionLinks();
			if (links != null) {
				// The meta component's links are a template with a $(KEY) placeholder. Each row
				// fills it with its own set id on a local copy.
				links = DmhString.replace(links, "$(KEY)", c.getKey().toString());
			}
			int i = 0;
			data[i++] = c.getDetailsLink();
			// When the meta component has no template, the component's own links are used.
			data[i++] = links != null ? links : c.getSummaryActionLinks();
			data[i++] = "" + c.getLibraryCount();
			return data;
		}
	}

	public DmhTableRowRenderer getRowRenderer(DmhTable table) {
		return new RowRenderer(table);
	}

	/**
	 * Returns the actions available for this component type; administrators get a create link.
	 */
	public String[] getActions(DmhRequest dmhRequest) {
		// Non-administrators get an empty array, never null.
		String[] actions = new String[]{};
		if (dmhRequest.isUserAdministrator()) {
			actions = new String[1];
			actions[0] = getCreateLink("createConcat");
		}
		return actions;
	}

	/**
	 * Returns default relationships for the specified component.
	 * 
	 * @param cmpnt the component whose defaults are needed.
	 * @return the default relationships for the specified component.
	 */
	public static Map getDefaultsFor(DmhComponent cmpnt) {
		Map result = new HashMap();
		DmhResultSet rs = null;
		try {

			int cmpntTypeId = cmpnt.getType().getId();
			DmhComponentKey key = cmpnt.getKey();
			// Negative key parts are clamped to 0 before matching. For example, a key of (5, -1,
			// -1) is looked up as related ids 5, 0, 0.
			int id1 = Math.max(key.getId1(), 0);
			int id2 = Math.max(key.getId2(), 0);
			int id3 = Math.max(key.getId3(), 0);

			// The order must match the placeholders: four key values, then the five attribute type
			// ids for the IN list, nine in all.
			Object[] parms =
			new Object[] {
				new Integer(cmpntTypeId),
				new Integer(id1),
				new Integer(id2),
				new Integer(id3),
				new Integer(ATTR_TYPE_ID_ASM),
				new Integer(ATTR_TYPE_ID_COB),
				new Integer(ATTR_TYPE_ID_JCL),
				new Integer(ATTR_TYPE_ID_PLI),
				new Integer(ATTR_TYPE_ID_SQL)
			};

			String sql =
			"SELECT attr_type_id, num_value "
				+ "FROM $(SCHEMA).dmh_num_property "
				+ "WHERE cmpnt_type_id = ? "
				+ "AND related_id_1 = ? "
				+ "AND related_id_2 = ? "
				+ "AND related_id_3 = ? "
				+ "AND attr_type_id IN (?, ?, ?, ?, ?)";

			rs = DmhDatabase.executeReusableQuery(sql, parms);
			while (rs.next()) {
				int typeId = rs.getInt("attr_type_id");
				int concatId = rs.getInt("num_value");
				// Keys are attribute type ids and values are concatenation set ids. If two rows
				// have the same type id, the later row replaces the earlier.
				result.put(new Integer(typeId), new Integer(concatId));
			}

		} finally {
			// The result set is closed in finally, so it is released even when reading rows
			// throws.
			if (rs != null) {
				rs.close();
			}
		}
		return result;
	}

	/**
	 * Returns the default relationships for the specified component as HTML links.
	 * 
	 * @param cmpnt the component whose defaults are needed.
	 * @return the default relationships for the specified component.
	 */
	public static String getDefaultsAsLinksFor(DmhComponent cmpnt) {
		String result = null;

		Map ids = getDefaultsFor(cmpnt);
		// With no defaults this returns null, not an empty table.
		if (ids.size() > 0) {
			DmhRequest dmhRequest = DmhRequest.currentRequest();
			StringBuffer buffer = new StringBuffer();
			// typeIds and names are parallel arrays. Index i in one must describe index i in the
			// other, and their order fixes the row order shown.
			int typeIds[] = {
				ATTR_TYPE_ID_ASM,
				ATTR_TYPE_ID_COB,
				ATTR_TYPE_ID_JCL,
				ATTR_TYPE_ID_PLI,
				ATTR_TYPE_ID_SQL };
			String names[] = {
				"component_assembler",
				"component_cobol",
				"component_jcl",
				"component_pli",
				"component_sql"
			};

			buffer.append("<table class=\"default\" cellspacing=\"0\" width=\"100%\">\n");
			for (int i = 0; i < typeIds.length; i++) {
				if (ids.containsKey(new Integer(typeIds[i]))) {
					Integer value = (Integer) ids.get(new Integer(typeIds[i]));
					int id = value.intValue();
					DmhComponentConcatenationSet concat = new DmhComponentConcatenationSet(dmhRequest, id);
					buffer.append(" <tr>\n");
					buffer.append("  <td nowrap style=\"border-bottom: 0; width: 1px;\" class=\"details_td\">");
					buffer.append(DmhMessageText.getText(names[i]));
					buffer.append("  </td>\n");
					buffer.append("  <td nowrap style=\"border-bottom: 0; width: 1px;\" class=\"details_td\">-</td>\n");
					buffer.append("  <td nowrap style=\"border-bottom: 0; width: 1px;\" class=\"details_td\">");
					buffer.append(concat.getDetailsLink());
					buffer.append("  </td>\n");
					buffer.append("  <td nowrap style=\"border-bottom: 0;\" class=\"details_td\" width=\"100%\">&nbsp;</td>\n");
					buffer.append(" </tr>\n");
				}
			}
			buffer.append("</table>\n");

			result = buffer.toString();
		}

		return result;
	}

	/**
	 * Return a URL that will activate a wizard for creating a 
	 * component of this type.  
	 * 
	 * @return the URL that will invoke the create wizard.
	 */
	public String getCreateURL() {
		return DmhInventoryWizard.getCreateConcatURL();
	}

	/**
	 * This method returns a List of DmhComponentConcatenationSet objects. If there are no concatenation sets then an empty list will be
	 * returned and this method will not return a null list (unless there's an error).
	 * 
	 * @return a list of all concatenation sets.
	 */
	static public List getConcatenationSets() {
		List results = new ArrayList();
		DmhRequest dmhRequest = DmhRequest.currentRequest();

		DmhResultSet rs = null;
		try {
			// The selected columns, including the cd and ct aliases, are what
			// setFromDetailsQueryResults receives for each row.
			String sql =
			"SELECT concat_set_id, concat_set_name, "
				+ "create_user_id, date(create_timestamp) as cd, time(create_timestamp) as ct "
				+ "FROM $(SCHEMA).dmh_include_concat ORDER BY concat_set_name";
			rs = DmhDatabase.executeQuery(sql);
			while (rs.next()) {
				int id = rs.getInt("concat_set_id");
				DmhComponentConcatenationSet concatSet = new DmhComponentConcatenationSet(dmhRequest, id);
				concatSet.setFromDetailsQueryResults(rs);
				results.add(concatSet);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}

		return results;
	}

	/**
	 * Given a concatenation set type, returns its numeric type id.
	 * 
	 * @param type the type name, which must be one of ASM,COB,JCL,PLI,SQL.
	 * @return the numeric type id (120, 121, 122, 123, 126).
	 */
	public static int concatSetTypeToId(String type) {
		int result = 0;
		if (type != null) {
			if (type.equals("ASM"))
				result = ATTR_TYPE_ID_ASM;
			else if (type.equals("COB"))
				result = ATTR_TYPE_ID_COB;
			else if (type.equals("JCL"))
				result = ATTR_TYPE_ID_JCL;
			else if (type.equals("PLI"))
				result = ATTR_TYPE_ID_PLI;
			else if (type.equals("SQL"))
				result = ATTR_TYPE_ID_SQL;
		}
		// 0 marks "no match", so a null, unknown or differently cased name such as "asm" throws.
		if (result == 0) {
			throw new IllegalArgumentException("Unknown concat set type: " + type + ". It should be ASM, COB, JCL, PLI, SQL.");
		}
		return result;
	}

	/**
	 * Given a concatenation set type id, returns its string (abbreviation).
	 * 
	 * @param id must be one of 120, 121, 122, 123, 126.
	 * @return the concatenation set type name (one of ASM,COB,JCL,PLI,SQL).
	 * @throws IllegalArgumentException if the specified id isn't associated with a known type.
	 */
	public static String concatSetIdToType(int id) {
		// The empty string is never returned, because the default case throws.
		String result = "";
		switch (id) {
			case ATTR_TYPE_ID_ASM : 
				result = "ASM";
				break;
			case ATTR_TYPE_ID_COB : 
				result = "COB";
				break;
			case ATTR_TYPE_ID_JCL : 
				result = "JCL";
				break;
			case ATTR_TYPE_ID_PLI : 
				result = "PLI";
				break;
			case ATTR_TYPE_ID_SQL : 
				result = "SQL";
				break;
			default :
				throw new IllegalArgumentException("Unknown concat set type id: " + id + ". It should be 120, 121, 122, 123, 126.");
		}
		return result;
	}

	/**
	 * Returns the id of the concatenation set with the specified name.
	 * 
	 * @param name the concatenation set name to query.
	 * @return the concatenation set id.
	 */
	public static int getConcatenationSetId(String name) {
		String sql = "SELECT concat_set_id FROM $(SCHEMA).dmh_include_concat WHERE concat_set_name = ?";
		Object parms[] = {name };
		return DmhDatabase.executeReusableQueryForSingleInt(sql, parms, 0);
	}

	/**
	 * Creates a concatenation set.
	 * 
	 * @param name the concatenation set name.
	 * @return the associated concatenation set id.
	 */
	public static int create(String name) {
		String sql = null;
		Object[] parms = null;
		int concatId = 0;

		try {
			// Get new ID.
			sql = "SELECT max(concat_set_id)+1 FROM $(SCHEMA).dmh_include_concat";
			concatId = DmhDatabase.querySingleInt(sql);
			// If the max+1 query yields 0 or less, for example on an empty table, numbering starts
			// at 1.
			concatId = Math.max(concatId, 1);

			// Insert the concatenation set.
			parms = new Object[] { new Integer(concatId), name, new Integer(DmhModel.CREATE_TOOL_ID)};

			sql =
				"INSERT INTO $(SCHEMA).dmh_include_concat(concat_set_id, concat_set_name, create_user_id, create_tool_id) "
					+ "VALUES(?, ?, SUBSTR(USER, 1, 8), ?)";
			DmhDatabase.executeReusableUpdate(sql, parms);

			DmhDatabase.commit();
		} catch (DmhException e) {
			DmhDatabase.rollback();
			if (e.getSourceException() instanceof SQLException) {
				SQLException sqlExc = (SQLException) e.getSourceException();
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();

				DmhLog.writeAlways("Creating concat set.  SQL=" + sql);
				DmhLog.writeAlways("SQLCODE=" + sqlCode + " SQLSTATE=" + sqlState, e);
			}
			throw e;
		}

		return concatId;
	}

}
