/*
 * Chooses configuration and bridge classes for runtime environments. getRuntimeEnvironmentConfig
 * turns an integer type from RuntimeEnvironmentTable into a new config object, while
 * getClassByType maps the string names Assembled and Developed to implementation classes loaded by
 * name on first use. isTypeSupported answers from that same map.
 */
package com.ibm.assetlocator.pp.javaProcessor.runtimeEnvironment;

import com.ibm.assetlocator.crawler.persistencyObjects.RuntimeEnvDO;
import com.ibm.assetlocator.tables.crawler.RuntimeEnvironmentTable;
import com.ibm.assetlocator.util.AssetLocatorException;

import java.util.Hashtable;
import java.util.Map;

/**
 * Maps runtime environment types to bridge implementation classes and
 * creates runtime environment configurations.
 * 
 * 
 */
public class RuntimeEnvironmentConfigManager {
    
    public static final String ASSEMBLED = "Assembled";
    public static final String DEVELOPED = "Developed";
       
    
    // Maps between different types 
    private static Map classByType = null;

    // Delayed-initialization ("lazy instantiation") of classes that
    // reference implementations
    static Class assembledBridgeManagerImplClass;    
    
    static Class developServerBridgeImplClass;   
    
    
    /**
     * Returns a Class by parameter type
     * 
     * @param type
     * @return Class
     */
    static Class getClassByType(String type)
    {
        // Both implementation classes are loaded in this one block, so if either class is absent a
        // NoClassDefFoundError is raised on the first lookup of any type, not only its own.
        if( classByType == null )
        {
            classByType = new Hashtable();
            
            classByType.put(ASSEMBLED, 
                assembledBridgeManagerImplClass == null ? 
                assembledBridgeManagerImplClass = classForName("com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.assembled.AssembledBridgeManagerImpl"):
                    assembledBridgeManagerImplClass);
            
            classByType.put(DEVELOPED, 
                    developServerBridgeImplClass == null ? 
                    developServerBridgeImplClass = classForName("com.ibm.assetlocator.pp.javaProcessor.bridge.java.developed.DevelopServerBridgeImpl"): 
                        developServerBridgeImplClass);
            
            
        }    
        // Any key other than the two above yields null, which isTypeSupported reports as
        // unsupported; Hashtable.get throws NullPointerException for a null type.
        return (Class) classByType.get(type);
    }
    
    public static boolean isTypeSupported( String type )
    {
        return getClassByType(type) != null;
    }
    
    
    // pType: 1 - developed, 2 - assembled
    public static DevelopedRuntimeEnvironmentConfig getRuntimeEnvironmentConfig( int pType, RuntimeEnvDO pRuntimeEnvDO )
        throws AssetLocatorException
    {
       // Any type other than these two table constants falls through to return null, so callers
       // need to check the result.
       if( pType == RuntimeEnvironmentTable.RUNTIME_ENV_TYPE_DEVELOPED )
            return new DevelopedRuntimeEnvironmentConfig( pRuntimeEnvDO );
        else if( pType == RuntimeEnvironmentTable.RUNTIME_ENV_TYPE_ASSEMBELED )        
                return new AssembledRuntimeEnvironmentConfig( pRuntimeEnvDO );
           
       return null;
    }

    static Class classForName( String className )
    {
        try
        {
            // ClassNotFoundException is checked, so it is rethrown as an unchecked error; that
            // lets this call sit inside the conditional expressions in getClassByType.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }    
    
	
}
