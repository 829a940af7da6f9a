/*
 * String constants that every analyzer inherits, since Analyzer extends this class; the names and
 * values differ for URL_CONTAINMENT_TYPE and URL_SPACE.
 */
package com.ibm.assetlocator.analyzer;

public class AnalyzerConstants  {
    public static final String CURRENT_CONTEXT_ROOT = "CURRENT_CONTEXT_ROOT";
    public static final String URL_CONTAINMENT_TYPE = "WAR_EAR_CONTAINMENT_TYPE";
    public static final String URL_SPACE = "URLSPACE";
    protected static final String TAGLIB_SPACE = "TAGLIBSPACE";
    /**
     * Unlike the other values, this one ends in a colon and a space.
     */
    protected static final String CONTEXT_ROOT_ID = "CONTEXT ROOT ID: ";
    protected static final String CURRENT_WAR_PATHNAME = "CURRENT_WAR_PATHNAME";
    protected static final String CURRENT_WAR_PATH_SEPARATOR = "CURRENT_WAR_PATH_SEPARATOR";
    protected static final String CURRENT_WAR_TAGLIBS = "CURRENT_WAR_TAGLIBS";
}
