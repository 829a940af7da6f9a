/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.ibm.assetlocator.util;

public class TimeoutException extends Exception {
	public TimeoutException(String msg) {
		super(msg);
	}

}
