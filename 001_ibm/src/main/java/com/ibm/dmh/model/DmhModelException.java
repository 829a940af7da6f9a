/*
 * Checked exception for this model package, with an optional message.
 */
package com.ibm.dmh.model;

public class DmhModelException extends java.lang.Exception {

	public DmhModelException() {
		super();
	}

	public DmhModelException(String s) {
		super(s);
	}
}
