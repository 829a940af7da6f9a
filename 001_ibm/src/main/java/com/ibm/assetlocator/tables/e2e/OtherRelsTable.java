package com.ibm.assetlocator.tables.e2e;

/**
 * </p>
 * This interface contains the table attribute name constants and other constants
 * that pertain to the table named DMH_OTHER_RELS.
 * </p>
 */
public interface OtherRelsTable {

    public static final String OTHER_RELS_TABLE_NAME = "DMH_OTHER_RELS"; 
    
    /**
     * Each end of a relation is a component type column plus three asset id columns. The source
     * uses the S_ prefix and the target uses the matching T_ prefix.
     */
    public static final String SOURCE_TYPE = "S_CMPNT_TYPE_ID"; 
    
    public static final String SOURCE_ID1 = "S_ASSET_ID1"; 
    
    public static final String SOURCE_ID2 = "S_ASSET_ID2"; 
    
    public static final String SOURCE_ID3 = "S_ASSET_ID3"; 
    
    public static final String TARGET_TYPE = "T_CMPNT_TYPE_ID"; 
    
    public static final String TARGET_ID1 = "T_ASSET_ID1"; 
    
    public static final String TARGET_ID2 = "T_ASSET_ID2"; 
    
    public static final String TARGET_ID3 = "T_ASSET_ID3";
    
    public static final String REL_TYPE = "REL_TYPE_CD";
    
    
    

	

}
