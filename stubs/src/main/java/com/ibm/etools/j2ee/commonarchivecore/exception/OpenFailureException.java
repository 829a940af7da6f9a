package com.ibm.etools.j2ee.commonarchivecore.exception;

/** Stand-in for the J2EE archive model's OpenFailureException: an archive could not be opened. */
public class OpenFailureException extends Exception {
  public OpenFailureException(String message, Throwable cause) {
    super(message, cause);
  }
}
