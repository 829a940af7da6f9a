/*
 * Models an asset type as a wrapper around one integer id, with one shared instance per supported
 * id held in the allTypes array. Lookups by int id, by numeric string and by name all scan that
 * array in order and return the first match or null. Display name and label are not stored here:
 * getName and getDescription fetch them through AssetType.lookup on every call, keyed by the id.
 * isForcedLink and toString derive their results from the id alone.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.util.DmhRequest;

/**
 * 
 *  Represents various asset types in the system.
 *  Supported asset types are object class restricted. 
 * 
 */
public class DmhComponentType {
    
    static final String copyright =
    "Licensed Material - Property of IBM\n" +
    "5655-D92\n" +
    "(C) Copyright IBM Corp. 2000, 2001\n" +
    "The source code for this program is not published or otherwise\n" +
    "divested of its trade secrets, irrespective of what has been\n" +
    "deposited with the U.S. Copyright Office.";
    
    /**
     * Type constants for use by client programs
     */
    
    public static final String REGION_TYPE_IMS         = "I";
    public static final String REGION_TYPE_CICS        = "C";
    
    public static final String DATASTORE_TYPE_CICS     = "CICSFILE";
    public static final String DATASTORE_TYPE_FILE     = "FILE";
    public static final String DATASTORE_TYPE_IMS      = "IMSSEGMT";

    /**
     * Zero is also the id that the string lookup falls back to when its text is not a whole
     * number, so such input resolves to UNKNOWN_COMPONENT rather than to null.
     */
    public static final int ID_UNKNOWN_COMPONENT         =  0;

    public static final int ID_PROGRAM                   =  1;
    public static final int ID_DATA_ELEMENT              =  2;
    public static final int ID_DATA_STORE                =  3;
    public static final int ID_DATA_SET                  =  4;
    public static final int ID_RUN_UNIT                  =  5;
    public static final int ID_CICS_TRANSACTION          =  6;
    public static final int ID_BATCH_JOB                 =  7;
    public static final int ID_JOB_STEP                  =  8;
    public static final int ID_MEMBER                    =  9;
    public static final int ID_CONTROL_TRANSFER          = 10;
    public static final int ID_CICS_ONLINE_REGION        = 11;
    public static final int ID_LITERAL                   = 12;
    public static final int ID_BMS_MAP_DEFINITION        = 13;
    public static final int ID_SQL_COLUMN_REFERENCE      = 14;
    public static final int ID_SQL_TABLE_REFERENCE       = 15;
    public static final int ID_ENTRY_POINT               = 16;
    public static final int ID_STATEMENT                 = 17;
    public static final int ID_SQL_CURSOR_REFERENCE      = 18;
    public static final int ID_ONLINE_DATA_STORE         = 19;
    public static final int ID_BMS_MAP_SET_DEFINITION    = 20;
    public static final int ID_IMS_DBD                   = 21;
    public static final int ID_IMS_PSB                   = 22;
    public static final int ID_LIBRARY                   = 23;
    public static final int ID_IO_RECORD_DESCRIPTION     = 24;
    public static final int ID_SITE                      = 25;
    public static final int ID_APPLICATION               = 26;
    public static final int ID_DD_NAME                   = 27;
    public static final int ID_PROJECT                   = 28;
    public static final int ID_IMS_TRANSACTION           = 29;
    public static final int ID_IMS_SUBSYSTEM             = 30;
    public static final int ID_CONCATENATION_SET         = 31;
    public static final int ID_DATA_ELEMENT_REFERENCE    = 32;
    public static final int ID_CICS_GROUP                = 33;
    public static final int ID_LABEL                     = 34;
    public static final int ID_DATA_ELEMENT_NAME         = 35;
    public static final int ID_ANALYSIS_QUEUE_ROW        = 36;
    public static final int ID_APPLICATION_COMPONENT     = 37;
    public static final int ID_CHANGE_IMPACT_ROW         = 38;
    public static final int ID_DB2_TABLE                 = 39;
    public static final int ID_DB2_COLUMN                = 40; 
    public static final int ID_DB2_STORED_PROCEDURE      = 41; 
    public static final int ID_DB2_SUBSYSTEM             = 42; 
    public static final int ID_SQL_STORED_PROCEDURE_REFERENCE = 43; // SQL references to stored procedure
    public static final int ID_DB2_VIEW                  = 44; 
    /**
     * Ids 45 here and 10000 below have no shared instance and are not in allTypes, so both
     * getComponentTypeWithId variants return null for them; an instance for either can only come
     * from the public constructor.
     */
    public static final int ID_ACTIVITY_LOG_ENTRY        = 45;

