package com.ibm.assetlocator.analyzer;

import com.ibm.assetlocator.runtime.AssetLocatorRunTimeException;

/**
 * Exception from Analysis
 */

public class AnalysisException extends AssetLocatorRunTimeException {
}
