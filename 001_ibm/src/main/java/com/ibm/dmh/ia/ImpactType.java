/*
 * Defines the fixed set of impact types, each a single instance holding an integer id, and maps
 * ids, decimal strings and description names back to those instances. The integer constants supply
 * the ids, the ImpactType constants wrap them, and allTypes lists every instance so lookups can
 * scan it. Descriptions come from a database table: they are loaded into a static map on first use
 * and shared by all instances until reset() clears it. getName and getDescription fall back to
 * generated text when the load fails, whereas getImpactTypeByName passes the load failure on to
 * its caller.
 */
package com.ibm.dmh.ia;

import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;

import java.util.HashMap;

/**
 * Describes a type of impact (an impact type from the Impact Analysis Impact Type taxonomy). 
 * Note this only describes the impact of the analyzed Impact Asset on one neighboring Impact Asset. 
 * It does not describe the possibly larger impact (from the perspective of the analysis as a 
 * whole) of that neighboring Impact Asset, upon an ultimate Impact Asset of relevance.
 */
public class ImpactType {
	static final String copyright = 
		"Licensed Material - Property of Example Corp.\n" +
		"5655-D92\n" +
		"(C) Copyright Example Corp. 2000, 2004\n" +
		"The source code for this program is not published or otherwise\n" +
		"divested of its trade secrets, irrespective of what has been\n" +
		"deposited with the U.S. Copyright Office.";

	/**
	 * The ids are not contiguous (for example, 5 to 8 and 14 are unused), so lookups scan allTypes
	 * comparing ids rather than indexing by id.
	 */
	public static final int IA_UNKNOWN_IMPACT=0;
	public static final int IA_ORIGINAL_DATA_ELEMENT=1;
	public static final int IA_IO_RECORD_FOR_INPUT_AND_OUTPUT=2;
	public static final int IA_EP_RECEIVING_IMPACTED_DATA_ELEMENT=3;
	public static final int IA_CT_SENDING_IMPACTED_DATA_ELEMENT=4;
	public static final int IA_PROGRAM_CONTAINING_IMPACTED_DATA_ELEMENT=9;
	public static final int IA_PROGRAM_CALLED_WITH_IMPACTED_PARM=10;
	public static final int IA_PROGRAM_CALLING_WITH_IMPACTED_PARM=11;
	public static final int IA_IMPACT_RU=12;
	public static final int IA_IMPACT_DS_SEGMENT=13;
	public static final int IA_IMPACT_DS_FILE=15;
    public static final int IA_DATASET_CONTAINING_DATA_ELEMENT=16; // generic dataset
	public static final int IA_IMPACT_JOB=17;
	public static final int IA_IMPACT_TRANS=18;
	public static final int IA_GROUP_ITEM_CONTAINING_DATA_ELEMENT=19;
	public static final int IA_DATA_ELEMENT_USED_IN_CALCULATION=20;
	public static final int IA_DATA_ELEMENT_USED_IN_COMPARISON=21;
	public static final int IA_MODIFIED_BY_DATA_ELEMENT=24;
	public static final int IA_MODIFIES_DATA_ELEMENT=25;
	public static final int IA_IMPACT_JOB_DSN=26;
	public static final int IA_IMPACT_DS_RU=27;
	public static final int IA_IMPACT_REGION_DSN=28;
	public static final int IA_IMPACT_TRANS_DSN=29;
	public static final int IA_IMPACT_JOB_DS=30;
	public static final int IA_IMPACTED_EP=31;
	public static final int IA_IMPACT_CONTROL_XFER=32;
    public static final int IA_REF_IMPACTED_CMPNT=33;
	public static final int IA_IMPACT_REGION_TRANS = 34;
	public static final int IA_IMPACT_PSB = 35;
	public static final int IA_IMPACT_DS_CICS_RES = 36;
	public static final int IA_IO_RECORD_FOR_INPUT=37;
	public static final int IA_IO_RECORD_FOR_OUTPUT=38;	
	public static final int IA_IMPACTED_MQQUEUE=39;
	public static final int IA_FILE_CONTAINING_STMT=40;
	public static final int IA_IMPACTED_DSTORE=41;
	
