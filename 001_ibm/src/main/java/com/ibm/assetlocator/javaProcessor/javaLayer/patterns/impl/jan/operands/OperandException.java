package com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl.jan.operands;

/**
 * The operands of a method's invocations could not be resolved.
 */
public class OperandException extends Exception {

	public OperandException(Exception cause) {
		super(cause);
	}
}
