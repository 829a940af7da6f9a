package com.ibm.dmh.util;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.msg.WsaaRuntimeException;

import java.sql.SQLException;

/**
 * A DMH unchecked exception. Wraps a source exception and, for most constructors, logs it to the
 * DMH log.
 */
public class DmhException extends WsaaRuntimeException {
  static final String copyright =
      "Licensed Material - Property of Acme Software" + "\n"
          + "5655-D92" + "\n"
          + "(C) Copyright Acme Software 2000, 2001" + "\n"
          + "The source code for this program is not published or otherwise" + "\n"
          + "divested of its trade secrets, irrespective of what has been" + "\n"
          + "deposited with the U.S. Copyright Office.";

  /**
   * Return the exception's message, or its class name if it has no message.
   */
  static String getSpecificMsg(Throwable e) {
    // Falls back to the class name so the wrapped message is never null.
    String text = e.getMessage();

    if (text == null) {
      text = (e.getClass().getName());
    }

    return text;
  }

  public static void main(String[] args) {
    try {
      try {
        throw new Exception("this is an exception");
      } catch (Exception e1) {
        throw new DmhException("This is a test", e1);
      }
    } catch (DmhException e) {
      System.out.println(e.toString());
    }
  }

  /**
   * A constructor to wrap SQLExceptions. The exception is logged to the <code>DMH</code> log.
   * 
   * @param sqlException the <code>SQLException</code> to wrap
   */
  public DmhException(SQLException sqlException) {
    // The message comes from MsgMgr.dmh5026e, built from the SQL error text or its class name.
    this(MsgMgr.dmh5026e(getSpecificMsg(sqlException)), sqlException);
    DmhLog.writeAlways(this);
  }

  /**
   * A constructor with message text only. Nothing is logged.
   * 
   * @param text DMH message text
   */
  public DmhException(String text) {
    super(text);
  }

  /**
   * A constructor to wrap a source exception. If a source is given, this exception is logged to
   * the <code>DMH</code> log.
   * 
   * @param text DMH message text
   * @param source an exception which may be thrown
   */
  public DmhException(String text, Throwable source) {
    super(text, source);

    // A null source logs nothing.
    if (source != null) {
      DmhLog.writeAlways(this);
    }
  }

  /**
   * Get exception that was source of this exception, if any.
   */
  public Throwable getSourceException() {
    // Returns the same object as getCause().
    return getCause();
  }

  /**
   * Simply delegates to super.
   * 
   * @param message Message
   * @param cause Exception
   */
  public DmhException(WsaaMessage message,
                     Throwable cause) {
    // Unlike the other wrapping constructors, this one does not log.
    super(message, cause);
  }

  /**
   * Simply delegates to super.
   * 
   * @param message Message
   */
  public DmhException(WsaaMessage message) {
    super(message);
  }

  /**
   * A constructor to wrap a source exception. This exception is logged to the <code>DMH</code>
   * log.
   * 
   * @param source an exception which may be thrown
   */
  public DmhException(Throwable source) {
    // Always logs, even when the source is null.
    super(source);

    DmhLog.writeAlways(this);
  }
}
