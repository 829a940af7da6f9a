package com.ibm.assetlocator.pp.javasource;

/**
 * Carries a numeric code that the views manager copies into the response error state.
 */
public class ViewResponseException extends Exception {

	private int errorCode;

	public ViewResponseException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	/**
	 * The error code stays 0 here.
	 */
	public ViewResponseException() {
		super();
	}

	public int getErrorCode() {
		return this.errorCode;
	}
}
