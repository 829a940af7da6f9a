/*
 * Lets the user write the custom query's SQL and records which columns it returns. renderPage
 * lists the substitution variables the earlier action settings make available and shows a
 * resizable text area holding the query, or a default site query. initialize rebuilds a stored
 * query from its ordered fragments. validate runs the query once with mock variable values,
 * limited to one row. It checks the result's column names and saves names, java.sql.Types codes
 * and type strings as comma-joined properties, plus the execution time.
 */
package com.ibm.dmh.uiview.wizard.cq;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.ui.RawQuery;
import com.ibm.dmh.ui.SqlUtil;
import com.ibm.dmh.ui.vars.MapVar;
import com.ibm.dmh.ui.vars.SVar;
import com.ibm.dmh.ui.vars.VarResolver;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.dmh.util.ArrayUtils;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

//*********************************************************************************
class CqWizPage2_Sql extends DmhWizardPage {

	//--------------------------------------------------------------------------------
	public static final String ID = "Page2";

	// i18n strings
	private static String
		i18n_Instructions,
		i18n_Title,

		i18n_Line1,
		i18n_Line2,
		i18n_tschema_var,
		i18n_AT_var,
		i18n_A_var,
		i18n_Common_table_expressions,
		i18n_Order_by_clauses,
		i18n_Fetch_first_clauses,
		i18n_Optimize_for_clauses,
		i18n_SQL_query;

	static {
		try {
			ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.cq.CqWiz");
			i18n_Instructions 				= rb.getString("Page2_Instructions");
			i18n_Title		 				= rb.getString("Page2_Title");

			i18n_Line1						= rb.getString("Page2_Line1");
			i18n_Line2						= rb.getString("Page2_Line2");
			i18n_tschema_var				= rb.getString("Page2_tschema_var"); 
			i18n_AT_var						= rb.getString("Page2_AT_var"); 
			i18n_A_var						= rb.getString("Page2_A_var"); 
			i18n_Common_table_expressions	= rb.getString("Page2_Common_table_expressions"); 
			i18n_Order_by_clauses			= rb.getString("Page2_Order_by_clauses");
			i18n_Fetch_first_clauses 		= rb.getString("Page2_Fetch_first_clauses");
			i18n_Optimize_for_clauses 		= rb.getString("Page2_Optimize_for_clauses");
			i18n_SQL_query					= rb.getString("Page2_SQL_query");

		} catch (MissingResourceException mre) {
			mre.printStackTrace();
		}
	}

	//--------------------------------------------------------------------------------
	public CqWizPage2_Sql(DmhWizard wizard) {
		super(wizard);
		// The page is 780 by 655.
		setPageSize(780, 655);
	}

	//--------------------------------------------------------------------------------
	public void addPropertyNames(Set propertyNamesSet) {
		CqWiz.setPropertyNames(propertyNamesSet);
	}

	public String getID() { return ID; }
	public String getInstructions() { return i18n_Instructions; }
	public String getTitle() { return i18n_Title; }

