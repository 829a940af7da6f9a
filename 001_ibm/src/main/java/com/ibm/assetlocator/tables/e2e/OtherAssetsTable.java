package com.ibm.assetlocator.tables.e2e;

/**
 * </p>
 * This interface contains the table attribute name constants and other constants
 * that pertain to the table named DMH_OTHER_ASSETS.
 * </p>
 */
public interface OtherAssetsTable {

    public static final String OTHER_ASSETS_TABLE_NAME = "DMH_OTHER_ASSETS"; 
   
    /**
     * ASSET_ID and ID are separate columns in this table, so take care which one a query uses.
     */
    public static final String ASSET_ID = "ASSET_ID"; 
    
    public static final String FREE_TEXT = "FREE_TEXT";
    
    public static final String NAME = "NAME";
    
    public static final String TYPE = "TYPE";
    
    public static final String ID = "ID";
    
    public static final String DESCRIPTION = "DESCRIPTION";
    
    
    

	

}
