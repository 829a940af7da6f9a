package com.ibm.assetlocator.tables.e2e;

/**
 * </p>
 * This interface contains the table attribute name constants and other constants
 * that pertain to the table named DMH_OTHER_AST_PRPS.
 * </p>
 */
public interface OtherAssetsPropsTable {

    public static final String OTHER_ASSETS_PROPS_TABLE_NAME = "DMH_OTHER_AST_PRPS"; 
      
    /**
     * This has the same column name as OtherAssetsTable.ASSET_ID in the DMH_OTHER_ASSETS table.
     */
    public static final String ASSET_ID = "ASSET_ID"; 
    
    public static final String PROPS_NAME = "PROPS_NAME";
    
    public static final String PROPS_VALUE = "PROPS_VALUE";
    
    
    

	

}
