/*
 * Stands in for the DB2 server and its JDBC driver: a java.sql.Driver for URLs
 * "jdbc:db2derby:<Derby database>" that hands the work on to Apache Derby ("jdbc:derby:<...>",
 * embedded or, for "//host:port/name", the Derby Network Server). The project's SQL is passed
 * through Db2Sql, which turns the DB2-only forms into Derby's and Derby's errors into DB2 SQLCODEs.
 */
package db2derby;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class Db2Driver implements Driver {
    public static final String PREFIX = "jdbc:db2derby:";

    static {
        try {
            DriverManager.registerDriver(new Db2Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String derbyUrl = "jdbc:derby:" + url.substring(PREFIX.length());
        try {
            return Db2Sql.wrap(DriverManager.getConnection(derbyUrl, info));
        } catch (SQLException e) {
            throw Db2Sql.map(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
