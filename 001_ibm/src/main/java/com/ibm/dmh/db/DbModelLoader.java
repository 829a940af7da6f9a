package com.ibm.dmh.db;

import com.ibm.dmh.CommonInitializer;
import com.ibm.dmh.logger.LoggerMgr;

/**
 * Model Loader tool.  Returns an exit code indicating the status of the load (0 = success, 1 = error).
 */
public class DbModelLoader {

	/**
	 * Initialises for console use. Any exception prints its stack trace and exits with status 1.
	 */
	public static void main( String[] args ) {
		try {
            CommonInitializer.init( null, "Console" );
			LoggerMgr.getMainLogger().log(1, "DbModelLoader finished...no errors.");
		} catch( Exception e ) {
			e.printStackTrace(System.err);
			System.exit(1);
		}
	}
}
