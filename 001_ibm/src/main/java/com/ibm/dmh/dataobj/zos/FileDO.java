package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhComponentMember;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhRequest;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data object for one row of dmh_file, identified by file_id. Name and language load lazily
 * together, and the containers and per-range results are cached on the instance after the first
 * load.
 */
public class FileDO extends AssetDataObjectImpl {

	/*====================================================================
	 *  Registered Identifiers, Constants, and Variables
	 *==================================================================*/

	static final String copyright = 
		"Licensed Material - Property of IBM\n"
	  + "5655-D92\n"
	  + "(C) Copyright IBM Corp. 2004\n" 
	  + "The source code for this program is not published or otherwise\n" 
	  + "divested of its trade secrets, irrespective of what has been\n"
	  + "deposited with the U.S. Copyright Office.";



	/** string used to select File assets data */
	public static final String ASSET_TYPE_NAME = "File";

	/** database constant character value  */
	private static final String LANGUAGE_ASSEMBLER = "ASM";
	private static final String LANGUAGE_BINARY    = "BIN";
	private static final String LANGUAGE_COBOL     = "COB";
	private static final String LANGUAGE_EASYTRIEVE= "EASY";
	private static final String LANGUAGE_JCL       = "JCL";
	private static final String LANGUAGE_PLI       = "PLI";


	/*====================================================================
     *  Members
     *==================================================================*/

	private String  _fileName              = null;
	private String  _languageCode          = null;
	private String  _containerName         = null;
	private String  _siteName              = null;
		
	private List _containerDOs = null;
	// ranges are keyed by string containing "start,end" and map to a list of dataelements
	private Map   _statementRangesDEAs  = null;      
	// ranges are keyed by string containing "start,end" and map to a map of StatementDO->deas
	private Map   _statementRangesStmts = null;

	
	/*====================================================================
	 *  Public and Overriding Methods
	 *==================================================================*/
	/**
	 * Ctor.
	 */
	public FileDO(DataObjectKey key)
		throws DataObjectException {

		// create and save key
		_key = new DataObjectKeyImpl( key.getIntId(1, -1) );
		
		// get the appropiate AssetType object
		_type = AssetType.lookup(ASSET_TYPE_NAME); 

	}

	

	/**
	 * Determine if this DataObj exists on the database.
	 *
	 * @return true if exists, false o/w.
	 */
	public boolean exists() {
		boolean exists = false;
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT count(*)")
		   .append(" FROM $(SCHEMA).dmh_file f")
		   .append(" WHERE f.file_id = ?");
		// Any count above zero counts as existing.
		int count = DmhDatabase.executeReusableQueryForSingleInt(sql.toString(), new Object[] { new Integer(getFileId()) });
		if ( count > 0 )
			exists = true;

		return exists;
	}

	/**
	 * Gets the name of this asset.
	 */
	public String getName() {
		// Returns "-" instead of throwing when the file row cannot be loaded.
		String name = "-";
		try {
			name = getFileName();
		} catch ( DataObjectException doExc ) {
			// ignore this exception
		}
		return name;
	}
	


