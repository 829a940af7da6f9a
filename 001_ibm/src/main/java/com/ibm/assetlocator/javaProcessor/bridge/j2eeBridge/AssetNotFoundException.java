package com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.dmh.msg.WsaaMessage;

/**
 * A bridge could not find or read the asset asked for. Every constructor only forwards to
 * JavaProcessorException.
 */
public class AssetNotFoundException extends JavaProcessorException {

	public AssetNotFoundException(String message) {
		super(message);
	}

	public AssetNotFoundException(WsaaMessage message) {
		super(message);
	}

	public AssetNotFoundException(WsaaMessage message, Throwable cause) {
		super(message, cause);
	}

	public AssetNotFoundException(Throwable cause) {
		super(cause);
	}
}
