package com.ibm.dmh.db;

import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Provides general database connectivity and access functionality.
 */
public class DbAdmin
{
  private static DbInfo dbInfo;
  private static DbMetaData dbMetaData;
  private static boolean autoCommitEnabled;
  private static String schemaName;
  private static Logger logger;
  /**
   * Set only at the very end of initialize, after every connectivity check has passed.
   */
  public static boolean hasBeenInitialized;

  // Which method are we supposed to use?
  // 0=not set, 1=data source, 2=jdbc
  private static int accessMethod = 0;

  /**
   * The values of accessMethod once initialize succeeds. Zero means no method has been chosen yet.
   */
  private static final int DATASOURCE = 1;
  private static final int JDBC = 2;

  // maps thread to connection
  private static Map threadConnections = new HashMap();

  // maps thread to thread-connection callers
  private static Map threadConnectionCallers = new HashMap();

  // Enables thread connection tracking.
  // MEMORY IMPACT WARNING:  Caller lists are kept until the thread's connection is closed,
  // so memory grows if this is enabled and connections never get closed.
  private static boolean trackThreadConnectionUsage;
  
  /**
   * Credentials are per thread. A thread that never set them reads null, and for the DATASOURCE
   * method null credentials mean the data source's own.
   */
  private static ThreadLocal threadUser   = new ThreadLocal();
  private static ThreadLocal threadPw     = new ThreadLocal();
  
