/*
 * Extends the developed configuration with three settings read from the same RuntimeEnvDO property
 * store: an EJB delegation flag, a WAR delegation flag and a module visibility. Each getter looks
 * up its property on every call, so nothing is cached and a change to the data object shows up on
 * the next call.
 */
package com.ibm.assetlocator.pp.javaProcessor.runtimeEnvironment;

import com.ibm.assetlocator.crawler.persistencyObjects.RuntimeEnvDO;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.Was4ServerBridge;
import com.ibm.assetlocator.util.AssetLocatorException;

import org.w3c.dom.Element;

public class AssembledRuntimeEnvironmentConfig
    extends DevelopedRuntimeEnvironmentConfig {

    private static final String SERVER_DEFAULTS = "ServerDefaults";    
    private static final String EJB_DELEGATION_MODE_PROPERTY = "@ejbDelegationMode";
    private static final String WAR_DELEGATION_MODE_PROPERTY = "@warDelegationMode";
    private static final String VISIBILITY_MODE_PROPERTY = "@visibility";

    protected Element                serverDefaultsElement = null;

    public AssembledRuntimeEnvironmentConfig( RuntimeEnvDO pRunTimeEnvDo )
        throws AssetLocatorException {
        super(pRunTimeEnvDo);
    }

    public boolean getEjbDelegationMode() throws AssetLocatorException {
        // Boolean.valueOf yields true only for the text true, in any letter case; a missing value
        // or any other text, such as yes, gives false. The WAR flag below follows the same rule.
        return (java.lang.Boolean.valueOf(mRuntimeEnvDO.getProperty("ejbDelegationMode"))).booleanValue();
    }

    public boolean getWarDelegationMode() throws AssetLocatorException {
        return (java.lang.Boolean.valueOf(mRuntimeEnvDO.getProperty("warDelegationMode"))).booleanValue();
    }

    public Was4ServerBridge.ModuleVisibility getVisibility() throws AssetLocatorException {        
        return Was4ServerBridge.ModuleVisibility.getModuleVisibilityByName(mRuntimeEnvDO.getProperty("visibility"));
    }
}
