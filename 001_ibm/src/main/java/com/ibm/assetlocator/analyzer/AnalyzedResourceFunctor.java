package com.ibm.assetlocator.analyzer;

import com.ibm.assetlocator.util.AssetLocatorException;

/**
 * Functor for analyzed resources
 */

public interface AnalyzedResourceFunctor {

    /**
     * Called after analyzed resource is stored
     * @throws AssetLocatorException
     */
    void action() throws AssetLocatorException;
}