  /**
   * Initializes database access. Should only be called once, can be called again no-op.
   * The access methods listed in [Common.Database.accessMethods] are tried in order until
   * one succeeds, then connectivity is verified.
   *
   * @param autoCommitEnabled used for batches to keep connections open longer
   *
   * @throws WsaaException if no access method succeeds or database verification fails.
   */
  public static void initialize(boolean autoCommitEnabled)
                         throws WsaaException
  {

    // A second call returns here and skips the connectivity checks entirely.
    if (hasBeenInitialized)
    {
      return;
    }
    else
    {
      logger = LoggerMgr.getMainLogger();
      DbAdmin.autoCommitEnabled = autoCommitEnabled;
      schemaName = ConfigMgr.get("Common.Database.schema").toUpperCase();
      
      trackThreadConnectionUsage = ConfigMgr.getBoolean(
          "Internal.Debug.trackThreadConnectionUsage", false);
      
      // Access methods are tried in configured order until one succeeds
  
      String[] accessMethods = StringUtils.split(ConfigMgr.get("Common.Database.accessMethods"), 
                                                 ',');
  
      // Set thread user/pw on this, the main thread.
      
      threadUser.set(ConfigMgr.get("Common.Database.username"));
      threadPw.set(ConfigMgr.get("Common.Database.password"));
      
  
      // The loop stops at the first method that succeeds, because accessMethod becomes nonzero. A
      // known method that fails is only logged, but an unknown name throws at once, even if a
      // later entry would work.
      for (int i = 0; i < accessMethods.length && accessMethod == 0; i++)
      {
        if (accessMethods[i].equalsIgnoreCase("DATASOURCE"))
        {
          try
          {
            DataSourceAdmin.init();
            accessMethod = DATASOURCE;
          }
          catch (Throwable e)
          {
            logger.logErr(1, "Access to database using method [DATASOURCE] failed:  [" +     
                            e.getClass().getName() + "," + e.getMessage() + "]");    
            logger.logErr(2, e);
          }
        }
        
        else if (accessMethods[i].equalsIgnoreCase("JDBC"))
        {
          try
          {
            JdbcDriverAdmin.init();
            accessMethod = JDBC;
          }
          catch (Throwable e)
          {
            logger.logErr(1, "Access to database using method [JDBC] failed:  [" +
                            e.getMessage() + "]");
            logger.logErr(2, e);
          }
        }
        
        else
        {
          throw new WsaaException(MsgMgr.dmh7882e(accessMethods[i]));
        }
      }
      
      if (accessMethod == 0)
      {
        throw new WsaaException(MsgMgr.dmh7883e());
      }
      
      logger.log(1, "Accessing database using method ["
          + (accessMethod == DATASOURCE ? "DATASOURCE" : "JDBC") + "]");
    }


    // Verification uses a separate connection rather than the thread connection. The finally block
    // commits and closes it.
    Connection c = null;
    Statement st = null;
    ResultSet rs = null;
    String sql = "Not set to anything yet";

    String schema = ConfigMgr.get("Common.Database.schema").toUpperCase();

    try
    {
      // Get a database connection and run a few basic queries to
      // setup and verify connectivity.

      c = getConnection(ConfigMgr.get("Common.Database.username"), 
                        ConfigMgr.get("Common.Database.password"));
      st = c.createStatement();

      // Test with queries that will work on any DB2 platform
      sql = "select 1 from sysibm.sysdummy1"
          ;
      st.executeQuery(sql);

      sql = "select count(*) from sysibm.syscolumns";
      st.executeQuery(sql);

      sql = "select count(*) from sysibm.systables";
      st.executeQuery(sql);

      // Verify write access to the schema.

      sql = "delete from " + schema + ".DMH_SYSTEM_ATTR where SYS_ATTR_ID=999";
      st.execute(sql);

      sql = "insert into " + schema
          + ".DMH_SYSTEM_ATTR(SYS_ATTR_ID, UPDATE_TIMESTAMP)"
          + " values (999, current timestamp)";
      st.execute(sql);

      sql = "update " + schema
          + ".DMH_SYSTEM_ATTR set SYS_CHAR_ATTR='test' where SYS_ATTR_ID=999";
      st.execute(sql);

      sql = "select * from " + schema + ".DMH_SYSTEM_ATTR where SYS_ATTR_ID=999";
      st.execute(sql);

      sql = "delete from " + schema + ".DMH_SYSTEM_ATTR where SYS_ATTR_ID=999";
      st.execute(sql);

      // Must be built before the temporary-table check, which reads dbInfo.os.
      dbInfo = new DbInfo(c, schema);

      // Verify that a declared global temporary table can be created and dropped
      try
      {
        // On zOS the " not logged" clause is left off.
        sql = "declare global temporary table GTTTEST(testcol integer)"
            + (dbInfo.os.equals("zOS") ? "" : " not logged");

        st.execute(sql);

        sql = "drop table SESSION.GTTTEST";
        st.execute(sql);
      }
      catch (SQLException e)
      {
        // Ignore a table that already exists
        if (e.getErrorCode() != -601)
        {
          throw e;
        }
      }

      dbMetaData = new DbMetaData(c, schema,  "");
    }
    catch (SQLException e)
    {
      // Each error code maps to its own message. Only the -204 branch and the catch-all branch
      // print the offending SQL.
      int errorCode = e.getErrorCode();

      // -1013 = Database could not be found
      if (errorCode == -1013)
      {
        throw new WsaaException(
            MsgMgr.dmh5983e(ConfigMgr.get("Common.Database.url")), e);
      }
      else if (errorCode == -1403 || errorCode == -30082)
      {
        throw new WsaaException(MsgMgr.dmh5984e(), e);
      }
      else if (errorCode == -551)
      {
        throw new WsaaException(MsgMgr.dmh5985e(), e);
      }
      else if (errorCode == -204)
      {
        // Object [xxx] doesn't exist
        System.err.println("SQLError[" + errorCode + "]: Offending SQL=[" + sql + "]");
        throw new WsaaException(MsgMgr.dmh7884e(), e);
      }
      else
      {
        System.err.println("SQLError[" + errorCode + "]: Offending SQL=[" + sql + "]");
        throw new WsaaException(
            MsgMgr.dmh5986e(errorCode + ""), e);
      }
    }
    catch (WsaaException e)
    {
      System.err.println("Error in DbAdmin.initialize(): " + e.getMessage());
      throw e;
    }
    catch (Throwable e)
    {
      System.err.println("SQLError[" + e.getMessage() + "]: Offending SQL=[" + sql + "]");
      throw new WsaaException(MsgMgr.dmh5986e("N/A"), e);
    }
    finally
    {
      // close(c) commits before closing, so the final delete of the test row is committed.
      close(st, rs);
      close(c);
    }

    hasBeenInitialized = true;
  }


