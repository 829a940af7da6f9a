package com.ibm.assetlocator.javaProcessor.j2eeEngine.patterns;

import com.ibm.assetlocator.javaProcessor.engine.PatternsConfig;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.patterns.impl.ComponentsMap;

/**
 * Represents the J2EE pattern configuration.
 *  
 *
 */
public interface J2eePatternsConfig extends PatternsConfig {
	
	/**
	 * Returns the componentsMap of the current configuration.
	 */
	ComponentsMap getComponentsMap();	
	
}
