package com.ibm.assetlocator.crawler;

import com.ibm.assetlocator.crawler.persistencyObjects.PhysicalResourceDO;

/**
 * This class holds the information necessary to continue the resource analysis in case
 * an indexable resource has been analyzed. The class has two purposes:
 * <ul>
 * <li>
 * Report from Crawler to Scanner wether the Scanner should continue the 
 * indexing of this resource. 
 * </li>
 * <li>
 * Report from Crawler to Scanner the persistent instance save for this 
 * resource in case the indexing should continue.
 * </li>
 * </ul>
 *
 * 
 */
public class ResourceAnalysisInformation {
    
    /**
     * The resource, for which this object relates to.
     */
    private PhysicalResourceDO resource = null;
    
    /**
     * Indicates if the scanning process ask to continue.
     */
    private boolean shouldScan;

    /**
     * Creates a ResourceAnalysisInformation object.
     * @param shouldContinueScanning indicating if the scanning of this resource should continue.
     */
    public ResourceAnalysisInformation(boolean shouldContinueScanning) {
        // The resource stays null until setResource is called.
        shouldScan = shouldContinueScanning;
    }
    
    /**
     * Creates a ResourceAnalysisInformation object. 
     * @param shouldContinueScanning indicating if the scanning of this resource should continue.
     * @param resource resource for which this object relates to.
     */
    public ResourceAnalysisInformation(boolean shouldContinueScanning, PhysicalResourceDO resource) {
        // Nothing ties the two arguments; a resource may be kept even when scanning should not
        // continue.
        shouldScan = shouldContinueScanning;
        this.resource = resource;
    }

    /**
     * Returns the resource, for which this object relates to.
     * @return the resource, for which this object relates to.
     */
    public PhysicalResourceDO getResource() {
        // Null when built with the one-argument constructor and never set.
        return resource;
    }
    
    /**
     * Determines if the scanning of this resource should continue.
     * @return <code>true</code> if the scanning of this resource should continue, 
     * <code>false</code> otherwise.
     */
    public boolean shouldContinueScanning() {
        return shouldScan;
    }
    
    /**
     * Sets the resource, for which this object relates to.
     * @param resource the resource, for which this object relates to.
     */
    public void setResource(PhysicalResourceDO resource) {
        this.resource = resource;
    }
    
    /**
     * Sets whether the scanning of this resource should continue.
     * @param shouldContinueScanning whether the scanning of this resource should continue.
     */
    public void setShouldContinueScanning(boolean shouldContinueScanning) {
        // Both fields stay mutable, so any holder of this object may change either after it is
        // handed on.
        this.shouldScan = shouldContinueScanning;
    }
    
}
