package com.ibm.assetlocator.javaProcessor.bridge;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;

/**
 * A bridge could not produce the next analyzable unit.
 */
public class BridgeException extends JavaProcessorException {

	public BridgeException(Throwable cause) {
		super(cause);
	}
}