  /**
   * Return a new connection
   *
   * @throws SQLException if the driver is not properly or subsequently initialized.
   * @return valid database connection.
   */
  private static Connection getConnection(String user, String pw)
                                   throws SQLException
  {
    Connection c = null;

    // While accessMethod is still 0 neither case matches, and null is returned.
    switch (accessMethod)
    {
      case DATASOURCE:
        c = DataSourceAdmin.getConnection(user, pw);
        break;

      case JDBC:
        c = JdbcDriverAdmin.getConnection(user, pw);
        break;
    }

    return c;
  }
  
  
  /**
   * Indicates whether there is a connection associated with the current thread or not.
   * @return boolean indicating whether there is a connection associated with the current thread 
   *         or not.
   */
  public static synchronized boolean threadConnectionExists()
  {
    return threadConnections.containsKey(Thread.currentThread());
  }
  
  
  /**
   * Returns list of stack traces for callers that caused the creation or
   * any usage of the connection, if thread-connection tracking is enabled.<br/>
   * <br/>
   * If thread-connection tracking is NOT enabled, a static string indicating it
   * is not will be returned.
   * @return list of callers
   */
  public static String getThreadConnectionCallers()
  {
    if (!trackThreadConnectionUsage)
    {
      return "Calls to DbAdmin.getThreadConnection() not logged.  Set " +
             "[Internal.Debug.trackThreadConnectionUsage] to 'true' to enable logging.";
    }
    
    List l = (List)threadConnectionCallers.get(Thread.currentThread());
    if (l == null)
    {
      l = new LinkedList();
    }
    
    // Copy the list before joining it
    
    List l2 = new LinkedList();
    Iterator i = l.iterator();
    while (i.hasNext())
    {
      l2.add(i.next());
    }
    
    
    return StringUtils.join(l2.iterator(), "\n");  
  }
  
  
  /**
   * Creates a statement from the thread connection.
   * 
   * @return new Statement object for execution of SQL statement.
   * @throws SQLException database error
   * @see Connection.createStatement()
   */
  public static synchronized Statement getStatement()
                                             throws SQLException
  {
    // Each call goes through getThreadConnection, which runs a validation query before the
    // statement is created.
    return getThreadConnection().createStatement();
  }
  
  
  /**
   * Creates a parameterized SQL statement from the thread connection.
   * 
   * @param sql SQL for parameterized statement
   * @param autoGeneratedKeys whether generated keys should be returned
   * @return new PreparedStatement object for execution of parameterized SQL statement.
   * @throws SQLException database error
   * @see Connection.prepareStatement()
   */
  public static synchronized PreparedStatement getPreparedStatement(String sql, int autoGeneratedKeys)
                                             throws SQLException
  {
    return getThreadConnection().prepareStatement(sql, autoGeneratedKeys);
  }
  

  /**
   * Creates a parameterized SQL statement from the thread connection.
   * 
   * @param sql SQL for parameterized statement
   * @return new PreparedStatement object for execution of parameterized SQL statement.
   * @throws SQLException database error
   * @see Connection.prepareStatement()
   */
  public static synchronized PreparedStatement getPreparedStatement(String sql)
                                             throws SQLException
  {
    return getThreadConnection().prepareStatement(sql);
  }

  
  
  /**
   * Closes and clears the database connection on the current thread, if one exists.
   */
  public static synchronized void closeThreadConnection()
  {
    // The entry is removed whether or not closing succeeds, because closeConnection logs SQL
    // errors instead of throwing.
    closeConnection((Connection)threadConnections.remove(Thread.currentThread()));
    threadConnectionCallers.remove(Thread.currentThread());
  }


  /**
   * Closes and clears all database connections on all threads.
   */
  public static synchronized void closeAllThreadConnections()
  {
    Iterator i = threadConnections.values().iterator();
    while (i.hasNext())
    {
      closeConnection((Connection)i.next());
    }
    threadConnections.clear();
    threadConnectionCallers.clear();
  }


