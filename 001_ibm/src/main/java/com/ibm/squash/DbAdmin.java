/*
 * Turns a connection string into a JDBC connection taken from a DataSource registered in JNDI. The
 * string is parsed into a map, and its url must begin with "jndi:". The name after that prefix is
 * looked up as given and then under "java:comp/env/". Each DataSource that is found is cached by
 * name, so later calls skip the lookup. Getting a connection is tried twice, and the connection is
 * returned set to read-uncommitted isolation.
 */
package com.ibm.squash;

import com.ibm.wsaa.util.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Extends com.ibm.dmh.db.DbAdmin with project specific usage.
 */
public class DbAdmin extends com.ibm.dmh.db.DbAdmin {
	
	/**
	 * Maps a JNDI name to its located DataSource; it is static, so it is shared by all callers,
	 * and entries are never removed.
	 */
	private static Map dataSourceCache = new HashMap();

   /**
    * Get a JDBC connection to the specified database.
    * @param connect Connection settings with the keys url ("jndi:" followed by the data source name), username and password.
    */
   public static Connection getConnection(String connect) throws Exception {
      Map m = StringUtils.getMap(connect);
      String url = StringUtils.getString((String) m.get("url"), "");
      // Only the "jndi:" scheme is handled; any other url, including a missing one (defaulted to
      // ""), reaches the RuntimeException below.
      if (url.startsWith("jndi:")) {
         // For example, "jndi:jdbc/app" yields the name "jdbc/app".
         String dsName = url.substring(5);
	      String userId = StringUtils.getString((String)m.get("username"), "");
	      String pw = StringUtils.getString((String)m.get("password"), "");
	      if (!dataSourceCache.containsKey(dsName)) {
	         InitialContext ctx = new InitialContext();
	         DataSource ds = null;
	         // A lookup failure is ignored so that the prefixed fallback can be tried; the error
	         // is raised only if both lookups leave ds null.
	         try { ds = (DataSource) ctx.lookup(dsName); } 
	         catch (Exception ex) { }
	         // For example, "jdbc/app" is retried as "java:comp/env/jdbc/app"; a name that already
	         // has the prefix is not prefixed twice.
	         if (ds == null && !dsName.startsWith("java:comp/env/")) {
		         try { ds = (DataSource) ctx.lookup("java:comp/env/" + dsName); } 
		         catch (Exception ex) { }
	         }
	         if (ds == null) throw new Exception("DataSource with name ["+dsName+"] could not be located in JNDI registry.");
	         dataSourceCache.put(dsName, ds);
	      }
	      DataSource ds = (DataSource) dataSourceCache.get(dsName);
	      Connection c = null;
	      
	      // Try up to two times to get a connection.
	      for(int i=1; i<=2 && c==null; i++) {
		      try {
		         // Credentials are passed only when both are non-empty and the user is not
		         // "*default*" in any letter case; otherwise the no-argument getConnection is
		         // used.
		         if (!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(pw) && !userId.equalsIgnoreCase("*default*")) {
		            c = ds.getConnection(userId, pw);
		         }
		         else {
		            c = ds.getConnection();
		         }
	      	}
	      	catch (RuntimeException e) {
	      	   System.err.println("Attempt #["+i+" of 2] on getConnection() failed: "+e.getClass()+", "+e.getLocalizedMessage());
	      	   // The first failure is logged and retried; the second is rethrown to the caller.
	      	   if (i==2) throw e;
	      	}
	      	catch (java.sql.SQLException e) {
	      	   System.err.println("Attempt #["+i+" of 2] on getConnection() failed: "+e.getClass()+", "+e.getLocalizedMessage());
	      	   if (i==2) throw e;
	      	}
	      }
	      
	      // Every returned connection is switched to read-uncommitted, so its queries can read
	      // rows that other transactions have not committed.
	      if (c != null && c.getTransactionIsolation() != Connection.TRANSACTION_READ_UNCOMMITTED) {
	         c.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
	      }
	      return c;
      }
      else {
         throw new RuntimeException("Unknown database protocol specified:  url=["+url+"]");
      }
   }

}
