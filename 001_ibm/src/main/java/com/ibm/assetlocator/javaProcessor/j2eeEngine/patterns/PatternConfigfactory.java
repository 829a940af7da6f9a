package com.ibm.assetlocator.javaProcessor.j2eeEngine.patterns;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.patterns.impl.J2eePatternsConfigImpl;

import java.io.InputStream;

/**					 
 * Is the factory of the J2EE pattern configuration.
 */
public class PatternConfigfactory {

	/**
	 * The constructor is private, so the class is used only through its static method.
	 */
	private PatternConfigfactory() {
	}

	/**
	 * Creates the pattern configuration.
	 * 
	 * @param services services for the engine.
	 * @param baseClass the base class.
	 * @param discoveryFile name of the discovery file.
	 * @param patternsConfigurationPath the pattern configuration input streams.
	 * @return the pattern configuration.
	 * @throws JavaProcessorException if failed to create the pattern configuration.
	 */
	public static J2eePatternsConfig createPatternConfig(Services services, 
			Class baseClass, String discoveryFile, 
			InputStream[] patternsConfigurationPath) 
	       throws JavaProcessorException{
		
		// Every call builds a new configuration; nothing is cached. A JavaProcessorException from
		// the constructor reaches the caller unchanged.
		J2eePatternsConfig ret = new J2eePatternsConfigImpl(services, baseClass, discoveryFile, 
	            patternsConfigurationPath);
		return ret;
	}
	
	
}
