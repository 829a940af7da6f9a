package com.ibm.assetlocator.pp.javaProcessor.bridge.java.developed;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.msg.WsaaRuntimeException;

/**
 * Thrown while setting up the developed-code bridge. It is a JavaProcessorException, so callers
 * catching that type also catch this.
 */
public class DevelopBridgeException extends JavaProcessorException {

  /** Constructor for DevelopBridgeException. */
  public DevelopBridgeException() {
    super();
  }

  /**
   * Constructor for DevelopBridgeException.
   * @param message
   */
  public DevelopBridgeException(String message) {
    super(message);
  }

  /**
   * Constructor for DevelopBridgeException.
   * @param message
   * @param cause
   */
  public DevelopBridgeException(String message, Throwable cause) {
    super(message, cause);
  }

  /** Constructor for DevelopBridgeException. */
  public DevelopBridgeException(WsaaMessage message, Throwable cause) {
    super(message, cause);
  }

  /** Constructor for DevelopBridgeException. */
  public DevelopBridgeException(WsaaMessage message) {
    super(message);
  }

  /** Constructor for DevelopBridgeException. */
  public DevelopBridgeException(Throwable cause) {
    super(cause);
  }

	/**
	 * Constructor for DevelopBridgeException. 
	 */
	public DevelopBridgeException(WsaaRuntimeException cause) 
	{
		// Java picks this overload over the Throwable one for a WsaaRuntimeException argument.
		super(cause);
	}  
}