	//--------------------------------------------------------------------------------
	protected void renderPage(PrintWriter out) {

		List availableVars = new LinkedList();
		// ${tschema} is always offered; the other variables depend on the action settings.
		availableVars.add("${tschema} - "+i18n_tschema_var);		
		if (getProperty("HasActions").equals("true")) {
			String actionViewType = getProperty("ActionViewType");
			String actionViewAssetType = getProperty("ActionViewAssetType");

			// List and detail views get $S{AssetTypeId}; count views do not.
			if (!actionViewType.equals("CountView")) {
				availableVars.add("$S{AssetTypeId} - "+i18n_AT_var);
			}

			if (actionViewType.equals("DetailView")) {
				AssetType at = AssetType.lookup(actionViewAssetType, null);
				String mainTable = at.mainTable;
				if (!mainTable.equals("")) {
					// Drops the schema qualifier for display, so "SCH.TAB" becomes "TAB"; a name
					// without a dot gives indexOf -1 and stays unchanged.
					mainTable = mainTable.substring(mainTable.indexOf('.')+1);
				}

				String[] idColumns = at.idColumns;
				for (int ii=0; ii<idColumns.length; ii++) {
					// One variable per id column, numbered from 1: an asset type with two id
					// columns yields $S{Id1} and $S{Id2}.
					availableVars.add("$S{Id"+(ii+1)+"} - "+i18n_A_var+"  "+mainTable+"."+idColumns[ii]);
				}
			}
		} 

		String sqlQuery = getProperty("SqlQuery");

		if (sqlQuery.equals("")) {
			// An empty query is replaced by a default site query, so the text area never starts
			// blank.
			sqlQuery = "select NAME as SiteName, SITE_ID as SiteId from ${tschema}.DMH_SITE";
		}

		out.println("	<p>");
		out.println(i18n_Line1+"");
		out.println("<ul>");
		Iterator it = availableVars.iterator();
		while (it.hasNext()) {
			// Each entry is escaped before going into the HTML list.
			out.println("<li> "+StringUtils.toValidXml((String)it.next()));
		}
		out.println("</ul>");
		out.println(i18n_Line2+"");
			out.println("<ul>");
			out.println("<li> "+i18n_Common_table_expressions);
			out.println("<li> "+i18n_Order_by_clauses);
			out.println("<li> "+i18n_Fetch_first_clauses);
			out.println("<li> "+i18n_Optimize_for_clauses);
		out.println("</ul>");
		out.println("	</p>");

		out.println("<script>");
		// Each click grows the text area by 3 rows; shrinking never goes below 10 rows.
		out.println("	function expandSqlBox() {");
		out.println("		var box = document.getElementById('SqlQuery');");
		out.println("		box.rows = box.rows + 3;");
		out.println("	}");
		out.println("	function contractSqlBox() {");
		out.println("		var box = document.getElementById('SqlQuery');");
		out.println("		box.rows = box.rows - 3;");
		out.println("		if (box.rows < 10) box.rows = 10;");
		out.println("	}");
		out.println("</script>");

		// The row count is the newline count plus 4, at least 10: a query with 8 newlines gets 12
		// rows, one with 3 newlines gets 10.
		int numRows = Math.max(10, StringUtils.countChars(sqlQuery, '\n', false) + 4);
		out.println("	<p>");
		out.println("	<table width='100%' border='0'>");
		out.println("		 <tr><td>"+getLabelTag("SqlQuery", i18n_SQL_query)
			+": </td><td align='right'><a href='#' onclick='javascript:expandSqlBox()'>"
			+"<img src='/"+ConfigMgr.get("Common.WsaaWebApp.webPath")
			+"/images/plus.gif' border='0' alt='Expand' title='Expand'></a>"
			+"&nbsp;&nbsp;"
			+"<a href='#' onclick='javascript:contractSqlBox()'>"
			+"<img src='/"+ConfigMgr.get("Common.WsaaWebApp.webPath")
			+"/images/minus.gif' border='0' alt='Contract' title='Contract'></a>"
			+"</td></tr>");
		// The query is escaped so characters such as < or & show verbatim inside the text area.
		out.println("		 <tr><td colspan='2'><textarea class='textarea' wrap='on' rows='"+numRows+"' id='SqlQuery' name='SqlQuery' cols='50'>"+StringUtils.toValidXml(sqlQuery)+"</textarea></td></tr>");
		out.println("	</table>");
		out.println("	</p>");
	}

	//--------------------------------------------------------------------------------
	public void initialize() {
		Statement st = null;
		ResultSet rs = null;
		String sql = null;
		String DMH = DbAdmin.getSchemaName();
		int cqId = getPropertyInt("Id", 0);
		if (cqId==0) {
			return; // no stored query to load
		}

		try {
			StringBuffer sb = new StringBuffer();
			st = DbAdmin.getStatement();
			// Ordering by FRAGMENT_ID puts the pieces back in their stored sequence.
			sql = "select FRAGMENT from "
				+DMH+".DMH_CQ_QUERY "
				+"where CQ_ID="+cqId+" "
				+"order by FRAGMENT_ID asc";
			rs = st.executeQuery(sql);
			while (rs.next()) {
				// Fragments are appended with no separator, so the stored pieces must already
				// include any spacing.
				sb.append(rs.getString(1));
			}
			setPropertyIfNotSet("SqlQuery", sb.toString());

		} catch (SQLException ex) {
			setTransientMessage(MsgMgr.dmh5355e(sql));
			LoggerMgr.getMainLogger().logErr(2, ex);
		} finally {
			DbAdmin.close(st, rs);
		}
	}

