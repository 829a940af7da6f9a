package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws4ae;

import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl.ScopeFactory;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.BridgeManagerImpl;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.RuntimeServerBridgeImpl;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.Was4ServerBridge;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ResourceIdentifier;

import java.io.File;

/**
 * The IBM WebSphere Application Server v4 runtime server bridge
 * implementation.
 *
 */

abstract public class Was4RuntimeServerBridgeImpl extends RuntimeServerBridgeImpl implements Was4ServerBridge {
    /** The server class loader visibility (an enumeration) */
    protected Was4ServerBridge.ModuleVisibility serverVisibility;

    /**
     * Constructor.
     *
     * @param bridgeManagerImpl The <code>BridgeManagerImpl</code> for the implementation
     * @param serverResource The resource for the corresponding server
     *
     * @throws AssetLocatorException when a problem occurs.
     */
    public Was4RuntimeServerBridgeImpl(BridgeManagerImpl bridgeManagerImpl, ResourceIdentifier serverResource)
            throws AssetLocatorException {
        super(bridgeManagerImpl, serverResource);
    }

    /*
     * @see com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.Was4ServerBridge#getServerVisibility()
     */
    public Was4ServerBridge.ModuleVisibility getServerVisibility() {
        // Null until getServerInfo has run during initSystemClassLoader.
        return serverVisibility;
    }

    /**
     * Fixed at 4, and final, so subclasses cannot report another version.
     */
    public final int getWasVersion() {
        return 4;
    }

    // ************************************************************************
    // Initialization methods
    // ************************************************************************

    protected void initSystemClassLoader() throws AssetLocatorException {
        // getServerInfo must run first: it fills the classpath fields and the visibility before
        // any loader in the chain is built.
        getServerInfo();
        initMachineHome();

        Scope.ClassLoaderInfo javaCL = initBootstrapCL(null);
        Scope.ClassLoaderInfo webSphereCL = initWebSphereCL(javaCL, null);

        // Joins wasHome, "lib" and "app" with File.separator and ends with ';'. On Unix, with
        // wasHome "/was", this gives "/was/lib/app;".
        String aexCP = new StringBuffer().append(wasHome)
                                         .append(File.separator)
                                         .append("lib")
                                         .append(File.separator)
                                         .append("app")
                                         .append(";")
                                         .toString();
        Scope.ClassLoaderInfo aexCL = ScopeFactory.createClassLoaderInfo(aexCP, false, true, webSphereCL, false);

        // The chain is bootstrap, then WebSphere, then aexCL, which is stored as the system
        // loader.
        systemClassLoaders = aexCL;
    }

    abstract protected void getServerInfo() throws AssetLocatorException;
}
