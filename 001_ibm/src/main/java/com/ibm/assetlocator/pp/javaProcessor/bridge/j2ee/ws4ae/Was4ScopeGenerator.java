/*
 * Base for the WebSphere v4 scope generators: it sets every delegation hook of
 * J2eeScopeGeneratorImpl to false and leaves the isolation hooks to the subclasses, each of which
 * picks its own isolation style.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws4ae;

import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.pp.javaProcessor.bridge.J2eeScopeGeneratorImpl;

/**
 * Base scope generator for the IBM WebSphere Application Server v4.
 *
 */

public abstract class Was4ScopeGenerator extends J2eeScopeGeneratorImpl {
    public Was4ScopeGenerator(J2eeServerBridge server, Services service) {
        super(server, service);
    }

    // ***********************************************************************
    // * Delegation policy settings
    // ***********************************************************************

    protected boolean getServerDelegationMode()  { return false; };
    /**
     * Server, EAR and WAR delegation all return false regardless of argument; ModuleScopeGenerator
     * passes the server value when it creates its application loader, and a subclass can override
     * any hook to change it.
     */
    protected boolean getEarDelegationMode(EarBridge ear) { return false; };
    protected boolean getWarDelegationMode(EarBridge.WarBridge war) { return false; };
}
