/*
 * Sets the WebSphere v4 scope generator to isolate both applications and WAR modules, returning
 * true from the two isolation hooks of J2eeScopeGeneratorImpl; delegation settings stay as defined
 * in Was4ScopeGenerator.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws4ae;

import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.engine.Services;

public class J2eeApplicationScopeGenerator extends Was4ScopeGenerator {
    public J2eeApplicationScopeGenerator(J2eeServerBridge server, Services service) {
        super(server, service);
    }

    // ***********************************************************************
    // * Isolation settings
    // ***********************************************************************

    protected boolean getApplicationIsolationPolicy()  { return true; };
    /**
     * Returns true for every EAR; the argument is ignored.
     */
    protected boolean getWarIsolationPolicy(EarBridge ear) { return true; };
}
