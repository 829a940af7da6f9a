package com.ibm.dmh.logger;

/**
 * The <code>LoggerCfgException</code> exception class is thrown whenever there is an
 * error initializing <code>LoggerMgr</code>.
 */
public class LoggerCfgException extends Exception
{
    /**
     * Default constructor for converting a String into an Exception.
     * @param message The error message.
     */
    public LoggerCfgException(String message)
    {
        // Callers pass only the specific problem. The prefix and the advice to check LoggerMgr.xml
        // are added here.
        super("Error occurred while loading LoggerMgr.xml:  " + message + ".  Verify contents of LoggerMgr.xml");
    }
}
