package com.ibm.assetlocator.tables.crawler;

/**
 * <p>
 * Defines the table and fields in the Physical Resource to Application cross table.
 * </p> 
 * - Crawler
 * - Component Catalog 
 * - Managed Unfamiliar
 */
public interface PhysicalResourceToApplicationTable {

    public static final String PHYSICAL_RESOURCE_TO_APPLICATION_TABLE_NAME = "DMH_APPL_CMPNT";

    /**
     * Together, these five NOT NULL columns make one row linking an application to a file or a
     * container.
     */
    public static final String PHYSICAL_RESOURCE_TO_APPLICATION_APPLICATION_ID_FIELD = "APPLICATION_ID";        // INT	NOT NULL  
    public static final String PHYSICAL_RESOURCE_TO_APPLICATION_COMPONENT_TYPE_ID_FIELD = "CMPNT_TYPE_ID";        // INT	NOT NULL  
    public static final String PHYSICAL_RESOURCE_TO_APPLICATION_RELATED_ID_1_FIELD = "RELATED_ID_1";  // INT  NOT NULL
    public static final String PHYSICAL_RESOURCE_TO_APPLICATION_RELATED_ID_2_FIELD = "RELATED_ID_2";  // INT  NOT NULL
    public static final String PHYSICAL_RESOURCE_TO_APPLICATION_RELATIONSHIP_CODE_FIELD = "RELATIONSHIP_CD"; // SMALLINT NOT NULL;  

    /**
     * These must equal ContainerTable.CONTAINER_CMPNT_TYPE_ID (23) and
     * FileTable.FILE_CMPNT_TYPE_ID (9).
     */
    public static final int RELATIONSHIP_CODE_CONTAINER_VALUE = 23; // Container
    public static final int RELATIONSHIP_CODE_FILE_VALUE = 9; // File

}
