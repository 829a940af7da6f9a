package com.ibm.dmh.util;

/**
 * Implemented by objects that hold resources needing explicit release.
 */
public interface DmhIManagedResource {
  /**
   * Release any resources held.
   */
  public void releaseResources();
}
