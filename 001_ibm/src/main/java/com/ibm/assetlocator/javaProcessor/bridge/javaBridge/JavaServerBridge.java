package com.ibm.assetlocator.javaProcessor.bridge.javaBridge;

import com.ibm.assetlocator.javaProcessor.bridge.AnalyzableUnitBridge;

/**
 * A server bridge that also lists, through a temp file, the classes to analyze.
 */
public interface JavaServerBridge extends AnalyzableUnitBridge{
	
	/**
	 * Return a pointer to a file in the temp directory that contains
	 * all the names of the classes to be analyzed    
	 */
	public String getAnalyzableClasses();
			
}