    public static final int ID_IMS_PCB                   = 46;
    public static final int ID_IMS_SEGMENT               = 47;
    
    /**
     * The ids jump from 47 to 60 here; every lookup compares values, not array positions, so gaps
     * in the numbering have no effect.
     */
    public static final int ID_CICS_WEB_SERVICE          = 60;
    public static final int ID_CICS_PIPELINE             = 61;
    public static final int ID_CICS_URI_MAP              = 62;
    
    public static final int ID_GENERIC_COMPONENT         = 99;

    public static final int ID_ANNOT_TEXT_FAKE_COMPONENT = 10000;
        

    // Unknown component type
    public static final DmhComponentType UNKNOWN_COMPONENT          = new DmhComponentType(ID_UNKNOWN_COMPONENT);

    /**
     * Each constant is the instance the lookups hand out for its id. The class defines no equals,
     * so an instance built separately with the same id is a different object; compare types by
     * getId rather than with ==.
     */
    public static final DmhComponentType PROGRAM                    = new DmhComponentType(ID_PROGRAM);
    public static final DmhComponentType DATA_ELEMENT               = new DmhComponentType(ID_DATA_ELEMENT);
    public static final DmhComponentType DATA_STORE                 = new DmhComponentType(ID_DATA_STORE);
    public static final DmhComponentType DATA_SET                   = new DmhComponentType(ID_DATA_SET);
    public static final DmhComponentType RUN_UNIT                   = new DmhComponentType(ID_RUN_UNIT);
    public static final DmhComponentType CICS_TRANSACTION           = new DmhComponentType(ID_CICS_TRANSACTION);
    public static final DmhComponentType BATCH_JOB                  = new DmhComponentType(ID_BATCH_JOB);
    public static final DmhComponentType JOB_STEP                   = new DmhComponentType(ID_JOB_STEP);
    public static final DmhComponentType MEMBER                     = new DmhComponentType(ID_MEMBER);
    public static final DmhComponentType CONTROL_TRANSFER           = new DmhComponentType(ID_CONTROL_TRANSFER);
    public static final DmhComponentType CICS_ONLINE_REGION         = new DmhComponentType(ID_CICS_ONLINE_REGION);
    public static final DmhComponentType CICS_PIPELINE              = new DmhComponentType(ID_CICS_PIPELINE);
    public static final DmhComponentType CICS_URI_MAP               = new DmhComponentType(ID_CICS_URI_MAP);
    public static final DmhComponentType CICS_WEB_SERVICE           = new DmhComponentType(ID_CICS_WEB_SERVICE);
    public static final DmhComponentType LITERAL                    = new DmhComponentType(ID_LITERAL);
    public static final DmhComponentType BMS_MAP_DEFINITION         = new DmhComponentType(ID_BMS_MAP_DEFINITION);
    public static final DmhComponentType SQL_COLUMN_REFERENCE       = new DmhComponentType(ID_SQL_COLUMN_REFERENCE);
    public static final DmhComponentType SQL_TABLE_REFERENCE        = new DmhComponentType(ID_SQL_TABLE_REFERENCE);
    public static final DmhComponentType ENTRY_POINT                = new DmhComponentType(ID_ENTRY_POINT);
    public static final DmhComponentType STATEMENT                  = new DmhComponentType(ID_STATEMENT);
    public static final DmhComponentType SQL_CURSOR_REFERENCE       = new DmhComponentType(ID_SQL_CURSOR_REFERENCE);
    public static final DmhComponentType ONLINE_DATA_STORE          = new DmhComponentType(ID_ONLINE_DATA_STORE);
    public static final DmhComponentType BMS_MAP_SET_DEFINITION     = new DmhComponentType(ID_BMS_MAP_SET_DEFINITION);
    public static final DmhComponentType IMS_DBD                    = new DmhComponentType(ID_IMS_DBD);
    public static final DmhComponentType IMS_PSB                    = new DmhComponentType(ID_IMS_PSB);
    public static final DmhComponentType IMS_PCB                    = new DmhComponentType(ID_IMS_PCB);
    public static final DmhComponentType IMS_SEGMENT                = new DmhComponentType(ID_IMS_SEGMENT);
    public static final DmhComponentType LIBRARY                    = new DmhComponentType(ID_LIBRARY);
    public static final DmhComponentType IO_RECORD_DESCRIPTION      = new DmhComponentType(ID_IO_RECORD_DESCRIPTION);
    public static final DmhComponentType SITE                       = new DmhComponentType(ID_SITE);
    public static final DmhComponentType APPLICATION                = new DmhComponentType(ID_APPLICATION);
    public static final DmhComponentType DD_NAME                    = new DmhComponentType(ID_DD_NAME);
    public static final DmhComponentType PROJECT                    = new DmhComponentType(ID_PROJECT);
    public static final DmhComponentType IMS_TRANSACTION            = new DmhComponentType(ID_IMS_TRANSACTION);
    public static final DmhComponentType IMS_SUBSYSTEM              = new DmhComponentType(ID_IMS_SUBSYSTEM);                                                         
    public static final DmhComponentType CONCATENATION_SET          = new DmhComponentType(ID_CONCATENATION_SET);
    public static final DmhComponentType DATA_ELEMENT_REFERENCE     = new DmhComponentType(ID_DATA_ELEMENT_REFERENCE);
    public static final DmhComponentType CICS_GROUP                 = new DmhComponentType(ID_CICS_GROUP);
    public static final DmhComponentType LABEL                      = new DmhComponentType(ID_LABEL);
    public static final DmhComponentType DATA_ELEMENT_NAME          = new DmhComponentType(ID_DATA_ELEMENT_NAME);
    public static final DmhComponentType ANALYSIS_QUEUE_ROW         = new DmhComponentType(ID_ANALYSIS_QUEUE_ROW);
    public static final DmhComponentType APPLICATION_COMPONENT      = new DmhComponentType(ID_APPLICATION_COMPONENT);
    public static final DmhComponentType CHANGE_IMPACT_ROW          = new DmhComponentType(ID_CHANGE_IMPACT_ROW);
    public static final DmhComponentType DB2_TABLE                  = new DmhComponentType(ID_DB2_TABLE);
    public static final DmhComponentType DB2_COLUMN                 = new DmhComponentType(ID_DB2_COLUMN);         
    public static final DmhComponentType DB2_STORED_PROCEDURE       = new DmhComponentType(ID_DB2_STORED_PROCEDURE);          
    public static final DmhComponentType DB2_SUBSYSTEM              = new DmhComponentType(ID_DB2_SUBSYSTEM);        
    public static final DmhComponentType SQL_STORED_PROCEDURE_REFERENCE = new DmhComponentType(ID_SQL_STORED_PROCEDURE_REFERENCE);         
    public static final DmhComponentType DB2_VIEW                   = new DmhComponentType(ID_DB2_VIEW);         

