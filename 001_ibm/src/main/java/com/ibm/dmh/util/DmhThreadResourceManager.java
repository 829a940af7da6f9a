/*
 * Keeps a list of managed resources for each thread in a static map keyed by the Thread object,
 * and every map access is synchronized on the map. registerResource adds to the current thread's
 * list, creating it on demand through getResources(true), and deregisterResource removes a single
 * entry. releaseResources detaches the list, calls each resource's releaseResources in reverse
 * registration order, and then closes the thread's database connection. A thread's entry is only
 * removed by releaseResources, so each thread must call it when its request ends.
 */
package com.ibm.dmh.util;

import com.ibm.dmh.db.DbAdmin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A resource manager that allows resources to be associated with the current thread-scoped
 * request.
 */
public class DmhThreadResourceManager {

    private static Map allResources = new HashMap();

    /*
     * Gets the list of thread-specific resources.
     */
    public static ArrayList getResources(boolean create) {
        ArrayList resources = null;
        synchronized (allResources) {
            Thread thread = Thread.currentThread();
            resources = (ArrayList)allResources.get(thread);
            // When create is false and the thread has no list, null is returned, so callers must
            // check for it as deregisterResource does.
            if ((resources == null) && (create == true)) {
                resources = new ArrayList();
                allResources.put(thread, resources);
            }
        }
        return resources;
    }

    /**
     * Registers a resource with the current thread-scoped request.
     */
    public static void registerResource(DmhIManagedResource resource) {
        if (DmhLog.isEnabled) DmhLog.write("Register request-scoped resources resource="+resource);
        ArrayList resources = DmhThreadResourceManager.getResources(true);
        // The add happens outside the map lock, because getResources only hands back the calling
        // thread's own list.
        resources.add(resource);
    }

    /**
     * Releases resources associated with a thread-scoped request in reverse order.
     */
    public static synchronized void releaseResources() {
        if (DmhLog.isEnabled) DmhLog.write("Releasing thread-scoped resources.  allResources.size="+allResources.size());
        ArrayList resources = null;
        synchronized (allResources) {
            // The entry is removed before the release loop, so any resource registered during a
            // release goes into a fresh list rather than this one.
            resources = (ArrayList)allResources.remove(Thread.currentThread());
        }
        RuntimeException failure = null;
        if (resources != null) {
            // If A, B and C were registered in that order, they are released as C, B, A.
            Collections.reverse(resources);
            Iterator i = resources.iterator();
            while (i.hasNext()) {
                DmhIManagedResource resource = (DmhIManagedResource) i.next();
                if (DmhLog.isEnabled) DmhLog.write("Going to release resources for "+resource);
                try {
                    resource.releaseResources();
                } catch (RuntimeException e) {
                    // Only the first RuntimeException is kept and later ones are dropped, while
                    // the loop goes on so that every resource still gets its release call.
                    if (failure == null) failure = e;
                }
                i.remove();
            }
        }
        // The connection is closed even after a release has failed, and the first failure is
        // rethrown only after that.
        DbAdmin.closeThreadConnection();
        if (failure != null) throw failure;
    }

    /**
     * Deregisters a resource that was previously registered with the current thread-scoped request.
     */
    public static void deregisterResource(DmhIManagedResource resource) {
        if (DmhLog.isEnabled) DmhLog.write("Deregister request-scoped resources resource="+resource);
        ArrayList resources = DmhThreadResourceManager.getResources(false);
        if (resources != null) {
            // The remove goes by equals and drops only the first matching entry.
            resources.remove(resource);
        }
    }


}
