package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhMessageText;

/**
 * Wraps an attribute type id so that it can be passed around typed instead of as a plain int.  This class
 * does not extend DmhComponent: attributes have no details pages, only an id and a description.
 * 
 * @see com.ibm.dmh.model.DmhComponentType
 */
public class DmhComponentAttribute 
{
    private int attribute = 0;       // Attribute ID
    private String description = null;

    static final String copyright =
                                    "Licensed Material - Property of Sample Systems" + "\n" +
                                    "5655-D92"                                       + "\n" +
                                    "(C) Copyright Sample Systems 2000, 2001"        + "\n" +
                                    "The source code for this program is not published or otherwise" + "\n" +
                                    "divested of its trade secrets, irrespective of what has been" + "\n" +
                                    "deposited with the U.S. Copyright Office.";
    
    /** Never publicly instantiate - use a pre-defined constant */
    private DmhComponentAttribute(int attribute)
    {
        // Only the constants below create instances, and each one wraps a single id for its
        // lifetime.
        this.attribute = attribute;
    }

    //
    // Totals, counts and other numeric attributes
    //
    public static final int ID_NUMBER_OF_PROGRAM_RECORDS = 26;
    public static final int ID_NUMBER_OF_COMMENT_LINES = 27;
    public static final int ID_NUMBER_OF_NONCOMMENT_LINES = 28;
    public static final int ID_NUMBER_OF_BLANK_LINES = 29;

    /**
     * These ids are not in numeric order and do not form a contiguous range; each must match an
     * attr_type_id row in dmh_attr_name.
     */
    public static final int ID_SOURCE_CONCATENATION_SET_ID = 73;
    public static final int ID_NUMBER_OF_SPLITTING_NODES = 83;
    public static final int ID_SOURCE_SQL_CONCATENATION_SET_ID = 127;
    public static final int ID_NUMBER_OF_MEMBER_RECORDS  = 106;
    public static final int ID_SCAN_PARAMETER_FOR_COBOL = 124;
    public static final int ID_SCAN_PARAMETER_FOR_PLI = 125;

    /**
     * Ids 600 to 604 have no typed instance below, so they can only be used as plain ints.
     */
    public static final int ID_DMH_METRICS_GROUP = 600;
    public static final int ID_DMH_MTX_HALSTEAD_BASE = 601;
    public static final int ID_DMH_MTX_HALSTEAD_EFFORT = 602;
    public static final int ID_DMH_MTX_ESSEN_COMPLEXITY = 603;
    public static final int ID_DMH_MTX_CYCLO_COMPLEXITY = 604;

    //
    // WARNING: These only specifically define SOME attributes!  Add more if you find need to reference them explicitly.
    //
    public static final DmhComponentAttribute NUMBER_OF_PROGRAM_RECORDS = new DmhComponentAttribute(ID_NUMBER_OF_PROGRAM_RECORDS);
    /**
     * Only some ids get a typed constant; create one here before passing that attribute around
     * typed.
     */
    public static final DmhComponentAttribute SOURCE_CONCATENATION_SET_ID = new DmhComponentAttribute(ID_SOURCE_CONCATENATION_SET_ID);
    public static final DmhComponentAttribute SOURCE_SQL_CONCATENATION_SET_ID = new DmhComponentAttribute(ID_SOURCE_SQL_CONCATENATION_SET_ID);
    public static final DmhComponentAttribute NUMBER_OF_MEMBER_RECORDS = new DmhComponentAttribute(ID_NUMBER_OF_MEMBER_RECORDS);
    public static final DmhComponentAttribute SCAN_PARAMETER_FOR_COBOL = new DmhComponentAttribute(ID_SCAN_PARAMETER_FOR_COBOL);
    public static final DmhComponentAttribute SCAN_PARAMETER_FOR_PLI = new DmhComponentAttribute(ID_SCAN_PARAMETER_FOR_PLI);    
    
    /** The attribute type id (attr_type_id in dmh_attr_name) */
    public final int getId() { return this.attribute; }    

    /**
     * This returns a meaningful name for the attribute; the value is queried from the DB once and then cached.
     */
    public final String getDescription()
    {
    	// A null description means it has not been read yet; once a value is stored, no further
    	// query is issued for this instance.
    	if (description == null)
        {
            String sql = "SELECT description " + 
    	                 " FROM $(SCHEMA).dmh_attr_name WHERE attr_type_id = ?";
            // The message text is read on every uncached call and handed to the query helper along
            // with the SQL and the id.
            String defaultValue = DmhMessageText.getText("component_attribute"); 
    		description = DmhDatabase.executeReusableQueryForSingleString(sql, new Object[]{new Integer(getId())}, defaultValue);
            // The trimmed text is what gets cached, so the trim runs once per instance and later
            // calls return the stored value unchanged.
            description = description.trim();
        }
        
        return description;
    }    
}
