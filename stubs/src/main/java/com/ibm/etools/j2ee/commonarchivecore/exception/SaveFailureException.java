package com.ibm.etools.j2ee.commonarchivecore.exception;

/** Stand-in for the J2EE archive model's SaveFailureException: an archive could not be saved. */
public class SaveFailureException extends Exception {
  public SaveFailureException(String message, Throwable cause) {
    super(message, cause);
  }
}
