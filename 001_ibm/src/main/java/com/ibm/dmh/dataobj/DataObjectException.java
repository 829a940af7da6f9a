package com.ibm.dmh.dataobj;

import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;

/**
 * An exception that is thrown when an Asset Data Object internal error occurs.
 *
 */
public class DataObjectException extends WsaaException {
	/**
	 * @param message
	 */
	public DataObjectException(String message) {
		super(message);
	}

	public DataObjectException() {
		super();
	}

	/**
	 * @param message
	 * @param cause
	 */
	public DataObjectException(WsaaMessage message, Throwable cause) {
		// DataObjectFactory passes a null message here, so the cause alone carries the failure
		// detail.
		super(message, cause);
	}

	/**
	 * @param message
	 */
	public DataObjectException(WsaaMessage message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public DataObjectException(Throwable cause) {
		super(cause);
	}


}