	/*====================================================================
	 *  Public and Overriding Accessor Methods
	 *==================================================================*/
	/** 
	 * Load the file attributes from the database
	 */
	public void load() throws DataObjectException {

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT f.file_name")
		   .append(", f.language_cd")
		   .append(" FROM $(SCHEMA).dmh_file f")
		   .append(" WHERE f.file_id = ?");
		Object[] parms = new Object[] { new Integer(getFileId()) };
		DmhResultSet rs = null;
		try {
			rs  = DmhDatabase.executeReusableQuery(sql.toString(), parms);
			rs.setAutoTrim(true);

			rs.next();
			setAttributes(rs);
		} catch ( Throwable t ) {
			// output the exception and the input parameters to the log
			Logger l = LoggerMgr.getLogger("ImpactAnalysis");
			l.logErr(1, t);
			WsaaMessage logMsg = MsgMgr.dmh9999i("SQL with error: "+sql);
			l.log(1,logMsg);
			logMsg = MsgMgr.dmh9999i("Input Params: "+Arrays.toString(parms));
			l.log(1,logMsg);
			// extract the sqlcode and sqlstate for the thrown exception
			WsaaMessage excMsg = null;
			SQLException sqlExc = null;
			if ( t instanceof SQLException ) {
				sqlExc = (SQLException) t;
			} else if ( t instanceof DmhException ) {
				DmhException e = (DmhException)t;
				if ( e.getSourceException() instanceof SQLException )
					sqlExc = (SQLException)e.getSourceException();
			}
			// Parameters are joined without a separator. For the single file id 42 this gives
			// "42".
			StringBuffer p = new StringBuffer();
			for ( int i=0; i < parms.length; i++ ) {
				p.append(String.valueOf(parms[i]));
			}
			if ( sqlExc != null ) {
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();
				excMsg = MsgMgr.dmh5487e(p.toString(),sql.toString(),Integer.toString(sqlCode),sqlState);
			} else {
				// Zeros stand in for sqlcode and sqlstate when no SQLException is found, for
				// example when no row exists and reading the result fails.
				excMsg = MsgMgr.dmh5487e(p.toString(),sql.toString(),Integer.toString(0),Integer.toString(0));
			}
			// throw a DataObjectException that wraps the underlying exception
			throw new DataObjectException(excMsg,t);
		} finally {
			// Closes the result set on success and on failure alike.
			if ( rs != null )
				rs.close();
		}
	}

	/** 
	 * Load the containers that are associated with this file
	 */
	private void loadContainer() 
		throws DataObjectException {
		
		List containers = new LinkedList();

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT c.container_id")
		   .append(" FROM $(SCHEMA).dmh_file_to_cont fc")
		   .append(", $(SCHEMA).dmh_container c")
		   .append(" WHERE fc.file_id = ?")
		   .append(" AND c.container_id = fc.container_id");
		Object[] parms = new Object[] { new Integer(getFileId()) };
		DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
		rs.setAutoTrim(true);
		
		try {
		while ( rs.next() ) {
			int containerId = rs.getInt("container_id");
			DataObjectKey key = new DataObjectKeyImpl(containerId);
			// Container objects are shared through the register, so every FileDO naming the same
			// container id gets the same instance.
			AssetDataObject containerDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("Container"), key);
			if ( containerDO == null ) {
				containerDO = AssetDataObjectRegister.registerDataObject( new ContainerDO(key) );
			}
			containers.add( containerDO );
		}		
		} finally {
			rs.close();
		}

