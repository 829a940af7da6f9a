package com.ibm.assetlocator.scopespace;

/**
 * A <i>virtual</i> scope space is a logical scope space object
 * (i.e., it is a default superclass for other scope spaces), but
 * it is not stored in persistent storage. An example of a virtual scope
 * is an Aggregation Scope that aggregates its various components.
 */
abstract class VirtualScopeSpace extends ScopeSpace {
  /**
   * Never has a parent, so getRoot returns this scope and getSiblings returns null.
   */
  public ScopeSpace getParent() {
    return null;
  }

  public String getDefinition() {
    return "";
  }

  public String getDefinitionFormat() {
    return AUTO_VIR_DF;
  }
}
