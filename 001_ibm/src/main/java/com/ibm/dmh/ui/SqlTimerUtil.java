package com.ibm.dmh.ui;

import com.ibm.dmh.CommonInitializer;
import com.ibm.wsaa.util.ConfigMgr;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Console tool that runs one fixed query against the configured database and prints timings.
 */
public class SqlTimerUtil {

	public static void main(String[] args) {
		try {
			System.out.println("Start...");
			
			String sql = "select T1.COMP_UNIT_NAME as CompUnit,T1.COMP_UNIT_ID as CompUnitId,count(*) as Count from DMH.DMH_DATA_ELMT_ALAS T_MAIN,DMH.DMH_COMPILE_UNIT T1 where (T_MAIN.COMP_UNIT_ID=T_MAIN.COMP_UNIT_ID and T_MAIN.ALIAS_ID=T_MAIN.ALIAS_ID and T_MAIN.COMP_UNIT_ID=T1.COMP_UNIT_ID) group by T1.COMP_UNIT_NAME,T1.COMP_UNIT_ID optimize for 15 rows";
			
			// initialize the common environment
			CommonInitializer.init("C:/WsaaDev/WsaaMain", "Console");
			
			timeQuery(sql);
		} catch (Exception e) {
			// Any failure ends the run, but "...End" is still printed.
			e.printStackTrace(System.err);
		}
		
		System.out.println("...End");
	}

	/**
	 * What main does after the start: runs the query once on a connection of its own and prints
	 * its row count, then prints the time of five more runs.
	 */
	public static void timeQuery(String sql) throws Exception {
		// The driver class named in the configuration is loaded before DriverManager is asked
		// for a connection.
		Class.forName(ConfigMgr.get("Common.Database.driver"));
		Connection con = DriverManager.getConnection(ConfigMgr.get("Common.Database.url"),
				ConfigMgr.get("Common.Database.username"),
				ConfigMgr.get("Common.Database.password"));
		try {

		Statement stmt = con.createStatement();
		try {
		System.out.println("Timing query [" + sql + "]");
		
		// This first execution is not timed; only the five loop runs below report a time.
		ResultSet rs = stmt.executeQuery(sql);
		int rowCount = 0;
		while (rs.next())
			rowCount++;
		System.out.println("Row count = " + rowCount);
		
		rs.close();
		
		// time the query
		for (int i = 0; i < 5; i++) {
			// The measured span covers executeQuery alone; no rows are fetched, so row
			// retrieval is not included.
			long startTime = System.currentTimeMillis();
			rs = stmt.executeQuery(sql);
			System.out.println("time = " + (System.currentTimeMillis() - startTime) + "ms");
			rs.close();
		}
		} finally {
			stmt.close();
		}
		} finally {
			con.close();
		}
	}

}
