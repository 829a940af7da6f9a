/*
 * Represents a z/OS container whose name, parent container id and site id are read from
 * dmh_container on first need. Each getter checks its field for the constructor's marker value
 * (null or -1) and calls load(), which fills all three fields from one query. The parent
 * container, the site and the owning applications are reached through AssetDataObjectRegister: an
 * existing registered object is reused, and otherwise a new one is built and registered.
 * Application owners are looked up first as direct owners of the container, then through the files
 * linked to it, and the result is cached as an array.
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
import com.ibm.dmh.model.DmhComponentLibrary;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhRequest;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is a data object for a z/OS Container asset.
 **/
public class ContainerDO extends AssetDataObjectImpl {
    static final String copyright =
            "Licensed Material - Property of Example Vendor" 
            + "\n5655-D92"
            + "\n(C) Copyright Example Vendor 2004"
            + "\nThe source code for this program is not published or otherwise" 
            + "\ndivested of its trade secrets, irrespective of what has been"
            + "\ndeposited with the U.S. Copyright Office.";

	/** Asset type name */
	public static final String ASSET_TYPE_NAME = "Container";

	/**
	 * Stays null until load() runs; a row whose name is null leaves it null, so every later call
	 * to getContainerName queries again.
	 */
	private String 	_containerName;
	private int		_parentContainerId;
	private ContainerDO _parentDO;
	private int 	_siteId;
	private SiteDO	_siteDO;
	private ApplicationDO[] _applicationDOs;

	/**
	 * Constructor.
	 */
	public ContainerDO(DataObjectKey key) throws DataObjectException {
		super();
		_containerName = null;
		// -1 marks a value not yet loaded; the getters call load() only while the value is
		// negative.
		_parentContainerId = -1;
		_parentDO = null;
		_siteId = -1;
		_siteDO = null;
		_applicationDOs = null;
		// Only the first integer of the caller's key is kept, defaulting to -1, so the key here
		// holds just the container id.
		_key = new DataObjectKeyImpl(key.getIntId(1, -1));
		_type = AssetType.lookup(ASSET_TYPE_NAME);
	}

	/**
	 * <b>Name</b> is z/OS Container name.
	 */
	public String getName() {
		String name;
		try {
			name = getContainerName();
		} catch (DataObjectException doExc) {
			// A failed load is reduced to "-", so getName never throws and callers always get a
			// printable name.
			name = "-";
		}
		return name;
	}
	
