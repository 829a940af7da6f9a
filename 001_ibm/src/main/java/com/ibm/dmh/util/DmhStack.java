/*
 * Turns a throwable's stack trace into a newline-joined string and parses such strings to name the
 * first caller outside DmhLog, DmhStack and java packages. caller() creates a fresh Exception so
 * the trace starts inside this class, then hands it to caller(String), which returns
 * "Class::method()". The callerClassName variants cut that at the first colon to leave only the
 * class name. Parsing failures are swallowed and give an empty string rather than an exception.
 */
package com.ibm.dmh.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.StringTokenizer;

public class DmhStack {
  static final String copyright =
    "Licensed Material - Property of Example Vendor" +
    "\n5655-D92" +
    "\n(C) Copyright Example Vendor 2000, 2001" +
    "\nThe source code for this program is not published or otherwise" +
    "\ndivested of its trade secrets, irrespective of what has been" +
    "\ndeposited with the U.S. Copyright Office.";


  public static void main(String[] args) {
    try {
      throw new Exception("This is an exception");
    }
    catch (Exception e) {
      String stack = DmhStack.toString(e);
      System.out.println("Exception: " + stack);
      System.out.println("Caller: " + DmhStack.caller(stack));
      System.out.println("Caller class name: " + DmhStack.callerClassName(stack));
    }
  }


  /**
   * The trace is printed into a byte buffer and reread line by line, so lines are joined with "\n"
   * whatever the platform separator, with no trailing newline; a read failure returns the lines
   * collected so far.
   */
  public static String toString(Exception e) {
    StringBuffer result = new StringBuffer();

    try {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      e.printStackTrace(new PrintStream(b));
      b.toString();

      BufferedReader s = new BufferedReader(new StringReader(b.toString()));
      String line = s.readLine();
      while (line != null) {
        if (result.length() > 0) {
          result.append("\n");
        }
        result.append(line);
        
        line = s.readLine();
      }
    }
    catch (Exception e1) {}
    
    return result.toString();
  }


  /**
   * Same as the Exception overload but accepts any Throwable, such as an Error.
   */
  public static String toString(Throwable e) {
    StringBuffer result = new StringBuffer();

    try {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      e.printStackTrace(new PrintStream(b));
      b.toString();

      BufferedReader s = new BufferedReader(new StringReader(b.toString()));
      String line = s.readLine();
      while (line != null) {
        if (result.length() > 0) {
          result.append("\n");
        }
        result.append(line);
        
        line = s.readLine();
      }
    }
    catch (Exception e1) {}
    
    return result.toString();
  }


  public static String caller() {
    Exception e = new Exception();
    String stack = DmhStack.toString(e);
    
    return DmhStack.caller(stack);
  }


  /**
   * "DmhSession::instance()" becomes "DmhSession"; an empty caller stays empty.
   */
  public static String callerClassName() {
    String result = caller();
    if (result == null) {
      result = "";
    }
    else {
      int colon = result.indexOf(':');
      if (colon > -1) {
        result = result.substring(0, colon);
      }
    }
    return result;
  }


  public static String callerClassName(String stack) {
    String result = caller(stack);
    if (result == null) {
      result = "";
    }
    else {
      int colon = result.indexOf(':');
      if (colon > -1) {
        result = result.substring(0, colon);
      }
    }
    return result;
  }


  /**
   * Get the caller from the given stack trace
   */
  public static String caller(String stack) {
    String result = "";
    BufferedReader s = new BufferedReader(new StringReader(stack));
    try {
      String line = s.readLine();
      String token = "";
      // The first line holds the exception's text, not a frame, so parsing starts on the second.
      line = s.readLine();

      StringTokenizer t = null;
      boolean done = false;
      for(int times = 0; times < 10 && line != null &&
            token != null && !done;
          times++) {

        // Splitting on space, dot and parenthesis turns "\tat
        // com.ibm.dmh.util.DmhLog.write(DmhLog.java:5)" into "\tat", "com", "ibm", "dmh", "util",
        // "DmhLog", "write" and so on; the first token is skipped.
        t = new StringTokenizer(line, " .(");
        if (t.hasMoreTokens()) {
          t.nextToken();
          token = t.nextToken().trim();

          // For com-prefixed frames the fifth name after "com" is taken as the class, which fits a
          // four-level package such as com.ibm.dmh.util.
          if (token != null && token.equals("com")) {
            token = t.nextToken().trim();
            token = t.nextToken().trim();
            token = t.nextToken().trim();
            token = t.nextToken().trim();
          }

          if (token != null &&
              (token.equals("DmhLog") || 
               token.equals("DmhStack") ||
               token.equals("java"))) {
            line = s.readLine();
          }
        }
        else {
          line = s.readLine();
        }

        // Any other class ends the search without reading a further line, so the tokenizer still
        // stands just before the method name; at most ten lines are examined.
        if (token != null &&
            !token.equals("DmhLog") &&
            !token.equals("DmhStack") &&
            !token.equals("java")) {
          
          done = true;
        }
      }
      
      if (token != null && t != null) {
        // If ten lines pass without a match, the last examined token is still used.
        String meth = t.nextToken();
        result = token + "::" + meth + "()";
      }
    }
    catch (Exception e1) {}
    return result;
  }
}
