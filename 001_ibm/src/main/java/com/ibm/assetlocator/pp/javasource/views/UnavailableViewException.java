/*
 * Checked exception, with or without a message, raised when view data or configuration cannot be
 * used.
 */
package com.ibm.assetlocator.pp.javasource.views;

public class UnavailableViewException extends Exception {
	
	public UnavailableViewException(String msg) {
		super(msg);
	}
	
	public UnavailableViewException() {
		super();
	}
	
} // UnavailableViewException
