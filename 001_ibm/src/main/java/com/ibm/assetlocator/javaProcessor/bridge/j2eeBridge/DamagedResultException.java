/*
 * Signals a damaged result, offering the same message, cause and WsaaMessage constructors as its
 * parent.
 */
package com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge;

import com.ibm.assetlocator.javaProcessor.JavaProcessorRuntimeException;
import com.ibm.dmh.msg.WsaaMessage;

/**
 * It is unchecked through JavaProcessorRuntimeException, so methods may throw it without declaring
 * it.
 */
public class DamagedResultException extends JavaProcessorRuntimeException {

	public DamagedResultException() {
		super();
	}

	public DamagedResultException(WsaaMessage message) {
		super(message);
	}

	public DamagedResultException(String message, Throwable cause) {
		super(message, cause);
	}

	public DamagedResultException(String message) {
		super(message);
	}

	public DamagedResultException(WsaaMessage message, Throwable cause) {
		super(message, cause);
	}

	public DamagedResultException(Throwable cause) {
		super(cause);
	}

}
