package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhRequest;

/**
 * Adaptation/metadata for a Component.STATEMENT.
 * 
 */
public class DmhMetaComponentStatement extends DmhMetaComponent implements DmhViewIPagable {

	static final String copyright = "Licensed Material - Property of Examplesoft\n" + "5655-D92\n" + "(C) Copyright Examplesoft Ltd. 2000, 2001\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";

	/**
	 * Its columns must include comp_unit_id, source_line_no and verb_column_no, which the row
	 * renderer reads to build each statement key.
	 */
	private final static String KEY = DmhComponentStatement.getSqlKey();

	/**
	 * Handed to every rendered source location; stays null when built without a data element.
	 */
	protected DmhComponentDataElement dea = null;

	public static final int STATEMENT_TYPE_FIRST = 0;
	public static final int PROGRAM_FIRST = 1;

	/**
	 * Constructor.
	 */
	public DmhMetaComponentStatement() {
		this(DmhMetaComponentStatement.getComponentType());
	}

	/**
	 * Constructor for a meta component.
	 * 
	 * @param dea A DataElement
	 * 
	 */
	public DmhMetaComponentStatement(DmhComponentDataElement dea) {
		this(DmhMetaComponentStatement.getComponentType());
		this.dea = dea;
	}

	/**
	 * Constructor.
	 */
	public DmhMetaComponentStatement(DmhComponentType t) {
		super(t);
		setAnnotatable(false); // non annotatable
	}

	/**
	 * Get the Component Type for this Meta Component.
	 * 
	 * @return DmhComponentType The type for this Meta Component.
	 */
	public static DmhComponentType getComponentType() {
		return DmhComponentType.STATEMENT;
	}

	/**
	 * build a (scoped) query to summarize a list of DmhComponentStatements of specified type
	 * 
	 * @param countFlag true if aggregation requested
	 * @return the SQL to execute, with column names of object key fields
	 */
	public String buildcmpntBuildScopedSql(boolean countFlag, DmhScope scope, DmhSqlQuery queryModifier) {

		String qs = null;

		// An unscoped count with no modifier or advanced predicates counts every statement
		// directly.
		if (countFlag && !needsAdvancedSearchPredicates() && (scope == null || !scope.isActive()) && queryModifier == null) {

			StringBuffer qQuery = new StringBuffer(256);
			qQuery.append("SELECT count(*) FROM $(SCHEMA).dmh_cu_stmt stmt ");
			qs = qQuery.toString();
			return qs;
		}

		StringBuffer qWhat = new StringBuffer(128);
		StringBuffer qFrom = new StringBuffer(128);
		StringBuffer qWhere = new StringBuffer(256);
		StringBuffer qOrder = new StringBuffer(128);

		DmhSqlQuery query = new DmhSqlQuery();
		query.setCountRequested(countFlag);
		query.setDistinctRequested(false);
		query.setOptimizeFor1RowRequested(false);
		qWhat.append(KEY);

		qFrom.append("$(SCHEMA).dmh_cu_stmt stmt");

		if (scope != null) {

			if (scope.getProject() != null) {
				// Project scoping is not supported for statements: null is returned instead of
				// SQL, so callers must handle null.
				return null;
			}

			if (scope.getPattern() != null) {
				// A pattern is specified
				qFrom.append(" , $(SCHEMA).dmh_stmt_type stmttp "); // we need the description
				qWhere.append(" and stmttp.stmt_type_id = stmt.stmt_type_id ");
				qWhere.append(DmhModel.createWhereClause(scope.getPattern(), "and", "stmttp.description"));
			}

			addAdvancedSearchPredicates(qWhat, qFrom, qWhere);
		}

		qOrder.append("stmt.source_line_no");
		// No GROUP BY clause is used here, unlike other component types.
		query.setClauses(qWhat, qFrom, qWhere, qOrder);
		query.modifyUsing(queryModifier);
		StringBuffer sql = query.generateSQL();

		return sql.toString();
	}

	boolean needsAdvancedSearchPredicates() {

		boolean changed = false;
		changed = super.needsAdvancedSearchPredicates();

		return changed;
	}