	//--------------------------------------------------------------------------------
	String colNames[], colSqlTypeStrs[];
	int colSqlTypes[];
	public void validate() {
		String sql = getProperty("SqlQuery");
		String queryToTest = "";
		// The appended clauses limit the test run to at most one row.
		RawQuery rawQuery = new RawQuery(sql+" FETCH FIRST 1 ROW ONLY OPTIMIZE FOR 1 ROW");

		Statement st = null;
		ResultSet rs = null;

		try {
			// build mock id values for the selected asset type
			String actionViewAssetType = getProperty("ActionViewAssetType");
			AssetType at = AssetType.lookup(actionViewAssetType, null);
			// "0" is the mock id used when the selected asset type is unknown.
			String assetId = "0";
			if (at!=null) {
				List idValues = new LinkedList();
				for (int ii=0; ii<at.idColumnTypes.length; ii++) {
					// Timestamp-typed id columns ('T') get a timestamp literal and all others get
					// 0; with two id columns, the second of type 'T', the mock id is
					// 0.'2000-01-01-00.00.00'.
					if (at.idColumnTypes[ii]=='T') {
						idValues.add("'2000-01-01-00.00.00'");
					} else {
						idValues.add("0");
					}
				}
				assetId = StringUtils.join(idValues.iterator(), ".");
			}

			// Test the SQL expression to determine the columns it will return.
			// Mock values are provided for the substitution variables
			// ${tschema}, $S{AssetTypeId} and $S{Id<n>} so that the
			// expression can execute at design time.
			VarResolver vr = new VarResolver();

			Map blankVarMap = new HashMap();
			// ${tschema} resolves to the configured database schema.
			blankVarMap.put("tschema", ConfigMgr.get("Common.Database.schema"));
			vr.setVar("", new MapVar(blankVarMap));
			vr.setVar("S", new SVar("Unknown,"+assetId));

			// Resolved query, used to recover the case of column aliases.
			String sqlQuery = rawQuery.getQuery(vr);
			// The upper-case copy lets aliases be found case-insensitively, while its positions
			// still index into the original text.
			String sqlQueryUC = sqlQuery.toUpperCase();

			st = DbAdmin.getStatement();

			// Execute the query; most syntax errors raise an SQLException here.
			long startTime = System.currentTimeMillis();
			// The resolved query is kept in queryToTest so the error path and log can report
			// exactly what ran.
			queryToTest = rawQuery.getQuery(vr);
			rs = st.executeQuery(queryToTest);
			// Milliseconds spent in executeQuery only, stored as a string.
			setProperty("ExecuteTime", ""+(System.currentTimeMillis()-startTime)); // record execution time

			// Build parallel arrays of column names and column data types.
			ResultSetMetaData metaData = rs.getMetaData();
			int numCols = metaData.getColumnCount();
			colNames = new String[numCols];
			colSqlTypes = new int[numCols];
			colSqlTypeStrs = new String[numCols];
			Set colNameUcSet = new HashSet();

			for (int ii=0; ii<numCols; ii++) {
				// The driver may return an empty name for a column
				// that has no name, e.g. an expression without an AS clause.
				String columnName = metaData.getColumnName(ii+1).toUpperCase();

				// An unnamed column stops validation with an error giving its 1-based position.
				if (columnName.equals("")) {
					// Log the bad SQL, and then show a short
					// error message on the page.
					LoggerMgr.getMainLogger().logErr(2,
						"SQL query contains column without a name: ["+queryToTest+"]");
					setErrorMessage(MsgMgr.dmh7898e(""+(ii+1)));
					return;
				}

				// use the alias as written in the query, if there is one
				int asPos = sqlQueryUC.indexOf(" AS "+columnName);
				if (asPos!=-1) {
					columnName = sqlQuery.substring(asPos+4, asPos+4+columnName.length());
				}
				// Names that differ only in case count as duplicates and are rejected.
				if (colNameUcSet.contains(columnName.toUpperCase())) {
					setErrorMessage(MsgMgr.dmh5436e(columnName));
					return;
				}
				// Names containing - | + = , or & are rejected; a comma in particular would break
				// the comma-joined properties.
				if (columnName.matches(".*[\\-\\|\\+\\=\\,\\&].*")) {
					setErrorMessage(MsgMgr.dmh5437e(columnName));
					return;
				}
				colNames[ii] = columnName;

				// Save the SQL type of the current column to the
				// colSqlTypes array as defined in java.sql.Types.
				colSqlTypes[ii] = metaData.getColumnType(ii+1);

				// Save the SQL type string of the current column to the
				// colSqlTypeStrs array.
				colSqlTypeStrs[ii] = SqlUtil.getSqlTypeString(metaData.getColumnType(ii+1), metaData.getColumnDisplaySize(ii+1)).toLowerCase();

				colNameUcSet.add(columnName.toUpperCase());
			}

			// Save the arrays as properties.
			setProperty("ColNames", StringUtils.join(colNames, ',', true));
			setProperty("ColSqlTypes", StringUtils.join(ArrayUtils.getStrings(colSqlTypes), ',', true));
			setProperty("ColSqlTypeStrs", StringUtils.join(colSqlTypeStrs, ',', true));

		} catch (Exception e) {
			// Any failure, including bad variable resolution, prints the stack trace and query to
			// stderr and sets a warning with the exception text and the unresolved SQL; the column
			// properties keep their earlier values.
			e.printStackTrace(System.err);
			System.err.println("SQL query is not valid: ["+queryToTest+"]");
			setErrorMessage(MsgMgr.dmh5356w(e.getMessage(), sql));
		} finally {
			DbAdmin.close(st);
		}
	}

}