	public static final int IA_DISTRIBUTED=100;  

	public static final int IA_OUTSIDE_SCOPE=500;
	public static final int IA_ACROSS_COMPOSITE_APPL=501; // these are composite application impact types
	  
	/**
	 * The constructor is private, so these constants are the only instances and each id here has
	 * exactly one object; every lookup method hands back these same objects.
	 */
	public static final ImpactType UNKNOWN_IMPACT = new ImpactType(IA_UNKNOWN_IMPACT);
	public static final ImpactType ORIGINAL_DATA_ELEMENT = new ImpactType(IA_ORIGINAL_DATA_ELEMENT);
	public static final ImpactType IO_RECORD_FOR_INPUT_AND_OUTPUT = new ImpactType(IA_IO_RECORD_FOR_INPUT_AND_OUTPUT);
	public static final ImpactType EP_RECEIVING_IMPACTED_DATA_ELEMENT = new ImpactType(IA_EP_RECEIVING_IMPACTED_DATA_ELEMENT);
	public static final ImpactType CT_SENDING_IMPACTED_DATA_ELEMENT = new ImpactType(IA_CT_SENDING_IMPACTED_DATA_ELEMENT);
	public static final ImpactType PROGRAM_CONTAINING_IMPACTED_DATA_ELEMENT = new ImpactType(IA_PROGRAM_CONTAINING_IMPACTED_DATA_ELEMENT);
	public static final ImpactType PROGRAM_CALLED_WITH_IMPACTED_PARM = new ImpactType(IA_PROGRAM_CALLED_WITH_IMPACTED_PARM);
	public static final ImpactType PROGRAM_CALLING_WITH_IMPACTED_PARM = new ImpactType(IA_PROGRAM_CALLING_WITH_IMPACTED_PARM);
	public static final ImpactType IMPACT_RU = new ImpactType(IA_IMPACT_RU);
	public static final ImpactType IMPACT_DS_SEGMENT = new ImpactType(IA_IMPACT_DS_SEGMENT);
	public static final ImpactType IMPACT_DS_FILE = new ImpactType(IA_IMPACT_DS_FILE);
	public static final ImpactType DATASET_CONTAINING_DATA_ELEMENT = new ImpactType(IA_DATASET_CONTAINING_DATA_ELEMENT);
	public static final ImpactType IMPACT_JOB = new ImpactType(IA_IMPACT_JOB);
	public static final ImpactType IMPACT_TRANS = new ImpactType(IA_IMPACT_TRANS);
	public static final ImpactType GROUP_ITEM_CONTAINING_DATA_ELEMENT = new ImpactType(IA_GROUP_ITEM_CONTAINING_DATA_ELEMENT);   
	public static final ImpactType DATA_ELEMENT_USED_IN_CALCULATION = new ImpactType(IA_DATA_ELEMENT_USED_IN_CALCULATION);   
	public static final ImpactType DATA_ELEMENT_USED_IN_COMPARISON = new ImpactType(IA_DATA_ELEMENT_USED_IN_COMPARISON);     
	public static final ImpactType MODIFIED_BY_DATA_ELEMENT = new ImpactType(IA_MODIFIED_BY_DATA_ELEMENT); 	
	public static final ImpactType MODIFIES_DATA_ELEMENT = new ImpactType(IA_MODIFIES_DATA_ELEMENT);      	
	public static final ImpactType IMPACT_JOB_DSN = new ImpactType(IA_IMPACT_JOB_DSN);                      	
	public static final ImpactType IMPACT_DS_RU = new ImpactType(IA_IMPACT_DS_RU);                        	
	public static final ImpactType IMPACT_REGION_DSN = new ImpactType(IA_IMPACT_REGION_DSN);               	
	public static final ImpactType IMPACT_TRANS_DSN = new ImpactType(IA_IMPACT_TRANS_DSN);                 	
	public static final ImpactType IMPACT_JOB_DS = new ImpactType(IA_IMPACT_JOB_DS);                        	
	public static final ImpactType IMPACTED_EP = new ImpactType(IA_IMPACTED_EP);                            	
	public static final ImpactType IMPACT_CONTROL_XFER = new ImpactType(IA_IMPACT_CONTROL_XFER);            	
	public static final ImpactType REF_IMPACTED_CMPNT = new ImpactType(IA_REF_IMPACTED_CMPNT);                     	
	public static final ImpactType IMPACT_REGION_TRANS = new ImpactType(IA_IMPACT_REGION_TRANS);               	
	public static final ImpactType IMPACT_PSB = new ImpactType(IA_IMPACT_PSB);               	
	public static final ImpactType IMPACT_DS_CICS_RES = new ImpactType(IA_IMPACT_DS_CICS_RES);               	
	public static final ImpactType IO_RECORD_FOR_INPUT = new ImpactType(IA_IO_RECORD_FOR_INPUT);               	
	public static final ImpactType IO_RECORD_FOR_OUTPUT = new ImpactType(IA_IO_RECORD_FOR_OUTPUT);               	
	public static final ImpactType IMPACTED_MQQUEUE = new ImpactType(IA_IMPACTED_MQQUEUE);               
	public static final ImpactType FILE_CONTAINING_STMT = new ImpactType(IA_FILE_CONTAINING_STMT);               
	public static final ImpactType IMPACTED_DSTORE = new ImpactType(IA_IMPACTED_DSTORE);   
	  
