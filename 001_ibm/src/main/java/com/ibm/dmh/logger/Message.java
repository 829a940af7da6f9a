package com.ibm.dmh.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class Message
{
  public static final int OUT = 1;
  public static final int ERR = 2;
  int level;
  int stream;
  boolean isDirect;
  Throwable exceptionThrown;

  Object [] fields = new Object[6];

  public Message(int stream, int level, String message, Throwable exceptionThrown,  boolean isDirect)
  {
    this.stream = stream;
    this.level = level;
    this.isDirect = isDirect;
    this.exceptionThrown = exceptionThrown;
    // "fields" hold the values for the MsgFormat variables
    // Stream, Level, Date, Msg, Thread and Caller.
    // Thread and Caller are set at a later time.
    fields = new Object [] { stream == OUT? "O":"E", new Integer (level), new Date(), message, null, null };
  }

  public String toString(MsgFormat mf, boolean showStackTrace)
  {
    // Direct messages skip formatting: no thread, caller or stack trace is added.
    if (isDirect)
      return (String)fields[3]; // "Msg" is field 3

    String text;

    // The name is captured on first formatting by the formatting thread, then cached for later
    // calls.
    if(fields[4] == null && mf.usesVar[4])  // Thread Name
      fields[4] = Thread.currentThread().getName();

    if(fields[5] == null && mf.usesVar[5])
    {
      try
      {
         // Find the caller from the current stack trace
         StringWriter sw = new StringWriter();
         Throwable t = new Throwable();
         t.fillInStackTrace();
         t.printStackTrace(new PrintWriter(sw));
         String s = sw.toString();
         // The caller is taken from between the second "(" after the logger's frame and the next
         // ")". Any failure while parsing leaves "unknown".
         int i = s.indexOf("com.ibm.dmh.logger.Logger.log");
         i = s.indexOf("(", i);
         i = s.indexOf("(", i+1);
         fields[5] = s.substring(i+1, s.indexOf(")", i+1));
      }
      catch (Throwable t)
      {
        fields[5] = "unknown";
      }
    }

    text = mf.mf.format(fields);

    // The format ends with "\n", so the stack trace header starts on its own line.
    if (showStackTrace && exceptionThrown != null)
    {
       StringWriter sw = new StringWriter();
       exceptionThrown.printStackTrace(new PrintWriter(sw));
       text += "Stack Trace:\n" + sw.toString();
    }
    return text;
  }
}
