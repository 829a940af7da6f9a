/*
 * Checked exception for an illegal request, carrying a numeric code that callers read back through
 * getErrorCode.
 */
package com.ibm.assetlocator.pp.javasource.views;

public class RequestException extends Exception {

    private int errorCode;

    public RequestException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    /**
     * Leaves errorCode at its default of 0.
     */
    public RequestException() {
        super();
    }

    public int getErrorCode() {
        return this.errorCode;
    }

} // RequestException
