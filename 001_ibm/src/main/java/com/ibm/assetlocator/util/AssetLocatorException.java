package com.ibm.assetlocator.util;

import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;

/**
 * This exception is a superclass of Exceptions that are specific to the AssetLocator
 * application. A good practice is to catch any checked Exceptions inside an AssetLocator
 * application using AssetLocator code, and then throw an AssetLocatorException
 * with the message and exception from the original checked Exception.
 */
public class AssetLocatorException
  extends WsaaException {

  public AssetLocatorException() {
    super();
  }

  /**
   * @param msg
   */
  public AssetLocatorException(String msg) {
    super(msg);
  }

  /**
   * @param msg
   * @param rootCause
   */
  public AssetLocatorException(String msg, Throwable rootCause) {
    super(msg,
          rootCause);
  }

  /**
   * @param rootCause
   */
  public AssetLocatorException(Throwable rootCause) {
    super(rootCause);
  }

  /**
   * @param m
   * @param rootCause
   */
  public AssetLocatorException(WsaaMessage m, Throwable rootCause) {
    // The WsaaMessage forms take a message object instead of text. Every constructor here only
    // passes its arguments on to WsaaException.
    super(m,
          rootCause);
  }

  /**
   * @param m
   */
  public AssetLocatorException(WsaaMessage m) {
    super(m);
  }
}
