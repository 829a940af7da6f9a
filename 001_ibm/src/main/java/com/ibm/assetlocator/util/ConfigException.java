package com.ibm.assetlocator.util;

import com.ibm.dmh.msg.WsaaMessage;

/**
 * This exception represents a configuration problem within the AssetLocator.war.
 */
public class ConfigException
  extends AssetLocatorException {

  /**
   * @param msg
   */
  public ConfigException(String msg) {
    // This extends AssetLocatorException, so code that catches AssetLocatorException also catches
    // configuration problems. Each constructor only forwards to the matching superclass form.
    super(msg);
  }

  /**
   * @param msg
   * @param cause
   */
  public ConfigException(WsaaMessage msg, Throwable cause) {
    super(msg,
          cause);
  }

  /**
   * @param msg
   */
  public ConfigException(WsaaMessage msg) {
    super(msg);
  }

  /**
   * @param cause
   */
  public ConfigException(Throwable cause) {
    super(cause);
  }

  public ConfigException() {
    super();
  }

  /**
   * @param msg
   * @param cause
   */
  public ConfigException(String msg, Throwable cause) {
    super(msg,
          cause);
  }

}
