package com.ibm.assetlocator.tables.analyzers.java;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

/**
 * This class provides attributes for a Java artifact.  This table is used to store the meta-data for
 * java which goes beyond the standard <related-field, related-id> or definite references.
 * 
 */
public interface JavaTable extends AnalyzersCommonTable {
    /**
     * Attribute values for the Java Table
     */
    public static final String SUPER_CLASS = "SUPER_CLASS";
    public static final String INTERFACE = "INTERFACE";
    public static final String CLASS_ACCESS = "CLASS_ACCESS";
    public static final String PACKAGE = "PACKAGE";
    public static final String AUTHOR = "AUTHOR";
    public static final String CLASS_TYPE = "CLASS_TYPE";
    public static final String COMMENTS = "COMMENTS";
    /**
     * Codes 0 to 2 must stay distinct, because the value alone tells class, interface and abstract
     * apart. Callers inline these constants at compile time, so any change needs a recompile.
     */
    public static final short JAVA_CLASS_SUB_TYPE     = 0; 
    public static final short JAVA_INTERFACE_SUB_TYPE = 1;
    public static final short JAVA_ABSTRACT_SUB_TYPE  = 2;
}
