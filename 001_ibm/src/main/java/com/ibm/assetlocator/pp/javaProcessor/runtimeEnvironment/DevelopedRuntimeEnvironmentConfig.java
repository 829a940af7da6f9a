/*
 * Wraps a RuntimeEnvDO for a developed runtime environment and exposes its classpath property. The
 * constructor stores the data object after its precondition check, and subclasses read their own
 * properties from the protected mRuntimeEnvDO field.
 */
package com.ibm.assetlocator.pp.javaProcessor.runtimeEnvironment;

import com.ibm.assetlocator.crawler.persistencyObjects.RuntimeEnvDO;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;

import org.w3c.dom.Element;

/**
 * This class wrap runtime environment.
 * 
 * 
 */
public class DevelopedRuntimeEnvironmentConfig {
    protected String                 xmlFileName = null;
    protected Element                rootElement = null;
    protected Element                runtimeEnvironmentElement = null;
    /**
     * Set once by the constructor; every getter here and in subclasses reads its values from this
     * object.
     */
    protected RuntimeEnvDO           mRuntimeEnvDO = null;                
            
    private static final String RUNTIME_ENVIRONMENT = "RuntimeEnvironment";    
    private static final String NAME_PROPERTY       = "@Name";
    private static final String CHILD_TEXT          = "/child::text()";
    
    //source libraries elements\properties
    private static final String PATTERNS_ELEMENT    = "Patterns";
    private static final String PATTERN_ELEMENT     = "/Pattern" + CHILD_TEXT;
    
    //classpath element\properties
    private static final String CLASSPATH_ELEMENT   = "Classpath";
    private static final String PATH_ELEMENT        = "/path"+ CHILD_TEXT;
    
    
    /** 
     * @param pRunTimeEnvDo  the runtime environment data object, must not be null.
     * @throws AssetLocatorException 
     */
    public DevelopedRuntimeEnvironmentConfig( RuntimeEnvDO pRunTimeEnvDo ) throws AssetLocatorException {
        // Checks the documented non-null precondition before the field is assigned, so getters can
        // use mRuntimeEnvDO without their own null test.
        AssertUtil.pre( pRunTimeEnvDo != null, "pRunTimeEnvDo == null" );
        mRuntimeEnvDO = pRunTimeEnvDo;
    }

    /**
     * @return the classpath property as a single-element array
     * @throws AssetLocatorException
     */
    public String[] getClasspath () throws AssetLocatorException
    {
        // The property text is not split: a value such as a.jar;b.jar becomes one array element
        // holding the whole string.
        String classPathAsString = mRuntimeEnvDO.getProperty("classpath");
        String[] classpaths = new String[1];
        classpaths[0] = classPathAsString;
        return classpaths;
    }
}
