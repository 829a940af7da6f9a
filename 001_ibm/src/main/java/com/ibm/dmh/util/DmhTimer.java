/*
 * Measures wall-clock time between two Date stamps, but only while the current thread's
 * DmhThreadInfo has SQL timing enabled. When timing is disabled, start and stop do nothing and
 * getMessage reports that the timer is not available. setText records a label and restarts the
 * clock. getMessage, getDelta and writeResult all stop the timer themselves, and a stopped timer
 * keeps its first end time until start is called again. Results go to a PrintWriter, the servlet
 * response, the thread's writer or the log, and write errors are swallowed.
 */
package com.ibm.dmh.util;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

/**
 * DmhTimer is used to time specific events/locations in the source code.
 */
public class DmhTimer {

  static final String copyright = "Licensed Material - Property of Examplesoft\n5655-D92\n" +
    "(C) Copyright Examplesoft Inc. 2000, 2001, 2002\n" +
    "The source code for this program is not published or otherwise\n" +
    "divested of its trade secrets, irrespective of what has been\n" +
    "deposited with the U.S. Copyright Office.";

  static DecimalFormat df;
  
  /**
   * This is captured at construction, so writeResult(boolean) uses the constructing thread's
   * writer, while isEnabled checks the calling thread each time.
   */
  DmhThreadInfo threadInfo = DmhThreadInfo.currentThreadInfo();

  Date t1;
  Date t2;
  String text = "";
  
  public static void main(String[] args) {
    DmhTimer foo = new DmhTimer();
    foo.setText("This is a test");
    System.out.println(foo.stop().getMessage());
    System.out.println(foo.stop().getDeltaString());
    PrintWriter out = new PrintWriter(System.out);
    foo.start();
    foo.writeResult(out, false);
    out.flush();
    foo = null;
  }

  /**
   * isEnabled is true if SQL timing is enabled for the current thread.
   * @return boolean
   */
  public static boolean isEnabled() {
    DmhThreadInfo threadInfo = DmhThreadInfo.currentThreadInfo();
    return threadInfo.isSqlTimingEnabled();
  }

  /**
   * Constructor called when no request object to tie to.
   */
  public DmhTimer() {
  }

  public DmhTimer(DmhRequest dmhRequest) {
    this();
  }

  public DmhTimer(String label) {
    this();
    setText(label);
  }


  public void setRequest(DmhRequest dmhRequest) {
  }

  /**
   * Because setText restarts the clock, the label constructor starts timing immediately.
   */
  public void setText(String label) {
    text = label;
    start();
  }

  public String getText() {
    return text;
  }

  public DmhTimer start() {
    if (isEnabled()) {
      t1 = new Date();
      // Clearing t2 lets the same timer be reused, since stop only records an end time while t2 is
      // null.
      t2 = null;
    }
    return this;
  }

  public DmhTimer stop() {
    // A stop before any start (t1 null) or a second stop leaves both stamps unchanged.
    if (isEnabled() && (t1 != null) && (t2 == null)) {
      t2=new Date();
    }
    return this;
  }

  public String getMessage() {

    // This fallback is returned when timing was disabled at start or at stop, because one of the
    // stamps is then missing.
    String result = "Timer not available - "+text;
    stop();
    if ((t1 != null) && (t2 != null)) {
      result = getDeltaString()+" seconds - "+text;
    }

    return result;
  }

  public void writeResult(PrintWriter out, boolean addBreak) {
    try {
      if (isEnabled()) {
        String msg = getMessage();
        out.println(msg);
        // The message is also written to the log regardless of log filtering, but only while
        // logging is enabled.
        if (DmhLog.isEnabled) {
          DmhLog.writeAlways(msg);
        }
        if (addBreak) {
          out.println("<br>");
        }
      }
    } catch (Exception e) {}
  }

  public void writeResult(HttpServletResponse response, boolean addBreak) {
    try {
      PrintWriter out = response.getWriter();
      writeResult(out, addBreak);
    } catch (Exception e) {}
  }


  public void writeResult(boolean addBreak) {
    try {
      PrintWriter out = threadInfo.getWriter();
      writeResult(out, addBreak);
    } catch (Exception e) {}
  }

  public void writeResultToLog() {
    if (isEnabled()) {
      DmhLog.writeAlways(getMessage());
    }
  }

  double getDelta() {
    stop();
    double result=-1.00;
    if ((t1 != null) && (t2 != null)) {
      result = t2.getTime()-t1.getTime();
    }
    // For example, stamps 1500 ms apart give 1.5, and missing stamps give -1 / 1000 = -0.001.
    return result/1000.00;
  }

  String getDeltaString() {
    double delta = getDelta();
    String mStr;
    // The shared DecimalFormat is built lazily and used only under the class lock, because
    // DecimalFormat instances are not thread-safe. It keeps at least one integer digit and three
    // fraction digits, so 1.5 formats as 1.500 with a '.' decimal separator.
    synchronized (DmhTimer.class) {
      if (df == null) {
        DecimalFormat f = new DecimalFormat();
        f.setMinimumIntegerDigits(1);
        f.setMinimumFractionDigits(3);
        df = f;
      }
      mStr = df.format(delta);
    }
    
    return mStr;
  }

}
