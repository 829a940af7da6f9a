package com.ibm.assetlocator.javaProcessor;

import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.msg.WsaaMessage;

/**
 * The superclass of checked exceptions related to the java processor system.
 */
public class JavaProcessorException extends AssetLocatorException {

	/**
	 * Creates a new exception.
	 */
	public JavaProcessorException() {
		super();
	}

	/**
	 * Creates a new exception with message.
	 * 
	 * @param message The message for the exception.
	 */
	public JavaProcessorException(String message) {
		super(message);
	}

	/**
	 * Creates a new exception with message, and a cause.
	 * 
	 * @param message The message for the exception.
	 * @param cause The cause for the exception.
	 */
	public JavaProcessorException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Creates a new exception with message, and a cause.
	 * 
	 * @param message The message for the exception.
	 * @param cause The cause for the exception.
	 */
	public JavaProcessorException(WsaaMessage message, Throwable cause) {
		// The WsaaMessage forms pass a structured message up to AssetLocatorException. Bridge
		// validation uses this form to wrap whatever failed as the cause.
		super(message, cause);
	}

	/**
	 * Creates a new exception with message.
	 * 
	 * @param message The message for the exception.
	 */
	public JavaProcessorException(WsaaMessage message) {
		super(message);
	}

	/**
	 * Creates a new exception with a cause.
	 * 
	 * @param cause The cause for the exception.
	 */
	public JavaProcessorException(Throwable cause) {
		// Wraps a cause without a message of its own. All constructors only forward to the
		// superclass.
		super(cause);
	}

}
