package com.ibm.assetlocator.analyzer.j2ee.ear;

/**
 * Hosts the constants for context attributes used in EAR Analyzer.
 */
public interface EarContext {
  /**
   * Context key for the EAR's URL string, which EarAnalyzer lowercases, trims and converts to
   * forward slashes.
   */
  public final static String EAR_URL_CONTEXT = "EAR_URL_CONTEXT";
}
