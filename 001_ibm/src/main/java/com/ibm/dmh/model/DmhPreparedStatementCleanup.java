/*
 * Removes the calling thread's statement cache from the shared map while holding its lock, then
 * closes every statement in it outside the lock.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhIManagedResource;
import com.ibm.dmh.util.DmhLog;

import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Iterator;

class DmhPreparedStatementCleanup implements DmhIManagedResource {
    public void releaseResources() {
    	HashMap cache = null;
    	HashMap caches = DmhPreparedStatement.caches;
    	synchronized(caches) {
			Thread thread = Thread.currentThread();
    		cache = (HashMap)caches.get(thread);
    		// Removing the entry first means the next getStatement on this thread builds a fresh
    		// cache and registers a new cleanup.
    		caches.remove(thread);
    		if ( DmhLog.isEnabled ) DmhLog.write("caches.size()=" + caches.size());
    	}
    	if ( cache != null ) {
    		Iterator i = cache.keySet().iterator();
    		while(i.hasNext()) {
    			String key = (String)i.next();
    			PreparedStatement stmt = (PreparedStatement)cache.get(key);
    			DmhPreparedStatement.close(stmt);
    		}
			cache.clear();
    	}
    }
}
