package com.ibm.wsaa.util;

/**
 * Thrown by PasswordUtil when an encoded value cannot be decoded.
 */
public class SecurityException extends Exception {

    public SecurityException(String message) {
        super(message);
    }
}
