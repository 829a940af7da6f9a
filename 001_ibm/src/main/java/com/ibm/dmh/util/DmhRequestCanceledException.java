package com.ibm.dmh.util;

/**
 * Thrown when the client of a request has gone away (the response writer reports an error), to
 * stop the work of the request. It is not an error: it is neither logged nor shown.
 */
public class DmhRequestCanceledException extends DmhException {

    public DmhRequestCanceledException() {
        super("Request canceled");
    }

    /**
     * Whether t is a DmhRequestCanceledException or was caused by one.
     */
    public static boolean isMatch(Throwable t) {
        for (; t != null; t = t.getCause()) {
            if (t instanceof DmhRequestCanceledException) {
                return true;
            }
        }
        return false;
    }
}