  // Closes a connection - regardless of whether it's in threadmap
  private static synchronized void closeConnection(Connection c)
  {
    try
    {
      if (c == null || c.isClosed())
      {
        return;
      }

      // Only logs a stack trace when autocommit is on but initialize was given false. Closing
      // continues anyway.
      if (c.getAutoCommit() && !autoCommitEnabled)
      {
        Exception e = new Exception("Autocommit-enabled detected while trying to "
            + "close connection.  Autocommit should always be disabled when closing connection.");
        e.fillInStackTrace();
        LoggerMgr.getMainLogger().logErr(2, e);
      }

      // Pending work is committed, not rolled back, when a connection is closed.
      if (!c.getAutoCommit())
      {
        c.commit();
      }
      logger.log(3, "Closing connection [" + c + "]");
      c.close();
    }
    catch (SQLException e)
    {
      LoggerMgr.getMainLogger().logErr(1,
          "Unexpected SQL exception caught while trying to close connection.", e);
    }
  }


  /**
   * Commits any pending update operations on the current thread. This method should only be called
   * if autocommit is disabled.
   *
   * @throws SQLException if error occurs committing transaction.
   */
  public static synchronized void doCommit()
                                    throws SQLException
  {
    // With no open thread connection this returns without opening one, so nothing is committed.
    Connection c = (Connection)threadConnections.get(Thread.currentThread());
    if (c == null || c.isClosed())
    {
      // warning - no active connection
      return;
    }
    else
    {
      c.commit();
    }
  }


  /**
   * Rolls back all pending update operations on the current thread. This method should only be
   * called if autocommit is disabled.
   *
   * @throws SQLException if error occurs rolling back transaction.
   */
  public static synchronized void doRollback()
                                      throws SQLException
  {
    Connection c = (Connection)threadConnections.get(Thread.currentThread());
    if (c == null || c.isClosed())
    {
      // warning - no active connection
      return;
    }
    else
    {
      c.rollback();
    }
  }
  
  
  /**
   * Sets the user credentials to be used for all database operations on the current thread.
   * 
   * @param user user name
   * @param pw password
   */
  public static synchronized void setThreadUser(String user, String pw)
  {
    threadUser.set(user);
    threadPw.set(pw);
  } 

  
  /**
   * Retrieves the current database connection - connection will be opened if one does not already
   * exist for current thread.
   * <br>
   *
   * @throws SQLException    any problems connecting to database
   *
   * @return Connection
   *
   * @see #closeConnection(Connection)
   */
  public static synchronized Connection getThreadConnection()
                                              throws SQLException
  {
    Thread currentThread = Thread.currentThread();
    Connection c = (Connection)threadConnections.get(currentThread);
    Statement st = null;
    ResultSet rs = null;
    
    // A closed connection is only logged here. The check at the bottom then replaces it.
    if (c != null && c.isClosed())
    {
      logger.logErr(1, "ERROR in getConnectionForThread():  "
        + "Connection object was inexplicably closed.  It will be re-created.");
    }
    
    // Test connection to make sure it's still valid and healthy and
    // ready for business

    if (c != null && !c.isClosed())
    {
      try
      {
        st = c.createStatement();
        // Health check: the query must return a row, or the connection is treated as unusable.
        rs = st.executeQuery("SELECT 1 FROM SYSIBM.SYSDUMMY1");
        if (!rs.next())
        {
          logger.logErr(1, 
              "ERROR in getConnectionForThread():  Query 'SELECT 1 FROM SYSIBM.SYSDUMMY1' "
            + "returned no rows.  Connection will be recreated.");
          c = null;
        }
      }
      catch (Throwable t)
      {
        logger.logErr( 1,  
            "ERROR in getConnectionForThread():  Query 'SELECT 1 FROM SYSIBM.SYSDUMMY1' "
          + "caused exception.  Connection will be recreated.", t);
        // Statement and result set are closed and nulled here so that the finally block does not
        // close them a second time.
        close(st,rs);
        st = null;
        rs = null;
        close(c);
        c = null;
      }
      finally
      {
        close(st,rs);
      }
    }

    if (c == null || c.isClosed())
    {
      String user = (String)threadUser.get();
      String pw   = (String)threadPw.get();
      
      logger.log(3, "Opening connection for thread ["
          + Thread.currentThread() + "]"
          +" using access method [" + accessMethod + "]"
          +", user=[" + user + "]."
      );
      c = getConnection(user, pw);
      // Every new thread connection gets the autocommit mode passed to initialize and
      // read-uncommitted isolation.
      c.setAutoCommit(autoCommitEnabled);
      logger.log(3, "Auto-commit set to " + autoCommitEnabled + ".");
  
      logger.log(3, "connection=[" + c + "]");
  
      if (c.getTransactionIsolation() != Connection.TRANSACTION_READ_UNCOMMITTED)
      {
        c.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
      }
      // Replaces any stale entry for this thread.
      threadConnections.put(currentThread, c);
      if (trackThreadConnectionUsage)
      {
        // set new list just to clear previous usage from list
        threadConnectionCallers.put(currentThread, new LinkedList());
      }
    }
    
    // If desired, add stack trace of caller to the list for the current
    // thread's connection

    if (trackThreadConnectionUsage)
    {
      // Every call appends the caller's trace, so the list grows with each use until the
      // connection is closed.
      LinkedList l = (LinkedList)threadConnectionCallers.get(currentThread);
      l.add(getStackTraceString());
    }

    return c;
  }



