/*
 * Gives the unchecked AssetLocator exceptions one constructor per message form (plain text, a
 * WsaaMessage or a cause alone), with or without a cause.
 */
package com.ibm.assetlocator.util;

import com.ibm.dmh.msg.WsaaMessage;

/**
 * Superclass of the unchecked AssetLocator exceptions. A WsaaMessage becomes the exception text.
 */
public class BaseRuntimeException extends RuntimeException {

	public BaseRuntimeException() {
		super();
	}

	public BaseRuntimeException(String message) {
		super(message);
	}

	public BaseRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public BaseRuntimeException(WsaaMessage message) {
		// String.valueOf gives the text "null" for a null message instead of throwing.
		super(String.valueOf(message));
	}

	public BaseRuntimeException(WsaaMessage message, Throwable cause) {
		super(String.valueOf(message), cause);
	}

	public BaseRuntimeException(Throwable cause) {
		super(cause);
	}
}
