package com.ibm.assetlocator.javaProcessor;

import com.ibm.assetlocator.util.BaseRuntimeException;
import com.ibm.dmh.msg.WsaaMessage;

/**
 * The superclass of unchecked exceptions related to the java processor system.
 */
public class JavaProcessorRuntimeException extends BaseRuntimeException {

	/**
	 * Creates a new exception.
	 */
	public JavaProcessorRuntimeException() {
		// Unchecked counterpart of JavaProcessorException, so it can be thrown without a throws
		// clause.
		super();
	}

	/**
	 * Creates a new exception with message.
	 * 
	 * @param message The message for the exception.
	 */
	public JavaProcessorRuntimeException(String message) {
		super(message);
	}

	/**
	 * Creates a new exception with message, and a cause.
	 * 
	 * @param message The message for the exception.
	 * @param cause The cause for the exception.
	 */
	public JavaProcessorRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Creates a new exception with message, and a cause.
	 * 
	 * @param message The message for the exception.
	 * @param cause The cause for the exception.
	 */
	public JavaProcessorRuntimeException(WsaaMessage message, Throwable cause) {
		// The constructors mirror the checked exception one for one. Either type can carry a
		// WsaaMessage or a plain string, with or without a cause.
		super(message, cause);
	}

	/**
	 * Creates a new exception with message.
	 * 
	 * @param message The message for the exception.
	 */
	public JavaProcessorRuntimeException(WsaaMessage message) {
		super(message);
	}

	/**
	 * Creates a new exception with a cause.
	 * 
	 * @param cause The cause for the exception.
	 */
	public JavaProcessorRuntimeException(Throwable cause) {
		super(cause);
	}
}