    public static final ImpactType IMPACTED_DISTRIBUTED = new ImpactType(IA_DISTRIBUTED); 
	  
	public static final ImpactType OUTSIDE_SCOPE = new ImpactType(IA_OUTSIDE_SCOPE);
	  
	public static final ImpactType ACROSS_COMPOSITE_APPL = new ImpactType(IA_ACROSS_COMPOSITE_APPL);

	
	/**
	 * This must stay after the constants above: static initializers run in text order, so moving
	 * the array earlier would fill it with nulls. A type left out of this array is never found by
	 * getImpactTypeWithId or getImpactTypeByName.
	 */
	private static ImpactType[] allTypes = {UNKNOWN_IMPACT,
		ORIGINAL_DATA_ELEMENT,
		IO_RECORD_FOR_INPUT_AND_OUTPUT,
		EP_RECEIVING_IMPACTED_DATA_ELEMENT,
		CT_SENDING_IMPACTED_DATA_ELEMENT,
		PROGRAM_CONTAINING_IMPACTED_DATA_ELEMENT,
		PROGRAM_CALLED_WITH_IMPACTED_PARM,
		PROGRAM_CALLING_WITH_IMPACTED_PARM,
		IMPACT_RU,
		IMPACT_DS_SEGMENT,
 		IMPACT_DS_FILE,
        DATASET_CONTAINING_DATA_ELEMENT, 
		IMPACT_JOB,
		IMPACT_TRANS,
		GROUP_ITEM_CONTAINING_DATA_ELEMENT,
		DATA_ELEMENT_USED_IN_CALCULATION,    
		DATA_ELEMENT_USED_IN_COMPARISON,     
		MODIFIED_BY_DATA_ELEMENT,   
		MODIFIES_DATA_ELEMENT, 	      	
		IMPACT_JOB_DSN,  		
		IMPACT_DS_RU,   			
		IMPACT_REGION_DSN,   		
		IMPACT_TRANS_DSN ,   		
		IMPACT_JOB_DS ,   			
		IMPACTED_EP ,   			
		IMPACT_CONTROL_XFER , 
		REF_IMPACTED_CMPNT ,   
		IMPACT_REGION_TRANS,  
		IMPACT_PSB,   
		IMPACT_DS_CICS_RES,   
		IO_RECORD_FOR_INPUT,   
		IO_RECORD_FOR_OUTPUT,     
		IMPACTED_MQQUEUE,
		FILE_CONTAINING_STMT,
		IMPACTED_DSTORE,
		IMPACTED_DISTRIBUTED,
		OUTSIDE_SCOPE,
		ACROSS_COMPOSITE_APPL};

	/**
	 * The impact type id, fixed at construction and used as the key into descriptions.
	 */
	private int value;
	/**
	 * A cache from Integer id to description text, shared by all instances; null means not loaded
	 * yet, cleared by reset(), or dropped after a failed load.
	 */
	private static HashMap descriptions;