  /**
   * Returns the back-trace of calling file/line entries, starting at the servlet
   * entry point if one is found and ending at the first DbAdmin entry.
   * @return string representing the calling stack trace
   */
  public static String getStackTraceString()
  {
    Throwable t = new Throwable();
    StackTraceElement[] ste = t.getStackTrace();

    List l = new LinkedList();

    // Frame 0 is this method, and both loops stop before it. Without a servlet frame, the trace
    // starts at the outermost frame.
    int startIdx = ste.length-1;

    // Try to locate the entry point into DMH
    for (int i = ste.length-1; i > 0; i--)
    {
      String file = StringUtils.getString(ste[i].getFileName(), "");
      if (file.equals("DmhPageServlet.java") || file.equals("AssetLocatorQueryServlet.java"))
      {
        startIdx = i;
      }
    }

    // Build the trace up from the entry point
    for (int i = startIdx; i > 0; i--)
    {
      String file = ste[i].getFileName();
      int line = ste[i].getLineNumber();
      l.add(file + "(" + line + ")");
      if ("DbAdmin.java".equals(file))
        break;
    }
    return StringUtils.join(l.iterator(), "-->");
  }



  /**
   * Authenticates the requesting user by setting the thread credentials and
   * attempting to establish a connection with them.
   *
   * @param user user name to be authenticated
   * @param pw user password to be used for authentication
   *
   * @return boolean indicating whether specified user and pw was able to establish connection
   */
  public static synchronized boolean authenticateUser(String user, String pw)
  {
    Connection c = null;
    // These credentials stay set on the thread whether or not authentication succeeds.
    threadUser.set(user);
    threadPw.set(pw);

    try
    {
      c = getThreadConnection();
    }
    catch (SQLException e)
    {
      return false;
    }
    finally
    {
      // The connection stays mapped to the thread after this close. The next getThreadConnection
      // logs it as closed and opens a new one.
      close(c);
    }
    return true;
  }
  
  
  /**
   * Closes ResultSet and Statement, if non-null.
   * 
   * @param st statement to be closed
   * @param rs result set to be closed
   */
  public static void close(Statement st, ResultSet rs)
  {
    try
    {
      // The result set is closed before its statement. Errors are logged, not thrown.
      if (rs != null)
        rs.close();
      if (st != null)
      {
        st.close();
      }
    }
    catch (Exception e)
    {
      logger.logErr(2, e);
    }
  }


