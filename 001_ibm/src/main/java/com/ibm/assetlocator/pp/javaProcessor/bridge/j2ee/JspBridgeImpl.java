/*
 * Represents a JSP inside a WAR: it reads the JSP's name from stored resource values and keeps the
 * owning WAR, which is also returned as its containing component.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee;

import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.util.ResourceIdentifier;

public class JspBridgeImpl extends ComponentImpl implements EarBridge.WarBridge.JspBridge {

    private EarBridge.WarBridge parentWar;

    public JspBridgeImpl(EarBridge.WarBridge parentWar, ResourceIdentifier resource) {
        super(resource);
        this.parentWar = parentWar;
    }

    public String getName() {
        return getResourceValue("NAME");
    }

    public EarBridge.WarBridge getParentWar() {
        return parentWar;
    }

    public String[] getURLPatterns() {
        // Returns a one-element array, not an empty one, so callers that iterate patterns still
        // see one entry.
        return new String[]{""}; // no need to return parameter for jsp
    }

    protected boolean isExtractable() {
        return false;
    }
    public Component getContainedComponent(){
        return this.parentWar;
    }
}
