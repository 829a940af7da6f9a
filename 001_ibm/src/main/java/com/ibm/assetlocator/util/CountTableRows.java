/*
 * Counts the rows of every table in the database metadata's table map, printing each table's count
 * and then the sum. All the work happens in the constructor; main runs CommonInitializer.init
 * first, then constructs the counter.
 */
package com.ibm.assetlocator.util;

import com.ibm.dmh.CommonInitializer;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.ConfigRuntimeException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

public class CountTableRows {

	public CountTableRows() throws Exception{
		int totalCount = 0;
    	Statement st = DbAdmin.getStatement();
    	Iterator i = DbAdmin.getMetaData().getTableMap().keySet().iterator();
    	while(i.hasNext())
    	{
    		// Each table has its own try, so one failed count prints "failed", adds nothing to the
    		// total, and the loop moves on.
    		try {
				String table = (String) i.next();
    	    	System.out.print("Getting table: " + table);
				// The table name is qualified with the configured schema; a missing schema setting
				// ends up in the ConfigRuntimeException handler below.
				ResultSet rs = 
    	    		st.executeQuery("select count(*) from " + 
    	    				ConfigMgr.get("Common.Database.schema") + "." + table);
				if(rs.next()){
					int value = rs.getInt(1);
					totalCount += value;
					System.out.println("\t\t" + value);
				}else{
					System.out.println(" 0");
				}
			} catch (ConfigRuntimeException e) {
				System.out.println("\t\tfailed");
			} catch (SQLException e) {
				System.out.println("\t\tfailed");
			}
    	}
    	// If the metadata lookup throws, the exception reaches main before this line runs.
    	st.close();
    	System.out.print("\n\nTotal Count: " + totalCount + "\n\n");
	}
	
	public static void main(String[] args){
		
		System.out.println("Starting to count database rows");
    	try {
    		CommonInitializer.init(null, "Console");
    		new CountTableRows();
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	System.out.println("finished counting database rows");
		
	}
}
