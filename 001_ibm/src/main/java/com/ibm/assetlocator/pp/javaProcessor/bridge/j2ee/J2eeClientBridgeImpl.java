/*
 * Exposes an EAR's J2EE client module to the Java processor, reading its name and main class from
 * stored resource values.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee;

import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.util.ResourceIdentifier;

public class J2eeClientBridgeImpl extends ModuleBridgeImpl implements EarBridge.J2eeClientBridge {

    

    public J2eeClientBridgeImpl(ResourceIdentifier resource, EarBridge parentEar) {
        super(resource, parentEar);
    }

    public String getName() {
        return getResourceValue("NAME");
    }

    public String getMainClass() {
        return getResourceValue("MAIN_CLASS");
    }

    /**
     * Returns true, unlike the JSP and resource bridges, so this module is treated as extractable.
     */
    protected boolean isExtractable() {
        return true;
    }

}
