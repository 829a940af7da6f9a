package com.ibm.assetlocator.util;

import com.ibm.assetlocator.analyzer.AnalyzerInfo;
import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.dmh.CommonInitializer;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.wsaa.util.ConfigMgr;

import java.sql.Statement;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * This class deletes rows from database tables used in the distributed environment.
 * It only considers those rows that were written by the wsaa. The class must be run on a database that has no data
 * about resources of other applications, because it might destroy it.
 *
 */
public class DeleteDistributedTablesRows {

	/**
	 * These tables are emptied with no condition.
	 */
	private static final String[] systemTables = {
		"DMH_ASSETS", "DMH_CVSS",
		"DMH_LINKS_C", "DMH_LINKS_H", "DMH_LINKS_R", "DMH_LINKS_TC", "DMH_SYS_INFO", "DMH_UNFOUND_TARGET", "DMH_PTRN_DETECTOR","DMH_SCOPE_TO_ASSET", "DMH_SCOPE_SPACE",
		"DMH_CRAWL_ROOT"
	} ;

	/**
	 * In these tables only rows whose CREATE_TOOL_ID equals this tool id are deleted.
	 */
	private static final String[] commonTables = {
		"DMH_RESOURCE_MNGR", "DMH_CONTAINER", "DMH_FILE", "DMH_APPLICATION"
	} ;

	/**
	 * Calls deleteTableContents with an empty condition
	 * @param tableName the name of the table in which the rows will be deleted
	 */
	private void deleteTableContents( String tableName ) throws Exception {
		// No WHERE clause is added, so every row of the table is deleted.
		deleteTableContents( tableName, "" ) ;
	}

	/**
	 *
	 * @param tableName the name of the table in which the rows will be deleted
	 * @param condition the sql condition that will be put after the WHERE phrase.
	 */
	private void deleteTableContents( String tableName, String condition ) {
		// Each delete commits on its own. A failure is printed and swallowed, so the later tables
		// are still processed and earlier deletes stay committed.
		System.out.println( "Deleting from table: " + tableName + ( condition.equals( "" ) ? "" : " using: " + condition ) ) ;
		Statement st = null ;
		try {
			st = DbAdmin.getStatement() ;
			st.executeUpdate( "delete from "+ ConfigMgr.get( "Common.Database.schema" ) + "." + tableName + ( condition.equals( "" ) ? "" : " WHERE " + condition ) ) ;
			PersistencyHelperManager.getPersistencyHelper().commitTransaction() ;
			System.out.println( " . . . . Done" ) ;
		}
		catch( Exception e ) {
			e.printStackTrace( System.err ) ;
		}
		finally {
			DbAdmin.close( st ) ;
		}
	}

	/**
	 * Deletes the rows from the database
	 */
	private DeleteDistributedTablesRows() throws Exception {
		//necessary actions to create the AnalyzerManager
		System.out.print( "Creating AnalyzerManager..." ) ;
		AnalyzerManager am = AnalyzerManager.getSingleton() ;
		System.out.println( "done" ) ;

		String DMH = ConfigMgr.get( "Common.Database.schema" ) ;
		PersistencyHelper persistencyHelper = PersistencyHelperManager.getPersistencyHelper() ;

		// delete the tables that are unique for each analyzer
		Enumeration e = am.getAnalyzersInfo() ;
		while( e.hasMoreElements() ) {
			DbTable at = ( (AnalyzerInfo)e.nextElement() ).getAnalyzerTable() ;
			deleteTableContents( at.getName() ) ;
		}

		// remove rows from the tables that are unique for each wsaa
		for( int i = 0; i < systemTables.length; i++ ) {
			deleteTableContents( systemTables[i] ) ;
		}
		deleteTableContents( "DMH_CRAWL_ROOT" ) ;

		// Integer.decode also accepts hex and octal forms. If the value cannot be decoded, this
		// throws after the analyzer and system tables are already emptied.
		Integer wsaaToolID = Integer.decode( ConfigMgr.get( "InternalConfiguration.Database.DISTRIBUTED_TOOL_ID" ) ) ;

		// remove the runtime environments and patterns of the sites that are referenced only by this wsaa

		StringBuffer innerQuerySb = new StringBuffer( "select distinct " ) ;
		innerQuerySb.append( "SITE_ID" ).append( " from " ).append( DMH ).append( "." ).append( "DMH_RESOURCE_MNGR" ) ;
		innerQuerySb.append( " where " ).append( "CREATE_TOOL_ID" ).append( " " ) ;
		StringBuffer sb = new StringBuffer( "SITE_ID" ) ;  //the condition part
		// Produces "SITE_ID in (select distinct SITE_ID ... where CREATE_TOOL_ID = id AND SITE_ID
		// not in (select ... where CREATE_TOOL_ID <> id))". The "not in" test sits inside the
		// first subquery and is closed by the final "))". This selects sites whose resource
		// managers were all created by this tool.
		sb.append( " in (" ).append( innerQuerySb.toString() ).append( "= " ).append( wsaaToolID ).append( " AND " ) ;
		sb.append( "SITE_ID" ).append( " not in (" ).append( innerQuerySb.toString() ).append( "<> " ).append( wsaaToolID ).append( "))" ) ;
		Iterator it = persistencyHelper.execSQL( "select SITE_ID from " + DMH + ".DMH_SITE " + "where " + sb.toString() ) ;
		while( it.hasNext() ) {
			Object[] r = (Object[]) it.next() ;
			int siteId = ((Integer)r[0]).intValue() ;
			// Rows that refer to a site by SITE_ID go before the site row itself.
			deleteTableContents( "DMH_RUNTIME_ENV", "SITE_ID=" +siteId ) ;
			deleteTableContents( "DMH_JP_PATTERN", "SITE_ID=" +siteId ) ;
		}

		// remove those sites from the database
		deleteTableContents( "DMH_SITE", sb.toString() ) ;

		// remove the rows created by this wsaa's tool id from the common tables
		for( int i = 0; i < commonTables.length; i++ ) {
			deleteTableContents( commonTables[i], "CREATE_TOOL_ID = " +wsaaToolID ) ;
		}
	}

	public static void main( String[] args ) {
		System.out.println( "Starting to delete distributed database tables rows" ) ;

		try {
			CommonInitializer.init( null, "Console", true ) ;
			new DeleteDistributedTablesRows() ;
			// print information on number of rows in tables
			new CountTableRows() ;

			DbAdmin.closeThreadConnection() ;
		}
		catch( Exception e ) {
			e.printStackTrace() ;
		}

		System.out.println( "finished deleting distributed database tables rows" ) ;
	}
}
