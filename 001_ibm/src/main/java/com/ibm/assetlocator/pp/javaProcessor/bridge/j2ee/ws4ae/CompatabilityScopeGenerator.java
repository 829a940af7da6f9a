/*
 * Sets the WebSphere v4 scope generator to isolate neither applications nor WAR modules,
 * overriding both isolation hooks of J2eeScopeGeneratorImpl with false while keeping the
 * delegation settings of Was4ScopeGenerator.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws4ae;

import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.engine.Services;

public class CompatabilityScopeGenerator extends Was4ScopeGenerator {

    public CompatabilityScopeGenerator(J2eeServerBridge server, Services service) {
        super(server, service);
    }

    // ***********************************************************************
    // * Isolation settings
    // ***********************************************************************

    protected boolean getApplicationIsolationPolicy()  { return false; };
    /**
     * The EAR argument is not consulted.
     */
    protected boolean getWarIsolationPolicy(EarBridge ear) { return false; };
}
