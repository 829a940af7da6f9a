/*
 * Static logging front end that formats caller names and messages and passes them to Trace under
 * the "com.ibm.dmh.wsed" component at level 3, with one shared DmhLog instance as the trace
 * source. Each write first refreshes the shared isEnabled flag from that component's current trace
 * level, then traces whatever the flag's value.
 */
package com.ibm.dmh.util;

import com.ibm.ftt.common.tracing.Trace;

/**
 * The primary class responsible for tracing in DMH components.
 */
public class DmhLog
{
	static final String copyright =
	    "Licensed Material - Property of Example Corp\n" +
		"5655-D92\n" +
		"(C) Copyright Example Corp. 2000, 2001\n" +
		"The source code for this program is not published or otherwise\n" +
		"divested of its trade secrets, irrespective of what has been\n" +
		"deposited with the U.S. Copyright Office.";
	
	/**
	 * Every write call overwrites this, so a value set through enable or disable lasts only until
	 * the next write.
	 */
	public static boolean isEnabled = true;
	
	private static DmhLog log = new DmhLog();
	
	/**
	 * Write to Log
	 */
	public static void write(String eyeCatcher, String text)
	{
		write(eyeCatcher, text, false);
	}

	/**
	 * Write to Log.
	 */
	static void write(String callerClass, String text, boolean isAlwaysLog)
	{
		setTraceLevel();
		Trace.trace(log, "com.ibm.dmh.wsed", 3, callerClass + ":" + text);
	}
	
	public static void write(String text)
	{
		// The eye-catcher is the caller's class name as reported by DmhStack.
		String eyeCatcher = DmhStack.callerClassName();
		write(eyeCatcher, text);
	}
	
	public static void write(String text, Throwable e) {
		
		setTraceLevel();
		Trace.trace(log, "com.ibm.dmh.wsed", 3, text, e);
	}
	
	public static void write(String eyeCatcher, String text, Throwable e) {
		setTraceLevel();
		Trace.trace(log, "com.ibm.dmh.wsed", 3, eyeCatcher+":"+text, e);
	}
	
	public static void writeAlways(Throwable e) {
		
		// Request-cancellation exceptions are dropped here; other throwables are traced with a
		// null caller name.
		if (!DmhRequestCanceledException.isMatch(e))
		    DmhLog.writeAlways(null, e);
	}
	
	public static void writeAlways(String callerClass, Throwable e) {
		setTraceLevel();
		Trace.trace(log, "com.ibm.dmh.wsed", 3, callerClass, e);
	}
	
	/**
	 * Syncs isEnabled with the current trace level.
	 */
	private static void setTraceLevel() {
		// True only when the level is exactly 3; any other level, higher or lower, clears the
		// flag.
		if (Trace.getTraceLevel("com.ibm.dmh.wsed") == 3)
			isEnabled = true;
		else 
			isEnabled = false;
	}

	/**
	 * Write to Log
	 */
	public static void writeAlways(String text)
	{
		setTraceLevel();
		Trace.trace(log, "com.ibm.dmh.wsed", 3, text);
	}
	
	/**
	 * Write to Log 
	 */
	static void writeAlways(String callerClass, String text, String methodName)
	{
		setTraceLevel();
		Trace.trace(log, "com.ibm.dmh.wsed", 3, callerClass + "." + methodName + ":" + text);
	}

	public static void disable() {
		isEnabled = false;
	}
	
	public static void enable() {
		isEnabled = true;
	}
}
