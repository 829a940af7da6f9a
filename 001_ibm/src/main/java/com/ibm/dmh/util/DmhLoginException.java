package com.ibm.dmh.util;

/**
 * Thrown while validating the user of a request when the user is not (or no longer) logged in;
 * the client has been challenged to log in again.
 */
public class DmhLoginException extends DmhException {

    public DmhLoginException(DmhRequest dmhRequest) {
        super("User " + dmhRequest.getUserId() + " is not logged in");
    }
}
