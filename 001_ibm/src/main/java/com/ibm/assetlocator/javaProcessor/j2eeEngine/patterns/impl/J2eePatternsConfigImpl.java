package com.ibm.assetlocator.javaProcessor.j2eeEngine.patterns.impl;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.patterns.J2eePatternsConfig;
import com.ibm.assetlocator.javaProcessor.javaEngine.PatternsConfigImpl;
import com.ibm.assetlocator.util.AssertUtil;

import java.io.InputStream;

/**
 * This class implements the XML parsing of the pattern config file.
 * 
 * <br>The configuration is indeed parsed at the construction of this object.
 * @see ComponentsMap
 */
public final class J2eePatternsConfigImpl extends PatternsConfigImpl implements J2eePatternsConfig{
    
    /**
     * Set once, in the constructor.
     */
    private ComponentsMap componentsMap;
    
    /**
    * Constructors a configuration instance
     * @param services {@link Services} passed on to the {@link ComponentsMap}. 
     * 
     * @param configClass  Location of the class base on which the config file resides.
     * 
     * @param relURL  The relative path of a configuration file
     * (defined by your config file DTDs,
     * must be the format of {@link Class#getResource Class.getResource} argument, e.g. "data/PatternConfig_v_2_2.dtd")
     * for XML file, or any other unique DB key for other persistent storage.
     * @param patternsConfiguration the configuration input streams. 
     * @throws JavaProcessorException If there is any throwing exception
     */

    public J2eePatternsConfigImpl(Services services, Class configClass, String relURL, InputStream[] patternsConfiguration) throws JavaProcessorException 
    {
        // The superclass constructor parses and validates every stream and fills elements. Its own
        // preconditions already reject a null relURL or stream array, so these checks run on input
        // that has passed them.
        super(configClass, relURL, patternsConfiguration);
        AssertUtil.pre(relURL != null);
	    AssertUtil.pre(patternsConfiguration != null);     
	    // The components map is built eagerly, so an unloadable verifier class or a duplicate
	    // pattern id fails construction of this object.
	    componentsMap = new ComponentsMap(services,elements);
    }
 
    public ComponentsMap getComponentsMap() {
        return componentsMap;
    }
}
