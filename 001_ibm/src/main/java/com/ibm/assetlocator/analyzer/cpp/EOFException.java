/*
 * Unchecked exception carrying an optional message; callers need not declare it.
 */
package com.ibm.assetlocator.analyzer.cpp;

public class EOFException extends RuntimeException {
  public EOFException() {
  }
  public EOFException(String msg) {
    super(msg);
  }
}
