package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.util.DmhException;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * ApplicationDO is a data object representing an Application
 * as an asset.  This DO is retrieved from the asset repository.
 *
 */
public class ApplicationDO extends AssetDataObjectImpl {

	static final String copyright =
    	"Licensed Material - Property of IBM\n" +
    	"5655-D92\n" +
    	"(C) Copyright IBM Corp. 2004\n" +
    	"The source code for this program is not published or otherwise\n" +
    	"divested of its trade secrets, irrespective of what has been\n" +
    	"deposited with the U.S. Copyright Office.";
	public static final String ASSET_TYPE_NAME = "Application";

    private String _applicationName = null; // name of the application (short name)
    private String _longName = null; 		// application longer name
    private int _parentApplId = -1; 	    // application Id of the parent application, if any
    private ApplicationDO _parentApplDO = null; // data object for the parent application, if any

    private ApplicationDO[] _nestedApplDOs = null;	// array of child DO's, if any
    private AssetDataObject[] _assignedDOs = null;  // array of DO's assigned to this app, if any
    private ApplicationDO[] _nestingApplDOs = null;	// array of nesting DO's, if any


    /**
     * Retrieves application for the given key.
     * @param key key of the application identified/keyed by this data object
     * @throws DataObjectException This exception will not be thrown currently.
     */
    public ApplicationDO(DataObjectKey key)
    throws DataObjectException {

    	super();
    	// Only the first int part of the given key is kept, with -1 if it has none, so this
    	// object's key holds just the application id.
    	_key = new DataObjectKeyImpl(key.getIntId(1, -1));
    	// The type is fixed here so the register can find this object under the "Application"
    	// type. Nothing is read from the database until a getter needs it.
    	_type = AssetType.lookup(ASSET_TYPE_NAME);
    	// don't load right away, wait until properties called for.
    }


    /**
     * Retrieves the application's short name, or "-" if the name could
     * not be found for the applications's ID.
     *
     * @return	 application short name
     */
    public String getName() {

    	// This is returned when loading the name throws, so display code does not have to handle
    	// the exception.
    	String name = "-";
    	// wrap in try/catch to avoid throwing exceptions for display purposes,
    	// but caller needs to make sure getApplicationName() returned a valid value
    	try {
    		name = getApplicationName();
    	} catch (DataObjectException doExc) {
    		// use default name value
    	}

    	return name;

    } // END: getName


    /**
	 * Retrieves properties for the application.
	 * @throws DataObjectException
	 */
	public void load() throws DataObjectException {

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT short_name ")
			.append(", name ")
		    .append(", parent_appl_id ")
	    	.append(" FROM $(SCHEMA).dmh_application appl")
			.append(" WHERE appl.application_id = ?");

	    Object[] parms = { new Integer(this.getApplicationId()) };

	    DmhResultSet rs = null;
	    try {
		    rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
		    rs.setAutoTrim(true);

		    // Expects one row, since the application id is the table key.
		    rs.next();  // move to first and only record
		    setAttributes(rs);
	    	
    	} catch (Throwable t) {
    		
    		// log the failure
			Logger l = LoggerMgr.getLogger("ImpactAnalysis");
   			// Any failure, runtime errors included, is logged and rethrown as a
   			// DataObjectException with the original as its cause, so callers only see that one
   			// type.
   			l.logErr(1, t);
    		WsaaMessage logMsg;
		    logMsg = MsgMgr.dmh9999i( 			/* 9999=show any message     */
		    		"SQL with error: " + sql);
		    l.log(1, logMsg);

		    logMsg = MsgMgr.dmh9999i( 			/* 9999=show any message     */
		      		"Input Params: " + Arrays.asList(parms));
  		    l.log(1, logMsg);
		      
			// dig out the SQL exception, if any. Note that there are 2 ways that SQLExceptions are
			// nest-ed within generic exceptions
		    WsaaMessage excMsg = null;
			SQLException sqlExc = null;
			// A SQLException can come directly or as the source of a DmhException. In either case
			// its error code and SQL state go into the message.
			if (t instanceof SQLException) {
				sqlExc = (SQLException)t;
			} else if (t instanceof DmhException) {
				  DmhException e = (DmhException) t;
				  if (e.getSourceException() instanceof SQLException) {
					  sqlExc = (SQLException) e.getSourceException();
				  }
			}
			// Parameters are joined with no separator; for example, id 42 gives "42".
			StringBuffer p = new StringBuffer();
		  for (int i=0; i<parms.length; i++) {
			  p.append(String.valueOf(parms[i]));
		  }
		  if (sqlExc != null) {
			  int sqlCode = sqlExc.getErrorCode();
			  String sqlState = sqlExc.getSQLState();
			  excMsg = MsgMgr.dmh5487e(
				  	p.toString(),
				  	sql.toString(),
				  	Integer.toString(sqlCode),
				  	sqlState);
		  } else {
			  // With no SQL exception, the code and state are both reported as "0".
			  excMsg = MsgMgr.dmh5487e(
				  	p.toString(),
				  	sql.toString(),
				  	Integer.toString(0),
				  	Integer.toString(0));
		  }
		  throw new DataObjectException(excMsg, t);
    	} finally {
    		// Runs on success and on failure. rs stays null if the query itself threw.
    		if (rs != null) { rs.close(); }
    	}
	    
	} // END: load

