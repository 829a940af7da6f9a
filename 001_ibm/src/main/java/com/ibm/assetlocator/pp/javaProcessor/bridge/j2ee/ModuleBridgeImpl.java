/*
 * Serves as the common base for modules inside an EAR: it keeps the parent EAR, returns it as the
 * containing component, and derives the module's file name from its stored path. JNDI bindings are
 * not resolved here and come back null.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee;

import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.AssetNotFoundException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.ModuleBridge;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.ResourceIdentifier;

public abstract class ModuleBridgeImpl extends ComponentImpl implements ModuleBridge {

    protected EarBridge parentEar;

    public ModuleBridgeImpl(ResourceIdentifier resource, EarBridge parentEar) {
        super(resource);
        this.parentEar = parentEar;
    }

    public String getFileName() throws AssetNotFoundException {
        try {
            String pathName = getPathName();
            AssertUtil.doAssert(pathName != null);
            int index1 = pathName.lastIndexOf('@') + 1;
            int index2 = pathName.lastIndexOf('/') + 1;
            int index3 = pathName.lastIndexOf('\\') + 1;
            int index = (index1 > index2) ? ((index1 > index3) ? index1 : index3)
            : ((index2 > index3) ? index2 : index3);
            return pathName.substring(index);

        }
        catch (PersistencyHelperException e) {
            throw new AssetNotFoundException(e);
        }
    }

    public EarBridge getParentEar() {
        return this.parentEar;
    }

    public String getJNDIBindings(String localJNDI) {
        return null;
    }
    public Component getContainedComponent(){
        return this.parentEar;
    }
}
