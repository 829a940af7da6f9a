package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhIManagedResource;

/**
 * DmhConnectionCleanup ensures that when the current workgroup ends, that any database connection
 * held by the current thread is released.
 * 
 */
class DmhConnectionCleanup implements DmhIManagedResource {    
    /**
     * @see com.ibm.dmh.util.DmhIManagedResource#releaseResources()
     */
    public void releaseResources() {
        // This releases only the connection held by the calling thread, so it must run on that
        // thread.
        DmhDatabase.releaseConnectionForThread();
    }
}
