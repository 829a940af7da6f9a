package com.ibm.assetlocator.persistency;

import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.msg.WsaaMessage;

/**
 * The exception conains general information about persistent resource
 */
public class ResourceDOException extends AssetLocatorException {
	/**
	 * These constructors only pass through to AssetLocatorException. Messages may be plain Strings
	 * or WsaaMessages.
	 */
	public ResourceDOException() {
		super();
	}
	
	public ResourceDOException(String message) {
		super(message);
	}
	
	public ResourceDOException(String message, Throwable cause) {
		super (message, cause);
	}
	
	public ResourceDOException(WsaaMessage message, Throwable cause) {
		super(message, cause);
	}
	
	public ResourceDOException(WsaaMessage message) {
		super(message);
	}

	/**
	 * Create new exception.
	 * @param cause that created the exception.
	 */
	public ResourceDOException(Throwable cause) {
		super(cause);
	}
}
