/*
 * Stands in for the DB2 server's SQL dialect and SQLCODEs on top of Apache Derby: wraps a Derby
 * connection so that every statement text is rewritten from the DB2-only forms the project uses
 * into Derby's, and every SQLException carries the DB2 SQLCODE the project tests (getErrorCode).
 */
package db2derby;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Db2Sql implements InvocationHandler {

    private static final int I = Pattern.CASE_INSENSITIVE;

    /** DB2 catalog queries of DbAdmin and DbMetaData, and their Derby SYS equivalents. */
    private static final String[][] CATALOG = {
        { "sysibm.syscolumns", "SYS.SYSCOLUMNS" },
        { "sysibm.systables", "SYS.SYSTABLES" },
        { "select NAME, TBNAME from SYSIBM.SYSINDEXES where TBCREATOR=? and CREATOR=?",
          "select c.CONGLOMERATENAME, t.TABLENAME from SYS.SYSCONGLOMERATES c"
          + " join SYS.SYSTABLES t on c.TABLEID=t.TABLEID join SYS.SYSSCHEMAS s on t.SCHEMAID=s.SCHEMAID"
          + " where c.ISINDEX and s.SCHEMANAME=? and s.SCHEMANAME=?" },
        { "select NAME, TBNAME from SYSIBM.SYSTRIGGERS where SCHEMA=?",
          "select r.TRIGGERNAME, t.TABLENAME from SYS.SYSTRIGGERS r"
          + " join SYS.SYSTABLES t on r.TABLEID=t.TABLEID join SYS.SYSSCHEMAS s on r.SCHEMAID=s.SCHEMAID"
          + " where s.SCHEMANAME=?" },
    };

    private static final Pattern OPTIMIZE = Pattern.compile("\\s*\\bOPTIMIZE\\s+FOR\\s+\\d+\\s+ROWS?\\b", I);
    private static final Pattern TRAILING_SEMICOLON = Pattern.compile(";\\s*$");
    private static final Pattern DURATION = Pattern.compile("([\\w.]+)\\s*\\+\\s*([\\w.]+)\\s+DAYS?\\b", I);
    private static final Pattern ROW_VALUE = Pattern.compile("(?<!\\w)\\(([\\w.]+(?:\\s*,\\s*[\\w.]+)+)\\)\\s*=\\s*\\(([^()]+)\\)");
    private static final Pattern ROW_IN = Pattern.compile("(?<!\\w)\\(([\\w.]+(?:\\s*,\\s*[\\w.]+)+)\\)\\s*IN\\s*\\(\\s*SELECT\\s+"
        + "([\\w.]+(?:\\s*,\\s*[\\w.]+)+)\\s+FROM\\s+([^()]+?)\\s*\\)", I);
    private static final Pattern USER_ALIAS = Pattern.compile("(\\.\\w+\\s+)user(?=\\s*(,|\\bfrom\\b))", I);
    private static final Pattern RESERVED_ALIAS = Pattern.compile("\\bas\\s+(references|user|key)\\b", I);
    /** DB2's scalar functions float, decimal and concat and its aggregate stddev (a length for first argument makes a type). */
    private static final Pattern FUNCTION = Pattern.compile("(?<![\\w.])(float|decimal|concat|stddev)\\s*\\(", I);
    private static final Pattern UNION = Pattern.compile("\\bunion\\b", I);
    /** A text literal standing as a select item, which DB2 types VARCHAR (Derby CHAR, padded in a union). */
    private static final Pattern ITEM_LITERAL = Pattern.compile("((?:\\bselect|,)\\s*)'((?:[^']|'')*)'(?=\\s*(?:,|\\bas\\b|\\bfrom\\b))", I);

    /** Turns the DB2-only forms the project's SQL uses into Derby's. */
    public static String rewrite(String sql) {
        if (sql == null) {
            return null;
        }
        for (int i = 0; i < CATALOG.length; i++) {
            sql = Pattern.compile(Pattern.quote(CATALOG[i][0]), I).matcher(sql)
                         .replaceAll(Matcher.quoteReplacement(CATALOG[i][1]));
        }
        sql = OPTIMIZE.matcher(sql).replaceAll("");
        sql = TRAILING_SEMICOLON.matcher(sql).replaceAll("");
        sql = DURATION.matcher(sql).replaceAll("{fn TIMESTAMPADD(SQL_TSI_DAY, $2, $1)}");
        sql = USER_ALIAS.matcher(sql).replaceAll("$1\"USER\"");
        sql = RESERVED_ALIAS.matcher(sql).replaceAll("as \"$1\"");
        // (a, b) IN (SELECT x, y FROM t WHERE c) becomes EXISTS (SELECT 1 FROM t WHERE c AND x = a AND y = b)
        Matcher in = ROW_IN.matcher(sql);
        StringBuffer exists = new StringBuffer();
        while (in.find()) {
            String[] left = in.group(1).split(",");
            String[] right = in.group(2).split(",");
            StringBuilder e = new StringBuilder("EXISTS (SELECT 1 FROM ").append(in.group(3));
            for (int i = 0; i < left.length; i++) {
                e.append(i > 0 || in.group(3).matches("(?is).*\\bWHERE\\b.*") ? " AND " : " WHERE ")
                 .append(right[i].trim()).append(" = ").append(left[i].trim());
            }
            in.appendReplacement(exists, Matcher.quoteReplacement(e.append(")").toString()));
        }
        in.appendTail(exists);
        sql = exists.toString();
        sql = functions(sql);
        if (UNION.matcher(sql).find()) {
            Matcher lit = ITEM_LITERAL.matcher(sql);
            StringBuffer varchar = new StringBuffer();
            while (lit.find()) {
                int length = Math.max(1, lit.group(2).replace("''", "'").length());
                lit.appendReplacement(varchar, Matcher.quoteReplacement(lit.group(1) + "CAST('" + lit.group(2) + "' AS VARCHAR(" + length + "))"));
            }
            lit.appendTail(varchar);
            sql = varchar.toString();
        }
        Matcher m = ROW_VALUE.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String[] left = m.group(1).split(",");
            String[] right = m.group(2).split(",");
            StringBuilder and = new StringBuilder("(");
            for (int i = 0; i < left.length; i++) {
                and.append(i > 0 ? " AND " : "").append(left[i].trim()).append(" = ").append(right[i].trim());
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(and.append(")").toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** float(x) becomes a cast to DOUBLE, decimal(x, p, s) a cast to DECIMAL(p, s), concat(a, b) (a || b), stddev(x) the population deviation. */
    private static String functions(String sql) {
        Matcher m = FUNCTION.matcher(sql);
        int from = 0;
        while (m.find(from)) {
            List<String> args = new ArrayList<>();
            int depth = 0, start = m.end(), i = start;
            boolean quoted = false;
            for (; i < sql.length() && depth >= 0; i++) {
                char ch = sql.charAt(i);
                if (ch == '\'') {
                    quoted = !quoted;
                } else if (!quoted && ch == '(') {
                    depth++;
                } else if (!quoted && ch == ')') {
                    depth--;
                } else if (!quoted && ch == ',' && depth == 0) {
                    args.add(sql.substring(start, i).trim());
                    start = i + 1;
                }
            }
            if (depth >= 0) {
                break;                                     // no closing parenthesis: left to Derby
            }
            args.add(sql.substring(start, i - 1).trim());
            String x = args.get(0), call;
            if (x.matches("\\d+")) {
                from = m.end();                            // FLOAT(53), DECIMAL(31, 2): types
                continue;
            } else if (m.group(1).equalsIgnoreCase("float")) {
                call = "CAST(" + x + " AS DOUBLE)";
            } else if (m.group(1).equalsIgnoreCase("decimal")) {
                call = "CAST(" + x + " AS DECIMAL" + (args.size() > 1 ? "(" + String.join(", ", args.subList(1, args.size())) + ")" : "") + ")";
            } else if (m.group(1).equalsIgnoreCase("concat")) {
                call = "(" + x + " || " + args.get(1) + ")";
            } else {
                String d = "CAST(" + x + " AS DOUBLE)";
                call = "SQRT(ABS(AVG(" + d + " * " + d + ") - AVG(" + d + ") * AVG(" + d + ")))";
            }
            sql = sql.substring(0, m.start()) + call + sql.substring(i);
            from = m.start();                              // the arguments may hold calls too
            m = FUNCTION.matcher(sql);
        }
        return sql;
    }

    /** Gives a Derby exception the DB2 SQLCODE of the same condition. */
    public static SQLException map(SQLException e) {
        String state = e.getSQLState() == null ? "" : e.getSQLState();
        int code;
        if (state.equals("23505")) {
            code = -803;                                   // duplicate key
        } else if (state.equals("42X05") || state.equals("42Y07") || state.equals("42Y55")) {
            code = -204;                                   // object not defined
        } else if (state.equals("42X04")) {
            code = -206;                                   // column not defined
        } else if (state.equals("X0Y32")) {
            code = -601;                                   // object already exists
        } else if (state.equals("22007") || state.equals("22008")) {
            code = -180;                                   // bad datetime string
        } else if (state.equals("08004") && !String.valueOf(e.getMessage()).contains("not found")) {
            code = -30082;                                 // security failure at login
        } else if (state.equals("XJ004") || state.equals("08004")) {
            code = -1013;                                  // database not found
        } else if (state.startsWith("425")) {
            code = -551;                                   // not authorized
        } else if (state.equals("40001")) {
            code = -911;                                   // deadlock
        } else if (state.startsWith("40XL")) {
            code = -913;                                   // lock timeout
        } else if (state.startsWith("42")) {
            code = -104;                                   // syntax error
        } else {
            return e;
        }
        SQLException db2 = new SQLException(e.getMessage() + " SQLCODE=" + code, state, code, e);
        if (e.getNextException() != null) {
            db2.setNextException(map(e.getNextException()));
        }
        return db2;
    }

    /** Wraps a Derby connection so that its statements take the project's SQL. */
    public static Connection wrap(Connection c) {
        return (Connection) proxy(c, Connection.class);
    }

    private static Object proxy(Object target, Class type) {
        return Proxy.newProxyInstance(Db2Sql.class.getClassLoader(), new Class[] { type }, new Db2Sql(target));
    }

    private final Object target;
    /** For a statement: the wrapped connection that made it, which DB2's driver answers even once closed. */
    private Connection connection;

    private Db2Sql(Object target) {
        this.target = target;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getName().equals("equals") && args != null && args.length == 1) {
            return Boolean.valueOf(proxy == args[0]);
        }
        if (connection != null && method.getName().equals("getConnection")) {
            return connection;
        }
        if (args != null && args.length > 0 && args[0] instanceof String
                && !method.getName().startsWith("set") && !method.getName().startsWith("get")) {
            args[0] = rewrite((String) args[0]);
        }
        Object result;
        try {
            result = method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            throw t instanceof SQLException ? map((SQLException) t) : t;
        }
        if (result instanceof ResultSetMetaData && target instanceof PreparedStatement
                && ((ResultSetMetaData) result).getColumnCount() == 0) {
            return null;                                   // no result set: DB2 answers null (Derby's client an empty one)
        }
        if (result instanceof Statement && method.getReturnType().isInterface()
                && Statement.class.isAssignableFrom(method.getReturnType())) {
            Object statement = proxy(result, method.getReturnType());
            ((Db2Sql) Proxy.getInvocationHandler(statement)).connection = proxy instanceof Connection ? (Connection) proxy : null;
            return statement;
        }
        return result;
    }
}
