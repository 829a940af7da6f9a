/*
 * Groups the string names used as parameters and values when view graphs are queried. Each
 * constant's value equals its own name, so a parameter such as NODE_ID is passed as the text
 * NODE_ID.
 */
package com.ibm.assetlocator.pp.javasource;

/** 
* The constant names that are used by the view creators and writers. 
* 
*/


public interface ViewConst {
    // These constants define query string parameters of the view graph query
    public static final String ANALYZER       = "ANALYZER";

    public static final String VIEW_TYPE      = "VIEW_TYPE";

    public static final String GRAPH_VERSION      = "GRAPH_VERSION";
    
    public static final String CATEGORY_DOWN  = "CATEGORY_DOWN";

    public static final String PACKAGE_DOWN   = "PACKAGE_DOWN";
    
    public static final String NODE_ID        = "NODE_ID";
    
    public static final String RELATION_TYPE  = "RELATION_TYPE";
    
    public static final String RELATION       = "RELATION";
    
    
    public static final String PACKAGE        = "PACKAGE";

    public static final String CATEGORY       = "CATEGORY";
    
    public static final String HIERARCHY      = "HIERARCHY";
    
    public static final String INTERFACE      = "INTERFACE";
    
    public static final String REFERENCE      = "REFERENCE";
    
    
    public static final String DETAIL_LEVEL   = "DETAIL_LEVEL";
    
    public static final String CHUNK_NUMBER   = "CHUNK_NUMBER";
    
   
    /**
     * Each direction variant pairs a relation name with UP or DOWN, for example HIERARCHY_UP and
     * HIERARCHY_DOWN, so the three relations give six variants.
     */
    public static final String HIERARCHY_UP       = "HIERARCHY_UP";
    
    public static final String HIERARCHY_DOWN     = "HIERARCHY_DOWN";
    
    public static final String INTERFACE_UP       = "INTERFACE_UP";
    
    public static final String INTERFACE_DOWN     = "INTERFACE_DOWN";
    
    public static final String REFERENCE_UP       = "REFERENCE_UP";
    
    public static final String REFERENCE_DOWN     = "REFERENCE_DOWN";

}
