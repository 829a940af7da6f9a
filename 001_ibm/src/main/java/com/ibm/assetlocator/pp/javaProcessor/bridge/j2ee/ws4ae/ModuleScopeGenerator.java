/*
 * Builds class loader scopes for WebSphere v4 module isolation, giving each web module and EJB jar
 * its own loader. generateScopes collects the EAR data and chains a system loader info to one
 * application loader info. It then gathers per-module loaders from createIsolatedWebModuleCLs and
 * createIsolatedEjbCLs, each parented by that application loader. Each module loader becomes a
 * scope; when none is produced, the application loader alone forms the single scope.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws4ae;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.javaProcessor.engine.scopesGenerator.ScopeGeneratorException;
import com.ibm.assetlocator.javaProcessor.engine.scopesGenerator.ScopesGenerator;
import com.ibm.assetlocator.javaProcessor.engine.scopesGenerator.ScopesGeneratorImpl;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.classloaders.ManifestClasspathUtil;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl.ScopeFactory;
import com.ibm.assetlocator.pp.javaProcessor.bridge.J2eeScopeGeneratorImpl;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 *
 * Generates a module isolated application scope.
 *
 */
public class ModuleScopeGenerator extends Was4ScopeGenerator {
    public ModuleScopeGenerator(J2eeServerBridge server, Services service) {
        super(server, service);
    }

    // ***********************************************************************
    // * Public interface methods
    // ***********************************************************************

    public ScopesGenerator.ScopesIterator generateScopes() throws ScopeGeneratorException {
        // Collect the EAR info.
        initEarInfo();

        // Create system classloader infos.
        Scope.ClassLoaderInfo systemCL = generateSystemClassLoaderInfos();
        // Server delegation is false as inherited from Was4ScopeGenerator, and it applies to the
        // one application loader shared by every EAR on the server.
        boolean serverDelegationMode = getServerDelegationMode();
        Scope.ClassLoaderInfo applicationCL = ScopeFactory.createClassLoaderInfo(systemCL, serverDelegationMode);

        //Create classloaders and organize into scope
        // (though if we end up with only the app classloader, then that's the scope).
        Collection classloaders = new ArrayList();
        // All EARs feed one list, so two EARs with one WAR and two EJB jars each yield up to six
        // loaders; modules skipped below lower that count.
        Iterator earIter = earsOnServer.iterator();
        while(earIter.hasNext()) {
            J2eeScopeGeneratorImpl.EarOnServer ear = (J2eeScopeGeneratorImpl.EarOnServer)earIter.next();
            classloaders.addAll(createIsolatedWebModuleCLs(applicationCL, ear.getEarLocation(), ear.getWars()));
            classloaders.addAll(createIsolatedEjbCLs(applicationCL, ear.getEarLocation(), ear.getEjbJars()));
        }

        Set scopes = null;
        if(!classloaders.isEmpty()) {
            // The capacity is the loader count plus two; the set keeps only one of any scopes that
            // createScope returns as equal.
            scopes = new HashSet(classloaders.size() + 2);

            Iterator iter = classloaders.iterator();
            while(iter.hasNext())
                scopes.add(createScope((Scope.ClassLoaderInfo)iter.next()));
        }
        else {
            // This fallback applies when no module produced a loader, for example when the server
            // has no EARs.
            scopes = Collections.singleton(createScope(applicationCL));
        }

        return (new ScopesGeneratorImpl.ScopesIteratorImpl(scopes));
    }

    /**
     * Creates one loader info per EJB jar whose file name and manifest dependencies are known,
     * each parented by applicationCL. Jars lacking either are skipped silently, so the result may
     * be shorter than ejbModules or empty.
     */
    protected Collection createIsolatedEjbCLs(Scope.ClassLoaderInfo applicationCL,
                                             String earLocation,
                                             Collection ejbModules)
    {
        Collection ejbCLs = new ArrayList(ejbModules.size());

        Iterator iter = ejbModules.iterator();
        while(iter.hasNext()) {
            EarBridge.EjbJarBridge ejb = (EarBridge.EjbJarBridge)iter.next();

            String ejbName = getModuleFileName(ejb);
            if(ejbName == null)
                continue;

            String ejbDependencies = ManifestClasspathUtil.getModuleDependencies(earLocation, ejbName);
            if(ejbDependencies == null)
                continue;

            try {
                // Seperate the non-optional dependencies.
                String ejbPath;
                // Example: for "ejb1.jar;util.jar" the EJB loader gets "ejb1.jar", and
                // ";util.jar", with its leading ';', goes to the application loader. Without a
                // ';', the whole string becomes the EJB path and nothing is added.
                int index = ejbDependencies.indexOf(";");
                if(index == -1) {
                    ejbPath = ejbDependencies;
                }
                else {
                    ejbPath = ejbDependencies.substring(0, index);

                    // The optional dependencies are an allowed subset, i.e., search path but not
                    // target of resolution.
                    ejbDependencies = ejbDependencies.substring(index);
                    // This changes the application loader shared by the module loaders of every
                    // EAR, not only this EJB's loader.
                    applicationCL.addToClassPath(ejbDependencies, true, true);
                }

                boolean ejbDelegationMode = getEjbDelegationMode();
                Scope.ClassLoaderInfo ejbCL = ScopeFactory.createClassLoaderInfo(ejbPath, applicationCL, ejbDelegationMode);
                ejbCLs.add(ejbCL);
            }
            catch(JavaProcessorException e) {
                // Report for debugging purpses, but ignore.
                LoggerMgr.getMainLogger().logErr(2, e);
                // A failure drops only this jar: the error and the path built from the EAR
                // location and jar name are logged, and the loop continues.
                LoggerMgr.getMainLogger().log(2,
                                              MsgMgr.dmh7632e(new StringBuffer().append(earLocation)
                                                                                .append(File.separatorChar)
                                                                                .append(ejbName)
                                                                                .toString()));
            }
        }

        return ejbCLs;
    }

    // ***********************************************************************
    // * Isolation settings
    // ***********************************************************************

    protected boolean getApplicationIsolationPolicy()  { return true; };
    protected boolean getWarIsolationPolicy(EarBridge ear) { return true; };


    /**
     * Only createIsolatedEjbCLs reads this, so every EJB loader gets delegation true while the
     * application loader keeps the inherited server value of false.
     */
    protected boolean getEjbDelegationMode()  { return true; };
}
