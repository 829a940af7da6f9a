/*
 * Wraps a JSON parcel. The constructor turns request.queryTemplate, request.queryData and options
 * into typed nested holders. QueryManager reads those holders and fills the public response
 * fields: resultSet, numTotalRows, queryResults and error. updateParcelJson then writes these
 * fields back into the same JsonObject given to the constructor, so the caller sees the response
 * in that object. The nested classes are value holders built from their JSON sections, with
 * defaults for missing keys.
 */
package com.ibm.squash;

import com.ibm.squash.json.JsonArray;
import com.ibm.squash.json.JsonObject;
import com.ibm.wsaa.util.StringUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Represents a Parcel of data for the squash framework.
 */
public class Parcel {
	
	/**
	 * The caller's own object; updateParcelJson adds response and error to it.
	 */
	private JsonObject parcelJson;
	
	// Request context
	public JsonObject request;
	public QueryTemplate queryTemplate;
	public QueryData queryData;
	public Options options;

	// Response context
	public JsonObject response = new JsonObject();
	/**
	 * Counts rows across all queries together, since QueryManager adds every row to one resultSet.
	 */
	public int numTotalRows = 0;
	public String error = null;
	public JsonArray queryResults = new JsonArray();
	public JsonArray resultSet = new JsonArray();

	/**
	 * Constructor
	 */
	public Parcel(JsonObject json) {
		parcelJson = json;
		request = json.getJsonObject("request");
		// request must contain queryTemplate and queryData, or a NullPointerException follows;
		// options may be absent.
		queryTemplate = new QueryTemplate(request.getJsonObject("queryTemplate"));
		queryData = new QueryData(request.getJsonObject("queryData"));
	   options = new Options(json.getJsonObject("options"));
	}
	
	/**
	 * Updates the response part of the parcel.
	 */
	public void updateParcelJson() {
		// The response object is attached first and filled afterwards; because the same reference
		// is stored, the later setObject calls still appear in the parcel.
		parcelJson.setObject("response", response);
		// For example, 42 rows gives the text {numTotalRows:42}, which is parsed into a new
		// JsonObject.
		response.setObject("resultSetMetaData", new JsonObject("{numTotalRows:" + numTotalRows + "}"));
		response.setObject("resultSet", resultSet);
		// The SQL and errors for each query are exposed only when debug is on.
		if (options.debug) {
			JsonObject debug = new JsonObject();
			response.setObject("debug", debug);
			debug.setObject("queryResults", queryResults);
		}
		// The error goes at the top level of the parcel, not inside response; double quotes are
		// escaped so the message fits inside the double-quoted value.
		if (!StringUtils.isEmpty(error)) parcelJson.setObject("error", new JsonObject("{location:'server', message:\"" + StringUtils.escapeDoubleQuotes(error) + "\"}"));
	}
	
	static public class QueryTemplate {
		String type;
		String connect;
		Map columnMetaData = new HashMap(); /* Key: columnName, Value: ColumnMetaData */
		List queries = new LinkedList(); /* Element: Query */

		public QueryTemplate(JsonObject json) {
			type = json.getString("type", "SQL");
			connect = json.getString("connect");
			JsonObject[] qs;
			// Both the queries and the columnMetaData arrays must be present; type defaults to
			// "SQL".
			qs = json.getJsonArray("queries").toJsonObjectArray();
			for(int i=0; i<qs.length; i++) queries.add(new Query(qs[i]));
			qs = json.getJsonArray("columnMetaData").toJsonObjectArray();
			for(int i=0; i<qs.length; i++) {
				ColumnMetaData x = new ColumnMetaData(qs[i]);
				// If two entries share a name, the later entry replaces the earlier one.
				columnMetaData.put(x.name, x);
			}
		}
		
		public ColumnMetaData getColumnMetaData(String columnName) { return (ColumnMetaData) columnMetaData.get(columnName); }
	}

	static public class QueryData {
		Map query = new HashMap(); /* Key: attrName, Value: queryValue */
		boolean ignoreCase;
		List sort = new LinkedList();
		int start;
		int count;

		public QueryData(JsonObject json) {
		   // The query section must be present; this map holds the raw values that QueryManager
		   // looks up by variable name.
		   query = json.getJsonObject("query").toMap();
		   JsonObject queryOptions = json.getJsonObject("queryOptions");
		   // ignoreCase stays false when queryOptions is absent.
		   if (queryOptions != null) ignoreCase = queryOptions.getBoolean("ignoreCase", false);
		   JsonArray sort = json.getJsonArray("sort");
		   if (sort != null) {
			   JsonObject[] sortArray = sort.toJsonObjectArray();
			   for(int i=0; i<sortArray.length; i++) this.sort.add(new Sort(sortArray[i]));
		   }
		   // start and count default to 0 when missing.
		   start = json.getInt("start", 0);
		   count = json.getInt("count", 0);
		}
		
		public Query getQuery(String attrName) { return (Query) query.get(attrName); }

	}
	
	static public class Sort {
		String attribute;
		boolean descending;
		
		public Sort(JsonObject json) {
		   attribute = json.getString("attribute");
		   descending = json.getBoolean("descending", false);
		}

	}
	
	static public class Query {
		String sql;
		String[] columns;

		public Query(JsonObject json) {
			// A comma-separated list whose order matches the result column positions 1..n that
			// QueryManager reads.
			columns = StringUtils.split(json.getString("columns"),',');
	      sql = json.getString("sql");
		}
	}
	
	static public class Options {
		boolean debug = false;
		/**
		 * A missing options section leaves debug false.
		 */
		public Options(JsonObject json) { if (json != null) debug = json.getBoolean("debug", false); }
	}

	/**
	 * Specifies attribute meta-data.
	 */
	static public class ColumnMetaData {
		String name;
		String type;
		String label;
		boolean isSearchable;
		boolean isSortable;
		boolean isViewable;
		boolean isGroupable;
		
		public ColumnMetaData(JsonObject json) {
			name = json.getString("name");
			// type defaults to "String", label to "" and every flag to false.
			type = json.getString("type", "String");
			label = json.getString("label", "");
			isSearchable = json.getBoolean("isSearchable", false);
			isSortable = json.getBoolean("isSortable", false);
			isViewable = json.getBoolean("isViewable", false);
			isGroupable = json.getBoolean("isGroupable", false);
		}
	}
}
