package com.ibm.assetlocator.javaProcessor.javaEngine;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.AnalyzableUnitBridge;
import com.ibm.assetlocator.javaProcessor.bridge.javaBridge.JavaServerBridge;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.javaProcessor.engine.scopesGenerator.ScopeGeneratorException;
import com.ibm.assetlocator.javaProcessor.engine.scopesGenerator.ScopesGenerator;
import com.ibm.assetlocator.javaProcessor.engine.scopesGenerator.ScopesGeneratorImpl;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl.ScopeFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A very basic implementation of ScopesGenerator. In every generateScopes it generates a single
 * scope that contain the entire server (without restrictions). this scope has a library export.
 */
public class BasicScopeGenerator extends ScopesGeneratorImpl implements ScopesGenerator {

    /** Constructs a new instance of BasicScopeGenerator. */
    public BasicScopeGenerator (AnalyzableUnitBridge _serverBridge, Services _services){
        super(_serverBridge, _services);
    }
    
    /**
     * Always yields exactly one scope; the set only exists to feed the iterator.
     */
    public ScopesGenerator.ScopesIterator generateScopes() throws ScopeGeneratorException {
        Set scopesSet = new HashSet();

        // The bridge given to the constructor must be a JavaServerBridge, or this cast throws
        // ClassCastException.
        JavaServerBridge srvBridge = (JavaServerBridge)serverBridge;
        
        //create system classLoaderInfo
        Scope.ClassLoaderInfo systemCLinfo= generateSystemClassLoaderInfos();
        
        //create Application Scope (server bridge without restrictions)
        Scope.ClassLoaderInfo applicationCLinfo;
        try {
            // The application class loader covers all analyzable classes of the server and is
            // built on the system class loader info, which is why that is created first.
            applicationCLinfo = ScopeFactory.createClassLoaderInfo(srvBridge.getAnalyzableClasses(), true, true, systemCLinfo, true);
            // The single scope gets exactly one export, a library export.
            Set library = Collections.singleton(ScopeFactory.createLibraryScopeExport());
            Scope scope = ScopeFactory.createScope(applicationCLinfo, library, services.getTempDirectory());
    
            scopesSet.add(scope);
        } catch (JavaProcessorException e) {
            // Callers only see ScopeGeneratorException; the original failure is kept as its cause.
            throw new ScopeGeneratorException(e);
        }
        return new ScopesIteratorImpl(scopesSet);
    }
}
