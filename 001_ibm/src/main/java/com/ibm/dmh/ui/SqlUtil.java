package com.ibm.dmh.ui;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.WsaaException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * SQL helpers of the list views: search conditions from the text a user typed, SQL type names,
 * alias insertion, ORDER BY clauses and the global temporary table of row ids.
 * <p>
 * Search text is split into tokens at blanks; double quotes keep blanks inside one token. A
 * token may hold the wildcards '*' (any characters) and '?' (one character), and a leading '-'
 * makes it negative (the value must not match). A value matches when it matches any positive
 * token and none of the negative ones.
 */
public final class SqlUtil {

	private SqlUtil() {
	}

	/**
	 * Splits search text into tokens. A token of a numeric type must be an integer, possibly with
	 * wildcards.
	 *
	 * @throws WsaaException if a token does not fit a numeric type
	 */
	public static List getSearchTokens(String text, int dataType) throws WsaaException {
		List tokens = new ArrayList();
		if (text == null) {
			return tokens;
		}
		StringBuffer token = new StringBuffer();
		boolean inQuotes = false;
		for (int i = 0; i <= text.length(); i++) {
			char c = (i < text.length()) ? text.charAt(i) : ' ';
			if (c == '"') {
				inQuotes = !inQuotes;
			} else if (Character.isWhitespace(c) && (!inQuotes || i == text.length())) {
				if (token.length() > 0) {
					tokens.add(token.toString());
					token.setLength(0);
				}
			} else {
				token.append(c);
			}
		}
		if (dataTypeIsNumeric(dataType)) {
			for (Iterator it = tokens.iterator(); it.hasNext();) {
				String t = positive((String) it.next());
				if (!t.matches("[0-9*?]+")) {
					throw new WsaaException("Search value [" + t + "] is not a number");
				}
			}
		}
		return tokens;
	}

	/**
	 * Moves the negative tokens out of tokens into negTokens, without their '-'.
	 */
	public static void uncoupleNegatives(List tokens, Vector negTokens) {
		for (Iterator it = tokens.iterator(); it.hasNext();) {
			String t = (String) it.next();
			if (isNegative(t)) {
				negTokens.add(positive(t));
				it.remove();
			}
		}
	}

	/**
	 * The search condition of a list-view property on the given column.
	 */
	public static String getSearchWhereClause(Prop p, String column, List tokens, boolean ignoreCase) throws WsaaException {
		return getSearchWhereClause(column, tokens, ignoreCase, p.dataType, p.size, p.isList,
				p.isPipeDelimited, p.isSpaceDelimited, p.isSpacePadded);
	}

	/**
	 * The search condition on a column for the given tokens (without a leading AND): the positive
	 * tokens joined by OR, and each negative token added with AND NOT. Strings match with LIKE
	 * when a token has wildcards, otherwise with '='; a pipe or space delimited column matches
	 * when one of its elements does. dataSize and isList do not change the condition.
	 */
	public static String getSearchWhereClause(String column, List tokens, boolean ignoreCase, int dataType,
			int dataSize, boolean isList, boolean isPipeDelimited, boolean isSpaceDelimited,
			boolean isSpacePadded) throws WsaaException {
		boolean isNumeric = dataTypeIsNumeric(dataType);
		String col = column;
		if (isNumeric) {
			col = "CHAR(" + column + ")";
		} else if (isPipeDelimited || isSpaceDelimited) {
			String d = isPipeDelimited ? "|" : " ";
			col = "'" + d + "' || RTRIM(" + column + ") || '" + d + "'";
		} else if (isSpacePadded || dataTypeIsTimestamp(dataType)) {
			col = "RTRIM(CHAR(" + column + "))";
		}
		if (ignoreCase && !isNumeric) {
			col = "UPPER(" + col + ")";
		}
		List positives = new ArrayList();
		List negatives = new ArrayList();
		for (Iterator it = tokens.iterator(); it.hasNext();) {
			String t = (String) it.next();
			String v = positive(t);
			if (ignoreCase) {
				v = v.toUpperCase();
			}
			String cond;
			if (isNumeric && v.indexOf('*') == -1 && v.indexOf('?') == -1) {
				cond = column + " = " + Long.parseLong(v);
			} else if (isPipeDelimited || isSpaceDelimited) {
				String d = isPipeDelimited ? "|" : " ";
				cond = col + " LIKE '%" + d + likePattern(v) + d + "%' ESCAPE '!'";
			} else if (isNumeric || v.indexOf('*') != -1 || v.indexOf('?') != -1) {
				cond = col + " LIKE '" + likePattern(v) + "' ESCAPE '!'";
			} else {
				cond = col + " = '" + v.replaceAll("'", "''") + "'";
			}
			(isNegative(t) ? negatives : positives).add(cond);
		}
		StringBuffer sb = new StringBuffer("(");
		String or = join(positives, " OR ");
		sb.append(positives.isEmpty() ? "1=1" : positives.size() > 1 && !negatives.isEmpty() ? "(" + or + ")" : or);
		for (Iterator it = negatives.iterator(); it.hasNext();) {
			sb.append(" AND NOT ").append(it.next());
		}
		return sb.append(")").toString();
	}

