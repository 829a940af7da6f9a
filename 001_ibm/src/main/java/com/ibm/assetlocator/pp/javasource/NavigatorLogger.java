package com.ibm.assetlocator.pp.javasource;

import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;

/**
 * NavigatorLogger supply wrapper for the logging mechanism.
 *
 */
public class NavigatorLogger {

    Logger myLogger;
    
    public NavigatorLogger(){
    	// The main logger is fetched once, at construction, and used for every call.
    	myLogger = LoggerMgr.getMainLogger();
    }
    
    
    /**
     * Log the const String message. The message will be logged with context 2.
     *  
     * @param msg  the message
     */
    public void log(String msg){
    	// Every method in this class logs with context 2; there is no way to choose another.
    	myLogger.log(2,msg);
    }
    
    /**
     * Log the exception ex. The message will be logged with context 2.
     * 
     * @param ex  the exception to be logged
     */
    public void log( Throwable ex){
    	// Same call as logErr(Throwable); both overloads exist for callers.
    	myLogger.logErr(2,ex);
    }
    
    /**
     * Log the message msg. The message will be logged with context 2.
     *  
     * @param msg  the message
     * @param err  the exception that will be logged with msg
     */
    public void log(String msg, Throwable err){
    	myLogger.logErr(2,msg,err);
    }    
    
    
    /**
     * Log the exception err. The message will be logged with context 2.
     * 
     * @param err  the exception to be logged
     */
    public void logErr(Throwable err){
    	myLogger.logErr(2,err);
    }
    
    /**
     * Log the message msg. The message will be logged with context 2.
     * 
     * @param meth the caller, not logged
     * @param msg  the message
     * @param err  the exception that will be printed after msg
     */
    public void logErrStack(String meth, String msg, Throwable err){ 
    	// meth is accepted but not passed to the logger.
    	myLogger.logErr(2,msg,err);
    }
    
    /**
     * Log the message msg. The message will be logged with context 2.
     * 
     * @param msg  the message
     * @param err  the exception that will be printed after msg
     */
    public void logErr(String msg, Throwable err){ 
    	myLogger.logErr(2,msg,err);
    }

    public void logErr(String msg){ 
    	myLogger.logErr(2,msg);
    }
    
    public void logErr(String meth, String msg){ 
    	// meth is dropped; only msg is logged, the same as logErr(String).
    	myLogger.logErr(2,msg);
    }
    
    public void log(String meth, String msg){ 
    	// meth is dropped; only msg is logged, the same as log(String).
    	myLogger.log(2,msg);
    }

    /**
     * Both crawler-state methods do nothing, so their messages are discarded.
     */
    public void printlnCrawlerState(String msg)
    {
    }
    
    public void printCrawlerState(String msg)
    {
    }
}