    public static final DmhComponentType GENERIC_COMPONENT          = new DmhComponentType(ID_GENERIC_COMPONENT);

    /**
     * Java initializes static fields in textual order, so this array must stay below the constants
     * it lists; placed above them, its entries would still be null and every lookup would throw a
     * NullPointerException on getId. Array order decides which entry a name search finds first.
     */
    private static DmhComponentType[] allTypes = {  
            UNKNOWN_COMPONENT,
            PROGRAM,
            DATA_ELEMENT,
            DATA_STORE,
            DATA_SET,
            RUN_UNIT,
            CICS_TRANSACTION,
            BATCH_JOB,
            JOB_STEP,
            MEMBER,
            CONTROL_TRANSFER,
            CICS_ONLINE_REGION,
            LITERAL,
            BMS_MAP_DEFINITION,
            SQL_COLUMN_REFERENCE,
            SQL_TABLE_REFERENCE,
            ENTRY_POINT,
            STATEMENT,
            SQL_CURSOR_REFERENCE,
            ONLINE_DATA_STORE,
            BMS_MAP_SET_DEFINITION,
            IMS_DBD,
            IMS_PSB,
            LIBRARY,
            IO_RECORD_DESCRIPTION,
            SITE,
            APPLICATION,
            DD_NAME,
            PROJECT,
            IMS_TRANSACTION,
            IMS_SUBSYSTEM,
            CONCATENATION_SET,
            DATA_ELEMENT_REFERENCE,
            CICS_GROUP,
            LABEL,
            DATA_ELEMENT_NAME,
            ANALYSIS_QUEUE_ROW,
            APPLICATION_COMPONENT,
            CHANGE_IMPACT_ROW,
            DB2_TABLE,
            DB2_COLUMN,
            DB2_STORED_PROCEDURE,
            DB2_SUBSYSTEM,
            SQL_STORED_PROCEDURE_REFERENCE,
            DB2_VIEW,
            IMS_PCB,
            IMS_SEGMENT,
            GENERIC_COMPONENT,
            CICS_PIPELINE,
            CICS_URI_MAP,
            CICS_WEB_SERVICE
           };
    