		// Assigned only after every row is read. If the query throws, the field stays null and the
		// next call tries again.
		_containerDOs = containers;
		
	}

	/** 
	 * Load the DataElements found in this range of DMH_DATA_ELMT_ALAS
	 */
	private void loadStmtRangesDEAs(int start, int end)
	throws DataObjectException {

		String stmtRangeKey = getStmtRangeKey(start, end);
		if ( _statementRangesDEAs == null ) {
			_statementRangesDEAs = new HashMap();
		}
		// Any earlier entry for the range is dropped, and the new list is stored only after every
		// row is read, so a failed query leaves no entry and getDeclDEAs reloads it.
		if ( _statementRangesDEAs.containsKey(stmtRangeKey) ) {
			_statementRangesDEAs.remove(stmtRangeKey);
		}
		List stmtsDeaDOs = new LinkedList();

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT DEA.COMP_UNIT_ID")
		   .append(", DEA.ALIAS_ID")
		   .append(" FROM $(SCHEMA).DMH_DATA_ELMT_ALAS DEA")
		   .append(" WHERE DEA.MEMBER_ID      = ?")
		   .append(" AND DEA.FILE_LINE_NO >= ?")
		   .append(" AND DEA.FILE_LINE_NO <= ?")
		   .append(" ORDER BY DEA.SEQUENCE");
		Object[] parms = new Object[] {new Integer(getFileId()), new Integer(start), new Integer(end) };
		DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
		rs.setAutoTrim(true);
		
		try {
		while ( rs.next() ) {
			int cuId = rs.getInt("COMP_UNIT_ID");
			int aliasId = rs.getInt("ALIAS_ID");
			DataObjectKey key = new DataObjectKeyImpl(cuId, aliasId);
			AssetDataObject deaDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("DataElement"), key);
			if ( deaDO == null ) {
				deaDO = AssetDataObjectRegister.registerDataObject( new DataElementDO(key) );
			}
			stmtsDeaDOs.add( deaDO );
		}
		} finally {
			rs.close();
		}
		_statementRangesDEAs.put(stmtRangeKey,stmtsDeaDOs);
	}

	/** 
	 * Load the Statements that have a relationship to DataElements in this range of DMH_DATA_ELMT_ALAS and build
	 * a Map between each Statement and the collection of its DataElements.
	 */
	private void loadStmtRangesStmts(int start, int end)
	throws DataObjectException {

		String stmtRangeKey = getStmtRangeKey(start, end);
		if ( _statementRangesStmts == null ) {
			_statementRangesStmts = new HashMap();
		}
		// As with the declared-element cache, the new map is stored only after every row is read,
		// so a failed query leaves no entry under this range key.
		if ( _statementRangesStmts.containsKey(stmtRangeKey) ) {
			_statementRangesStmts.remove(stmtRangeKey);
		}
		Map stmtsDEAs = new HashMap();
		
		StringBuffer sql = new StringBuffer();
		// One row comes back per distinct (comp unit, alias, source line, verb column) pair. The
		// same statement recurs across rows, and so can the same data element.
		sql.append("SELECT DISTINCT")
		   .append(" DEA.COMP_UNIT_ID")
		   .append(", DEA.ALIAS_ID")
		   .append(", USE.SOURCE_LINE_NO")
		   .append(", USE.VERB_COLUMN_NO")
		   .append(" FROM $(SCHEMA).DMH_DATA_ELMT_ALAS DEA")
		   .append(", $(SCHEMA).DMH_CU_DATA_USE    USE")
		   .append(" WHERE USE.MEMBER_ID      = ?")
		   .append(" AND USE.FILE_LINE_NO  >= ?")
		   .append(" AND USE.FILE_LINE_NO  <= ?")
		   .append(" AND USE.CMPNT_TYPE_ID  = 2")
		   .append(" AND USE.COMP_UNIT_ID   = DEA.COMP_UNIT_ID")
		   .append(" AND USE.RELATED_ID     = DEA.ALIAS_ID")
		   .append(" AND DEA.DATA_TYPE_CD  <> 'FD'")
		   .append(" AND DEA.DATA_TYPE_CD  <> 'RD'")
		   .append(" AND DEA.DATA_TYPE_CD  <> 'SD'")
		   .append(" AND DEA.LEVEL          < 88")
		   .append(" ORDER BY DEA.COMP_UNIT_ID, DEA.ALIAS_ID");
		Object[] parms = new Object[] {new Integer(getFileId()), new Integer(start), new Integer(end) };
		DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
		rs.setAutoTrim(true);

		try {
		while ( rs.next() ) {
			int cuId    = rs.getInt("COMP_UNIT_ID");
			int aliasId = rs.getInt("ALIAS_ID");
			int srcLine = rs.getInt("SOURCE_LINE_NO");
			int verbColumn = rs.getInt("VERB_COLUMN_NO");

			// find the unique statement to which this DataElement points
			DataObjectKey sKey = new DataObjectKeyImpl(cuId, srcLine, verbColumn);
			// iterate through the stmtsDEAs map, checking to see if the key of the map equals this DataObjectKey
			StatementDO stmtDO = null;
			// Statements are matched by comparing getKey(), not by a map lookup, so a match does
			// not depend on how StatementDO itself implements equality.
			Iterator stmtsIt = stmtsDEAs.keySet().iterator();
			while ( stmtsIt.hasNext() && stmtDO == null ) {
				StatementDO thisStmt = (StatementDO)stmtsIt.next();
				if ( thisStmt.getKey().equals(sKey) ) {
					stmtDO = thisStmt;
				}
			}
			// if the stmtDO was not found in the stmtsDEAs map, add it with the new datastructure for its deas
			List deas = null;
			// The first row seen for a statement gives it an empty list. The instance is reused
			// from the register when one exists.
			if ( stmtDO == null ) {
				stmtDO = (StatementDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("Statement"), sKey);
				if ( stmtDO == null ) {
					stmtDO = (StatementDO)AssetDataObjectRegister.registerDataObject( new StatementDO(sKey) );
				}
				deas = new LinkedList();
				stmtsDEAs.put(stmtDO, deas);
			} else {
				deas = (List)stmtsDEAs.get(stmtDO);
			}

			// find the unique dataelement to which this Statement points
			DataObjectKey deaKey = new DataObjectKeyImpl(cuId, aliasId);
			// iterate through the list of dataelements in deas, checking to see if the key of the dataelement equals this DataObjectKey
			DataElementDO deaDO = null;
			// Each data element is listed at most once per statement, even when several rows pair
			// them.
			Iterator deaIt = deas.iterator();
			while ( deaIt.hasNext() && deaDO == null ) {
				DataElementDO thisDEA = (DataElementDO)deaIt.next();
				if ( thisDEA.getKey().equals(deaKey) ) {
					deaDO = thisDEA;
				}
			}
			// if the deaDO was not found in the deas list, get the DataObject and add to the stmtsDea list.
			if ( deaDO == null ) {
				deaDO = (DataElementDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("DataElement"), deaKey);
				if ( deaDO == null ) {
					deaDO = (DataElementDO)AssetDataObjectRegister.registerDataObject( new DataElementDO(deaKey) );
				}
				deas.add( deaDO );
			}
		}
		} finally {
			rs.close();
		}
		_statementRangesStmts.put(stmtRangeKey,stmtsDEAs);
	}


	/** 
	 * Set the file primitive attributes
	 */
	private void setAttributes(DmhResultSet rs) {
		_fileName = rs.getString("file_name");
		// Trimmed so the exact equals() checks in the is* methods match the bare codes such as
		// "ASM" or "EASY".
		_languageCode = rs.getString("language_cd").trim();
	}


	/**
	 * Gets the all the ContainerDO assets in this FileDO.
	 */
	public ContainerDO[] getContainerDOs() throws DataObjectException {
		if ( _containerDOs == null )
			loadContainer();
		return (ContainerDO[])_containerDOs.toArray(new ContainerDO[0]);
	}


	/**
	 * Gets the name of the file's container(s)
	 */
	public String getContainerName() {
		if ( _containerName == null ) {
			try {
				boolean first = true;
				ContainerDO[] containers = getContainerDOs();
				// Names are joined with single spaces, e.g. "A B". The result is empty when there
				// are no containers or the load fails, and that empty result is cached too, so it
				// is not retried.
				_containerName = "";
				for ( int i=0; i < containers.length; i++ ) {
					if ( first ) {
						first = false;
						_containerName = containers[i].getContainerName();
					} else {
						_containerName = _containerName + " " + containers[i].getContainerName();
					}
				}
			} catch (DataObjectException e) {
				_containerName = "";
			}
		}
		return _containerName;
	}


	/**
	 * Gets the file id.
	 */
	public int getFileId() {
		return _key.getIntId(1,-1);
	}



	/**
	 * Gets the file name.
	 */
	public String getFileName() throws DataObjectException {
		// A null name means not yet loaded. load() fills both name and language code in one query.
		if ( _fileName == null )
			load();
		return _fileName;
	}



	/**
	 * Gets the language code (ASM, JCL, ...).
	 */
	private String getLanguageCode() throws DataObjectException {
		if ( _languageCode == null )
			load();
		return _languageCode;
	}



	/**
	 * Determine if file language is ASSEMBLER.
	 *
	 * @return true is ASSEMBLER, false o/w.
	 */
	public boolean isAssembler() throws DataObjectException {
		return getLanguageCode().equals(LANGUAGE_ASSEMBLER);
	}



	/**
	 * Determine if file language is BINARY.
	 *
	 * @return true is BINARY, false o/w.
	 */
	public boolean isBinary() throws DataObjectException {
		return getLanguageCode().equals(LANGUAGE_BINARY);
	}



	/**
	 * Determine if file language is COBOL.
	 *
	 * @return true is COBOL, false o/w.
	 */
	public boolean isCobol() throws DataObjectException {
		return getLanguageCode().equals(LANGUAGE_COBOL);
	}



	/**
	 * Determine if file language is EASYTRIEVE.
	 *
	 * @return true is EASYTRIEVE, false o/w.
	 */
	public boolean isEasytrieve() throws DataObjectException {
		return getLanguageCode().equals(LANGUAGE_EASYTRIEVE);
	}



	/**
	 * Determine if file language is JCL.
	 *
	 * @return true is JCL, false o/w.
	 */
	public boolean isJcl() throws DataObjectException {
		return getLanguageCode().equals(LANGUAGE_JCL);
	}



	/**
	 * Determine if file language is PLI.
	 *
	 * @return true is PLI, false o/w.
	 */
	public boolean isPli() throws DataObjectException {
		return getLanguageCode().equals(LANGUAGE_PLI);
	}



	/**
	 * Gets the name of the file's container(s) in the site(s)
	 */
	public String getSiteName() {
		if ( _siteName == null ) {
			try {
				boolean first = true;
				ContainerDO[] containers = getContainerDOs();
				_siteName = "";
				for ( int i=0; i < containers.length; i++ ) {
					String siteName = "";
					// A container without a site still adds an empty entry, so "S1", none, "S3"
					// gives "S1  S3" with two spaces.
					if ( containers[i].getSiteDO() != null ) {
						siteName = containers[i].getSiteDO().getName();
					}
					if ( first ) {
						first = false;
						_siteName = siteName;
					} else {
						_siteName = _siteName + " " + siteName;
					}
				}
			} catch (DataObjectException e) {
				_siteName = "";
			}
		}
		return _siteName;
	}

	
	/**
	 * Gets DataElement assets declared within the specified range in this file.
	 */
	public DataElementDO[] getDeclDEAs(int start, int end) throws DataObjectException {
		// Ranges are cached by their exact "start,end" text. Overlapping ranges such as (10,25)
		// and (10,30) are loaded and kept separately.
		String stmtRangeKey = getStmtRangeKey(start, end);
		if ( _statementRangesDEAs == null || !_statementRangesDEAs.containsKey(stmtRangeKey) ) {
			loadStmtRangesDEAs(start, end);
		}
		List deas = (List)_statementRangesDEAs.get(stmtRangeKey);
		return (DataElementDO[])deas.toArray(new DataElementDO[0]);

	}


	/**
	 * Gets StatementDO assets within the specified range in this file.
	 */
	public StatementDO[] getStmts(int start, int end) throws DataObjectException {
		String stmtRangeKey = getStmtRangeKey(start, end);
		if ( _statementRangesStmts == null || !_statementRangesStmts.containsKey(stmtRangeKey) ) {
			loadStmtRangesStmts(start, end);
		}
		Map stmtsMap = (Map)_statementRangesStmts.get(stmtRangeKey);
		// Order follows the HashMap's key order, not the SQL ORDER BY.
		Set stmts = stmtsMap.keySet();
		return (StatementDO[])stmts.toArray(new StatementDO[0]);
	}


	/**
	 * Gets DataElement assets within the specified StatementDO/Range in this file.
	 */
	public DataElementDO[] getStmtsDEAs(int start, int end, StatementDO statement) throws DataObjectException {
		String stmtRangeKey = getStmtRangeKey(start, end);
		if ( _statementRangesStmts == null || !_statementRangesStmts.containsKey(stmtRangeKey) ) {
			loadStmtRangesStmts(start, end);
		}
		Map stmtsMap = (Map)_statementRangesStmts.get(stmtRangeKey);
		// iterate through the stmtsDEAs map, checking to see if the key of the stmt map equals this DataObjectKey
		Iterator stmtsIt = stmtsMap.keySet().iterator();
		List deas = null;
		while ( stmtsIt.hasNext() && deas == null ) {
			StatementDO thisStmt = (StatementDO)stmtsIt.next();
			// The caller's statement is matched by key, so any StatementDO with an equal key
			// works. A statement not found in the range yields an empty array.
			if ( thisStmt.getKey().equals(statement.getKey()) ) {
				deas = (List)stmtsMap.get(thisStmt);
			}
		}
		if (deas == null) {
			deas = new LinkedList();
		}
		return (DataElementDO[])deas.toArray(new DataElementDO[0]);

	}


	/**
	 * Builds the cache key for a range, e.g. start 10 and end 25 give "10,25".
	 */
	private String getStmtRangeKey(int start, int end) {
		return new StringBuffer().append(String.valueOf(start)).append(",").append(String.valueOf(end)) .toString(); 
	}
	

	/** A file's model component is its member (ApplicationDO pairs the two the same way). */
	public void delete() {
		new DmhComponentMember(DmhRequest.currentRequest(), getFileId()).deleteComponent();
	}

}