    /**
     * Answers whether the DO exist or not in the asset repository.
     * Determined by performing a select count(*) ... where ... and count is > 0.
     * @return true if the DO exists, otherwise false.
     */
    public boolean exists() {

    	boolean exists = false;

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT count(*) ")
	    	.append(" FROM $(SCHEMA).dmh_application appl")
		    .append(" WHERE appl.application_id = ?");    

	    Object[] parms = { new Integer(this.getApplicationId()) };

	    // A count of 0 means no row. Any positive count means the application exists.
	    int count = DmhDatabase.executeReusableQueryForSingleInt(sql.toString(), parms);
	    if (count > 0) {
	    	exists = true;
	    }

		return exists;

    } // END: exists()


/**
 * Populates the data object state from result set.
 */
    private void setAttributes(DmhResultSet rs) {

	    // The getters treat these fields as load markers: a null name or a negative parent id
	    // makes the next access call load() again.
	    _applicationName = rs.getString("short_name");
        _longName = rs.getString("name");
        _parentApplId = rs.getInt("parent_appl_id");

    } // END:setAttributes


    /**
	 * Retrieves data objects for the assets that are assigned to this application.
	 * @throws DataObjectException
	 */
	private void loadAssignedDOs() throws DataObjectException {

		List assignedDOs = new LinkedList();

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT CMPNT_TYPE_ID")
			.append(", RELATED_ID_1")
		    .append(", RELATED_ID_2")
			.append(", RELATIONSHIP_CD")
	    	.append(" FROM $(SCHEMA).DMH_APPL_CMPNT")
			.append(" WHERE APPLICATION_ID = ?");

	    Object[] parms = { new Integer(this.getApplicationId()) };

	    DmhResultSet rs = null;
	    try {
		    rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
		    rs.setAutoTrim(true);

		    AssetType assetType;
		    AssetDataObject newAssignedDO;
		    while (rs.next()) {
		    	int assetTypeId = rs.getInt("CMPNT_TYPE_ID");
		    	int relId1 = rs.getInt("RELATED_ID_1");
		    	int relId2 = rs.getInt("RELATED_ID_2");
		    	rs.getInt("RELATIONSHIP_CD");
		    	
		    	// An unknown type id maps to AssetType.UNKNOWN_TYPE instead of failing, and such
		    	// rows take the last branch below.
		    	assetType = AssetType.lookup(assetTypeId, AssetType.UNKNOWN_TYPE);
		    	// Assigned assets use a two-part key built from RELATED_ID_1 and RELATED_ID_2.
		    	DataObjectKey key = new DataObjectKeyImpl(relId1, relId2);
		    	newAssignedDO = null;
		    	// Members are kept under the "File" type and libraries under "Container". An
		    	// existing registered object is reused so callers share one instance per key, and
		    	// a new one is registered only when none is found.
		    	if (assetType.equals(AssetType.MEMBER)) {
			    	newAssignedDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("File"), key);
			    	if (newAssignedDO == null ) {
			    		newAssignedDO = AssetDataObjectRegister.registerDataObject(new FileDO(key));
			    	}
		    	} else if (assetType.equals(AssetType.LIBRARY)) {
			    	newAssignedDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("Container"), key);
			    	if (newAssignedDO == null ) {
			    		newAssignedDO = AssetDataObjectRegister.registerDataObject(new ContainerDO(key));
			    	}
		    	} else {
		    		// All other types, unknown ones included, are resolved by TransactionDO.
		    		newAssignedDO = TransactionDO.getTransactionDO(assetType, key);
		    	}
		    	
		    	assignedDOs.add(newAssignedDO);	    	
		    }
		    
    	} catch (Throwable t) {
    		
    		// log the failure
			Logger l = LoggerMgr.getLogger("ImpactAnalysis");
   			l.logErr(1, t);
   			
    		WsaaMessage logMsg;
		    logMsg = MsgMgr.dmh9999i( 			/* 9999=show any message     */
		    		"SQL with error: " + sql);
		    l.log(1, logMsg);

		    logMsg = MsgMgr.dmh9999i( 			/* 9999=show any message     */
		      		"Input Params: " + Arrays.asList(parms));
  		    l.log(1, logMsg);
		      
			// dig out the SQL exception, if any. Note that there are 2 ways that SQLExceptions are
			// nest-ed within generic exceptions
			WsaaMessage excMsg = null;
			SQLException sqlExc = null;
			if (t instanceof SQLException) {
				sqlExc = (SQLException)t;
			} else if (t instanceof DmhException) {
				  DmhException e = (DmhException) t;
				  if (e.getSourceException() instanceof SQLException) {
					  sqlExc = (SQLException) e.getSourceException();
				  }
			}
			StringBuffer p = new StringBuffer();
			for (int i=0; i<parms.length; i++) {
				  p.append(String.valueOf(parms[i]));
			}
			if (sqlExc != null) {
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();
				excMsg = MsgMgr.dmh5487e(
					p.toString(),
					sql.toString(),
					Integer.toString(sqlCode),
					sqlState);
			} else {
				excMsg = MsgMgr.dmh5487e(
					p.toString(),
					sql.toString(),
					Integer.toString(0),
					Integer.toString(0));
			}
			throw new DataObjectException(excMsg, t);
    	} finally {
    		if (rs != null) { rs.close(); }
    	}

		// This is set only after every row is read. A failure leaves _assignedDOs null, so the
		// next getAssignedDOs call retries. No rows gives an empty array, which is kept and not
		// reloaded.
		_assignedDOs = (AssetDataObject[]) assignedDOs.toArray(new AssetDataObject[0]);

	} // END loadAssignedDOs




    /**
     * Loads the data objects for the nested (descendant) applications and sets the
     * values for the instance variable.  The application itself is excluded.
     *
     * @throws DataObjectException
     */
    private void loadNestedAppls() throws DataObjectException {

    	List applicationDOs = new LinkedList();

	    StringBuffer sql = new StringBuffer();
		// DISTINCT keeps each descendant once even if the closure table has several rows for it.
		sql.append("SELECT DISTINCT descend_appl_id")
			.append(" FROM $(SCHEMA).DMH_APPL_CLOSURE")
			.append(" WHERE APPLICATION_ID = ?")
		    .append(" AND descend_appl_id <> ? ");

	    // The same id is bound twice: once to select the application and once to exclude it from
	    // its own descendants.
	    Object[] parms = { 
			new Integer(this.getApplicationId()),
			new Integer(this.getApplicationId()),
		    };

	    DmhResultSet rs = null;
	    try {
	    rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
	    rs.setAutoTrim(true);

	    AssetDataObject appDO;
	    while (rs.next()) {
	    	// get each application (as a DO) and add to list
	    	int descendApplId = rs.getInt("descend_appl_id");
	    	DataObjectKey key = new DataObjectKeyImpl(descendApplId);
	    	// Reuses the registered ApplicationDO for this id so every caller shares one instance,
	    	// and registers a new one only when absent.
	    	appDO = AssetDataObjectRegister.getDataObject(AssetType.lookup(ASSET_TYPE_NAME), key);
	    	if (appDO == null) {
		   	    appDO = AssetDataObjectRegister.registerDataObject(new ApplicationDO(key));
	    	}
	    	applicationDOs.add(appDO);
	    }
	    } finally {
	    	if (rs != null) { rs.close(); }
	    }

	    // No descendants gives an empty array. Because it is not null, it is not reloaded on the
	    // next call.
	    _nestedApplDOs = (ApplicationDO[]) applicationDOs.toArray(new ApplicationDO[0]);

    } // END: loadNestedAppls



    /**
     * Loads the data objects for the nesting (ancestor) applications and sets the
     * values for the instance variable.  The application itself is excluded.
     */
    private void loadNestingAppls() throws DataObjectException {

    	List applicationDOs = new LinkedList();

	    StringBuffer sql = new StringBuffer();
		// This is the reverse of loadNestedAppls: rows where this application is the descendant
		// give its ancestors.
		sql.append("SELECT DISTINCT APPLICATION_ID")
			.append(" FROM $(SCHEMA).DMH_APPL_CLOSURE")
			.append(" WHERE descend_appl_id = ?")
		    .append(" AND application_id <> ? ");

	    Object[] parms = {
			new Integer(this.getApplicationId()),
			new Integer(this.getApplicationId()),
		    };

	    
	    DmhResultSet rs = null;
	    try {
	    rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
	    rs.setAutoTrim(true);

	    AssetDataObject appDO;
	    while (rs.next()) {
	    	// get each application (as a DO) and add to list
	    	int nestingApplId = rs.getInt("APPLICATION_ID");
	    	DataObjectKey key = new DataObjectKeyImpl(nestingApplId);
	    	appDO = AssetDataObjectRegister.getDataObject(AssetType.lookup(ASSET_TYPE_NAME), key);
	    	if (appDO == null) {
		   	    appDO = AssetDataObjectRegister.registerDataObject(new ApplicationDO(key));
	    	}
	    	applicationDOs.add(appDO);
	    }
	    } finally {
	    	if (rs != null) { rs.close(); }
	    }

	    _nestingApplDOs = (ApplicationDO[]) applicationDOs.toArray(new ApplicationDO[0]);

    } // END: loadNestingAppls


    /**
     * Gets the application's Id.
     */
    public int getApplicationId() {
        // Returns -1 if the key has no first int part.
        return _key.getIntId(1, -1);
    }

    /**
     * Gets the application's short name.
     * @throws DataObjectException
     */
    public String getApplicationName() throws DataObjectException {
    	// A null name means not yet loaded. Loading also fills the long name and the parent id.
    	if (_applicationName == null) load();
    	return _applicationName;
    }

    /**
     * Gets the application's long name.
     * @throws DataObjectException
     */
    public String getLongName() throws DataObjectException {
    	if (_longName == null) load();
    	return _longName;
    }

    /**
     * Gets the data object for the application's parent, or null if none.
     */
    public ApplicationDO getParentApplDO() throws DataObjectException {
    	if (_parentApplDO == null) {
	        // A parent id of 0 or below means there is no parent, and null is returned.
	        if (getParentApplId() > 0) {
				DataObjectKey parentKey= new DataObjectKeyImpl(getParentApplId());
		    	_parentApplDO = (ApplicationDO)AssetDataObjectRegister.getDataObject(AssetType.lookup(ASSET_TYPE_NAME), parentKey);
		    	if (_parentApplDO == null) {
		    		_parentApplDO = (ApplicationDO) AssetDataObjectRegister.registerDataObject(new ApplicationDO(parentKey));
		        }
			}
    	}

    	return _parentApplDO;
    }

    public int getParentApplId() throws DataObjectException {
    	// The field starts at -1, so a negative value means the row has not been loaded yet.
    	if (_parentApplId < 0) load();
    	return _parentApplId;
    }

    /**
     * Gets the data objects representing children components for this application.
     */
    public ApplicationDO[] getNestedAppDOs() throws DataObjectException {
    	if (_nestedApplDOs == null) loadNestedAppls();
    	return _nestedApplDOs;
    }

    /**
     * Gets the data objects representing parent components for this application.
     */
    public ApplicationDO[] getNestingAppDOs() throws DataObjectException {
    	if (_nestingApplDOs == null) loadNestingAppls();
    	return _nestingApplDOs;
    }

    /**
     * Gets the data objects assigned to this application.
     */
    public AssetDataObject[] getAssignedDOs() throws DataObjectException {
    	if (_assignedDOs == null) loadAssignedDOs();
    	return _assignedDOs;
    }

} // END: ApplicationDO
