/*
 * Gives the WebSphere v4 scope generator the flags of one shared server: both isolation hooks
 * return false, as in CompatabilityScopeGenerator, and delegation is inherited from
 * Was4ScopeGenerator.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws4ae;

import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.engine.Services;

/**
 * Models an application server.
 *
 */

public class ServerScopeGenerator extends Was4ScopeGenerator {
    public ServerScopeGenerator(J2eeServerBridge server, Services service) {
        super(server, service);
    }

    // ***********************************************************************
    // * Isolation settings
    // ***********************************************************************

    protected boolean getApplicationIsolationPolicy()  { return false; };
    /**
     * Returns false for every EAR, whatever is passed.
     */
    protected boolean getWarIsolationPolicy(EarBridge ear) { return false; };
}
