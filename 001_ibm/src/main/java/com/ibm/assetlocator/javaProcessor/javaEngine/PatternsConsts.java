package com.ibm.assetlocator.javaProcessor.javaEngine;

/**
 * Constants used in the Java PatternDetectorFactory engine.
 */
public interface PatternsConsts {
    /**
     * Indicates that an attribute wasn't yet resolved.
     */
    public static final String OPERAND_UNRESOLVED = "Unresolved";    
}
