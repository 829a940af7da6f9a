/*
 * A scope built by ScopeImpl from class-loader info, exports and a home directory, which also
 * keeps the server bridge it came from and counts that bridge in equality and hashing.
 */
package com.ibm.assetlocator.javaProcessor.j2eeEngine.scopesGenerator;

import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl.ScopeImpl;

import java.util.Set;

/**
* An implementation of {@link Scope}.
*/
public class J2eeScope extends ScopeImpl implements Scope {
    
    /**
     * the server from which this scope was built 
     */
    protected J2eeServerBridge serverBridge;
    
    
    public J2eeScope(String strHGHome, J2eeServerBridge serverBridge, ClassLoaderInfo clInfo, Set scopeExports) {
        super(clInfo, scopeExports, strHGHome);
        this.serverBridge = serverBridge;
    }
    
    public J2eeServerBridge getServerBridge() {
        return this.serverBridge;
    }
    
    /**
     * Equal only when the superclass finds the scopes equal and their server bridges are equal.
     */
    public boolean equals(Object o2) {
        return super.equals(o2) && 
        serverBridge.equals(((J2eeScope)o2).serverBridge);
    }
    
    /**
     * Adding the bridge's hash keeps this consistent with equals, since equal scopes share both
     * parts.
     */
    public int hashCode() {
        return super.hashCode() +
        serverBridge.hashCode();
    }
}
