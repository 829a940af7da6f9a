package com.ibm.assetlocator.persistency;

import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.msg.WsaaMessage;

/**
 * Exception that is thrown in Asset Locator persistency
 * mechanism was used illegally.
 */
public class PersistencyFilterException extends AssetLocatorException {

	/**
	 * Create new exception.
	 * @param message error message.
	 * @param cause that created the exception.
	 */
	public PersistencyFilterException(WsaaMessage message, Throwable cause) {
		// All constructors only pass their arguments to AssetLocatorException. This class adds no
		// state of its own.
		super(message, cause);
	}
	/**
	 * Create new exception.
	 * @param message error message.
	 */
	public PersistencyFilterException(WsaaMessage message) {
		super(message);
	}
	/**
	 * Create new exception.
	 * @param cause that created the exception.
	 */
	public PersistencyFilterException(Throwable cause) {
		super(cause);
	}
}
