/*
 * Checked exception for component-location failures. Every constructor passes its message,
 * WsaaMessage or cause straight to JavaProcessorException.
 */
package com.ibm.assetlocator.javaProcessor.j2eeEngine.componentLocators;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.dmh.msg.WsaaMessage;

public class ComponentLocatorException extends JavaProcessorException {

  public ComponentLocatorException() {
    super();
  }

  public ComponentLocatorException(String msg) {
    super(msg);
  }

  public ComponentLocatorException(String msg, Throwable cause) {
    super(msg, cause);
  }

  public ComponentLocatorException(WsaaMessage msg, Throwable cause) {
    super(msg, cause);
  }

  public ComponentLocatorException(WsaaMessage msg) {
    super(msg);
  }

  public ComponentLocatorException(Throwable cause) {
    super(cause);
  }

}
