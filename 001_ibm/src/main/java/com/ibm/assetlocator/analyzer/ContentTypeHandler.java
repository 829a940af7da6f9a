package com.ibm.assetlocator.analyzer;

import com.ibm.assetlocator.crawler2analyzer.FileDescriptor;

/**
 * Decides for each resource whether an analyzer can handle it.
 */
public interface ContentTypeHandler {

    /** 
     * Check if an analyzer can handle the given resource 
     * @param resource - the given resource 
     */ 
    public boolean canAnalyze(FileDescriptor resource);

}
