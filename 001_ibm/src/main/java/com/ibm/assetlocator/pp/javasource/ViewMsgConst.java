/*
 * Defines integer message codes for the view layer, grouped by tens: 10 for unknown errors, the
 * 20s for status checks, the 30s and 40s for graph creation, 50 for view reading, 60 for view
 * retrieval and the 80s for connection failures. Nothing here checks the values for uniqueness, so
 * a new code should take a free number in its own group.
 */
package com.ibm.assetlocator.pp.javasource;

/**
 * The constants to use with the given integers.
 *
 */
public class ViewMsgConst {
	
	
	//general errors
	public static final int UKNOWN_ERROR             = 10;
	//status errors
	public static final int NOT_LEGAL_RELATION       = 20;
	public static final int NOT_LEGAL_DIRECTION      = 21;
	public static final int NOT_LEGAL_CALL           = 22;
	public static final int NOT_LEGAL_STATUS         = 23;
	//create graph errors
	public static final int NOT_LEGAL_ANALYZER       = 30;
	public static final int NOT_LEGAL_RECLIMIT       = 31;
	public static final int NOT_LEGAL_DETAILED       = 32;
	public static final int NOT_LEGAL_CHUNK_NUMBER   = 33;
	public static final int NOT_LEGAL_NODE_NUMBER    = 34;
	public static final int NOT_LEGAL_RELATION_TYPE  = 35;
	public static final int NOT_LEGAL_UP_DIRECTION_PARAM    = 36;
	public static final int NOT_LEGAL_DOWN_DIRECTION_PARAM  = 37;
	/**
	 * Graph-creation codes run on from 38 to 47, past the end of the 30s, so these 40s codes
	 * belong to the same group.
	 */
	public static final int NO_GRAPH_VERSION_EXISTS  = 38;
	public static final int NO_VIEW_TYPE_EXISTS      = 39;
	public static final int NO_NODE_NUMBER_EXISTS    = 40;
	public static final int NO_RELATION_TYPE_EXISTS  = 41;	
	public static final int NOT_LEGAL_VIEW_TYPE      = 42;
	public static final int NOT_LEGAL_BASE           = 43;
	public static final int NOT_LEGAL_POSITION_TYPE  = 44;
	public static final int NO_ANALYZER_EXISTS       = 45;
	public static final int NODE_NOT_IN_GRAPH       = 46;
	public static final int GRAPH_VERSION_IS_NOT_UPDATED  = 47;    
	
	//view errors
	public static final int NO_ERROR_TO_READ         = 50;	

	//getting view errors
	public static final int VIEW_STRUCTURE_NOT_READY = 60;
		
	
	//Connection errors
	public static final int MAL_FORMED_URL           = 80;
	/**
	 * Connection codes start at 80; no 70s codes are defined.
	 */
	public static final int OBJECT_NOT_FOUND         = 81;
	public static final int STREAM_PROBLEM           = 82;
	
	 
	
}
