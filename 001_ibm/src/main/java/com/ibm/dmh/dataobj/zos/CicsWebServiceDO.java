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
import com.ibm.dmh.model.DmhComponentCicsWebService;
import com.ibm.dmh.model.DmhComponentKey;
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
 * Data object for one CICS web service, keyed by its web service id. The name and region id load
 * lazily. The region, referring URI maps and applications are fetched on first request and shared
 * through AssetDataObjectRegister.
 */
public class CicsWebServiceDO extends AssetDataObjectImpl {

	
		static final String copyright = 
			"Licensed Material - Property of Example Corp\n" +
			"5655-D92\n" +
			"(C) Copyright Example Corp. 2007\n" +
			"The source code for this program is not published or otherwise\n" +
			"divested of its trade secrets, irrespective of what has been\n" +
			"deposited with the U.S. Copyright Office.";

	
		/**
		 * CicsUriMapDO also uses this constant for its web service lookup, so both classes depend
		 * on its value.
		 */
		public  static final String ASSET_TYPE_NAME = "CicsWebservice";

		private String                   _webServiceName            = null;
		/**
		 * -1 means not loaded. getRegionId() calls load() while the value stays negative.
		 */
		private int                      _regionId                  = -1;
	    private CicsOnlineRegionDO       _cicsOnlineRegionDO        = null;   //1 web service to 1 CICS-OR

		private CicsUriMapDO[]           _referingUriMapDOs         = null;   //many URI maps refer to 1 or more web services 
	    private ApplicationDO[]          _applicationDOs            = null;

