package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentDataElement;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.util.DmhException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A DataElementDO object represents the DMH asset Data Element for purposes of impact analysis.
 * 
 */
public class DataElementDO extends AliasTypeDO
implements DmhComponentDO
{
	static final String copyright =
		"Licensed Material - Property of Example Company"
		+ "\n" + "5655-D92"
		+ "\n" + "(C) Copyright Example Company 2004"
		+ "\n" + "The source code for this program is not published or otherwise"
		+ "\n" + "divested of its trade secrets, irrespective of what has been"
		+ "\n" + "deposited with the U.S. Copyright Office.";
		
	public static final String ASSET_TYPE_NAME = "DataElement";

	// Codes for the section in which a data element is defined.
	public static final String COMMUNICATION_SECTION = "C";
    public static final String FILE_SECTION = "F";
    public static final String LINKAGE_SECTION = "L";
    public static final String REPORT_SECTION = "R";
    public static final String LOCAL_STORAGE_SECTION = "S";
    public static final String WORKING_STORAGE_SECTION = "W";
    public static final String UNDEFINED_SECTION = "U";
    
	/**
	 * The fields below are loaded lazily. Strings and arrays use null to mean "not loaded", and
	 * ints use -1. A stored value that stays negative or null triggers a fresh query on every
	 * access.
	 */
	private String _dataElementName = null;   // Name of the data element.
	private int _physicalLength = -1;          // Physical length.
	private int _physicalOffset = -1;          // Physical offset.
	private String _memberName = null;        // Member name containing the data element.
	private String _libraryName = null;       // Library name containing data element.
	private String _siteName = null;          // Site name containing subject data element.
	private String _dataTypeCode = null;      // Data type code for the data element.
	private String _definingSectionType = null;  // Section the data element is defined in (see SECTION type constants).
	private int _fileId = -1;                 // File id used if present.
	private FileDO _fileDO = null;            // File DO if present.
	private String _programName = null;       // Name of the subject data element's  program.
	private ProgramDO _programDO = null;      // Program DO for the subject data element's  program.
	private int _rootDEAId = -1;              // The id of the root (group) of the data element.
	private DataElementDO _rootDEADO = null;  // The root (group) data element of the data element.
	private int _parentDEAId = -1;            // The id of the direct parent data element, if present.
	private DataElementDO[] _childDEADOs = null;  // The data elements that are direct children. Null until loaded.
	private DataElementDO _parentDEADO = null;  // The direct parent data element, if present.
	private DataElementDO[] _parentDEADOs = null;  // The data element's ancestors all the way to the root. Null until loaded.
	private int _initLiteralId = -1;          // Initializing literal id, if present.
	private LiteralDO _initLiteralDO = null;  // Initializing literal for data element, if present.
	private ControlTransferDO[] _controlXferDOs = null;  // Control transfers that use the data element directly.
	private ControlTransferDO[] _namedControlXferDOs = null;  // Control transfers that this data element uses by name.
	private Map _deaDOsAtOffset = null;       // A map of offset range keys to arrays of data element DOs found in that range.
	private Map _paramSeqNumsInEntryPointMap = null;  // A map that associates entry points with a map of integer sequence numbers in which the data element is used as a formal parameter.
	private Map _instructsToDStores = null;  // Map that associates IO instructions that reference the data element with the data stores that are written/read using the data element.

	/**
	 * Creates a DataElementDO that serves as a facade that contains the DataElementDO key.  The DataElementDO key is
	 * made up of the compile unit id and data element alias id. 
	 * 
	 * @param  key The key that uniquely identifies the data element.
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	public DataElementDO(DataObjectKey key) throws DataObjectException
	{
	    // Only ids 1 and 2 of the given key are kept: compile unit id and alias id. A missing id
	    // becomes -1.
	    _key = new DataObjectKeyImpl(key.getIntId(1, -1), key.getIntId(2, -1)); 
		_type = AssetType.lookup(ASSET_TYPE_NAME);
	}
	
	/**
	 * Determines if the data element is still in existence in the DMH database.
	 *
	 * @return True if the data element still exists in the database, and false if it does not.
	 */
	public boolean exists()
	{
		boolean exists = false;
		StringBuffer sql = new StringBuffer();
		
		sql.append("SELECT count(*) FROM $(SCHEMA).DMH_DATA_ELMT_ALAS")
     	.append(" WHERE comp_unit_id = ?")
     	.append(" AND alias_id = ?");
 		int count = DmhDatabase.executeReusableQueryForSingleInt(sql.toString()
 		        , new Object[]{ new Integer(getCompileUnitId())
 		                       ,new Integer(getAliasId())
 		});
 		if (count > 0){
 			exists = true;
 		}
		
		return exists;
	}
	
	/**
	 * Creates and returns a DmhComponentDataElement for the data element.
	 *
	 * @return The DmhComponentDataElement form of the data element.
	 */
	public DmhComponent getDmhComponent() 
	{
        // The compile unit id defaults to 0 here and the alias id to -1, unlike getCompileUnitId,
        // which defaults both to -1. The component is created without a name.
        DmhComponentKey cKey = new DmhComponentKey(getKey().getIntId(1, 0), 
                getKey().getIntId(2, -1));
		return new DmhComponentDataElement(null, cKey);
	}
	
	/**
	 * Returns the name of the data element.
	 *
	 * @return  The name of the data element.
	 */
	public String getName() 
	{
		return getDataElementName();
	}
	
	/**
	 * Loads the attribute data for the data element from the data store.
	 */
	public void load()
	{
	    // This path fills only the name, file id, length, offset and type code. The section,
	    // parent and root come from loadStorageInfo instead.
	    DmhComponentDataElement de = (DmhComponentDataElement)getDmhComponent();
	    setAttributes(de);
	}
	
	/**
	 * Returns the map that associates an internally stored entry point key to a map of integer sequence numbers
	 * in which the data element is used as a parameter.  The entry point key is built from the compile unit id and
     * the sequence number of the entry point.  The body of the map is loaded if necessary.
	 * 
	 * @return The map that associates entry point keys to the integer sequence numbers in which the data element is used as a formal parameter.
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	private Map getParamSeqNumInEntryPointMap() throws DataObjectException
	{
		if (_paramSeqNumsInEntryPointMap == null) loadFormalParamInfo();
		return _paramSeqNumsInEntryPointMap;
	}

	/**
	 * Returns an array of keys for entry points in which the data element is used as a formal parameter.  The keys
	 * returned are the compile unit id and sequence number of the entry points. 
	 * 
	 * @return The array of keys for entry points in which the data element is used as a formal parameter.
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	private DataObjectKey[] getEPKeysWithFormalParams() throws DataObjectException
	{
		List epKeys = new LinkedList();
		// Keys come out in HashMap iteration order, so the order is not sorted by name or
		// sequence.
		Iterator epKeyI = getParamSeqNumInEntryPointMap().keySet().iterator();
		while (epKeyI.hasNext()){
			DataObjectKey epKey = (DataObjectKey)epKeyI.next();
			epKeys.add(epKey);
		}
		return (DataObjectKey[])epKeys.toArray(new DataObjectKey[0]);
	}
	
	/**
	 * Returns a map whose keys are the ProgramDOs of the programs that call the given entry point.
	 * The values are null until the actual parameter data elements are loaded.
	 * 
	 * @param epDO The entry point program.
	 * @return The map of caller programs of the entry point.
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	private Map getCallerCUs(EntryPointDO epDO) throws DataObjectException {
	    // Keys are the caller ProgramDOs, so duplicate callers collapse into one entry. The null
	    // values are filled in later with each caller's data element lists.
	    Map callingCUsMap = new HashMap(); 
	    ProgramDO[] callingProgramDOs = epDO.getCallerPrograms();
	    for(int i = 0; i < callingProgramDOs.length; i++){
	        ProgramDO callingProgramDO = callingProgramDOs[i];
	        callingCUsMap.put(callingProgramDO, null);
	    }
        return callingCUsMap;
    }
	
	/**
	 * Loads a list of all the DataElementDOs in the given caller program that is passed to the subject
	 * entry point as an actual parameter from the given sequence number position.
	 * 
	 * @param epDO The entry point program.
	 * @param callerCU The caller program.
	 * @param seqNo The sequence number of the parameter passing.
	 * @return List of data elements.
	 * @throws DataObjectException
	 */
	private List getCallerCUsDEAs(EntryPointDO epDO, ProgramDO callerCU, Integer seqNo) throws DataObjectException{
        StringBuffer sqlDEA = new StringBuffer();
        // This statement finds transfers whose target is a data element (component type 2). The
        // called name is matched through a literal attached to that data element.
        sqlDEA.append("SELECT act.CMPNT_TYPE_ID")
          .append(", act.RELATED_ID")
          .append(" FROM $(SCHEMA).DMH_CONTROL_XFER cnx")
          .append(", $(SCHEMA).DMH_LITERAL lit")
          .append(", $(SCHEMA).DMH_LIT_FOR_DEA lfd")
          .append(", $(SCHEMA).DMH_ACTUAL_PARM act")
          .append(" WHERE cnx.COMP_UNIT_ID  = ?")
          .append(" AND cnx.CMPNT_TYPE_ID = 2")
          .append(" AND cnx.COMP_UNIT_ID  = lfd.COMP_UNIT_ID")
          .append(" AND cnx.RELATED_ID    = lfd.ALIAS_ID")
          .append(" AND lfd.LITERAL_ID    = lit.LITERAL_ID")
          .append(" AND lit.LITERAL_TEXT  = ?")
          .append(" AND cnx.COMP_UNIT_ID  = act.COMP_UNIT_ID")
          .append(" AND cnx.XFER_ID       = act.XFER_ID")
          .append(" AND act.SEQUENCE      = ?");
        
        StringBuffer sqlLIT = new StringBuffer();
        // This statement finds transfers whose target is a literal (component type 12). The
        // literal text itself is matched against the entry point name.
        sqlLIT.append("SELECT act.CMPNT_TYPE_ID")
          .append(", act.RELATED_ID")
          .append(" FROM $(SCHEMA).DMH_CONTROL_XFER cnx")
          .append(", $(SCHEMA).DMH_ACTUAL_PARM  act")
          .append(", $(SCHEMA).DMH_LITERAL      lit")
          .append(" WHERE cnx.COMP_UNIT_ID  = ?")
          .append(" AND cnx.CMPNT_TYPE_ID = 12")
          .append(" AND cnx.RELATED_ID    = lit.LITERAL_ID")
          .append(" AND lit.LITERAL_TEXT  = ?")
          .append(" AND cnx.COMP_UNIT_ID  = act.COMP_UNIT_ID")
          .append(" AND cnx.XFER_ID       = act.XFER_ID")
          .append(" AND act.SEQUENCE      = ?");
        
        // Both statements take the same three parameters in the same order: caller compile unit
        // id, entry point name, parameter sequence. That lets them share one parms array. Adding a
        // placeholder to either statement means the two can no longer share it.
        StringBuffer[] sqls = {sqlDEA, sqlLIT};
		Object[] parms = { new Integer(callerCU.getCompileUnitId())
                          ,epDO.getEpName()
                          ,seqNo};
         
		// For each actual parameter passed ...
		DmhResultSet rs = null;
		// The lists from both statements are appended in statement order. A data element matched
		// by both appears twice.
		List deaDOs = new LinkedList();
		for (int i = 0; i < sqls.length; i++) {
		    try{
		        rs = DmhDatabase.executeReusableQuery(sqls[i].toString(), parms);
		        rs.setAutoTrim(true);
		        AssetType deAssetType = AssetType.lookup(DataElementDO.ASSET_TYPE_NAME, AssetType.UNKNOWN_TYPE);
		        while(rs.next()){
		            int actualParamAssetTypeId = rs.getInt("CMPNT_TYPE_ID");
		            // Only actual parameters whose component type resolves to the data element
		            // asset type are kept. Literals and other kinds of actual parameters are
		            // skipped.
		            if(AssetType.lookup(actualParamAssetTypeId, AssetType.UNKNOWN_TYPE).equals(deAssetType)){
		                int actualParamAliasId = rs.getInt("RELATED_ID");
		    	        // The actual parameter belongs to the caller's compile unit, so the key
		    	        // uses the caller's id and not this element's.
		    	        DataObjectKey key = new DataObjectKeyImpl(callerCU.getCompileUnitId(), actualParamAliasId);
		    	        AssetDataObject deaDO = AssetDataObjectRegister.getDataObject(AssetType.lookup(DataElementDO.ASSET_TYPE_NAME), key);
		    	        if (deaDO == null) {
		    	            // A new DataElementDO keeps only the key until one of its getters
		    	            // loads data.
		    	            deaDO = AssetDataObjectRegister.registerDataObject(new DataElementDO(key));
		    	        } 
		    	        deaDOs.add(deaDO);		        
		            }
		        }
	        } catch (Throwable t) {
                Logger l = LoggerMgr.getLogger("ImpactAnalysis");
                l.logErr(1, t);
                WsaaMessage logMsg = MsgMgr.dmh9999i("SQL with error: " + sqls[i]);
                l.log(1, logMsg);
                logMsg = MsgMgr.dmh9999i("Input Params: " + Arrays.toString(parms));
                l.log(1, logMsg);
                WsaaMessage excMsg = null;
                // Any failure, not only an SQL error, is logged and rethrown as a
                // DataObjectException. The SQL code and state come from an SQLException, or from
                // the SQLException a DmhException wraps. Otherwise both are reported as 0. The
                // message carries the statement and the parameters joined without separators.
                SQLException sqlExc = null;
                if (t instanceof SQLException) {
                    sqlExc = (SQLException)t;
                } else if (t instanceof DmhException) {
                    DmhException e = (DmhException)t;
                    if (e.getSourceException() instanceof SQLException) sqlExc = (SQLException)e.getSourceException();
                }
                StringBuffer p = new StringBuffer();
                for (int j = 0; j < parms.length; j++) {
                    p.append(String.valueOf(parms[j]));
                }
                if (sqlExc != null) {
                    int sqlCode = sqlExc.getErrorCode();
                    String sqlState = sqlExc.getSQLState();
                    excMsg = MsgMgr.dmh5487e(p.toString(), sqls[i].toString(),
                            Integer.toString(sqlCode), sqlState);
                } else {
                    excMsg = MsgMgr.dmh5487e(p.toString(), sqls[i].toString(),
                            Integer.toString(0), Integer.toString(0));
                }
                throw new DataObjectException(excMsg, t);
	        } finally {
	            if (rs != null) rs.close();
	        }
		}
		return deaDOs;
    }

    /**
	 * Determines if the data element is a filler item, that is, a data element named FILLER.
	 * 
	 * @return True, if the data element is a filler item, and false if it is not.
	 * @throws DataObjectException if an error from the data store occurs. 
	 */
	public boolean isFiller() throws DataObjectException
	{
		// The name may be filled by loadStorageInfo or by load(), whichever ran first. Either way
		// it is compared after trimming and without regard to case.
		if (_dataElementName == null) loadStorageInfo();
		
		boolean filler = false;
		if(_dataElementName.trim().equalsIgnoreCase("FILLER")) filler = true;
		return filler;
	}

	/**
	 * Loads a list of all the direct DataElementDOs that are contained within the subject data element; the children.
	 * 
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	private void loadChildren() throws DataObjectException 
	{
		List childDOs = new LinkedList();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT DEA.ALIAS_ID as child_id")
		   .append(", DEA.PHYS_OFFSET as child_offset")
		   .append(" FROM $(SCHEMA).DMH_DATA_ELMT_ALAS DEA")
		   .append(" WHERE DEA.COMP_UNIT_ID = ?")
		   .append(" AND DEA.PARENT_ALIAS_ID = ?");
		
		Object[] parms = { new Integer(getCompileUnitId())
                          ,new Integer(getAliasId()) 
        };
         
		DmhResultSet rs = null;
		try{
		    rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
		    rs.setAutoTrim(true);
		    while(rs.next()){
		        int childDEId = rs.getInt("child_id");
		        // A row whose parent is itself is skipped, so a self-parented root never lists
		        // itself among its children.
		        if (childDEId != getAliasId()){ // Exclude self-based reference
			        DataObjectKey key = new DataObjectKeyImpl(getCompileUnitId(), childDEId);
			        // DOs are looked up in the shared register before a new one is created, so one
			        // instance per key is shared by every caller. The same lookup-then-register
			        // step appears in each loader below.
			        AssetDataObject deDO = AssetDataObjectRegister.getDataObject(AssetType.lookup(DataElementDO.ASSET_TYPE_NAME), key);
			        if (deDO == null) {
			            deDO = AssetDataObjectRegister.registerDataObject(new DataElementDO(key));
			        } 
			        childDOs.add(deDO);
		        }
		    }
        } catch (Throwable t) {
            Logger l = LoggerMgr.getLogger("ImpactAnalysis");
            l.logErr(1, t);
            WsaaMessage logMsg = MsgMgr.dmh9999i("SQL with error: " + sql);
            l.log(1, logMsg);
            logMsg = MsgMgr.dmh9999i("Input Params: " + Arrays.toString(parms));
            l.log(1, logMsg);
            WsaaMessage excMsg = null;
            SQLException sqlExc = null;
            if (t instanceof SQLException) {
                sqlExc = (SQLException)t;
            } else if (t instanceof DmhException) {
                DmhException e = (DmhException)t;
                if (e.getSourceException() instanceof SQLException) sqlExc = (SQLException)e.getSourceException();
            }
            StringBuffer p = new StringBuffer();
            for (int i = 0; i < parms.length; i++) {
                p.append(String.valueOf(parms[i]));
            }
            if (sqlExc != null) {
                int sqlCode = sqlExc.getErrorCode();
                String sqlState = sqlExc.getSQLState();
                excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(),
                        Integer.toString(sqlCode), sqlState);
            } else {
                excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(),
                        Integer.toString(0), Integer.toString(0));
            }
            throw new DataObjectException(excMsg, t);
        } finally {
            if (rs != null) rs.close();
        }
		_childDEADOs = (DataElementDO[])childDOs.toArray(new DataElementDO[0]);
	}
	
	/**
	 * Loads the DataElementDOs of the subject data element's CU (program) that overlap the start offset or begin
	 * within the given offset range, and caches them under the key for that range.
	 *  
	 * @throws DataObjectException
	 */
	private void loadDataElemDOsBetweenOffsets(int offsetStart, int offsetEnd) throws DataObjectException
	{
		// The cache is per instance and keyed by the exact start and end pair. Overlapping but
		// different ranges are queried and stored separately.
		if (_deaDOsAtOffset == null) _deaDOsAtOffset = new HashMap();
		String offsetKey = getOffsetLocationKey(offsetStart, offsetEnd);
		if (! _deaDOsAtOffset.containsKey(offsetKey)){
			List deDOs = new LinkedList();
			StringBuffer sql = new StringBuffer();
			// This statement selects other elements in this compile unit whose type code is CHAR,
			// GRP, NUMB or PTR. The codes are compared padded to four characters. An element
			// qualifies when it starts before offsetStart and its last byte lies at or past offsetStart,
			// or it starts exactly at offsetStart, or it starts after offsetStart and no later
			// than offsetEnd. Example with offsetStart 10 and offsetEnd 19: offset 5 with length 8
			// ends at byte 12 and is included. Offset 5 with length 6 ends at byte 10 and is
			// included; offset 5 with length 5 ends at byte 9 and is excluded. Offset 19 is included and offset 20 is not.
			sql.append("SELECT DEA2.ALIAS_ID as related_id")
			   .append(" FROM $(SCHEMA).DMH_DATA_ELMT_ALAS DEA1")
			   .append(", $(SCHEMA).DMH_DATA_ELMT_ALAS DEA2")
			   .append(" WHERE DEA1.COMP_UNIT_ID = ?")
			   .append(" AND DEA1.ALIAS_ID = ?")
			   .append(" AND DEA2.COMP_UNIT_ID = DEA1.COMP_UNIT_ID")
			   .append(" AND DEA2.ALIAS_ID <> DEA1.ALIAS_ID")
			   .append(" AND (DEA2.DATA_TYPE_CD = 'CHAR'")
			   .append("  OR  DEA2.DATA_TYPE_CD  = 'GRP '")
			   .append("  OR  DEA2.DATA_TYPE_CD  = 'NUMB'")
			   .append("  OR  DEA2.DATA_TYPE_CD  = 'PTR ')")
			   .append(" AND ((DEA2.PHYS_OFFSET < ?")
			   .append("  AND  ((DEA2.PHYS_OFFSET + DEA2.PHYS_LENGTH) - 1)")
			   .append("                        >= ?)")
			   .append(" OR (DEA2.PHYS_OFFSET   = ?)")
			   .append(" OR (DEA2.PHYS_OFFSET   > ?")
			   .append(" AND  DEA2.PHYS_OFFSET  <= ?))")
			   .append(" ORDER BY DEA2.SEQUENCE");
			// The parameter order must follow the placeholders: compile unit, alias, offsetStart
			// four times, then offsetEnd.
			Object[] parms = { new Integer(getCompileUnitId())
					          ,new Integer(getAliasId())
					          ,new Integer(offsetStart)
					          ,new Integer(offsetStart)
					          ,new Integer(offsetStart)
					          ,new Integer(offsetStart)
					          ,new Integer(offsetEnd)
			};
			             
			DmhResultSet rs = null;
			try {
			    rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);		    
			    rs.setAutoTrim(true);
			    while(rs.next()){
			        int relatedDEId = rs.getInt("related_id");
			        DataObjectKey key = new DataObjectKeyImpl(getCompileUnitId(), relatedDEId);
			        AssetDataObject deDO = AssetDataObjectRegister.getDataObject(AssetType.lookup(DataElementDO.ASSET_TYPE_NAME), key);
			        if (deDO == null) {
			            deDO = AssetDataObjectRegister.registerDataObject(new DataElementDO(key));
			        } 
			        deDOs.add(deDO);
			    }
			    DataElementDO[] deaDOsAtSameOffset = (DataElementDO[])deDOs.toArray(new DataElementDO[0]);
			    // The array is cached only after the whole result is read, so a failed query
			    // leaves no entry and the next call queries again. An empty result caches an empty
			    // array, so it is not queried again.
			    _deaDOsAtOffset.put(offsetKey, deaDOsAtSameOffset);
	        } catch (Throwable t) {
		        Logger l = LoggerMgr.getLogger("ImpactAnalysis");
		        l.logErr(1, t);
		        WsaaMessage logMsg = MsgMgr.dmh9999i("SQL with error: " + sql);
		        l.log(1, logMsg);
		        logMsg = MsgMgr.dmh9999i("Input Params: " + Arrays.toString(parms));
		        l.log(1, logMsg);
		        WsaaMessage excMsg = null;
		        SQLException sqlExc = null;
		        if (t instanceof SQLException) {
		        	sqlExc = (SQLException)t;
		        } else if (t instanceof DmhException) {
		        	DmhException e = (DmhException)t;
		        	if (e.getSourceException() instanceof SQLException) sqlExc = (SQLException)e.getSourceException();
		        }
		        StringBuffer p = new StringBuffer();
		        for (int i = 0; i < parms.length; i++) {
		        	p.append(String.valueOf(parms[i]));
		        }
		        if (sqlExc != null) {
		        	int sqlCode = sqlExc.getErrorCode();
		        	String sqlState = sqlExc.getSQLState();
		        	excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(),
		        			Integer.toString(sqlCode), sqlState);
		        } else {
		        	excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(),
		        			Integer.toString(0), Integer.toString(0));
		        }
		        throw new DataObjectException(excMsg, t);
		    } finally {
		       if (rs != null) rs.close();
		    }
		}
	}

	/**
	 * Loads a map from internally created entry point keys (compile unit id and entry point sequence number)
	 * to the formal parameter sequence numbers at which the data element is used.  Entry points that share
	 * a name are grouped under the key of the first one found.
	 * 
	 * @throws DataObjectException
	 */
	private void loadFormalParamInfo() throws DataObjectException	
	{
		_paramSeqNumsInEntryPointMap = new HashMap();
		StringBuffer sql = new StringBuffer();
		// Rows are ordered by entry point name and then entry point sequence. The loop depends on
		// that order to detect a name change.
		sql.append("SELECT es.EP_SYMBOL as epName")
		   .append(", fp.SEQUENCE as parmSeq")
		   .append(", ep.SEQUENCE as epSeq")
		   .append(" FROM $(SCHEMA).DMH_FORMAL_PARM fp")
		   .append(", $(SCHEMA).DMH_ENTRY_POINT ep")
		   .append(", $(SCHEMA).DMH_EP_SYMBOL es")
		   .append(" WHERE fp.COMP_UNIT_ID = ?")
		   .append(" AND fp.ALIAS_ID = ?")
		   .append(" AND ep.COMP_UNIT_ID = fp.COMP_UNIT_ID")
		   .append(" AND ep.EP_SYMBOL_ID = fp.EP_SYMBOL_ID")
		   .append(" AND es.EP_SYMBOL_ID = fp.EP_SYMBOL_ID")
		   .append(" ORDER BY es.EP_SYMBOL")
		   .append(", ep.SEQUENCE");
		
		Object[] parms = { new Integer(getCompileUnitId())
                          ,new Integer(getAliasId()) 
        };
         
		DmhResultSet rs = null;
		try{
		    rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);		    
		    rs.setAutoTrim(true);
		    String prevName = "";
		    Map sequenceNumbers = null;
		    while(rs.next()){
		        int parameterSeqNum = rs.getInt("parmSeq");
		        String entryPointName = rs.getString("epName");
		        int entryPointSeqNum = rs.getInt("epSeq");
		        // The entry point key pairs this element's compile unit id with the entry point
		        // sequence. It is not the entry point symbol id.
		        DataObjectKey key = new DataObjectKeyImpl(getCompileUnitId(), entryPointSeqNum);
		        
		        // Detect control break for entry points and get ready for a new list of sequence numbers
		        if (! entryPointName.equals(prevName)){
		        	sequenceNumbers = new HashMap();
		        	_paramSeqNumsInEntryPointMap.put(key, sequenceNumbers);
		        }
		        
	        	// The value stays null until getCallerProgramsActualParamDEAs replaces it with a
	        	// map of caller programs. A parameter sequence seen twice for one name collapses
	        	// into one key.
	        	sequenceNumbers.put(new Integer(parameterSeqNum), null);
		        prevName = entryPointName;
		    }
       } catch (Throwable t) {
           Logger l = LoggerMgr.getLogger("ImpactAnalysis");
           l.logErr(1, t);
           WsaaMessage logMsg = MsgMgr.dmh9999i("SQL with error: " + sql);
           l.log(1, logMsg);
           logMsg = MsgMgr.dmh9999i("Input Params: " + Arrays.toString(parms));
           l.log(1, logMsg);
           WsaaMessage excMsg = null;
           SQLException sqlExc = null;
           if (t instanceof SQLException) {
               sqlExc = (SQLException)t;
           } else if (t instanceof DmhException) {
               DmhException e = (DmhException)t;
               if (e.getSourceException() instanceof SQLException) sqlExc = (SQLException)e.getSourceException();
           }
           StringBuffer p = new StringBuffer();
           for (int i = 0; i < parms.length; i++) {
               p.append(String.valueOf(parms[i]));
           }
           if (sqlExc != null) {
               int sqlCode = sqlExc.getErrorCode();
               String sqlState = sqlExc.getSQLState();
               excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(),
                       Integer.toString(sqlCode), sqlState);
           } else {
               excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(),
                       Integer.toString(0), Integer.toString(0));
           }
           throw new DataObjectException(excMsg, t);
        } finally {
           if (rs != null) rs.close();
        }
	}

	/**
	 * Loads the name, type, section, member, parent, length, offset and root attribute data for the data element.
	 * 
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	private void loadStorageInfo() throws DataObjectException 
	{
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT sym.SYMBOL_TEXT")
		   .append(", dea.DATA_TYPE_CD")
		   .append(", dea.LEVEL")
		   .append(", dea.SEQUENCE")
		   .append(", dea.PHYS_OFFSET")
		   .append(", dea.PHYS_LENGTH")
		   .append(", dea.PARENT_ALIAS_ID")
		   .append(", dea.MEMBER_ID")
		   .append(", dea.DECL_START_LINE")
		   .append(", dea.DECL_END_LINE")
		   .append(", dea.ROOT_ALIAS_ID")
		   .append(", dea.DEFINING_SECTION")
		   .append(" FROM $(SCHEMA).DMH_DATA_ELMT_ALAS dea")
		   .append(", $(SCHEMA).DMH_SYMBOL sym")
		   .append(" WHERE dea.COMP_UNIT_ID = ?")
		   .append(" AND dea.ALIAS_ID = ?")
		   .append(" AND dea.SYMBOL_ID = sym.SYMBOL_ID");
                    
		Object[] parms = { new Integer(getCompileUnitId())
                          ,new Integer(getAliasId()) 
        };
         
		DmhResultSet rs = null;
		try{
		    rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);		    
		    rs.setAutoTrim(true);
		    rs.next();
		    setAttributes(rs);
        } catch (Throwable t) {
            Logger l = LoggerMgr.getLogger("ImpactAnalysis");
            l.logErr(1, t);
            WsaaMessage logMsg = MsgMgr.dmh9999i("SQL with error: " + sql);
            l.log(1, logMsg);
            logMsg = MsgMgr.dmh9999i("Input Params: " + Arrays.toString(parms));
            l.log(1, logMsg);
            WsaaMessage excMsg = null;
            SQLException sqlExc = null;
            if (t instanceof SQLException) {
                sqlExc = (SQLException)t;
            } else if (t instanceof DmhException) {
                DmhException e = (DmhException)t;
                if (e.getSourceException() instanceof SQLException) sqlExc = (SQLException)e.getSourceException();
            }
            StringBuffer p = new StringBuffer();
            for (int i = 0; i < parms.length; i++) {
                p.append(String.valueOf(parms[i]));
            }
            if (sqlExc != null) {
                int sqlCode = sqlExc.getErrorCode();
                String sqlState = sqlExc.getSQLState();
                excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(),
                        Integer.toString(sqlCode), sqlState);
            } else {
                excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(),
                        Integer.toString(0), Integer.toString(0));
            }
            throw new DataObjectException(excMsg, t);
        } finally {
            if (rs != null) rs.close();
        }
	}

	/**
	 * Loads the names associated with the subject data element; data element name, program name, member name, library name and site name.
	 * 
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	private void loadNames() throws DataObjectException 
	{
		StringBuffer sql = new StringBuffer();
	    sql.append("SELECT s.name as site_name")
	    .append(", c.comp_unit_name")  
    	.append(", sym.symbol_text as dea_name")
    	.append(", m.member_name")
    	.append(", l.library_name")
    	.append(" FROM   $(SCHEMA).dmh_site s")
    	.append(", $(SCHEMA).dmh_library l")
    	.append(", $(SCHEMA).dmh_member  m")
    	.append(", $(SCHEMA).dmh_compile_unit c")
    	.append(", $(SCHEMA).dmh_data_elmt_alas dea")
    	.append(", $(SCHEMA).dmh_symbol sym");
	 	// The bound id is the alias id, since getDataElementId returns getAliasId.
	 	sql.append(" WHERE  dea.comp_unit_id = ?")
 	 	.append(" and dea.alias_id = ?")
 	 	.append(" and dea.symbol_id = sym.symbol_id ")
 	 	.append(" and c.member_id = m.member_id ")
 		.append(" and m.library_id = l.library_id ")
        .append(" and dea.comp_unit_id = c.comp_unit_id ")
        .append(" and l.site_id = s.site_id");
                    
 		Object[] parms = { new Integer(getCompileUnitId())
                          ,new Integer(getDataElementId()) 
        };
 		         
		DmhResultSet rs = null;
        try {
 		    rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
 		    rs.setAutoTrim(true);
	    
		    // When no row matches, the name fields stay null. The name getters then query again on
		    // every call.
		    if(rs.next()){
		        _dataElementName = rs.getString("dea_name");
		        _programName = rs.getString("comp_unit_name");
		        _libraryName = rs.getString("library_name");
		        _memberName = rs.getString("member_name");
		        _siteName = rs.getString("site_name");
		    }
        } catch (Throwable t) {
            Logger l = LoggerMgr.getLogger("ImpactAnalysis");
            l.logErr(1, t);
            WsaaMessage logMsg = MsgMgr.dmh9999i("SQL with error: " + sql);
            l.log(1, logMsg);
            logMsg = MsgMgr.dmh9999i("Input Params: " + Arrays.toString(parms));
            l.log(1, logMsg);
            WsaaMessage excMsg = null;
            SQLException sqlExc = null;
            if (t instanceof SQLException) {
                sqlExc = (SQLException)t;
            } else if (t instanceof DmhException) {
                DmhException e = (DmhException)t;
                if (e.getSourceException() instanceof SQLException) sqlExc = (SQLException)e.getSourceException();
            }
            StringBuffer p = new StringBuffer();
            for (int i = 0; i < parms.length; i++) {
                p.append(String.valueOf(parms[i]));
            }
            if (sqlExc != null) {
                int sqlCode = sqlExc.getErrorCode();
                String sqlState = sqlExc.getSQLState();
                excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(),
                        Integer.toString(sqlCode), sqlState);
            } else {
                excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(),
                        Integer.toString(0), Integer.toString(0));
            }
            throw new DataObjectException(excMsg, t);
        } finally {
            if (rs != null) rs.close();
        }
	}
	
	/**
	 * Loads the internal literal id for the initial value of a data element if available.
	 * 
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	private void loadInitLiteral() throws DataObjectException
	{
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT l.literal_id")
		.append(" FROM $(SCHEMA).DMH_LIT_FOR_DEA l")
		.append(" WHERE comp_unit_id = ?")
		.append(" AND alias_id = ?")
		.append(" AND initial_flag = 'T'");
                    
		Object[] parms = { new Integer(getCompileUnitId())
                          ,new Integer(getDataElementId()) 
        };
		
		DmhResultSet rs = null;
		try {
 		    rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
 		    rs.setAutoTrim(true);
		    // Only the first row flagged initial is used. With none, the id stays -1 and
		    // getInitialLiteralId queries again on every call.
		    if(rs.next()){
		        _initLiteralId = rs.getInt("literal_id");
		    }
        } catch (Throwable t) {
            Logger l = LoggerMgr.getLogger("ImpactAnalysis");
            l.logErr(1, t);
            WsaaMessage logMsg = MsgMgr.dmh9999i("SQL with error: " + sql);
            l.log(1, logMsg);
            logMsg = MsgMgr.dmh9999i("Input Params: " + Arrays.toString(parms));
            l.log(1, logMsg);
            WsaaMessage excMsg = null;
            SQLException sqlExc = null;
            if (t instanceof SQLException) {
                sqlExc = (SQLException)t;
            } else if (t instanceof DmhException) {
                DmhException e = (DmhException)t;
                if (e.getSourceException() instanceof SQLException) sqlExc = (SQLException)e.getSourceException();
            }
            StringBuffer p = new StringBuffer();
            for (int i = 0; i < parms.length; i++) {
                p.append(String.valueOf(parms[i]));
            }
            if (sqlExc != null) {
                int sqlCode = sqlExc.getErrorCode();
                String sqlState = sqlExc.getSQLState();
                excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(),
                        Integer.toString(sqlCode), sqlState);
            } else {
                excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(),
                        Integer.toString(0), Integer.toString(0));
            }
            throw new DataObjectException(excMsg, t);
        } finally {
            if (rs != null) rs.close();
        }
	}
	
	/**
	 * Loads a map of instruction strings to associated lists of DataStoreDOs.
     * The map of lists contain entries that map an instruction string, which is understood by the database to represent an IO instruction, to
     * lists of DataStoreDOs that the instruction uses. 
	 * 
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	private void loadIORecordDataStores() throws DataObjectException
	{
	    // The map is grouped by the instruction string from the database. One instruction can map
	    // to several data stores, and each store is keyed by this compile unit id and the store
	    // id.
	    _instructsToDStores = new HashMap();
	    
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT DISTINCT dr.data_store_id")
		   .append(", ds.DATA_STORE_NAME")
		   .append(", ds.DATA_STORE_TYPE_CD")
		   .append(", dr.instruction")
		   .append(", ds.MEMBER_ID")
		   .append(" FROM $(SCHEMA).DMH_DATA_RECORD dr")
		   .append(", $(SCHEMA).DMH_DATA_STORE  ds")
		   .append(" WHERE dr.COMP_UNIT_ID = ?")
		   .append(" AND dr.ALIAS_ID = ?")
		   .append(" AND dr.COMP_UNIT_ID = ds.COMP_UNIT_ID")
		   .append(" AND dr.DATA_STORE_ID = ds.DATA_STORE_ID");
	                    
		Object[] parms = { new Integer(getCompileUnitId())
	                      ,new Integer(getAliasId()) 
            };
	         
		DmhResultSet rs = null;
        try {
    		rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
    		rs.setAutoTrim(true);
		    while(rs.next()){
                int dstoreId = rs.getInt("data_store_id");
                String instruction = rs.getString("instruction");
                List instructionsDStores = null;
                if (_instructsToDStores.containsKey(instruction)){
                    instructionsDStores = (List)_instructsToDStores.get(instruction);
                } else {
                    instructionsDStores = new LinkedList();
                    _instructsToDStores.put(instruction, instructionsDStores);
                }
                DataObjectKey key = new DataObjectKeyImpl(getCompileUnitId(), dstoreId);
                AssetDataObject dstoreDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("DataStore"), key);
                if (dstoreDO == null) {
                    dstoreDO = AssetDataObjectRegister.registerDataObject(new DataStoreDO(key));
                } 
                instructionsDStores.add(dstoreDO);
		    }
        } catch (Throwable t) {
            Logger l = LoggerMgr.getLogger("ImpactAnalysis");
            l.logErr(1, t);
            WsaaMessage logMsg = MsgMgr.dmh9999i("SQL with error: " + sql);
            l.log(1, logMsg);
            logMsg = MsgMgr.dmh9999i("Input Params: " + Arrays.toString(parms));
            l.log(1, logMsg);
            WsaaMessage excMsg = null;
            SQLException sqlExc = null;
            if (t instanceof SQLException) {
                sqlExc = (SQLException)t;
            } else if (t instanceof DmhException) {
                DmhException e = (DmhException)t;
                if (e.getSourceException() instanceof SQLException) sqlExc = (SQLException)e.getSourceException();
            }
            StringBuffer p = new StringBuffer();
            for (int i = 0; i < parms.length; i++) {
                p.append(String.valueOf(parms[i]));
            }
            if (sqlExc != null) {
                int sqlCode = sqlExc.getErrorCode();
                String sqlState = sqlExc.getSQLState();
                excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(),
                        Integer.toString(sqlCode), sqlState);
            } else {
                excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(),
                        Integer.toString(0), Integer.toString(0));
            }
            throw new DataObjectException(excMsg, t);
        } finally {
            if (rs != null) rs.close();
        }
	}
	
	/**
	 * Loads all ancestors of the data element, if any.
	 * 
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	private void loadParents() throws DataObjectException
	{
		if (_parentDEADOs == null){
			List deDOs = new LinkedList();
			int childDEId = getDataElementId();
			int parentDEId = getParentDEId();
			DataElementDO parentDEDO = null;
			// The walk stops at an id that is not positive, or at a parent id equal to the current
			// child id. The second case is a root stored as its own parent. The array runs from
			// the direct parent up to the root. Each step may query the parent's storage row.
			while ((parentDEId > 0) && (parentDEId != childDEId)){
				DataObjectKey key = new DataObjectKeyImpl(getCompileUnitId(), parentDEId);
				parentDEDO = (DataElementDO)AssetDataObjectRegister.getDataObject(AssetType.lookup(DataElementDO.ASSET_TYPE_NAME), key);
				if (parentDEDO == null) {
					parentDEDO = (DataElementDO)AssetDataObjectRegister.registerDataObject(new DataElementDO(key));
				} 
				deDOs.add(parentDEDO);
				childDEId = parentDEId;
				parentDEId = parentDEDO.getParentDEId();
			}
			_parentDEADOs = (DataElementDO[])deDOs.toArray(new DataElementDO[0]);
		}
	}
	
	/**
	 * Loads a list of ControlTransferDO objects that reference the subject data elements through an actual parameter.
	 * 
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	private void loadControlXfers() throws DataObjectException
	{
		List controlXferDOs = new LinkedList();
		StringBuffer sql = new StringBuffer();
		// This is a UNION of two branches, each limited to actual parameters with XFER_SEQ 1. The
		// first branch covers transfers that target a data element (type 2) and reads the called
		// name from that element's literal. The second covers transfers that target a literal
		// directly (type 12). UNION also removes rows that both branches return alike.
		sql.append("SELECT DISTINCT LIT.LITERAL_TEXT")
		
		   .append(", ACT.SEQUENCE")
		   .append(", XFER.MEMBER_ID")
		   .append(", XFER.XFER_ID")
		   .append(", XFER.XFER_SEQ")
           .append(", XFER.transfer_type")
		   
		   .append(" FROM $(SCHEMA).DMH_ACTUAL_PARM ACT")
		   .append(", $(SCHEMA).DMH_CONTROL_XFER    XFER")
		   .append(", $(SCHEMA).DMH_DATA_ELMT_ALAS  DEA")
		   .append(", $(SCHEMA).DMH_LIT_FOR_DEA     LFD")
		   .append(", $(SCHEMA).DMH_LITERAL         LIT")
		   
		   .append(" WHERE ACT.COMP_UNIT_ID = ?")
		   .append(" AND ACT.RELATED_ID     = ?")
		   .append(" AND ACT.COMP_UNIT_ID   = XFER.COMP_UNIT_ID")
		   .append(" AND ACT.XFER_ID        = XFER.XFER_ID")
		   .append(" AND ACT.XFER_SEQ       = 1")
		   
		   .append(" AND XFER.CMPNT_TYPE_ID = 2")
		   .append(" AND XFER.COMP_UNIT_ID  = DEA.COMP_UNIT_ID")
		   .append(" AND XFER.RELATED_ID    = DEA.ALIAS_ID")
		   .append(" AND DEA.COMP_UNIT_ID   = LFD.COMP_UNIT_ID")
		   .append(" AND DEA.ALIAS_ID       = LFD.ALIAS_ID")
		   .append(" AND LFD.LITERAL_ID     = LIT.LITERAL_ID")
		   
		   .append(" UNION")
		   .append(" SELECT DISTINCT LIT.LITERAL_TEXT")
		   
		   .append(", ACT.SEQUENCE")
		   .append(", XFER.MEMBER_ID")
		   .append(", XFER.XFER_ID")
		   .append(", XFER.XFER_SEQ")
           .append(", XFER.transfer_type")
          
		   .append(" FROM $(SCHEMA).DMH_ACTUAL_PARM ACT")
		   .append(", $(SCHEMA).DMH_CONTROL_XFER    XFER")
		   .append(", $(SCHEMA).DMH_LITERAL         LIT")
		   
		   .append(" WHERE ACT.COMP_UNIT_ID = ?")
		   .append(" AND ACT.RELATED_ID     = ?")
		   .append(" AND ACT.COMP_UNIT_ID   = XFER.COMP_UNIT_ID")
		   .append(" AND ACT.XFER_ID        = XFER.XFER_ID")
		   .append(" AND ACT.XFER_SEQ       = 1")
		   .append(" AND XFER.CMPNT_TYPE_ID = 12")
		   .append(" AND XFER.RELATED_ID    = LIT.LITERAL_ID");
		
		// Each branch of the UNION takes the compile unit id and alias id, so the pair is bound
		// twice, in branch order.
		Object[] parms = { new Integer(getCompileUnitId())
                          ,new Integer(getAliasId()) 
                          ,new Integer(getCompileUnitId())
                          ,new Integer(getAliasId()) 
        };
		
		DmhResultSet rs = null;
        try {
    		rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);		    
    		rs.setAutoTrim(true);
		    while(rs.next()){
		        String literalText = rs.getString("LITERAL_TEXT");
		        int actualParmSeq = rs.getInt("SEQUENCE");
		        int xferId = rs.getInt("XFER_ID");
		        int xferSeq = rs.getInt("XFER_SEQ");
		        int memberId = rs.getInt("MEMBER_ID");
		        String xferType = rs.getString("transfer_type").trim();

		        // Control transfers are keyed by three ids: compile unit, transfer id and transfer
		        // sequence.
		        DataObjectKey key = new DataObjectKeyImpl(getCompileUnitId(), xferId, xferSeq);
                ControlTransferDO ctDO
                = (ControlTransferDO)AssetDataObjectRegister.getDataObject(
    		        		    					AssetType.lookup("ControlTransfer"), key);
		        // The transfer type and actual parameter sequence are given only when the transfer
		        // is first registered. An already registered transfer keeps its own values. The
		        // literal text and member id below are overwritten on the shared instance every
		        // time.
		        if (ctDO == null){
		            ctDO
		            = (ControlTransferDO)AssetDataObjectRegister.registerDataObject(
		                                       new ControlTransferDO(key, xferType, actualParmSeq));
		        }
		        ctDO.setLiteralText(literalText);
		        ctDO.setMemberId(memberId);
		        controlXferDOs.add(ctDO);
		    }
        } catch (Throwable t) {
            Logger l = LoggerMgr.getLogger("ImpactAnalysis");
            l.logErr(1, t);
            WsaaMessage logMsg = MsgMgr.dmh9999i("SQL with error: " + sql);
            l.log(1, logMsg);
            logMsg = MsgMgr.dmh9999i("Input Params: " + Arrays.toString(parms));
            l.log(1, logMsg);
            WsaaMessage excMsg = null;
            SQLException sqlExc = null;
            if (t instanceof SQLException) {
                sqlExc = (SQLException)t;
            } else if (t instanceof DmhException) {
                DmhException e = (DmhException)t;
                if (e.getSourceException() instanceof SQLException) sqlExc = (SQLException)e.getSourceException();
            }
            StringBuffer p = new StringBuffer();
            for (int i = 0; i < parms.length; i++) {
                p.append(String.valueOf(parms[i]));
            }
            if (sqlExc != null) {
                int sqlCode = sqlExc.getErrorCode();
                String sqlState = sqlExc.getSQLState();
                excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(),
                        Integer.toString(sqlCode), sqlState);
            } else {
                excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(),
                        Integer.toString(0), Integer.toString(0));
            }
            throw new DataObjectException(excMsg, t);
        } finally {
            if (rs != null) rs.close();
        }
		_controlXferDOs = (ControlTransferDO[])controlXferDOs.toArray(new ControlTransferDO[0]);
	}
	
	/**
	 * Loads a list of ControlTransferDO objects that reference the subject data elements through a named reference.
	 * 
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	private void loadNamedControlXfers() throws DataObjectException
	{
		List controlXferDOs = new LinkedList();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT lit.literal_text")
		   .append(", lit.literal_id")
		   .append(", xfer.xfer_id")
		   .append(", xfer.xfer_seq")
		   .append(", xfer.transfer_type")
		   .append(", xfer.member_id")
		   .append(" FROM $(SCHEMA).dmh_control_xfer xfer")
		   .append(", $(SCHEMA).dmh_data_elmt_alas dea")
		   .append(", $(SCHEMA).dmh_lit_for_dea lfd")
		   .append(", $(SCHEMA).dmh_literal lit")
		   .append(" WHERE xfer.comp_unit_id = ?")
		   .append(" AND xfer.related_id = ?")
		   .append(" AND xfer.cmpnt_type_id = ?")
		   .append(" AND xfer.comp_unit_id = dea.comp_unit_id")
		   .append(" AND xfer.related_id = dea.alias_id")
		   .append(" AND dea.comp_unit_id = lfd.comp_unit_id")
		   .append(" AND dea.alias_id = lfd.alias_id")
		   .append(" AND lfd.literal_id = lit.literal_id");
		
		// The component type is bound as a parameter, resolved from ID_DATA_ELEMENT through
		// AssetType. It is not written into the text as in the other statements.
		Object[] parms = { new Integer(getCompileUnitId())
                          ,new Integer(getAliasId()) 
                          ,AssetType.lookup(AssetType.ID_DATA_ELEMENT, AssetType.UNKNOWN_TYPE).getId()
        };
		
		DmhResultSet rs = null;
		try {
 		    rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);		    
 		    rs.setAutoTrim(true);
            while(rs.next()){
		        String literalText = rs.getString("literal_text");
                int litId = rs.getInt("literal_ID");
		        int xferId = rs.getInt("XFER_ID");
		        int xferSeq = rs.getInt("XFER_SEQ");
		        int memberId = rs.getInt("MEMBER_ID");
		        String xferType = rs.getString("TRANSFER_TYPE").trim();
		        DataObjectKey key = new DataObjectKeyImpl(getCompileUnitId(), xferId, xferSeq);
                ControlTransferDO ctDO
                = (ControlTransferDO)AssetDataObjectRegister.getDataObject(
    		        		    					AssetType.lookup("ControlTransfer"), key);
		        if (ctDO == null){
		            ctDO
		            = (ControlTransferDO)AssetDataObjectRegister.registerDataObject(
		                                       new ControlTransferDO(key, xferType, 0));
		        }
		        ctDO.setLiteralText(literalText);
		        // The literal id, text and member id are set on the shared registered instance.
		        // Other holders of the same transfer see the change.
		        ctDO.setLiteralId(litId);
		        ctDO.setMemberId(memberId);
		        controlXferDOs.add(ctDO);
		    }
        } catch (Throwable t) {
            Logger l = LoggerMgr.getLogger("ImpactAnalysis");
            l.logErr(1, t);
            WsaaMessage logMsg = MsgMgr.dmh9999i("SQL with error: " + sql);
            l.log(1, logMsg);
            StringBuffer p = new StringBuffer();
            for (int i = 0; i < parms.length; i++) {
                p.append(String.valueOf(parms[i])).append(" ");
            }
            logMsg = MsgMgr.dmh9999i("Input Params: " + p);
            l.log(1, logMsg);
            WsaaMessage excMsg = null;
            SQLException sqlExc = null;
            if (t instanceof SQLException) {
                sqlExc = (SQLException)t;
            } else if (t instanceof DmhException) {
                DmhException e = (DmhException)t;
                if (e.getSourceException() instanceof SQLException) sqlExc = (SQLException)e.getSourceException();
            }
            if (sqlExc != null) {
                int sqlCode = sqlExc.getErrorCode();
                String sqlState = sqlExc.getSQLState();
                excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(),
                        Integer.toString(sqlCode), sqlState);
            } else {
                excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(),
                        Integer.toString(0), Integer.toString(0));
            }
            throw new DataObjectException(excMsg, t);
        } finally {
            if (rs != null) rs.close();
        }
		_namedControlXferDOs = (ControlTransferDO[])controlXferDOs.toArray(new ControlTransferDO[0]);
	  }
	

	
	/**
	 * Loads the attribute data for the data element from a DmhComponentDataElement.
	 * 
	 * @param de DmhComponentDataElement from which to load the attribute data.
	 */
	private void setAttributes(DmhComponentDataElement de)
	{
		_dataElementName = de.getName();
		// The file id is the member's key id. getFileId uses a value below 0 to mean "not loaded".
		_fileId = de.getMember().getKeyId();
		_physicalLength = de.getPhysicalLength();
		_physicalOffset = de.getPhysicalOffset();
		_dataTypeCode = de.getDeaTypeCd().trim();
	}
	
	/**
	 * Loads the name, type, section, member, parent, length, offset and root attribute data for the data element from a ResultSet.
	 * 
	 * @param rs ResultSet from which to load the attribute data.
	 */
	private void setAttributes(DmhResultSet rs)
	{
		_dataElementName = rs.getString("SYMBOL_TEXT");
		// Type codes are stored padded, for example 'GRP ', so they are trimmed before being kept.
		_dataTypeCode = rs.getString("DATA_TYPE_CD").trim();
		// The section code is read without its own trim. The result set is in auto-trim mode, and
		// likeALiteral compares it to the SECTION constants with equals.
		_definingSectionType = rs.getString("DEFINING_SECTION");
		_fileId = rs.getInt("MEMBER_ID");
		_parentDEAId = rs.getInt("PARENT_ALIAS_ID");
		_physicalLength = rs.getInt("PHYS_LENGTH");
		_physicalOffset = rs.getInt("PHYS_OFFSET");
		_rootDEAId = rs.getInt("ROOT_ALIAS_ID");
	}

	/**
	 * Returns the named control transfers of the data element.  Currently this is always an empty array.
	 * 
	 * @return An empty array of ControlTransferDO.
	 */
	public ControlTransferDO[] getNamedCXfers()
	{
		List controlXfers = new LinkedList();
		return (ControlTransferDO[])controlXfers.toArray(new ControlTransferDO[0]);
	}

	/**
	 * Provides the data elements that are declared in caller programs and which
	 * are used as actual parameter to the given entry point program under the caller's
	 * program compile unit that have data sequence positions that are associated with
	 * the subject data element.
	 * 
	 * @param epDO The entry point being targeted to be the origin of the search.
	 * @param callerCU The caller program being targeted as the candidate for inclusion.
	 * @return DataElementDOs from the caller program's who's DMH_ACTUAL_PARM sequence positions
	 * match the data sequence for the subject data element.
	 * @throws DataObjectException 
	 */
	public DataElementDO[] getCallerProgramsActualParamDEAs(EntryPointDO epDO, ProgramDO callerCU) throws DataObjectException{
        List callerProgramsActualParamDEA = new LinkedList();
        DataObjectKey epDOsKey = epDO.getKey();
        DataObjectKey callerCUsKey = callerCU.getKey();

        DataObjectKey[] epKeys = getEPKeysWithFormalParams();
        Map seqMap = null;
	    // The loop stops at the first entry-point key equal to the given entry point's key,
	    // because seqMap becomes non-null. The work below fills in the nested map on first use and
	    // caches it there. Each sequence number's null value becomes a map from caller ProgramDO
	    // to a list. Each null list becomes the caller's matching data elements. A later call for
	    // the same entry point and caller reuses the stored lists and runs no further queries.
	    for(int i = 0; epDO != null && i < epKeys.length && seqMap == null; i++){
	        DataObjectKey anEPKey = epKeys[i];
	        if (anEPKey.equals(epDOsKey)){
	            seqMap = (Map)getParamSeqNumInEntryPointMap().get(anEPKey);
	            // An entry point with no recorded sequence numbers gets an empty map here, so the
	            // method returns an empty array.
	            if(seqMap == null) seqMap = new HashMap();
	            Iterator seqIt = seqMap.entrySet().iterator();
	            while(seqIt.hasNext()){
	                Map.Entry seqMapEntry = (Map.Entry)seqIt.next();
	                Integer seqNum = (Integer)seqMapEntry.getKey();
	                Map callerProgramsMap  = (Map)seqMapEntry.getValue();
	                if(callerProgramsMap == null){
	                    // Each sequence number gets its own caller map, so caller lists are
	                    // queried once per sequence number. They are not shared across sequence
	                    // numbers.
	                    callerProgramsMap  = getCallerCUs(epDO);
	                    seqMapEntry.setValue(callerProgramsMap);
	                }
	                
	                Iterator callerProgramsIt = callerProgramsMap.entrySet().iterator();
	                while(callerProgramsIt.hasNext()){
	                    Map.Entry cuMapEntry = (Map.Entry)callerProgramsIt.next();
	    
	                    ProgramDO callerProgram = (ProgramDO)cuMapEntry.getKey();
	                    DataObjectKey aCuKey = callerProgram.getKey();
	                    // Only the caller whose key equals the requested caller's key is resolved.
	                    // Other callers keep a null list until they are asked for.
	                    if (aCuKey.equals(callerCUsKey)){
	                        List actualParamDEAs = (List)cuMapEntry.getValue();
	                        if (actualParamDEAs == null){
	                           actualParamDEAs = getCallerCUsDEAs(epDO, callerProgram, seqNum);
	                           cuMapEntry.setValue(actualParamDEAs);
	                        }
	                        callerProgramsActualParamDEA.addAll(actualParamDEAs);
	                    }
	                }    
	            }
	        }
	    }
	    return (DataElementDO[])callerProgramsActualParamDEA.toArray(new DataElementDO[0]);
    }
	
	/**
	 * Returns the id of the subject data element known by this data object.
	 * 
	 * @return The alias id of the subject data element.
	 */
	public int getAliasId()
	{
		return _key.getIntId(2, -1);
	}

	/**
	 * Returns the compile unit id that the subject data element is a part of.
	 * 
	 * @return The compile unit id for the subject data element.
	 */
	public int getCompileUnitId()
	{
		return _key.getIntId(1, -1);
	}
	
	/**
	 * Returns the direct children of the subject data element as an array of DataElementDOs.
	 *  
	 * @return The direct children of the subject data element as an array of DataElementDOs.
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	public DataElementDO[] getChildDOs() throws DataObjectException 
	{
		if (_childDEADOs == null) loadChildren();
		// The cached array itself is returned, not a copy.
		return _childDEADOs;
	}

	/**
	 * Returns all control transfers that reference the subject data element.
	 *  
	 * @return Array of ControlTransferDO that reference the subject data element, or an array of length 0 if none.
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	public ControlTransferDO[] getControlTransfers() throws DataObjectException 
	{
		if (_controlXferDOs == null) loadControlXfers();
		return _controlXferDOs;
	}
	
	/**
	 * Returns all named control transfers that reference the subject data element.
	 *  
	 * @return Array of ControlTransferDOs that reference the subject data element by name, or an array of length 0 if none.
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	public ControlTransferDO[] getNamedControlXfers() throws DataObjectException 
	{
		if (_namedControlXferDOs == null) loadNamedControlXfers();
		return _namedControlXferDOs;
	}
	
    /**
     * Returns the name of the program that the data element is a part of.
     * 
     * @return The name of the program that the data element is a part of.
     */
    public String getProgramName() 
    {
        // Load errors are swallowed here, so null means either no row or a failed query. The same
        // applies to the library, member and site name getters.
        if (_programName == null) {
            try {
                loadNames();
            } catch (DataObjectException e) {
            }
        }
        return _programName;
    }

	/**
	 * Returns the id of the data element.  The id is the alias id for the data element.
	 * 
	 * @return The id of the data element.
	 */
	public int getDataElementId()
	{
		return getAliasId();
	}

	/**
	 * The name of the data element.
	 * 
	 * @return The name of the data element.
	 */
	public String getDataElementName()
	{
		// This goes through load(), not loadStorageInfo, so it does not fill the section, parent
		// or root ids.
		if (_dataElementName == null) load();
		return _dataElementName;
	}

	/**
	 * Gets a list of DataStoreDOs that the data element accesses.  The instruction is used to limit the
	 * output list to those that are connected to the data element via the IO instruction.
	 * 
	 * @param instruction The IO instruction to use to limit which data stores are found to be in use.
	 * @return An array of the DataStoreDOs used
     * @throws DataObjectException 
	 */
	public DataStoreDO[] getDataStores(String instruction) throws DataObjectException 
    {
	    if(_instructsToDStores == null){
	        loadIORecordDataStores();
	    }
	    // An instruction with no recorded data stores yields an empty array rather than null.
	    List dstores = (List)_instructsToDStores.get(instruction);
	    if (dstores == null) dstores = new LinkedList();
	    return (DataStoreDO[])dstores.toArray(new DataStoreDO[0]);
    }
	
	/**
	 * The data type code of the data element.
	 * 
	 * @return The data type code of the data element.
	 */
	public String getDataTypeCode()
	{
		if (_dataTypeCode == null) load();
		// The value is trimmed again on every call, even though setAttributes already trims it.
		return _dataTypeCode.trim();
	}

	/**
	 * Returns the data elements in the same compile unit as the subject data element that overlap the
	 * start offset or begin within the given offset range.
	 * 
	 * @return The DataElementDOs found for the given offset range.
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	public DataElementDO[] getDataElementsBetween(int offsetStart, int offsetEnd) throws DataObjectException
	{
		loadDataElemDOsBetweenOffsets(offsetStart, offsetEnd);
		// The array returned is the cached one. Changing its contents changes what later calls for
		// the same range return.
		return (DataElementDO[])_deaDOsAtOffset.get(getOffsetLocationKey(offsetStart, offsetEnd));
	}
	
	/**
	 * Returns all ancestor DataElementDOs of the subject data element from its direct parent up to the root of the group that it 
	 * is a member of.  If the subject is not a member of group, an array of length zero is returned.
	 *  
	 * @return The ancestor DataElementDOs of the subject data element, or an array of length zero if there are none.
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	public DataElementDO[] getParentDataElements() throws DataObjectException
	{
		if (_parentDEADOs == null) loadParents();
		return _parentDEADOs;
	}
	
	/**
	 * Returns the direct parent of the subject data element.  If the subject is not a member of a group, null is returned.
	 *  
	 * @return The direct parent DataElementDO of the subject data element, or null if there is none.
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	public DataElementDO getParentDEADO() throws DataObjectException 
	{
		if (_parentDEADO == null){
			int childDEId = getDataElementId();
			int parentDEId = getParentDEId();
			// No parent is resolved when the stored parent id is not positive or equals this
			// element's id. Null is then returned and the check repeats on the next call.
			if ((parentDEId > 0) && (parentDEId != childDEId)){
				DataObjectKey key = new DataObjectKeyImpl(getCompileUnitId(), parentDEId);
				_parentDEADO = (DataElementDO)AssetDataObjectRegister.getDataObject(AssetType.lookup(DataElementDO.ASSET_TYPE_NAME), key);
				if (_parentDEADO == null) {
					_parentDEADO = (DataElementDO)AssetDataObjectRegister.registerDataObject(new DataElementDO(key));
				} 
			}
		}
		return _parentDEADO;
	}
	
	/**
	 * Returns the id of the direct parent of the subject data element as stored in the database.
	 * 
	 * @return The alias id of the direct parent data element.
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	public int getParentDEId() throws DataObjectException
	{
		// A negative parent id means "not loaded". A root stored as its own parent has a
		// non-negative id, so it loads only once.
		if (_parentDEAId < 0) loadStorageInfo();
		return _parentDEAId;
	}

	/**
	 * Returns the section type indicating the section in which the subject data element definition is found.  
	 * The section types are one of those listed as constants in DataElementDO.
	 * 
	 * @return The section type code for the defined data element.
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	public String getDefiningSectionType() throws DataObjectException
	{
		if (_definingSectionType == null) loadStorageInfo();
		return _definingSectionType;
	}

	/**
	 * Returns the FileDO that contains the subject data element.
	 * 
	 * @return The FileDO for the subject data element.
 	 * @throws DataObjectException if an error from the data store occurs.
	 */
	public FileDO getFileDO() throws DataObjectException {
	    if(_fileDO == null){
	       // The file key holds one id, the member id. The compile unit is not part of it.
	       DataObjectKey fileKey = new DataObjectKeyImpl(getFileId());
	       _fileDO = (FileDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("File"), fileKey);
	       if (_fileDO == null){
	           _fileDO =(FileDO) AssetDataObjectRegister.registerDataObject(new FileDO(fileKey));
	       }
	    }
	    return _fileDO;
    }
	
	/**
	 * Returns the id of the file that contains the data element.  The file id is the member id field in the database.
	 * 
	 * @return The id of the file that contains the data element.
	 */
	public int getFileId()
	{
		if (_fileId < 0) load();
		return _fileId;
	}

	/**
	 * Returns an array of entry point DOs for which the subject data element is used as a formal parameter if any.
	 * 
	 * @return Array of EntryPointDOs for entry points that use the data element as a formal parameter, or an array of length zero if none.
	 * @throws DataObjectException
	 */
	public EntryPointDO[] getFormalParamEntryPts() throws DataObjectException 
	{
		List epList = new LinkedList();
		DataObjectKey[] epKeys = getEPKeysWithFormalParams();
		for(int i = 0; i < epKeys.length; i++){
			AssetDataObject epDO = null;
			DataObjectKey epKey = epKeys[i];
			// Each key is the compile unit id and the sequence of the first entry point found for
			// a name. Entry points grouped under that name come back as one DO.
			epDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("EntryPoint"), epKey);
			if (epDO == null) {
				epDO = AssetDataObjectRegister.registerDataObject(new EntryPointDO(epKey));
			} 
			epList.add(epDO);
		}
		return (EntryPointDO[])epList.toArray(new EntryPointDO[0]);
	}

    /**
     * Returns an array of Integer formal parameter sequence numbers in which the 
     * subject data element is used in the given entry point.
     * 
     * @param epDO
     * @return array of Integers
     * @throws DataObjectException
     */
    public Integer[] getParamSeqNumbers(EntryPointDO epDO) throws DataObjectException 
	{
		Collection seqList = null;
        DataObjectKey epDOsKey = epDO.getKey();

        DataObjectKey[] epKeys = getEPKeysWithFormalParams();
        for(int i = 0; epDO != null && seqList == null && i < epKeys.length; i++){
            DataObjectKey anEPKey = epKeys[i];
            if (anEPKey.equals(epDOsKey)){
    			Map seqMapping = (Map)getParamSeqNumInEntryPointMap().get(anEPKey);
				// The sequence numbers come back in HashMap key order, not in ascending order.
				if (seqMapping != null) seqList = seqMapping.keySet();
			}
		}
		
		if (seqList == null) seqList = new ArrayList();
		return (Integer[])seqList.toArray(new Integer[0]);
	}

	/**
	 * Returns the LiteralDO that represents the initial or starting value of this data element.  Returns null if there is no
	 * literal value associated as the initial value.
	 * 
	 * @return The LiteralDO that represents the initial or starting value of this data element, or null if there is not one.
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	public LiteralDO getInitialLiteralDO() throws DataObjectException 
	{
		// A literal id of 0 or less is treated as having no initial literal, and null is returned.
		if (_initLiteralDO == null && getInitialLiteralId() > 0){
			DataObjectKey litKey = new DataObjectKeyImpl(getInitialLiteralId());
			_initLiteralDO = (LiteralDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("Literal"), litKey);
			if (_initLiteralDO == null){
				_initLiteralDO =(LiteralDO)AssetDataObjectRegister.registerDataObject(new LiteralDO(litKey));
			}
		}
		return _initLiteralDO;
	}
	
	/**
	 * Returns the id of the initial or starting literal for this data element.  The id is the internal literal id given by the database.
	 * 
	 * @return The internal literal id given to the literal assigned as the starting or initial value of the data element, or -1 if there is no starting value.
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	public int getInitialLiteralId() throws DataObjectException
	{
		if (_initLiteralId < 0) loadInitLiteral();
		return _initLiteralId;
	}

	/** 
	 * Returns the set of instruction strings associated with instructions that access this data element inside 
	 * of an IO (I/O) record. 
	 * This list can be used in conjunction with the getDataStores(String instruction) method to reveal all 
	 * of the data stores that are accessed by the data element.
	 * 
	 * @return The instruction strings associated with instructions that access this data element in an IO record.
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	public Set getIORecInstructions() throws DataObjectException
	{
	    if(_instructsToDStores == null){
	        loadIORecordDataStores();            
	    }
	    // The key set is a view of the cached map. It is not a copy.
	    return _instructsToDStores.keySet();
	}

	 /**
     * Returns the name of the subject data element's library.  Returns
     * null if the library is not known.
     * @return name
     */
    public String getLibraryName()
    {
        if(_libraryName == null){
	       try{
	           loadNames();
	       }catch(DataObjectException e){}
	    }
        return _libraryName;
    }
    
    /**
     * Returns the name of the subject data element's member.  Returns
     * null if the member name is not known.
     * @return name
     */
    public String getMemberName()
    {
        if (_memberName == null){
            try{
                loadNames();
            }catch(DataObjectException e){}
        }
        return _memberName;
    }

    public int getPhysicalLength()
    {
        // A length of -1 means "not loaded". The same holds for the offset below; both are filled
        // by load().
        if(_physicalLength < 0){
            load();
        }
        return _physicalLength;
    }

    public int getPhysicalOffset()
    {
        if(_physicalOffset < 0){
            load();
        }
        return _physicalOffset;
    }
    
	/**
	 * Gets the ProgramDO object for the program that the data element is a part of.
	 * 
	 * @return The ProgramDO for the program that the data element is declared in. 
 	 * @throws DataObjectException if an error from the data store occurs.
	 */
	public ProgramDO getProgramDO() throws DataObjectException {
        if(_programDO == null){
           // The program key holds only the compile unit id.
           DataObjectKey cuKey = new DataObjectKeyImpl(getCompileUnitId());
           _programDO = (ProgramDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("Program"), cuKey);
           if (_programDO == null){
               _programDO =(ProgramDO)AssetDataObjectRegister.registerDataObject(new ProgramDO(cuKey));
           }
        }
        return _programDO;
    }
    
	/**
	 * Returns the root DataElementDO that this data element is contained within.  This returned DataElementDO may be the subject data element.
	 * If it is not, the returned DataElementDO is said to be a group type data element; and is the direct or indirect parent of the subject data element.
	 * 
	 * @return The root DataElementDO of the data element, or the data element itself if it is not a member of a group.
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	public DataElementDO getRootDEADO() throws DataObjectException
	{
		if (_rootDEADO == null){
			// The root id may equal this element's own alias id. In that case the key built here
			// equals this element's key.
			DataObjectKey rootDEKey = new DataObjectKeyImpl(getCompileUnitId(), getRootDEAId());
			_rootDEADO = (DataElementDO)AssetDataObjectRegister.getDataObject(AssetType.lookup(DataElementDO.ASSET_TYPE_NAME), rootDEKey);
			if (_rootDEADO == null) {
				_rootDEADO = (DataElementDO)AssetDataObjectRegister.registerDataObject(new DataElementDO(rootDEKey));
			} 
		}
		return _rootDEADO;
	}

	/**
	 * Gets the ID of the root DataElementDO that this data element is contained within.  This may be the data element itself.
	 * 
	 * @return The alias ID of the root data element that this subject data element part of.  The root is the data element itself if it is not a member of a group.
	 * @throws DataObjectException if an error from the data store occurs.
	 */
	public int getRootDEAId() throws DataObjectException
	{
		if (_rootDEAId < 0) loadStorageInfo();
		return _rootDEAId;
	}
	
	 /**
     * Returns the name of the subject data element's site.
     * @return name
     */
    public String getSiteName()
    {
        if (_siteName == null){
            try{
	            loadNames();
	        }catch(DataObjectException e){}
	     }
        return _siteName;
    }
            
	/**
	 * Determines if the data element is acting as an effectively READ-ONLY type data element that is similar to a literal value.
	 * This has no bearing on the intent of the data element design to have it be a literal value.
	 * 
	 * @return True if the data element is similar to a literal (CONST like value), and false if it is not. 
	 * @throws DataObjectException 
	 */
	public boolean likeALiteral() throws DataObjectException {
	    boolean likeALiteral = false;
	    // Only working-storage elements can qualify. The element must have no modifiers itself,
	    // and no ancestor may have one either. A modified group therefore rules out every element
	    // under it.
	    if (getDefiningSectionType().equals(WORKING_STORAGE_SECTION)){
	        if (getDOsThatModifyMe().size() < 1){
	            likeALiteral = true;
	            DataElementDO[] parents = getParentDataElements();
	            for(int i = 0; i < parents.length && likeALiteral; i++){
	                DataElementDO parent = parents[i];
	                if (parent.getDOsThatModifyMe().size() > 0){
	                    likeALiteral = false;
	                }
	            }
	        }
	    }
	    return likeALiteral;
	}

	/**
     * Returns a string key that can be used to store and locate data element DOs based on an offset range.
	 * 
	 * @return String key to a map of arrays of data element DOs based on offset range.
	 */
	private String getOffsetLocationKey(int offsetStart, int offsetEnd)
	{
		// Builds the key from both offsets joined by "+", so 10 and 19 give "10+19". The separator
		// keeps pairs such as (1, 23) and (12, 3) from colliding.
		return new StringBuffer().append(String.valueOf(offsetStart)).append("+").append(String.valueOf(offsetEnd)).toString();
	}
}
