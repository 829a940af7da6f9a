/*
 * Wraps only a resource's identifier: the resource has no containing component, is never
 * extractable, and answers every JNDI lookup with null.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee;

import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.ResourceBridge;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.util.ResourceIdentifier;

public class ResourceBridgeImpl extends ComponentImpl implements ResourceBridge {

    public ResourceBridgeImpl(ResourceIdentifier id) {
        super(id);
    }

    public String getJNDIBindings(String jndi) {
        // Not relevant for resource
        return null;
    }

    protected boolean isExtractable() throws PersistencyHelperException {
        return false;
    }

    public Component getContainedComponent() {

        return null;
    }

}