		/**
		 * Constructor
		 * @param key
		 * @throws DataObjectException
		 */
		public CicsWebServiceDO(DataObjectKey key)
			throws DataObjectException 
		{
			// Only the first int id of the key is kept. A key without one gives -1.
			_key = new DataObjectKeyImpl(key.getIntId(1, -1));
			_type = AssetType.lookup(ASSET_TYPE_NAME);
		}
		
		
		/* (non-Javadoc)
		 * @see com.ibm.dmh.dataobj.AssetDataObjectImpl#getDmhComponent()
		 */
		public DmhComponent getDmhComponent() {

			DmhComponentKey cKey = new DmhComponentKey(getKey().getIntId(1, 0));
			return new DmhComponentCicsWebService(null, cKey);
		}

		
		public String getName() { 
			return getWebServiceName(); 
		}
		
		
		/**
		 * Get the DMH row for the host system resource.
		 */
		public void load() {
			DmhComponentCicsWebService w = (DmhComponentCicsWebService)getDmhComponent();
			setAttributes(w);
		}

		
		/**
		 * load() sets only the name and region id. Referring maps and applications have their own
		 * loaders.
		 */
		private void setAttributes(DmhComponentCicsWebService w) {
			setWebServiceName(w.getName());
			setOnlineRegionId(w.getCicsOnlineRegionId());
		}

		
		/**
		 * Retrieve the EXEC CICS ONLINE REGION on which this WEB SERVICE is running.
		 * @throws DataObjectException
		 */
		protected void loadRegion() throws DataObjectException {
			// The region is resolved only for an id above 0. Otherwise the field stays null,
			// getCicsOnlineRegionDO() returns null, and it retries on each call.
			if (getRegionId() > 0) {
				DataObjectKey key = new DataObjectKeyImpl(getRegionId());
				_cicsOnlineRegionDO = (CicsOnlineRegionDO)
					AssetDataObjectRegister.getDataObject(AssetType.lookup("CicsOnlineRegion"), key);
				if (_cicsOnlineRegionDO == null) {
					_cicsOnlineRegionDO = (CicsOnlineRegionDO)
						AssetDataObjectRegister.registerDataObject(new CicsOnlineRegionDO(key));
				}
			}	
		}

		
		/**
		 * Retrieve all the EXEC CICS URI MAP having this WebService defined on that CICS Online Region
		 * @throws DataObjectException
		 */
		private void loadReferingURIMaps() throws DataObjectException {
			
			List uriMaps = new LinkedList();
			
			// Query all EXEC CICS URI MAP using this WEB SERVICE. Must be on the same CICS Region (regionId)
			DmhResultSet rs = null;
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT distinct m.urimap_id as mapId").
				append(" FROM $(SCHEMA).dmh_cics_urimap m").
				append(" WHERE m.webservice_id = ?").
				append(" AND m.region_id = ?");
			// A map must match both this web service id and its region. Reading the region id here
			// may trigger load().
			Object parms[] = new Object[] {
					new Integer(getWebServiceId()),
					new Integer(getRegionId())
			};

			try {
				rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
				rs.setAutoTrim(true);
				while (rs.next()) {
					int mapId = rs.getInt("mapId");
					DataObjectKey key = new DataObjectKeyImpl(mapId);
					AssetDataObject mapDO = 
						AssetDataObjectRegister.getDataObject(AssetType.lookup(CicsUriMapDO.ASSET_TYPE_NAME), key);
					if (mapDO == null) 
						mapDO = AssetDataObjectRegister.registerDataObject(new CicsUriMapDO(key));
					uriMaps.add(mapDO);
				}
			} catch (Throwable t) {
				/**
				 * Log an error message and rethrow the exception to the caller.
				 */
				Logger l = LoggerMgr.getLogger("ImpactAnalysis");
				l.logErr(1, t);
				WsaaMessage logMsg = MsgMgr.dmh9999i("SQL with error: " + sql);
				l.log(1, logMsg);
				logMsg = MsgMgr.dmh9999i("Input Params: " + Arrays.toString(parms));
				l.log(1, logMsg);

		        WsaaMessage excMsg = null;
		        SQLException sqlExc = null;
		        if (t instanceof java.sql.SQLException) {
		        	sqlExc = (SQLException)t;
		        } else if (t instanceof DmhException) {
		        	DmhException e = (DmhException)t;
		        	if (e.getSourceException() instanceof java.sql.SQLException)
		           		sqlExc = (SQLException)e.getSourceException();
		        }

		        // Parameter values are joined with no separator, e.g. 12 and 3 give "123".
		        StringBuffer p = new StringBuffer();
				for (int i = 0; i < parms.length; i++) {
					p.append(String.valueOf(parms[i]));
				}

		        if (sqlExc != null) {
					int sqlCode = sqlExc.getErrorCode();
					String sqlState = sqlExc.getSQLState();
		        	excMsg = MsgMgr.dmh5487e(p.toString(),
		                    				 sql.toString(), 
		                    				 Integer.toString(sqlCode), 
		                    				 sqlState);
		        } else {
		        	excMsg = MsgMgr.dmh5487e(p.toString(),
                    				 sql.toString(), 
                    				 Integer.toString(0), 
                    				 Integer.toString(0));
		        }
				throw new DataObjectException(excMsg, t);
			} finally {
				if (rs != null)
					rs.close();
			}
			
			// The cache is set only after success. An empty array means no maps; null means a
			// retry on the next call.
			_referingUriMapDOs = (CicsUriMapDO[])(uriMaps.toArray(new CicsUriMapDO[0]));
		}

		
		/**
		 * Set the data objects for all the applications that directly or indirectly invoke this web service.
	     * This method searches URI MAPs for APPLICATION COMPONENTS.
		 * @throws DataObjectException
		 */
		private void loadApplicationInfo() throws DataObjectException {
			
			List apps = new LinkedList();
			
			// From all the named transactions on the maps using this web service, find all the applications 
			// having that transaction as a component (component type 6)
			DmhResultSet rs = null;
			StringBuffer sql = new StringBuffer();
			// Unlike the referring-map query, this one has no region filter. Maps on any region
			// that name this web service count.
			sql.append("SELECT distinct ap2cmpnt.application_id as appId").
				append(" FROM $(SCHEMA).dmh_cics_urimap map").
				append(", $(SCHEMA).dmh_transaction trans").
				append(", $(SCHEMA).dmh_appl_cmpnt ap2cmpnt").
				append(" WHERE map.webservice_id = ?").
				append(" AND map.transaction_name = trans.transaction_name").
				append(" AND trans.transaction_id = ap2cmpnt.related_id_1").
				append(" AND ap2cmpnt.related_id_2 = 0").
				append(" AND ap2cmpnt.cmpnt_type_id = ?");
			rs = null; 
			Object parms[] = new Object[] {
					new Integer(getWebServiceId()),
					new Integer(6)
			};

			try {
				rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
				rs.setAutoTrim(true);
				while (rs.next()) {
					int appId = rs.getInt("appId");
					DataObjectKey key = new DataObjectKeyImpl(appId);
					AssetDataObject appDO = 
						AssetDataObjectRegister.getDataObject(AssetType.lookup("Application"), key);
					if (appDO == null) 
						appDO = AssetDataObjectRegister.registerDataObject(new ApplicationDO(key));
					apps.add(appDO);
				}
			} catch (Throwable t) {
				/**
				 * Log an error message and rethrow the exception to the caller.
				 */
				Logger l = LoggerMgr.getLogger("ImpactAnalysis");
				l.logErr(1, t);
				WsaaMessage logMsg = MsgMgr.dmh9999i("SQL with error: " + sql);
				l.log(1, logMsg);
				logMsg = MsgMgr.dmh9999i("Input Params: " + Arrays.toString(parms));
				l.log(1, logMsg);

		        WsaaMessage excMsg = null;
		        SQLException sqlExc = null;
		        if (t instanceof java.sql.SQLException) {
		        	sqlExc = (SQLException)t;
		        } else if (t instanceof DmhException) {
		        	DmhException e = (DmhException)t;
		        	if (e.getSourceException() instanceof java.sql.SQLException)
		           		sqlExc = (SQLException)e.getSourceException();
		        }

		        StringBuffer p = new StringBuffer();
				for (int i = 0; i < parms.length; i++) {
					p.append(String.valueOf(parms[i]));
				}

		        if (sqlExc != null) {
					int sqlCode = sqlExc.getErrorCode();
					String sqlState = sqlExc.getSQLState();
		        	excMsg = MsgMgr.dmh5487e(p.toString(),
		                    				 sql.toString(), 
		                    				 Integer.toString(sqlCode), 
		                    				 sqlState);
		        } else {
		        	excMsg = MsgMgr.dmh5487e(p.toString(),
                    				 sql.toString(), 
                    				 Integer.toString(0), 
                    				 Integer.toString(0));
		        }
				throw new DataObjectException(excMsg, t);
			} finally {
				if (rs != null)
					rs.close();
			}
			
			// An empty array is cached as a loaded result. It stays null if the query failed.
			_applicationDOs = (ApplicationDO[])(apps.toArray(new ApplicationDO[0]));
		}
		
		
		/**
		 * Return the key for this object.
		 * @return the key
		 */
		public int getWebServiceId() {
			// Reads the key only, with no database access. Returns -1 when the key holds no id.
			return _key.getIntId(1, -1);
		}

