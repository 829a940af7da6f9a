package com.ibm.dmh.ui;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * Manages information about processes which are running.  The main processes
 * which are tracked are DistributedRuntime Parallel Piped and Scan Parallel Piped
 * MVS Scanner.
 */
public class ProcessMgr {

  //possible process states
  public static final int RUNNING   = 1;
  /**
   * getState returns NOT_DEFINED for processes with no row.
   */
  public static final int PENDING   = 2;
  public static final int NOT_RUNNING = 3;
  public static final int NOT_DEFINED = 4;

  // process types
  public static final int DIST_RUNTIME_PP = 210;
  /**
   * These ids are SYS_ATTR_ID values in DMH_SYSTEM_ATTR.
   */
  public static final int DIST_SCAN_PP = 211;
  public static final int MVS_SCANNER = 110;

  /**
   * Both maps are keyed by SYS_ATTR_ID. Timestamps are stored as Long millis already shifted to
   * the local clock.
   */
  static Map processStates = new HashMap();
  static Map processUpdateTimestamps = new HashMap();

  //process the data in the system attr table to determine our state
  public static void init() {

    Statement  st  = null;
    ResultSet  rs  = null;

    // We load the db info into static members on the ProcessMgr class
    Logger logger = LoggerMgr.getMainLogger();
    logger.log(2, "ProcessMgr.init() called");
    // The maps are cleared first, so after a failed load every process reads NOT_DEFINED with
    // timestamp 0.
    processStates.clear();
    processUpdateTimestamps.clear();

    try {
      Connection c = DbAdmin.getThreadConnection();
      String DMH = DbAdmin.getSchemaName();

      //allocate statement
      st = c.createStatement();
      //determine time offset between this app & database
      rs = st.executeQuery("select CURRENT TIMESTAMP from SYSIBM.SYSDUMMY1");
      rs.next();
      long dbTime = getTimeMillis(rs.getTimestamp(1));
      long localTime = System.currentTimeMillis();
      // Used to move database times onto the local clock. Example: local 1000500 and db 1000000
      // give 500, so a row stamped 999000 is stored as 999500.
      long timeDiff = localTime - dbTime;
      logger.log(3,"Time difference between local and database is local:["+localTime+"]-db:["+dbTime+"]=["+timeDiff+"]");

      //retrieve the process data from the DB
      rs = st.executeQuery("select SYS_ATTR_ID, SYS_INT_ATTR, UPDATE_TIMESTAMP from "
                          + DMH + ".DMH_SYSTEM_ATTR"
                          + " where SYS_ATTR_ID in (110, 210, 211, 212)");

      //store the process data in the member variables
      while(rs.next()) {
        Integer processId = new Integer(rs.getInt(1));
        Integer processState = new Integer(rs.getInt(2));
        Timestamp dbTimestamp = rs.getTimestamp(3);
        Long localTimestampMillis = new Long(getTimeMillis(dbTimestamp)+timeDiff);
        Timestamp localTimestamp = new Timestamp(localTimestampMillis.longValue());
        processStates.put(processId, processState);
        processUpdateTimestamps.put(processId, localTimestampMillis);
      }
    } catch(Exception e) {
      // Failures are only printed. Rows read before the failure stay in the maps.
      e.printStackTrace(System.err);
    } finally {
      // Closes the statement and the last result set; the first result set is replaced by the
      // second query.
      DbAdmin.close(st, rs);
    }
  }

  /**
   * Convert a Timestamp to milliseconds
   */
  private static long getTimeMillis(java.sql.Timestamp t) {
    return t.getTime();
  }

  /**
   * Return the current state of the specified process
   */
  public static int getState(int process) {
    Integer i = (Integer)processStates.get(new Integer(process));
    return (i == null ? NOT_DEFINED : i.intValue());
  }

  /**
   * Return the update timestamp of the specified process
   */
  public static long getUpdateTimestamp(int process) {
    Long l = (Long)processUpdateTimestamps.get(new Integer(process));
    // An unknown process gives 0, so hasRunSince is false for any positive time unless the state
    // is RUNNING.
    return (l == null ? 0 : l.longValue());
  }

  /**
   * Lets you know if the specified process is running or has been updated
   * since the specified time.
   */
  public static boolean hasRunSince(int process, long time) {
    // time must be in local-clock millis, because stored timestamps are already shifted to that
    // clock.
    return getState(process) == RUNNING || getUpdateTimestamp(process) > time;
  }

}