	/**
	 * Load this z/OS Container data object
	 */
	public void load() throws DataObjectException {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT c.container_name")
		   .append(", c.par_container_id")
		   .append(", c.site_id")
		   .append(" FROM $(SCHEMA).dmh_container c")
		   .append(" WHERE c.container_id = ?");
		Object[] parms = { new Integer(getContainerId()) };
		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
			rs.setAutoTrim(true);
			rs.next();
			setAttributes(rs);
			
		} catch (Throwable t) {
			Logger l = LoggerMgr.getLogger("ImpactAnalysis");
			l.logErr(1, t);
			WsaaMessage logMsg = MsgMgr.dmh9999i("SQL with error: " + sql);
			l.log(1, logMsg);
			logMsg = MsgMgr.dmh9999i("Input Params: " + Arrays.asList(parms));
			l.log(1, logMsg);
			WsaaMessage excMsg = null;
			SQLException sqlExc = null;
			if (t instanceof SQLException) {
				sqlExc = (SQLException) t;
			} else if (t instanceof DmhException) {
				DmhException e = (DmhException) t;
				if (e.getSourceException() instanceof SQLException) {
					sqlExc = (SQLException) e.getSourceException();
				}
			}
			// Parameter values are joined with no separator; a container id of 42 gives "42".
			StringBuffer p = new StringBuffer();
			for (int i = 0; i < parms.length; i++) {
				p.append(String.valueOf(parms[i]));
			}
			if (sqlExc != null) {
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();
				excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(), Integer.toString(sqlCode), sqlState);
			} else {
				// Failures that carry no SQLException are reported with "0" as both the SQL code
				// and the SQL state.
				excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(), Integer.toString(0), Integer.toString(0));
			}
			throw new DataObjectException(excMsg, t);
		} finally {
			if (rs != null) {
				// Closing in finally releases the reusable result set on both the success path and
				// the error path.
				rs.close();
			}
		}
	}

	private void loadApplicationInfo() throws DataObjectException {
		List apps = new LinkedList();
		DmhResultSet rs = null;
		try {
			// get applications which own the container directly.
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT distinct ap2cmpnt.application_id as appId")
			   .append(" FROM $(SCHEMA).dmh_appl_cmpnt ap2cmpnt")
			   .append(" WHERE ap2cmpnt.related_id_1 = ?")
			   .append(" AND ap2cmpnt.related_id_2 = 0")
			   .append(" AND ap2cmpnt.cmpnt_type_id = ?");
			// Rows with related_id_2 = 0 and the library component type list the applications that
			// own this container directly as a library.
			Object[] parms = { new Integer(getContainerId()), new Integer(AssetType.ID_LIBRARY) };
			rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
			rs.setAutoTrim(true);
			while (rs.next()) {
				int appId = rs.getInt("appId");
				DataObjectKey key = new DataObjectKeyImpl(appId);
				// Looking up the register first means the same application id yields the shared
				// ApplicationDO instead of a second copy.
				AssetDataObject appDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("Application"), key);
				if (appDO == null) {
					appDO = AssetDataObjectRegister.registerDataObject(new ApplicationDO(key));
				}
				apps.add(appDO);				
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		// no direct owner found: look up the applications through the files linked to the container
		if (apps.isEmpty()) {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT distinct ap2cmpnt.application_id as appId")
			   .append(" FROM $(SCHEMA).DMH_FILE_TO_CONT f2c")
			   .append(", $(SCHEMA).dmh_appl_cmpnt ap2cmpnt")
			   .append(" WHERE f2c.container_id = ?")
			   .append(" AND ap2cmpnt.related_id_1 = f2c.file_id")
			   .append(" AND ap2cmpnt.related_id_2 = 0")
			   .append(" AND ap2cmpnt.cmpnt_type_id = ?");
			// This query filters on component type 9, matched against the linked file ids, instead
			// of the library type used above.
			Object[] parms = { new Integer(getContainerId()), new Integer(9) };
			try {
				rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
				rs.setAutoTrim(true);
				while (rs.next()) {
					int appId = rs.getInt("appId");
					DataObjectKey key = new DataObjectKeyImpl(appId);
					AssetDataObject appDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("Application"), key);
					if (appDO == null) {
						appDO = AssetDataObjectRegister.registerDataObject(new ApplicationDO(key));
					}
					apps.add(appDO);				
				}
			} catch (Throwable t) {
				Logger l = LoggerMgr.getLogger("ImpactAnalysis");
				l.logErr(1, t);
				WsaaMessage logMsg = MsgMgr.dmh9999i("SQL with error: " + sql);
				l.log(1, logMsg);
				logMsg = MsgMgr.dmh9999i("Input Params: " + Arrays.asList(parms));
				l.log(1, logMsg);
				WsaaMessage excMsg = null;
				SQLException sqlExc = null;
				if (t instanceof SQLException) {
					sqlExc = (SQLException) t;
				} else if (t instanceof DmhException) {
					DmhException e = (DmhException) t;
					if (e.getSourceException() instanceof SQLException) {
						sqlExc = (SQLException) e.getSourceException();
					}
				}
				StringBuffer p = new StringBuffer();
				for (int i = 0; i < parms.length; i++) {
					p.append(String.valueOf(parms[i]));
				}
				if (sqlExc != null) {
					int sqlCode = sqlExc.getErrorCode();
					String sqlState = sqlExc.getSQLState();
					excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(), Integer.toString(sqlCode), sqlState);
				} else {
					excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(), Integer.toString(0), Integer.toString(0));
				}
				throw new DataObjectException(excMsg, t);
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
		}
		// An empty list becomes an empty array, not null, so getApplicationDOs caches the result
		// and does not query again.
		_applicationDOs = (ApplicationDO[]) apps.toArray(new ApplicationDO[0]);
	}
	
	
	/**
	 * Populates this z/OS Data object's attributes
	 * 
	 * @param rs            Reusable result which contains attributes
	 */
	private void setAttributes(DmhResultSet rs) {
		// Called only from load(), after rs.next(), which moves to the row of the container id.
		_containerName = rs.getString("container_name");
		_parentContainerId = rs.getInt("par_container_id");
		_siteId = rs.getInt("site_id");
	}

	public int getContainerId() {
		return _key.getIntId(1, -1);
	}

	public String getContainerName() throws DataObjectException {
		if (_containerName == null)
			load();
		return _containerName;
	}
	
	public ContainerDO getParentDO() throws DataObjectException {
		// A parent id of 0 or less means no parent, and null is returned; a positive id is
		// resolved once and then cached.
		if (_parentDO == null && getParentContainerId() > 0) {
			DataObjectKey key = new DataObjectKeyImpl(getParentContainerId());
			_parentDO = (ContainerDO) AssetDataObjectRegister.getDataObject(AssetType.lookup(ASSET_TYPE_NAME), key);
			if (_parentDO == null) {
				// A new ContainerDO is registered so that later lookups of the parent id share it.
				_parentDO = (ContainerDO) AssetDataObjectRegister.registerDataObject(new ContainerDO(key));
			}
		}
		return _parentDO;
	}
	
	public int getParentContainerId() throws DataObjectException {
		if (_parentContainerId < 0)
			load();
		return _parentContainerId;
	}
	
	public SiteDO getSiteDO() throws DataObjectException {
		// getSiteId may call load() first, so the first site access can run the container query.
		if (_siteDO == null) {
			DataObjectKey siteKey = new DataObjectKeyImpl(getSiteId());
			_siteDO = (SiteDO) AssetDataObjectRegister.getDataObject(AssetType.lookup("Site"), siteKey);
			if (_siteDO == null) {
				_siteDO = (SiteDO) AssetDataObjectRegister.registerDataObject(new SiteDO(siteKey));
			}
		}
		return _siteDO;
	}
	
	public int getSiteId() throws DataObjectException {
		if (_siteId < 0)
			load();
		return _siteId;
	}
	
	public ApplicationDO[] getApplicationDOs() throws DataObjectException {
		if (_applicationDOs == null) {
			loadApplicationInfo();
		}
		return _applicationDOs;
	}

	/**
	 * Sets the site id.
	 * 
	 * @param siteId        site id of this container
	 */
	public void setSiteId(int siteId) {
		// Any id of 0 or more stops getSiteId from calling load(); a cached _siteDO is not
		// cleared, so a site resolved earlier is still returned.
		_siteId = siteId;
	}

	/**
	 * A container's model component is its library (ApplicationDO pairs the two the same way);
	 * deleting it deletes the container's files too.
	 */
	public void delete() {
		// The container id is passed as the library's id, bound to the request active on the
		// current thread.
		new DmhComponentLibrary(DmhRequest.currentRequest(), getContainerId()).deleteComponent();
	}

}
