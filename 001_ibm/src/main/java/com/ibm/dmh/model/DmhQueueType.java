package com.ibm.dmh.model;

/**
 * Describes a type of queued background process.
 *
 */

public class DmhQueueType {
	/**
	 * Queue type codes are not contiguous. 3, 6, 7, 9, 12 to 14, 18 and 19 have no constant here,
	 * so a type cannot be inferred from a range or an index.
	 */
	static final String copyright = "Licensed Material - Property of Acme\n"
							  + "5655-D92\n"
							  + "(C) Copyright Acme Inc. 2000, 2002\n"
							  + "The source code for this program is not published or otherwise\n"
							  + "divested of its trade secrets, irrespective of what has been\n"
							  + "deposited with the U.S. Copyright Office.";


	/**
	 * Build related member contentIds for given related library or concatenation set
	 */
	public static final int DMH_QUEUE_Build_RUContent						= 1;

	/**
	 * Resolve dynamic references for run_unit
	 */
	public static final int DMH_QUEUE_ResolveDynamicReferences				= 2;

	/**
	 * Analyze a member after change content
	 */
	public static final int DMH_QUEUE_Analyze_Member						= 4;

	/**
	 * Rebuilds members for given library or concatenation set
	 */
	public static final int DMH_QUEUE_Rebuild_RUContent					= 5;

	/**
	 * Identify member language
	 */
	public static final int DMH_QUEUE_Identify_Member_Language				= 8;

	/**
	 * Analyze library after change content
	 */
	public static final int DMH_QUEUE_Analyze_Library						= 10;

	/**
	 * Identify member type
	 */
	public static final int DMH_QUEUE_Identify_Member_Type					= 11;

	/**
	 * make a connection between the ims_psb and the relevant run_units
	 */
	public static final int DMH_QUEUE_Establish_PSB_For_Run_unit		= 15;

	/**
	 * Connects ims_psb to run_unit
	 */
	public static final int DMH_QUEUE_Connect_PSB_To_Run_Unit			= 16;

   /**
    * Deletes the specified member.
    */
	public static final int DMH_QUEUE_DeleteMember				        = 17;

	/**
	 * Scan members associated to a distributed app and extract dependencies
	 */
	public static final int DMH_QUEUE_ScanDistributed			        = 20;

	/**
	 * Postprocess a distributed app
	 */
	public static final int DMH_QUEUE_PostprocessDistributed			= 21;

}
