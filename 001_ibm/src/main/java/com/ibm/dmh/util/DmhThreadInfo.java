/*
 * Holds per-thread state for request processing: credentials, the current DmhRequest and its
 * writer, SQL tracing and timing flags, and the database schema. Instances live in a static map
 * keyed by Thread. currentThreadInfo creates one on a thread's first call and registers it with
 * DmhThreadResourceManager, and releaseResources later drops the entry. The request, writer, trace
 * writer and schema are looked up lazily and cached once found.
 */
package com.ibm.dmh.util;

import com.ibm.dmh.model.DmhDatabase;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class DmhThreadInfo implements DmhIManagedResource {
  /**
   * Every access is synchronized on the map itself, since request threads share it.
   */
  private static Map threads = new HashMap();

  public static DmhThreadInfo currentThreadInfo() {
    DmhThreadInfo info;
    // Lookup and insert are separate locked steps; only the current thread inserts under its own
    // key, so no other thread can add that entry in between.
    synchronized (threads) {
      info = (DmhThreadInfo)threads.get(Thread.currentThread());
    }
    if (info == null) {
      info = new DmhThreadInfo();
      synchronized (threads) {
        threads.put(Thread.currentThread(), info);
      }
      DmhThreadResourceManager.registerResource(info);
    }

    return info;
  }
  
  
  private DmhRequest dmhRequest = null;
  private String password = null;
  private String schema = null;
  private boolean sqlTimingEnabled = false;
  private PrintWriter sqlTraceWriter = null;
  private boolean sqlTracingEnabled = false;
  private long timeOfLastDatabaseAccess = -1;
  private String userid = null;
  private PrintWriter writer = null;
  
  
  protected DmhThreadInfo() {}
  
  
  public void checkIfCanceled() {
    if (getRequest() != null) {
      dmhRequest.checkIfCanceled(); 
    }
  }

  public String getPassword() {
    return password;
  }

  public DmhRequest getRequest() {
    // A null request is not cached, so later calls try again.
    if (dmhRequest == null) {
      dmhRequest = DmhRequest.currentRequest();
    }
    return dmhRequest;
  }
  
  public String getSchema() {
    String tempSchema = null;
    
    // With a user id known and no cached schema, the schema is read from the current database
    // user's character attribute row; an empty result is stored as null by setSchema.
    if (schema == null && getUserid() != null) {
      StringBuffer sql = new StringBuffer();
      String configSchema = ConfigMgr.get("Common.Database.schema", "dmh"); 
      sql.append("SELECT attr_char_value FROM ").append(configSchema)
        .append(".dmh_user_char_attr")
        .append(" WHERE attr_type_id = 87")
        .append(" AND UCASE(user_id) = UCASE(SUBSTR(USER, 1, 8))");

      setSchema(DmhDatabase.querySingleString(sql.toString()));
    }

    tempSchema = schema;
    // Falls back to the configured schema, "dmh" when unset.
    if (tempSchema == null) {
      tempSchema = ConfigMgr.get("Common.Database.schema", "dmh");
      if (getUserid() != null) {
        // Only cache the default if we've discovered the user id
        setSchema(tempSchema);
      }      
    }
  
    return tempSchema;
  }

  public PrintWriter getSqlTraceWriter() {
    // Returns null whenever tracing is off, even if a trace writer was set; otherwise it falls
    // back to the request's writer.
    if (!isSqlTracingEnabled()) {
      return null;
    }
    
    if (sqlTraceWriter == null && getRequest() != null) {
      sqlTraceWriter = getWriter();
    }
    return sqlTraceWriter;
  }

  public long getTimeOfLastDatabaseAccess() {
    return timeOfLastDatabaseAccess;
  }

  public String getUserid() {
    return userid;
  }
 
  public PrintWriter getWriter() {
    if (writer == null && getRequest() != null) {
      setWriter(getRequest().getWriter());
    }
    return writer;
  }

  /**
   * May run the schema query as a side effect of getSchema.
   */
  public boolean isDefaultSchema() {
    String defaultSchema = 
      ConfigMgr.get("Common.Database.schema", "dmh");   
    String schema = getSchema();

    return defaultSchema.equals(schema);
  }

  public boolean isSqlTimingEnabled() {
    return sqlTimingEnabled;
  }

  public boolean isSqlTracingEnabled() {
    return sqlTracingEnabled;
  }
  
  /**
   * Removes the calling thread's entry rather than this object's, so it must run on the thread
   * that owns this info.
   */
  public void releaseResources() {
    synchronized (threads) {
      threads.remove(Thread.currentThread());
    }

    if (DmhLog.isEnabled) {
      DmhLog.write("Releasing threadInfo. info=" + this);
    }
  }

  public void setSchema(String string) {
    schema = string;
    if (schema != null && schema.length() == 0) {
      schema = null;
    }
  }

  public void setSqlTimingEnabled(boolean b) {
    sqlTimingEnabled = b;
  }

  public void setSqlTraceWriter(PrintWriter writer) {
    sqlTraceWriter = writer;
  }

  public void setSqlTracingEnabled(boolean b) {
    sqlTracingEnabled = b;
  }

  public void setTimeOfLastDatabaseAccess(long l) {
    timeOfLastDatabaseAccess = l;
  }

  public void setUserid(String userid, String password) {
    this.userid = userid;
    this.password = password;
  }

  public void setWriter(PrintWriter writer) {
    this.writer = writer;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    // The password appears only as asterisks, or blank when empty or unset.
    buffer.append("userid=").append(getUserid())
      .append(",password=").
      append((password != null && password.length() > 0) ? "********" : "")
      .append(",schema=").append(schema)
      .append(",sqlTracing=").append(isSqlTracingEnabled())
      .append(",sqlTiming=").append(isSqlTimingEnabled())
      .append(",writer=").append(writer)
      .append(",sqlTraceWriter=").append(sqlTraceWriter);

    return buffer.toString();
  }
}
