/*
 * Configures the WebSphere v4 scope generator to isolate each application but not its WAR modules,
 * by overriding the two isolation hooks of J2eeScopeGeneratorImpl; delegation settings come
 * unchanged from Was4ScopeGenerator.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws4ae;

import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.engine.Services;

public class ApplicationScopeGenerator extends Was4ScopeGenerator {

    public ApplicationScopeGenerator(J2eeServerBridge server, Services service) {
        super(server, service);
    }

    // ***********************************************************************
    // * Isolation settings
    // ***********************************************************************

    protected boolean getApplicationIsolationPolicy()  { return true; };
    /**
     * Returns false for every EAR; the argument is not consulted.
     */
    protected boolean getWarIsolationPolicy(EarBridge ear) { return false; };
}
