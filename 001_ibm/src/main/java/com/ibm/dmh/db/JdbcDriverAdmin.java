package com.ibm.dmh.db;

import com.ibm.wsaa.util.ConfigMgr;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Administers the 'JDBC' access method: connections come from the driver class named in
 * [Common.Database.driver] for the URL in [Common.Database.url].
 */
public class JdbcDriverAdmin
{
  private static String url;

  /**
   * Loads the configured JDBC driver class.
   *
   * @throws Exception if the driver class cannot be loaded.
   */
  public static void init()
                    throws Exception
  {
    Class.forName(ConfigMgr.get("Common.Database.driver"));
    url = ConfigMgr.get("Common.Database.url");
  }

  /**
   * Opens a new connection to the configured URL with the given credentials; a thread that set
   * none (a servlet without login) uses the configured [Common.Database.username/password].
   *
   * @param userId  credentials for db user.
   * @param pw      credentials for db pw.
   * @return valid database connection.
   * @throws SQLException if the connection is refused.
   */
  public static Connection getConnection(String userId, String pw)
                                  throws SQLException
  {
    if (userId == null)
      return DriverManager.getConnection(url, ConfigMgr.get("Common.Database.username"), ConfigMgr.get("Common.Database.password"));
    return DriverManager.getConnection(url, userId, pw);
  }
}
