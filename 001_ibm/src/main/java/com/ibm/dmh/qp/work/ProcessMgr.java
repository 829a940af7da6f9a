package com.ibm.dmh.qp.work;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Manages the information stored in the DMH_SYSTEM_ATTR table about the state
 * of the various processes that run in CCD (mvsscan, dist runtime, etc.).
 */
public class ProcessMgr {
	public static final int STATE_RUNNING = 1;
	public static final int STATE_PENDING = 2;
	public static final int STATE_NOT_RUNNING = 3;
	public static final int STATE_NOT_DEFINED = 0;
	
	public static final int PROC_MVSSCAN = 110;
	public static final int PROC_DISTRT_PP = 210;
	public static final int PROC_DISTSCAN_PP = 211;
	public static final int PROC_E2E_PP = 213; 

	static {
		// Runs once at class load, so the state rows exist before the first setState.
		init();
	}

	/**
	 * Updates the status of the specified process in the DMH_SYSTEM_ATTR table.
	 */
	public static synchronized void setState (int process, int state) {
		Statement st = null;
		
		try {
			st = DbAdmin.getStatement();
			String DMH = DbAdmin.getSchemaName();
		
			// If no row matches the process code, the update changes nothing and raises no error.
			st.executeUpdate("update " + DMH + ".DMH_SYSTEM_ATTR set SYS_INT_ATTR=" + state + 
							", UPDATE_TIMESTAMP=CURRENT TIMESTAMP where SYS_ATTR_ID=" + process);
		} catch (SQLException e) {
			// SQL errors are logged, not rethrown, so callers get no sign that the state was not
			// stored.
			LoggerMgr.getMainLogger().logErr(1, "Unexpected error occurred in ProcessMgr.setState():  ", e);
    	} finally {
    		DbAdmin.close(st);	
			DbAdmin.closeThreadConnection();
		}		
	}
	



	/**
	 * Makes sure all of the necessary state tracking records are present in 
	 * the DMH_SYSTEM_ATTR table.
	 */
	private static synchronized void init () {
		ResultSet rs = null;
		Statement st = null;
		
		try {
			st = DbAdmin.getStatement();
			String DMH = DbAdmin.getSchemaName();
		
			// Every process code used with setState must be listed here, because setState only
			// updates and never inserts a row.
			int[] procs = new int[] {
				PROC_MVSSCAN,
				PROC_DISTRT_PP,
				PROC_DISTSCAN_PP,
				PROC_E2E_PP
			};
			
			for (int i=0; i<procs.length; i++) {
				rs = st.executeQuery("select 1 from " + DMH + ".DMH_SYSTEM_ATTR where SYS_ATTR_ID=" + procs[i]);
				// A missing row is inserted as STATE_NOT_RUNNING, while existing rows keep their
				// stored state.
				if (!rs.next()) {
					st.executeUpdate("insert into " + DMH + ".DMH_SYSTEM_ATTR (SYS_ATTR_ID,SYS_INT_ATTR,UPDATE_TIMESTAMP) values (" + procs[i] + ", " + STATE_NOT_RUNNING + ", CURRENT TIMESTAMP)");
				}

				// Closed before the next query reuses the same statement.
				rs.close();
			}
		} catch (SQLException e) {
			LoggerMgr.getMainLogger().logErr(1, "Unexpected error occurred in ProcessMgr.init():  ", e);
    	} finally {
    		DbAdmin.close(st, rs);	
			DbAdmin.closeThreadConnection();
		}		
	}
}