	private ImpactType(int value) {
		this.value = value;
	}

	protected boolean equals(ImpactType aType) {
		return (getId() == aType.getId());
	}

	public boolean equals(int aTypeId) {
		return (getId() == aTypeId);
	}

	/**
	 * The query runs only while the cache is null, so later calls return the same map without
	 * going to the database.
	 */
	private static HashMap getDescriptions() throws ImpactAnalysisException {
		if (descriptions == null) {
			descriptions = new HashMap();
			DmhResultSet rs = null;
            try {
                rs = DmhDatabase.executeQuery(
                    "SELECT impact_type_id, description FROM $(SCHEMA).dmh_impact_type");
                while (rs.next()) {
                    Integer impId = new Integer(rs.getInt("impact_type_id"));
                    String desc = rs.getString("description");
                    descriptions.put(impId, desc); 
                }
            } catch (Exception e) {
							// Dropping the partly filled map makes the next call retry the whole
							// load instead of serving an incomplete cache.
							descriptions = null;
							throw new ImpactAnalysisException(e);
            }
			finally {
				if (rs != null) {
					// This runs on success and on failure alike, after the catch block has already
					// cleared the cache.
					rs.close();
				}
			}
		}
		return descriptions;
	}

	/**
	 * Makes the next description lookup reload from the database; being package-private, only
	 * classes in this package can call it.
	 */
	static void reset() {
		descriptions = null;
	}

	/**
	 * The name is the description, so getImpactTypeByName matches against this same trimmed text.
	 */
	public String getName() {
		return getDescription();
	}

	public String getDescription() {
		String desc=null;
        try {
            // A load failure is swallowed here, which leaves desc null so that it falls through to
            // the generated text below.
            desc = (String) getDescriptions().get(new Integer(value));
        } catch (ImpactAnalysisException e) {
        }
		if (desc == null) {
			// This covers both a failed load and an id with no row in the table; for example,
			// IMPACT_JOB with no row yields "Unknown impact type: 17".
			desc = "Unknown impact type: " + value;
		}
		// Leading and trailing blanks in the stored text are removed, which affects the
		// case-insensitive match in getImpactTypeByName.
		return desc.trim();
	}

	public int getId() {
		return value;
	}

	/**
	 * Returns null, not UNKNOWN_IMPACT, when no type has the id; for example, id 5 gives null.
	 */
	public static ImpactType getImpactTypeWithId(int id) {
		for (int i=0; i < allTypes.length; i++) {
			if (id == allTypes[i].getId()) {
				return allTypes[i];
			}
		}
		return null;
	}

	// always need an impact type, so set to 0 if not a valid string id
	public static ImpactType getImpactTypeWithId(String strid) {
		// A null or non-numeric string leaves id at 0 and so finds UNKNOWN_IMPACT, but a string
		// that parses to an unlisted id, such as "5", still returns null.
		int id=0;
		try {
			id=Integer.parseInt(strid);
		} catch (NumberFormatException nfe) { };
		for (int i=0; i < allTypes.length; i++) {
			if (id == allTypes[i].getId()) {
				return allTypes[i];
			}
		}
		return null;
	}

	public String toString() {
		// Yields the decimal id, which the String lookup turns back into the same instance; for
		// example, IMPACT_JOB gives "17".
		return ""+getId();
	}

	public static ImpactType[] getAllTypes() {
		// Returns the shared array itself, so writing into it changes what every lookup in this
		// class finds.
		return allTypes;
	}

  public static ImpactType getImpactTypeByName(String requestedImpactTypeName) throws ImpactAnalysisException {
	 // The table is loaded up front so that a database failure is thrown to the caller; otherwise
	 // getName would hide it and every name would become the fallback text.
	 getDescriptions();
	 ImpactType type=null;
	 // There is no early exit, so if several types share a description the last one in allTypes
	 // wins; a null or unmatched name returns null.
	 for (int i=0; i < allTypes.length; i++) {
	   if (allTypes[i].getName().equalsIgnoreCase(requestedImpactTypeName)) {
	     type = allTypes[i];
	   }
	 }
	 return type;
  }

}