	/** The LIKE pattern of a token: '*' and '?' become '%' and '_', the rest is escaped with '!'. */
	private static String likePattern(String token) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < token.length(); i++) {
			char c = token.charAt(i);
			if (c == '*') {
				sb.append('%');
			} else if (c == '?') {
				sb.append('_');
			} else if (c == '%' || c == '_' || c == '!') {
				sb.append('!').append(c);
			} else if (c == '\'') {
				sb.append("''");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static boolean isNegative(String token) {
		return token.length() > 1 && token.charAt(0) == '-';
	}

	private static String positive(String token) {
		return isNegative(token) ? token.substring(1) : token;
	}

	private static String join(List l, String sep) {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = l.iterator(); it.hasNext();) {
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(sep);
			}
		}
		return sb.toString();
	}

	public static boolean dataTypeIsNumeric(int dataType) {
		switch (dataType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return true;
		default:
			return false;
		}
	}

	public static boolean dataTypeIsTimestamp(int dataType) {
		return dataType == Types.DATE || dataType == Types.TIME || dataType == Types.TIMESTAMP;
	}

	/**
	 * The java.sql.Types value of a type name such as "VARCHAR" or "integer"; 0 if there is none.
	 */
	public static int getSqlType(String name) {
		try {
			return Types.class.getField(name.trim().toUpperCase()).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The name of a java.sql.Types value, e.g. "VARCHAR"; "UNKNOWN" if there is none.
	 */
	public static String getSqlTypeString(int sqlType) {
		Field[] fields = Types.class.getFields();
		for (int i = 0; i < fields.length; i++) {
			try {
				if (Modifier.isStatic(fields[i].getModifiers()) && fields[i].getInt(null) == sqlType) {
					return fields[i].getName();
				}
			} catch (Exception e) {
				// not an int constant
			}
		}
		return "UNKNOWN";
	}

	/**
	 * The type name with the size for character types, e.g. "VARCHAR(20)".
	 */
	public static String getSqlTypeString(int sqlType, int size) {
		String s = getSqlTypeString(sqlType);
		return (sqlType == Types.CHAR || sqlType == Types.VARCHAR) ? s + "(" + size + ")" : s;
	}

	/**
	 * Escapes the characters that are special in HTML and XML text; null gives "".
	 */
	public static String toValidHtml(String s) {
		if (s == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces each alias place holder of a Prop (a key of aliases) by the query's alias.
	 */
	public static String insertAliases(String sql, Map aliases) {
		for (Iterator it = aliases.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			sql = sql.replace((String) e.getKey(), (String) e.getValue());
		}
		return sql;
	}

	/**
	 * The ORDER BY clause of sort tokens "Name" or "Name-A" / "Name-D" (descending) over the
	 * columns of the outer select, which are named after the props; "" without tokens.
	 */
	public static String getOrderByClause(AssetType at, String[] sortTokens) {
		if (sortTokens == null || sortTokens.length == 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer("order by ");
		for (int i = 0; i < sortTokens.length; i++) {
			String s = sortTokens[i];
			int j = s.indexOf('-');
			sb.append(i > 0 ? ", " : "").append(j == -1 ? s : s.substring(0, j));
			sb.append(j != -1 && s.substring(j + 1).startsWith("D") ? " desc" : " asc");
		}
		return sb.toString();
	}

	/**
	 * The name of the global temporary table that holds the row ids of an asset type (in
	 * SESSION).
	 */
	public static String getTempTableName(AssetType at) {
		return "GT_" + at.name.toUpperCase().replaceAll("[^A-Z0-9_]", "_");
	}

	/**
	 * Loads the row ids of dset (keys "1" or "1.'A'") into the columns ID0, ID1... of the global
	 * temporary table of the asset type, declaring or emptying it first. A failure is recorded in
	 * dset, whose errorsOccurred() then reports it.
	 */
	public static void addIdsToGlobalTemp(Statement st, AssetType at, DataSet dset) {
		String name = getTempTableName(at);
		String sql = null;
		long start = System.currentTimeMillis();
		int numRows = 0;
		PreparedStatement ps = null;
		try {
			StringBuffer cols = new StringBuffer();
			StringBuffer marks = new StringBuffer();
			for (int i = 0; i < at.idColumns.length; i++) {
				char t = at.idColumnTypes[i];
				cols.append(i > 0 ? ", " : "").append("ID" + i)
					.append(t == 'I' ? " INTEGER" : (t == 'T' ? " TIMESTAMP" : " VARCHAR(254)"));
				marks.append(i > 0 ? ", ?" : "?");
			}
			try {
				sql = "declare global temporary table " + name + "(" + cols + ")"
						+ (DbAdmin.getInfo().os.equals("zOS") ? "" : " not logged");
				st.execute(sql);
			} catch (SQLException e) {
				// The table is left from an earlier query: empty it
				if (e.getErrorCode() != -601) {
					throw e;
				}
				sql = "delete from SESSION." + name;
				st.execute(sql);
			}
			sql = "insert into SESSION." + name + " values (" + marks + ")";
			ps = st.getConnection().prepareStatement(sql);
			for (Iterator it = dset.rawTable.iterator(); it.hasNext();) {
				String[] parts = splitId((String) ((Object[]) it.next())[0]);
				for (int i = 0; i < parts.length; i++) {
					ps.setString(i + 1, parts[i]);
				}
				ps.addBatch();
				numRows++;
			}
			if (numRows > 0) {
				ps.executeBatch();
			}
			dset.addSqlQueryInfo(new SqlQueryInfo(sql, System.currentTimeMillis() - start, 0, numRows, null));
		} catch (SQLException e) {
			dset.addSqlQueryInfo(new SqlQueryInfo(sql, System.currentTimeMillis() - start, 0, numRows, e));
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					// nothing more to release
				}
			}
		}
	}

	/** The parts of a row id "1.'A.B'": split at the dots outside quotes, quotes removed. */
	private static String[] splitId(String id) {
		List parts = new ArrayList();
		StringBuffer part = new StringBuffer();
		boolean inQuote = false;
		for (int i = 0; i < id.length(); i++) {
			char c = id.charAt(i);
			if (c == '\'') {
				inQuote = !inQuote;
			} else if (c == '.' && !inQuote) {
				parts.add(part.toString());
				part.setLength(0);
			} else {
				part.append(c);
			}
		}
		parts.add(part.toString());
		return (String[]) parts.toArray(new String[parts.size()]);
	}
}
