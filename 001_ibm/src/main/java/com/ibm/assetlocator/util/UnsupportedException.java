/*
 * Unchecked exception, so throwers need no throws clause; the message is optional.
 */
package com.ibm.assetlocator.util;

public class UnsupportedException extends RuntimeException {

	public UnsupportedException() {
		super();
	}

	public UnsupportedException(String s) {
		super(s);
	}
}
