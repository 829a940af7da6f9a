package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation;

import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;

/** 
 * Logs the JAN scope configuration to the main logger.
 */

public class JanLogger {

    private static Logger logger;

    static void printScopeConfiguration(String s) {

        // The main logger is looked up on the first call and reused for every later call.
        if (logger == null) {
            logger = LoggerMgr.getMainLogger();
        }

        logger.log(3, "\n"+s+"\n");
    }

}
