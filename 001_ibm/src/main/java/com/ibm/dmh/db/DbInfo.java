/*
 * Inspects a connected database to learn three things: whether bytecode tables exist, whether the
 * catalog looks like zOS or UDB, and which schema version it holds. The version is read first from
 * a DMH_SYSTEM_ATTR row. Only when that yields 0 is it inferred from which tables, columns,
 * indexes and triggers a DbMetaData snapshot of the schema contains. A static helper separately
 * checks one JDBC driver capability on the thread's connection.
 */
package com.ibm.dmh.db;

import com.ibm.dmh.msg.WsaaException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Info about a database being used.
 */
public class DbInfo {

    /**
     * Version number of DMH needed by this database
     */
    public int     version       = 0;
 

    /**
     * Construct DbInfo from a database connection.
     * @param c
     * @param tableSchema
     * @throws SQLException
     */
    public DbInfo( Connection c, String tableSchema ) throws SQLException, WsaaException {
        Statement      st  = null;
        ResultSet      rs  = null;
        // Loads the whole schema model up front; every presence check below queries this snapshot
        // rather than the database.
        DbMetaData     dmd = new DbMetaData(c, tableSchema, "n/a");

        isDistEnabled = dmd.getTable("DMH_BYTECODE_CLASS")!=null || dmd.getTable("BYTECODE")!=null;
        
        //determine database being used
        rs = c.getMetaData().getTables( null, "SYSIBM", "SYSDATABASE", null );
        // The result depends only on whether a SYSIBM.SYSDATABASE table is visible. If it is, the
        // OS is "zOS"; otherwise it is "UDB".
        os = rs.next() ? "zOS" : "UDB";
        rs.close();
        System.out.println(new StringBuffer().append("Database os detected as [").append(os).append("]").toString());

        //retrieve version of database
        version = 0;
        try {
            st = c.createStatement();
            rs = st.executeQuery(new StringBuffer().append("select SYS_INT_ATTR from ").append(tableSchema).append(".DMH_SYSTEM_ATTR where SYS_ATTR_ID=500").toString() );
			if( rs.next() )
				version = rs.getInt(1);
		} catch( SQLException e ) {
			System.err.println(new StringBuffer().append("Could not query ").append(tableSchema).append(".DMH_SYSTEM_ATTR").toString());
        } finally {
            DbAdmin.close(st, rs);
        }
		// A stored nonzero version takes precedence over any inference.
		if( version!=0 ) 
			return;

		//determine database version by comparing with distributed system as installed
		if( dmd.getTable("DMH_SITE") == null ) {
            version = 0;
        } else if( dmd.getTable("DMH_CHAR_PROPERTY")==null && dmd.getTable("DMH_DB2_PROC")==null && dmd.getTable("DMH_SQL_PROC")==null ) {
            // Branches are tried in order and the first match wins. The 311 branch also requires
            // isDistEnabled. The 312 and 410 branches test opposite presence patterns, so a schema
            // matching neither falls through to 0.
            version = 220;
        } else if( dmd.getIndex("DMH_COMPILE_UNIT", "RDICOU3")==null && dmd.getTrigger("DMH_DATA_ELMT_ALAS", "DMHTRDE1")==null && dmd.getTrigger("DMH_DB2_COLUMN", "DMHTRCO1")==null && dmd.getTrigger("DMH_ENTRY_POINT", "DMHTREP1")==null ) {
            version = 310;
        } else if( isDistEnabled && ( dmd.getTable("DMH_CL_DPL_EAR")==null && dmd.getTable("DMH_CL_DPL_EJB_M")==null && dmd.getTable("DMH_CL_DPL_WEB_M")==null && dmd.getTable("DMH_CL_W4AAPPSVR")==null && dmd.getColumn("DMH_DPL_EAR","FILE_LOCATION")!=null && dmd.getColumn("DMH_DPL_EAR","NODE")!=null ) ) {
            version = 311;
        } else if( dmd.getTable("DMH_BOOKMARK")==null && dmd.getColumn("DMH_CMPNT_TYPE","NAME")==null && dmd.getColumn("DMH_CMPNT_TYPE","MAIN_TABLE")==null && dmd.getTable("DMH_CQ_COLUMN")==null && dmd.getTable("DMH_CUSTOM_QUERY")==null && dmd.getTable("DMH_ELMT_CHAR_ATTR")!=null && dmd.getTable("DMH_ELMT_NUM_ATTR")!=null ) {
            version = 312;
        } else if( dmd.getTable("DMH_BOOKMARK")!=null && dmd.getColumn("DMH_CMPNT_TYPE","NAME")!=null && dmd.getColumn("DMH_CMPNT_TYPE","MAIN_TABLE")!=null && dmd.getTable("DMH_CQ_COLUMN")!=null && dmd.getTable("DMH_CUSTOM_QUERY")!=null && dmd.getTable("DMH_ELMT_CHAR_ATTR")==null && dmd.getTable("DMH_ELMT_NUM_ATTR")==null ) {
            version = 410;
        } else {
			version = 0;
        }
    }

    /**
     * Declared after the constructor, but instance initializers run before the constructor body,
     * so the values the constructor assigns are not overwritten.
     */
    public	 	boolean		isDistEnabled	= false;
    public 		String		os				= null;

    
    /**
     * Jdbc driver supports method "java.sql.Statement.getGeneratedKeys"
     */
    public static int       SUPPORT_GET_GENERATED_KEYS  = 1; 

    /**
     * Check whether the JDBC driver of the thread's connection provides the given support.
     */
    public static boolean checkSupportFor( int support ) throws SQLException {
        
        // SUPPORT_GET_GENERATED_KEYS is the only code recognised; any other value returns false
        // without touching a connection.
        if( support == SUPPORT_GET_GENERATED_KEYS ) {
            Connection imc = DbAdmin.getThreadConnection();
            DatabaseMetaData dmd = imc.getMetaData();
   
            // Check for getGeneratedKeys method
            try {
                // Reflection checks that the driver's metadata class has the method before calling
                // it. If the method is missing, the stack trace is printed and false is returned.
                dmd.getClass().getMethod("supportsGetGeneratedKeys", null);
            } catch(NoSuchMethodException e) {
                e.printStackTrace();
                return false;
            }

            return dmd.supportsGetGeneratedKeys();
        } else {
            return false;
        }
    }
}