    /**
     * Set once by the constructor; no method in the class changes it afterwards.
     */
    private int value;

    /*
     * Constructs an instance of an asset type
     */
    public DmhComponentType(int value) {
        this.value = value;
    }


    /**
     * 
     * @return the name for this AssetType
     */
    public String getName() {
        // Returned when the lookup fails, and also the text that getComponentTypeByName compares
        // against for such a type.
        String assetTypeName = "Unknown asset type name.";
        try {
            // Nothing is cached, so each call repeats the lookup.
            AssetType at = AssetType.lookup(getId());
            assetTypeName = at.getName();
        } catch (DataObjectException e) {
            // The failure goes only to standard error; the caller receives the default text and
            // cannot tell it apart from a real name.
            e.printStackTrace();
        }
        return assetTypeName;
    }


    /**
     * Get the Description for this component Type.
     * 
     * @param dmhRequest
     * @return String
     */
    public String getDescription(DmhRequest dmhRequest)  {
        // Stays null when the lookup fails, unlike getName, which falls back to fixed text, so
        // callers must handle a null description.
        String assetTypeDescription = null;
        try {
            AssetType at = AssetType.lookup(getId());
            assetTypeDescription = at.getLabel();
        } catch (DataObjectException e) {
            e.printStackTrace();
        }
        return assetTypeDescription;
    }

    /**
     * Get the id for this AssetType
     * 
     * @return int
     */
    public int getId(){
        return value;
    }
    public static DmhComponentType getComponentTypeWithId(int id) {
        // Linear scan in array order; for example, 29 stops at IMS_TRANSACTION, while an id not
        // listed, such as 45 or 100, runs past the end and yields null.
        for(int i=0; i<allTypes.length;i++) {
            if (id == allTypes[i].getId()) {
                return (allTypes[i]);
            }
        }
        return null;
    }
    public static DmhComponentType getComponentTypeWithId(String strid) {
        // Kept at 0 when parsing fails, which selects UNKNOWN_COMPONENT in the scan below.
        int id = 0;
        try {
            // Accepts an optional sign followed by decimal digits only. For example, "6" gives
            // CICS_TRANSACTION, while " 6" with a space, "abc" or null all throw
            // NumberFormatException, leave id at 0 and return UNKNOWN_COMPONENT.
            id = Integer.parseInt(strid);
        } catch (NumberFormatException e) {}  
        for(int i=0; i<allTypes.length;i++) {
            if (id == allTypes[i].getId()) {
                return (allTypes[i]);
            }
        }
        // Reached only for text that parsed to a number with no entry, such as "45" or "100";
        // unparseable text never gets here because 0 is always in the array.
        return null;   
    }

    /**
     * Return if asset always has relationships with other component
     * @return boolean - true if components always has relationships
     */
    public boolean isForcedLink() {
        boolean is = false;
        // Only site (25), application (26) and project (28) give true; every other id, including
        // ids with no constant, falls to the default and gives false.
        switch (getId()) {
        case ID_SITE:
        case ID_APPLICATION:
        case ID_PROJECT:
            is = true;
            break;
            
        default:
            break;
        }
        return is;
        
    }
   /**
    * Get the string version of the component type id
    * 
    * @return string
    */
   public String toString() {
       // Plain decimal text of the id, such as "6" for CICS_TRANSACTION, the same form that
       // getComponentTypeWithId(String) parses back into the shared instance.
       return ""+getId();
   }

   public static DmhComponentType[] getAllTypes() {
       // Hands out the array that every lookup scans, not a copy, so an element replaced through
       // the result changes what later lookups return.
       return allTypes;
   }

   /**
    * Get the requested asset type by symbolic name
    * 
    * @param requestedAssetTypeName
    * @return the matching asset type, or null if none matches
    */
   public static DmhComponentType getComponentTypeByName(String requestedAssetTypeName) {
       DmhComponentType type = null;
       // attempt to find the asset type by symbolic name
       for (int i=0; i<allTypes.length;i++) {
           // getName performs an AssetType lookup for each entry tried, so a name with no match
           // costs one lookup per entry. A null argument never matches, because equalsIgnoreCase
           // returns false for null, and the method then returns null. An entry whose lookup
           // failed carries the default "Unknown asset type name." text, so searching for that
           // text returns the first such entry.
           if (allTypes[i].getName().equalsIgnoreCase(requestedAssetTypeName)) {
               type = allTypes[i];
               // The first case-insensitive match in array order wins, so if two types share a
               // name, only the earlier one can be found.
               break;
           }
       }
       return type;

   }
}