	void addAdvancedSearchPredicates(StringBuffer qWhat, StringBuffer qFrom, StringBuffer qWhere) {
		super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere, "stmt.comp_unit_id", "stmt.source_line_no", "stmt.verb_column_no", DmhMetaComponentStatement.getComponentType());
	}

	/**
	 * Get SQL query to get data for a row of a list or details table.
	 * 
	 * @return SQL query with parameter marker <tt>$(KEY)</tt>.
	 */
	public final String getListRowQuery(DmhRequest dmhRequest) {

		return DmhComponentStatement.getDetailsQuery("$(KEY)");
	}

	/**
	 * Determine if representation will be first most on the single program or the single statement type
	 * 
	 */
	protected int firstColumn = 0;

	/**
	 * Set which column is shown first; unknown values fall back to STATEMENT_TYPE_FIRST.
	 * 
	 * @param firstColumn STATEMENT_TYPE_FIRST or PROGRAM_FIRST.
	 */
	public void setFirstColumn(int firstColumn) {
		this.firstColumn = firstColumn;
		// Any value other than the two constants falls back to STATEMENT_TYPE_FIRST.
		if (this.firstColumn != STATEMENT_TYPE_FIRST && this.firstColumn != PROGRAM_FIRST) {
			this.firstColumn = STATEMENT_TYPE_FIRST;
		}
	}

	private final static int SUMMARY_COLUMNS = 4;

	/**
	 * Get an array of column headers for this component's table.
	 */
	public String[] getTableRowHeaderData(DmhRequest dmhRequest) {
		String[] h = new String[SUMMARY_COLUMNS];

		int i = 0;
		// The order of the first two headers must match the order used in RowRenderer.getData.
		if (firstColumn == STATEMENT_TYPE_FIRST) {
			h[i++] = this.getType().getDescription(dmhRequest);
			h[i++] = DmhComponentType.PROGRAM.getDescription(dmhRequest);
		}
		else {
			h[i++] = DmhComponentType.PROGRAM.getDescription(dmhRequest);
			h[i++] = this.getType().getDescription(dmhRequest);
		}

		h[i++] = DmhSourceLocation.getDescription(dmhRequest);
		h[i++] = DmhComponentType.SITE.getDescription(dmhRequest);

		// append annotation text headers
		h = addAnnotTextHeaders(dmhRequest, h, 1);

		return h;
	}

	/**
	 * Renders one row of the statement list.
	 */
	class RowRenderer extends DmhTableRowRenderer {

		/**
		 * Create a row renderer for the specified table.
		 * 
		 * @param table The table that will be rendered.
		 */
		RowRenderer(DmhTable table) {
			super(table);
		}

		/**
		 * Get the data that will appear in each column of the list row.
		 * 
		 * @param rs A result set, currently on the row to render.
		 * @return Object[] Data elements , 1 per column , for the list row.
		 */
		public Object[] getData(DmhResultSet rs) throws DmhException {
			String[] data = new String[SUMMARY_COLUMNS];
			int i = 0;

			int cuId = rs.getInt("comp_unit_id");
			int srcLineNo = rs.getInt("source_line_no");
			int verbColumn = rs.getInt("verb_column_no");

			// A statement is keyed by compile unit, source line and verb column together.
			DmhComponentStatement st = new DmhComponentStatement(DmhMetaComponentStatement.this.dmhRequest, new DmhComponentKey(cuId, srcLineNo, verbColumn));

			if (firstColumn == STATEMENT_TYPE_FIRST) {
				data[i++] = st.getDetailsLink();
				data[i++] = st.getProgram().getDetailsLink();
			}
			else {
				data[i++] = st.getProgram().getDetailsLink();
				data[i++] = st.getDetailsLink();
			}

			DmhSourceLocation src = st.getSourceLocation();
			// The source location gets this meta component's data element, which may be null.
			src.setDea(dea);
			data[i++] = src.getDetailsLink();

			data[i++] = st.getSite().getDetailsLink();
			// append annotation text data
			data = DmhMetaComponentStatement.this.addAnnotTextData(DmhMetaComponentStatement.this.dmhRequest, st, data, 1);

			return data;
		}
	}

	/**
	 * Get a row renderer for this component
	 */
	public DmhTableRowRenderer getRowRenderer(DmhTable table) {
		return new RowRenderer(table);
	}

}