		/**
		 * Return the web service name.
		 * @return web service name
		 */
		public String getWebServiceName() { 
			if (_webServiceName == null)
				load(); 	
			return _webServiceName; 
		}

		/**
		 * Return the CICS REGION ID this WEB SERVICE is defined on.
		 * @return CICS Online Region Id this web service is defined on
		 */
		public int getRegionId() {
			if (_regionId < 0)
				load();
			return _regionId;
		}
		
		/**
		 * get the CICS ONLINE Region this WEB SERVICE is defined on.
		 * @return CICS Online Region data object
		 * @throws DataObjectException
		 */
		public CicsOnlineRegionDO getCicsOnlineRegionDO() 
			throws DataObjectException
		{ 
			// Null is also the result when the region id is not above 0, so this branch repeats in
			// that case.
			if (_cicsOnlineRegionDO == null) {
				loadRegion();
			}
			return _cicsOnlineRegionDO; 
		}
		
		
		/**
		 * get the CICS URI MAP that define this WEB SERVICE.
		 * @return array of uri map data objects on the region of this web service
		 * @throws DataObjectException
		 */
		public CicsUriMapDO[] getReferingURIMapDOs() 
			throws DataObjectException 
		{ 
			if (_referingUriMapDOs == null) 
				loadReferingURIMaps();
			return _referingUriMapDOs; 
		}
		
		
	    /**
	     * Return the Application DataObject for each application that invokes this web service
	     * @return array of application data objects
	     * @throws DataObjectException
	     */
	    public ApplicationDO[] getApplicationDOs()  
	    	throws DataObjectException { 
			if (_applicationDOs == null) {
				loadApplicationInfo();
			}
			return _applicationDOs; 
		}

	    
	    /*
	     * Setters 
	     */
	    
	    /**
	     * Set the Web Service name string.
	     * @param name
	     */
	    private void setWebServiceName(String name) {_webServiceName = name;}
		
	    /**
	     * Set the CICS Online Region this web Service is defined on.
	     * @param dataObj
	     */
	    protected void setCicsOnlineRegionDO(CicsOnlineRegionDO dataObj) {_cicsOnlineRegionDO = dataObj;}
	    
	    /**
	     * Set the CICS Online Region ID this web Service is defined on.
	     * @param regionId
	     */
	    protected void setOnlineRegionId(int regionId) {_regionId = regionId;}
}
