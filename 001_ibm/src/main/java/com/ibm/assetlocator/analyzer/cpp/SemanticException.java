/*
 * Unchecked exception with an optional message, so throwing sites need not declare it.
 */
package com.ibm.assetlocator.analyzer.cpp;

public class SemanticException extends RuntimeException {
  public SemanticException() {
  }
  public SemanticException(String msg) {
    super(msg);
  }
}
