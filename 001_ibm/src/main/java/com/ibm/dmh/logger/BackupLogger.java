package com.ibm.dmh.logger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The <code>BackupLogger</code> class extends <code>Logger</code>
 * to write debug & error messages to System.out & System.err respectively.  It is intended to serve as a 
 * backup when the <code>LoggerMgr</code> class is unable to initialize properly.
 */
public class BackupLogger extends Logger
{
    String loggerName;

    /**
     * Creates a backup logger with the given name.
     */
    public BackupLogger(String loggerName)
    {
        this.loggerName = loggerName;
    }

    /**
     * Ignores level and never filters. Every call prints as "[name]-level,message".
     */
    public void log(int level, String message)
    {
        System.out.println("[" + loggerName + "]-" + level + "," + message);
    }

    public void logErr(int level, String message)
    {
        System.err.println("[" + loggerName + "]-" + level + "," + message);
    }

    public void logErr(int level, String message, Throwable e)
    {
        StringWriter sw = new StringWriter();
        // A null e throws NullPointerException here. The trace is captured into a string so it
        // prints together with the message.
        e.printStackTrace(new PrintWriter(sw));
        System.err.println("[" + loggerName + "]-" + level + "," + message + "\nStack trace:\n" + sw.toString());
    }

    public void logErr(int level, Throwable e)
    {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        System.err.println("[" + loggerName + "]-" + level + ",Stack trace:\n" + sw.toString());
    }

    /**
     * Prints the message as is, with no name prefix and no line break.
     */
    public void logDirect(int level, String message)
    {
        System.out.print(message);
    }

    public void logDirectErr(int level, String message)
    {
        System.err.print(message);
    }

}