  /**
   * Returns an object containing results of query - each row of results is represented
   * by an Object array, so methods using this will have to know what type of data to
   * cast each cell into.
   * 
   * @param sql query to be run 
   * 
   * @return object containing array of object arrays (one per row) containing
   *               individual cell data.
   */
  public static Object[][] runQuery(String sql)
  {
    Statement st = null;
    ResultSet rs = null;
    String schema = ConfigMgr.get("Common.Database.schema");
    
    // "${ts}" placeholders become the configured schema name. With schema "dmh", "select * from
    // ${ts}.T" runs as "select * from dmh.T".
    sql = sql.replaceAll("\\$\\{ts\\}", schema);
    
    LoggerMgr.getMainLogger().log(2, "Running query:  " + sql);
    
    List l = new LinkedList();
    
    try
    {
      st = getStatement();
      rs = st.executeQuery(sql);
    
      while (rs.next())
      {
        Object[] row = new Object[rs.getMetaData().getColumnCount()];
        
        for (int i = 0; i < row.length; i++)
        {
          row[i] = rs.getObject(i+1);
        }
        l.add(row);
      }
    }
    catch (Exception e)
    {
      LoggerMgr.getMainLogger().logErr(1, e);
      // Errors are logged, then rethrown unchecked, so callers need no SQLException handling.
      throw new RuntimeException(e);
    }
    finally
    {
      DbAdmin.close(st,rs);
    }
    // A query with no rows gives a zero-length array, not null.
    return (Object[][])l.toArray(new Object[l.size()][]);
  }
  
  
  /**
   * Returns an object containing a row of results - each row of results is represented
   * by an Object array, so methods using this will have to know what type of data to
   * cast each cell into.
   * 
   * @param sql query to be run 
   * 
   * @return object array containing the individual cell data of the first row.
   *               Null is returned if the query returned no rows.
   */
  public static Object[] runQuerySingleRow(String sql)
  {
    Statement st = null;
    ResultSet rs = null;
    String schema = ConfigMgr.get("Common.Database.schema");
    
    sql = sql.replaceAll("\\$\\{ts\\}", schema);
    
    LoggerMgr.getMainLogger().log(2, "Running query:  " + sql);
    
    Object[] row = null;

    try
    {
      st = getStatement();
      rs = st.executeQuery(sql);
    
      // Only the first row is read, and any further rows are ignored.
      if (rs.next())
      {
        row = new Object[rs.getMetaData().getColumnCount()];
        
        for (int i = 0; i < row.length; i++)
        {
          row[i] = rs.getObject(i+1);
        }
      }
      return row;
    }
    catch (Exception e)
    {
      LoggerMgr.getMainLogger().logErr(1, e);
      throw new RuntimeException(e);
    }
    finally
    {
      DbAdmin.close(st,rs);
    }
  }
  
  
  /**
   * Runs a database update (anything other than a query) and logs any errors encountered.
   *
   * @param sql update SQL to be run
   */
  public static void runUpdate(String sql)
  {
    Statement st = null;
    String schema = ConfigMgr.get("Common.Database.schema");
    
    sql = sql.replaceAll("\\$\\{ts\\}", schema);
    
    LoggerMgr.getMainLogger().log(2, "Running update:  " + sql);
    
    try
    {
      st = getStatement();
      st.executeUpdate(sql);
    }
    catch (Exception e)
    {
      LoggerMgr.getMainLogger().logErr(1, e);
      throw new RuntimeException(e);
    }
    finally
    {
      DbAdmin.close(st);
    }
  }

  
  /**
   * Closes ResultSet, if non-null.
   * 
   * @param rs result set to be closed
   */
  public static void close(ResultSet rs)
  {
    close(null, rs);
  }

  
  /**
   * Closes Statement, if non-null.
   * 
   * @param st statement to be closed
   */
  public static void close(Statement st)
  {
    close(st, null);
  }

  
  /**
   * Closes a database connection, if non-null, after committing it.
   *
   * @param c database connection to be freed.
   */
  public static void close(Connection c)
  {
    try
    {
      if (c != null)
      {
        // Commits before closing, so pending work on the connection is kept.
        c.commit();
        c.close();
      }
    }
    catch (Exception e)
    {
      logger.logErr(2, e);
    }
  }


  /**
   * Returns the schema name as configured.
   *
   * @return schema name
   */
  public static String getSchemaName()
  {
    // Null until initialize has run. The value is upper-cased there.
    return schemaName;
  }


  /**
   * Returns the <CODE>DbInfo</CODE> object that encapsulates general information about the database
   * to which we are connected.
   *
   * @return <CODE>DbInfo</CODE> object
   */
  public static DbInfo getInfo()
  {
    return dbInfo;
  }

  /**
   * Returns the <CODE>DbMetaData</CODE> object that encapsulates schema information about the
   * database to which we are connected.
   *
   * @return <CODE>DbMetaData</CODE> object
   */
  public static DbMetaData getMetaData()
  {
    return dbMetaData;
  }

}
