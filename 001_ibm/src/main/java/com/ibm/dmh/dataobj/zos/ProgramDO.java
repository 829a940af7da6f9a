/*
 * Represents a compiled program by its compile unit id and loads related data only when a getter
 * first needs it: its name, the file holding it, the run units that include it, the CICS URI maps
 * naming it, and its FILE-type data stores grouped by data store name. Each loader runs its own
 * query and caches its result in a field whose null value, or -1 for the file id, means not yet
 * loaded. Related objects come from AssetDataObjectRegister and are registered only when absent,
 * so they are shared with other callers. loadURIMapInfo needs the name and so may run load first.
 */
package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhComponentProgram;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.util.DmhException;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ProgramDO extends AssetDataObjectImpl implements DmhComponentDO {
	static final String copyright = 
		"Licensed Material - Property of Example Vendor\n" +
		"5655-D92\n" +
		"(C) Copyright Example Vendor 2004\n" +
		"The source code for this program is not published or otherwise\n" +
		"divested of its trade secrets, irrespective of what has been\n" +
		"deposited with the U.S. Copyright Office.";
	
	/**************************************************************************
	* Instance variables
	***************************************************************************/
	private String    _compileUnitName    = null;
	/**
	 * -1 means not loaded; it stays -1 when no compile unit row is found.
	 */
	private int       _fileId			  = -1;
	/**
	 * Set together with _fileId by loadFile, so filling it through either getter serves the other.
	 */
	private FileDO    _fileDO			  = null;
	private RunUnitDO[] _runUnitDOs       = null;
	private CicsUriMapDO[] _uriMapDOs	      = null;
	
	/**
	 * Maps each data store name to a List of DataStoreDO objects; it is built whole by
	 * loadDataStores and then only read.
	 */
	private Map 	  _ddname_to_dataStores = null;
		
	/**************************************************************************
	* Class constants
	***************************************************************************/
	public static final String ASSET_TYPE_NAME = "Program";

	/**************************************************************************
	* Constructor methods
	***************************************************************************/
	public ProgramDO(DataObjectKey key) throws DataObjectException {
		// The program is identified by the single int from getIntId(1, -1); other parts of the
		// given key are dropped.
		_key = new DataObjectKeyImpl(key.getIntId(1, -1));
		_type = AssetType.lookup(ASSET_TYPE_NAME);
	}
	
	/**************************************************************************
	* Implementation of DmhComponentDO interface methods
	***************************************************************************/
	public DmhComponent getDmhComponent() {
		// Uses 0 as the fallback argument, unlike the -1 used by getCompileUnitId.
		DmhComponentKey cKey = new DmhComponentKey( getKey().getIntId(1, 0) );
		return new DmhComponentProgram( null, cKey);
	}
	
	/**************************************************************************
	* Abstract method implementations
	***************************************************************************/
	public String getName() { return getCompileUnitName(); }
	
	/**
	 * Builds a fresh component from the id and copies only its name through setAttributes.
	 */
	public void load() {
		DmhComponentProgram p = (DmhComponentProgram) getDmhComponent();
		setAttributes(p);
	}
	
	/**************************************************************************
	* Private methods
	***************************************************************************/
	/**
	 * Loads the Map of ddName to lists of <code>DataStoreDO</code>
	 */
	private void loadDataStores() throws DataObjectException {
		// Filled locally and stored only after a successful read, so a failure leaves the field null.
		Map ddnameToDataStores = new HashMap();
		
		StringBuffer sql = new StringBuffer();
		// Only data stores of type FILE for this compile unit are selected; member_id is fetched
		// but not read.
		sql.append("SELECT ds.data_store_id")
			.append(", ds.member_id")
			.append(", ds.data_store_name")
			.append(" FROM $(SCHEMA).dmh_data_store ds")
			.append(" WHERE ds.comp_unit_id = ?")
			.append(" AND ds.data_store_type_cd = 'FILE'");
		
		Object[] parms = new Object[] {
			new Integer(getCompileUnitId())
		};
		// The query runs before the try, so if it throws there is no result set to close and the
		// exception propagates as thrown.
		DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
		rs.setAutoTrim(true);
		try {
			while (rs.next()) {
				int dstoreId = rs.getInt("data_store_id");
				String ddName = rs.getString("data_store_name");
				
				List dstores = new LinkedList();
				// Rows are grouped by name; rows (10, SYSIN), (11, SYSIN), (12, OUT) give SYSIN ->
				// [store 10, store 11] and OUT -> [store 12].
				if (ddnameToDataStores.containsKey(ddName)) {
					dstores = (List)ddnameToDataStores.get(ddName);
				} else {
					ddnameToDataStores.put(ddName, dstores);
				}
				
				// Data stores are keyed by the compile unit id plus the data store id.
				DataObjectKey key = new DataObjectKeyImpl(getCompileUnitId(), dstoreId);
				AssetDataObject dstoreDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("DataStore"), key);
				if (null == dstoreDO) {
					dstoreDO = AssetDataObjectRegister.registerDataObject(new DataStoreDO(key));
				}
				dstores.add(dstoreDO);
			}
		} finally {
			rs.close();
			rs = null;
		}
		_ddname_to_dataStores = ddnameToDataStores;
	}
	
	/**
	 * Loads the Run Units in which this program is included.
	 */
	private void loadRunUnits() throws DataObjectException {
		List runUnits = new LinkedList();
		// Each distinct pair of run unit and site that includes this compile unit as a target
		// yields one entry.
		StringBuffer sql = new StringBuffer();
		//formulate sql to get all the runUnits a program is included in
		sql.append("SELECT DISTINCT ruc.RUN_UNIT_ID as runUnitId")
			.append(", ru.SITE_ID")
			.append(" FROM $(SCHEMA).DMH_RUN_UNIT_CNTNT ruc")
			.append(", $(SCHEMA).DMH_RUN_UNIT ru")
			.append(" WHERE ruc.TARGET_CU_ID = ?")
			.append(" AND ruc.RUN_UNIT_ID  = ru.RUN_UNIT_ID");
		
		Object[] parms = new Object[] {
			new Integer(getCompileUnitId())		
		};
		DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
		rs.setAutoTrim(true);
		while( rs.next() ) {
			int ruId = rs.getInt("runUnitId");
			int siteId = rs.getInt("SITE_ID");
			DataObjectKey key = new DataObjectKeyImpl(ruId);
			RunUnitDO ruDO = (RunUnitDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("RunUnit"), key);
			if ( ruDO == null ) {
				ruDO = (RunUnitDO) AssetDataObjectRegister.registerDataObject(new RunUnitDO(key));
			}
			// The site id is written onto the shared registered object, so every holder of that
			// run unit sees the value from the latest load.
			ruDO.setSiteId(siteId);
			runUnits.add(ruDO);
		}
		rs.close(); rs = null;
		_runUnitDOs = (RunUnitDO[]) runUnits.toArray(new RunUnitDO[0]);	
	}
	
	/**
	 * Loads the file associated with the compile unit represented by this DO (program).
	 */
	private void loadFile() throws DataObjectException {
		// Only member_id is used, as the file id; comp_unit_name and update_count are selected but
		// not read.
		StringBuffer sql = new StringBuffer();
		//formulate sql to get the fileId and fileDO a program is associated with
		sql.append("SELECT cu.comp_unit_name")
			.append(", cu.member_id")
			.append(", cu.update_count")
			.append(" FROM $(SCHEMA).dmh_compile_unit cu")
			.append(" WHERE cu.comp_unit_id = ?");
		
		Object[] parms = new Object[] {
			new Integer(getCompileUnitId())	
		};
		DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
		rs.setAutoTrim(true);
		// If no row matches, neither _fileId nor _fileDO is set, so getFileId and getFileDO query
		// again on every call.
		if( rs.next() ) {
			int fileId   = rs.getInt("member_id");
			setFileId(fileId);
			DataObjectKey key = new DataObjectKeyImpl(fileId);
			_fileDO = (FileDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("File"), key);
			if( _fileDO == null ) {
				_fileDO = (FileDO) AssetDataObjectRegister.registerDataObject(new FileDO(key));
			}
		}
		rs.close(); rs = null;
	}
	
	
	private void loadURIMapInfo() throws DataObjectException {
	
		List uriMaps  = new LinkedList();
		DmhResultSet rs = null;		
		StringBuffer sql = new StringBuffer();
		//make sql to get the additional information about the URIMaps this Program is associated with
		sql.append("SELECT distinct m.urimap_id as mapId")
			.append(" FROM $(SCHEMA).dmh_cics_urimap m")
			.append(" WHERE m.CONVERT_PGM_NAME = ?")
			.append(" OR m.RESPONSE_PGM_NAME = ?");
		
		// The program name fills both placeholders, so a URI map matches when it names this
		// program as either convert or response program; getName may first run load.
		Object[] parms = new Object[] {
			new String(getName()),
			new String(getName())
		};
		try {
			rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
			rs.setAutoTrim(true);
			while( rs.next() ) {
				int mapId = rs.getInt("mapId");
				DataObjectKey key = new DataObjectKeyImpl(mapId);
				AssetDataObject mapDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("CicsUrimap"), key);
				if ( mapDO == null ) {
					mapDO = AssetDataObjectRegister.registerDataObject(new CicsUriMapDO(key));
				}
				uriMaps.add(mapDO);
			}
		} catch (Throwable t) {
			Logger l = LoggerMgr.getLogger("ImpactAnalysis");
			l.logErr(1, t);
			WsaaMessage logMsg = MsgMgr.dmh9999i("SQL with error: "+ sql);
			l.log(1, logMsg);
			logMsg = MsgMgr.dmh9999i("Input Params: "+Arrays.toString(parms));
			l.log(1, logMsg);
			WsaaMessage excMsg = null;
			SQLException sqlExc = null;
			if(t instanceof SQLException) {
				sqlExc = (SQLException) t;
			} else {
				if(t instanceof DmhException) {
					DmhException e = (DmhException) t;
					if(e.getSourceException() instanceof SQLException) {
						sqlExc = (SQLException) e.getSourceException();
					}
				}
			}
			StringBuffer p = new StringBuffer();
			for(int i = 0; i < parms.length; i ++) {
				p.append(String.valueOf(parms[i]));
			}
			if(sqlExc != null) {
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
			if( rs != null ) {
				rs.close();
				rs = null;
			}
		}
		
		// Assigned only after the query succeeds, so a failure leaves _uriMapDOs null and the next
		// call retries.
		_uriMapDOs = (CicsUriMapDO[]) uriMaps.toArray(new CicsUriMapDO[0]);	
	}
	
	
	/**
	 * Sets the data object's attributes.
	 */
	protected void setAttributes(DmhComponentProgram p) {
		// Protected, so a subclass can change which component values are copied; here only the
		// name is copied.
		setCompileUnitName( p.getName() );
	}
	
	/**************************************************************************
	* ProgramDO accessors
	***************************************************************************/
	public int getCompileUnitId() {
		return _key.getIntId(1, -1);
	}
	
	public String getCompileUnitName() {
		if( _compileUnitName == null ) {
			load();
		}
		return _compileUnitName;
	}
	
	public DataStoreDO[] getDataStores(String ddName) throws DataObjectException {
		// The map is built on the first request for any name and serves every later name.
		if (null == _ddname_to_dataStores) {
			loadDataStores();
		}
		List dataStores = new LinkedList();
		// A null, blank or unknown name gives an empty array; the lookup uses ddName exactly as
		// given, so " SYSIN" does not match the key "SYSIN".
		if (null != ddName && 0 < ddName.trim().length() && _ddname_to_dataStores.containsKey(ddName)) {
			dataStores = (List)_ddname_to_dataStores.get(ddName);
		}
		// toArray returns a new array, so callers changing it do not alter the cached lists.
		return (DataStoreDO[])dataStores.toArray(new DataStoreDO[0]);
	}
	/**
	 * This is the id of the file in which this program is contained.
	 */
	public int getFileId() throws DataObjectException {
		// A negative id means loadFile has not found a row yet.
		if( _fileId < 0 ){
			loadFile();
		}
		return _fileId;
	}
	
	public FileDO getFileDO() throws DataObjectException {
		if (_fileDO == null) {
			loadFile();
		}
		return _fileDO;
	}

	public RunUnitDO[] getRunUnits() throws DataObjectException {
		// Loaded once; later calls return the cached array.
		if (_runUnitDOs == null) {
			loadRunUnits();
		}
		return _runUnitDOs;
		
	}

	/**
	 * 
	 * @return the URIMaps this Program is related to.
	 */
	public CicsUriMapDO[] getURIMapDOs() throws DataObjectException {
		// Loaded once; an empty array is cached too and is not queried again.
		if (_uriMapDOs == null ){
			loadURIMapInfo();
		}
		return _uriMapDOs;
	}
	
	
	private void setCompileUnitName(String name) {
		_compileUnitName = name;
	}
	
	private void setFileId(int id) {
		_fileId = id;
	}
}
