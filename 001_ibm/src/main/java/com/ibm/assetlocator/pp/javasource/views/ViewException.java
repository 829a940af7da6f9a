/*
 * Exception built from a plain message, a WsaaMessage with or without a cause, a cause alone, or
 * nothing, each handed unchanged to AssetLocatorException.
 */
package com.ibm.assetlocator.pp.javasource.views;

import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.msg.WsaaMessage;

public class ViewException extends AssetLocatorException {
	public ViewException(String msg) {
		super(msg);
	}

	public ViewException() {
		super();
	}

	public ViewException(WsaaMessage message, Throwable t) {
		super(message, t);
	}

	public ViewException(WsaaMessage message) {
		super(message);
	}

	public ViewException(Throwable t) {
		super(t);
	}
} // ViewException
