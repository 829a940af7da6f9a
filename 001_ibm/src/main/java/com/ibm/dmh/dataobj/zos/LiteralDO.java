/*
 * Loads a literal's text and the entry points whose symbol matches that text, each on first
 * request, and caches both on the instance. getLiteralName runs load, which reads dmh_literal by
 * the literal id. getNamedEntryPoints runs loadEntryPts, which calls getLiteralName itself, so a
 * first request for entry points can run both queries. Entry point objects are taken from
 * AssetDataObjectRegister when present and registered otherwise, so callers share instances. Both
 * loaders log the SQL and its parameters on failure and rethrow it as a DataObjectException.
 */
package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhComponentLiteral;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhString;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class LiteralDO extends AssetDataObjectImpl {

	static final String copyright = 
		"Licensed Material - Property of Example Vendor\n" +
		"5655-D92\n" +
		"(C) Copyright Example Vendor 2004\n" +
		"The source code for this program is not published or otherwise\n" +
		"divested of its trade secrets, irrespective of what has been\n" +
		"deposited with the U.S. Copyright Office.";

	/**************************************************************************
	 * Instance variables
	 **************************************************************************/
	private String    _literalName   	= null;
	/**
	 * Null means the entry points are not loaded yet; an empty array means they were loaded and
	 * none matched, which is not queried again.
	 */
	private EntryPointDO[] _epDOs = null;
	
	/**************************************************************************
	* Class constants
	***************************************************************************/
	public static final String ASSET_TYPE_NAME = "Literal";

	/**************************************************************************
	* Constructor methods
	***************************************************************************/
	public LiteralDO(DataObjectKey key) throws DataObjectException {
		// The key is rebuilt from the single int returned by getIntId(1, -1), so the literal is
		// identified by that one id alone.
		_key = new DataObjectKeyImpl(key.getIntId(1, -1));
		_type = AssetType.lookup(ASSET_TYPE_NAME);
	}
	
	/**************************************************************************
	* Implementation of DataObject interface methods
	***************************************************************************/
	public DmhComponent getDmhComponent() {
		// Reads the same id as the constructor, but with 0 rather than -1 as the fallback
		// argument; the component gets a null first argument.
		DmhComponentKey cKey = new DmhComponentKey( getKey().getIntId(1, 0) );
		return new DmhComponentLiteral( null, cKey);
	}

	/**
	 * Returns a descriptive name for this data object.
	 * @return String - the object's name
	 */
	public String getName() {
		// Load failures are swallowed and the empty string is returned. loadEntryPts gets its
		// match value from getLiteralName, so such a failure propagates from it.
		String name = "";
		try{ name = getLiteralName(); } catch (DataObjectException doExc){}
		return name;
	}
	
	/**************************************************************************
	* Abstract method implementations
	***************************************************************************/
	/**
	 * Loads the object's data.
	 */
	public void load() throws DataObjectException {
		StringBuffer sql = new StringBuffer();
		//formulate sql to get names of literals from dmh_literal table
		sql.append("SELECT lit.literal_text")
			.append(" FROM $(SCHEMA).dmh_literal lit")
			.append(" WHERE lit.literal_id = ?");
		
		Object[] parms = new Object[] {
			new Integer(getLiteralId())
		};
		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
			rs.setAutoTrim(true);
			// Only the first row is read, and setAttributes copies literal_text from it.
			rs.next();
			setAttributes(rs);
		} catch (Throwable t) {
			Logger l = LoggerMgr.getLogger("ImpactAnalysis");
			l.logErr(1, t);
			WsaaMessage logMsg = MsgMgr.dmh9999i("SQL with error: "+ sql);
			l.log(1, logMsg);
			StringBuffer p = new StringBuffer();
			// Parameters are joined with no separator; with one parameter, id 42 is logged as
			// "42".
			for(int i = 0; i < parms.length; i ++) {
				p.append(String.valueOf(parms[i]));
			}
			logMsg = MsgMgr.dmh9999i("Input Params: "+p);
			l.log(1, logMsg);
			WsaaMessage excMsg = null;
			SQLException sqlExc = null;
			// The SQLException is used directly or taken from a DmhException's source exception,
			// so the message can carry its error code and SQL state; any other failure reports "0"
			// for both.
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
			// Runs on success and failure alike, so the result set is closed either way.
			if( rs != null ) {
				rs.close();
				rs = null;
			}
		}
	}
	
	/**
	 * Loads the entry points for the given literal.
	 */
	private void loadEntryPts() throws DataObjectException {
		List epDOs = new LinkedList();
		// This may run load first, so a literal that cannot be loaded fails here, before the entry
		// point query is attempted.
		String transferTarget                   = getLiteralName();
		//strip single and double quotes from the symbol before matching EP_SYMBOL in DMH_EP_SYMBOL table
		transferTarget   = DmhString.strip(transferTarget, "'");
		transferTarget   = DmhString.strip(transferTarget, "\"");
		StringBuffer sql = new StringBuffer();
		
		//formulate sql to get all the entry point records which have this symbol value
		sql.append("SELECT distinct ep.COMP_UNIT_ID, ep.SEQUENCE, ep.MEMBER_ID")
			.append(" FROM $(SCHEMA).DMH_ENTRY_POINT EP")
			.append(", $(SCHEMA).DMH_EP_SYMBOL ES")
			.append(" WHERE ES.EP_SYMBOL = ?")
			.append(" AND ES.EP_SYMBOL_ID = EP.EP_SYMBOL_ID");
		
		Object[] parms = new Object[] {
			transferTarget
		};
		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
			rs.setAutoTrim(true);
			while( rs.next() ) {
				int progId = rs.getInt("COMP_UNIT_ID");
				int seq = rs.getInt("SEQUENCE");
				// Entry points are keyed by compile unit id and sequence; MEMBER_ID is selected
				// but not read.
				DataObjectKey key = new DataObjectKeyImpl(progId, seq);
				// The registered object is reused when one exists, so an entry point already
				// loaded elsewhere is not created again.
				EntryPointDO epDO = (EntryPointDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("EntryPoint"), key);
				if (epDO == null) {
					epDO = (EntryPointDO) AssetDataObjectRegister.registerDataObject(new EntryPointDO(key));
				}
				epDOs.add(epDO);
				
			}		
		} catch (Throwable t) {
			Logger l = LoggerMgr.getLogger("ImpactAnalysis");
			l.logErr(1, t);
			WsaaMessage logMsg = MsgMgr.dmh9999i("SQL with error: "+ sql);
			l.log(1, logMsg);
			// This logged copy puts a space before each parameter, unlike the message text built
			// further down.
			String parmString = "";
			for(int i = 0; i < parms.length; i ++) {
				parmString += " "+parms[i];
			}
			logMsg = MsgMgr.dmh9999i("Input Params: "+parmString);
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
		// Assigned only after the loop finishes, so a failed query leaves _epDOs null and the next
		// call retries.
		_epDOs = (EntryPointDO[]) epDOs.toArray(new EntryPointDO[0]);
	}
	
	/**
	 * Sets the data object's attributes.
	 */
	private void setAttributes(DmhResultSet rs) {
		_literalName    = rs.getString("literal_text");
	}

	
	/**************************************************************************
	* LiteralDO accessors
	***************************************************************************/
	public int getLiteralId() { return _key.getIntId(1,-1); }
	
	public String getLiteralName() throws DataObjectException {
		// A null name triggers load; if the stored text is null, every call queries again.
		if (_literalName == null) {
			load();
		}
		return _literalName;
	}
	
	public EntryPointDO[] getNamedEntryPoints() throws DataObjectException {
		// Loaded once; later calls return the same cached array.
		if (_epDOs == null){
			loadEntryPts();
		}
		return _epDOs;
	}
}
