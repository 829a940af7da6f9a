package com.ibm.dmh.db;

import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NotContextException;
import javax.sql.DataSource;

/**
 * Administers the database 'data source' for retrieving database connections.
 *
 */
public class DataSourceAdmin
{
  private static DataSource dataSource = null;
  private static boolean isInitialized = false;
  
 
  /**
   * Initializes the data source.
   *
   * @throws Exception if the data source cannot be located in the JNDI registry.
   */
  public static void init()
                    throws Exception
  {
    // Repeated calls do nothing once a lookup has succeeded. A failed init leaves the flag false,
    // so the next call tries the lookup again.
    if (isInitialized)
      return;
    
    String dsName = ConfigMgr.get("Common.Database.dataSource");
    
    // Look up the configured data source name first; if that fails, fall back to the
    // 'java:comp/env/' prefixed name.
    
    Context ctx = new InitialContext();
    
    try
    {
      // A missing name or a non-context path is swallowed so that the prefixed lookup can still
      // run. Other naming errors go straight to the caller.
      dataSource = (DataSource)ctx.lookup(dsName);
    }
    catch (NameNotFoundException ex) { ; }
    catch (NotContextException ex) { ; }
    
    // Fall back to 'java:comp/env/...' in case the prefix was left out - if it's already
    // included, there is nothing else to try.
    
    if (dataSource == null && !dsName.startsWith("java:comp/env/"))
    {
      try
      {
        // Only NameNotFoundException is swallowed here. Any other naming error from the prefixed
        // lookup propagates.
        dataSource = (DataSource)ctx.lookup("java:comp/env/" + dsName);      
      }
      catch (NameNotFoundException ex) { ; }
    }
    
    if (dataSource == null)
    {
      throw new Exception("DataSource with name [" + dsName 
                        + "] could not be located in JNDI registry.");
    }
            
    isInitialized = true;
  }
  
  
  
    
  /**
   * Gets a connection from the data source, trying twice before giving up.
   *
   * @param userId  credentials for db user.
   * @param pw      credentials for db pw.
   *
   * @throws SQLException if the second attempt to get a connection fails.
   *
   * @return valid database connection.
   */
  public static Connection getConnection(String userId, String pw)
                                  throws SQLException
  {
    // Try twice before giving up and throwing exception
    
    for (int i = 1; i <= 2; i++)
    {
      try
      {
        // An empty user id, an empty password, or the user id "*default*" in any case uses the
        // data source's own credentials.
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(pw) 
            || userId.equalsIgnoreCase("*default*"))
        {
          return dataSource.getConnection();
        }
        else
        {
          return dataSource.getConnection(userId, pw);
        }
      }
      catch (RuntimeException e)
      {
        // Runtime and SQL failures are handled alike: the first attempt is logged and retried, and
        // the second is logged and rethrown.
        System.err.println("Attempt #[" + i + " of 2] on getConnection() failed: " 
            + e.getClass() + ", " + e.getLocalizedMessage());
        if (i == 2)
        {
          throw e;
        }
      }
      catch (SQLException e)
      {
        System.err.println("Attempt #[" + i + " of 2] on getConnection() failed: " 
            + e.getClass() + ", " + e.getLocalizedMessage());

        if (i == 2)
        {
          throw e;
        }
      }
      
    }
    return null;
  }
}
