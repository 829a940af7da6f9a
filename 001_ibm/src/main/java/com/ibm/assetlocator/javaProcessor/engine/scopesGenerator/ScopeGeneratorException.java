/*
 * Checked exception for scope generation. Each constructor passes its arguments unchanged to
 * JavaProcessorException, so code that catches that base type also catches this one, as the
 * engine's server loop does.
 */
package com.ibm.assetlocator.javaProcessor.engine.scopesGenerator;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.dmh.msg.WsaaMessage;

public class ScopeGeneratorException extends JavaProcessorException{
	public ScopeGeneratorException() {
		super();
	}

	public ScopeGeneratorException(String message) {
		super(message);
	}

	public ScopeGeneratorException(String message, Throwable cause) {
		super(message, cause);
	}

	public ScopeGeneratorException(WsaaMessage message, Throwable cause) {
		super(message, cause);
	}

	public ScopeGeneratorException(WsaaMessage message) {
		super(message);
	}

	public ScopeGeneratorException(Throwable cause) {
		super(cause);
	}
}
