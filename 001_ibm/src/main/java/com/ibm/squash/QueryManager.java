/*
 * Runs each query in a parcel's template over one connection and gathers the rows into the parcel.
 * Before a query runs, each "column = ${...}" placeholder in its SQL is replaced. The replacement
 * is a where-clause that SqlUtil builds from the matching value in queryData.query. If the value
 * is absent and not required, "1=1" is used instead. An SQLException in one query is recorded and
 * the next query still runs, but any other exception stops the loop. Either way the connection is
 * closed and updateParcelJson writes the response.
 */
package com.ibm.squash;

import com.ibm.dmh.ui.SqlUtil;
import com.ibm.squash.json.JsonObject;
import com.ibm.wsaa.util.StringUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Executes queries against the database.
 */
public class QueryManager {

	/**
    * Handles request and response of parcel of data.
    */
   public static void handleParcelRequest(JsonObject json) throws Exception {
   	Parcel parcel = new Parcel(json);
   	
	   Connection c = null;
	   try {
		   c = DbAdmin.getConnection(parcel.queryTemplate.connect);
		   boolean debug = parcel.options.debug;

	      // Matches "column = ${var contents}" placeholders in the query SQL.
	      Pattern p = Pattern.compile("(\\S+)\\s*=\\s*\\$\\{([^\\}]+)\\}");

	      String sql;
	      StringBuffer sqlBuff;
	      Matcher m;
	      int prevEnd;
	      
	      Parcel.QueryData queryData = parcel.queryData;
	      for(Iterator i = parcel.queryTemplate.queries.iterator(); i.hasNext();) {
	      	Parcel.Query q = (Parcel.Query) i.next();
	      	sql = q.sql;
	      	
	      	// The SQL is rebuilt by copying the text between matches and appending a replacement
	      	// for each match. For "WHERE NAME = ${...} AND X=1", "WHERE " is copied and the whole
	      	// "NAME = ${...}" is replaced, column name included.
	      	sqlBuff = new StringBuffer();
	      	m = p.matcher(sql);
	      	prevEnd = 0;
	      	while (m.find()) {
	      		sqlBuff.append(sql.substring(prevEnd, m.start()));
	      		prevEnd=m.end();
	      		String columnName = m.group(1);
	      		EmbeddedVar v = new EmbeddedVar(m.group(2));
	      		Object varQueryObj = parcel.queryData.query.get(v.name);
	      		String varQueryValue = varQueryObj == null ? null : varQueryObj.toString();
	      		
	      		String newToken;
	      		if (varQueryValue == null) {
	      			if (v.isRequired) {
	      				throw new RuntimeException("Required attribute ["+v.name+"] value not specified in query.");
	      			}
	      			else {
	      				// "1=1" keeps any surrounding AND or OR syntax valid while applying no
	      				// filter.
	      				newToken = "1=1";
	      			}
	      		}
	      		else {
		      		List searchTokens = SqlUtil.getSearchTokens(varQueryValue, v.sqlDataType);
	      			// The case-sensitivity argument is the inverse of ignoreCase.
	      			newToken = SqlUtil.getSearchWhereClause(
	      					columnName, searchTokens, !queryData.ignoreCase, v.sqlDataType, v.dataSize, 
	      					false, v.isPipeDelimited, v.isSpaceDelimited, v.isSpacePadded);
	      		}
	      		sqlBuff.append(newToken);
	      	}
	      	// Appends the tail after the last match; SQL with no placeholders passes through
	      	// unchanged.
	      	sqlBuff.append(sql.substring(prevEnd));
	      	sql = sqlBuff.toString();

	      	// Run the SQL query.
	      	String errorMsg = null;
	      	Statement st = null;
	      	ResultSet rs = null;
	      	try {
		      	st = c.createStatement();
		      	rs = st.executeQuery(sql);
		      	
		      	while (rs.next()) {
		      		JsonObject row = new JsonObject();
		      		for(int j = 0; j < q.columns.length; j++) {
		      			// Columns are read by position, so the order of q.columns must match the
		      			// SELECT list; j+1 is needed because JDBC indexes from 1.
		      			row.setObject(q.columns[j], rs.getString(j+1));
		      		}
		      		parcel.resultSet.addObject(row);
		      		parcel.numTotalRows++;
		      	}
	      	}
	      	catch (SQLException e) {
	      		e.printStackTrace(System.err);
	      		errorMsg = e.getLocalizedMessage();
	      		// Each failing query overwrites parcel.error, so only the last failing query's
	      		// message remains.
	      		parcel.error = errorMsg;
	      	}
	      	finally {
	      		// Runs after every query, whether it succeeded or failed.
	      		DbAdmin.close(st, rs);
	      	}
	      	
	      	if (debug) {
					// The debug entry is built as text with single quotes escaped, then parsed
					// into a JsonObject.
					parcel.queryResults.addObject(
							new JsonObject(
	      					"{sql:'" + 
	      					StringUtils.escapeChars(sql, new char[] {'\''}) + 
	      					"' " + (errorMsg == null ? "" : (",errorMsg:'" + StringUtils.escapeChars(errorMsg, new char[] {'\''}) + "'")) + 
	      					"}"
	      					));
	      	}
	      }

		}
		catch (Exception e) {
			// A missing required value, a connection failure or a variable that fails to parse
			// ends all remaining queries here; the parcel still receives a response.
			parcel.error = e.getLocalizedMessage();
			e.printStackTrace(System.err);
		}
		finally {
		   DbAdmin.close(c);
		}
		
		// Runs after the connection is closed, whether or not an exception was caught.
		parcel.updateParcelJson();
   }
   
   /**
    * Encapsulates an embedded variable inside a query.
    */
   public static class EmbeddedVar {
   	public String name;
   	public String dataType;
   	public int dataSize;
   	public int sqlDataType;
   	public boolean isRequired;
   	public boolean isPipeDelimited;
   	public boolean isSpaceDelimited;
   	public boolean isSpacePadded;
   	
   	/**
   	 * The braces' contents are parsed as a map; a missing dataSize defaults to 1, and each missing
   	 * flag defaults to false.
   	 */
   	public EmbeddedVar(String varContents) throws Exception {
   		Map m = StringUtils.getMap(varContents);
   		name = (String) m.get("name");
   		dataType= (String) m.get("dataType");
   		sqlDataType = SqlUtil.getSqlType(dataType);
   		dataSize = StringUtils.getInt((String) m.get("dataSize"), 1);
   		isRequired = StringUtils.getBoolean((String) m.get("isRequired"), false);
   		isPipeDelimited = StringUtils.getBoolean((String) m.get("isPipeDelimited"), false);
   		isSpaceDelimited = StringUtils.getBoolean((String) m.get("isSpaceDelimited"), false);
   		isSpacePadded = StringUtils.getBoolean((String) m.get("isSpacePadded"), false);
   	}
   }
}
