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
import com.ibm.dmh.model.DmhComponentCicsUriMap;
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
 * Data object for one CICS URI map, keyed by its URI map id. Scalar attributes are filled lazily
 * by load() on first access. Related objects are fetched on first request and shared through
 * AssetDataObjectRegister.
 */
public class CicsUriMapDO extends AssetDataObjectImpl {

	
		static final String copyright = 
			"Licensed Material - Property of Example Corp\n" +
			"5655-D92\n" +
			"(C) Copyright Example Corp. 2007\n" +
			"The source code for this program is not published or otherwise\n" +
			"divested of its trade secrets, irrespective of what has been\n" +
			"deposited with the U.S. Copyright Office.";

	
		public  static final String ASSET_TYPE_NAME = "CicsUrimap";


		private String                    _mapName          = null;
		private String                    _transactionName  = null;

		/**
		 * A negative id means not loaded yet, so the getter calls load(). If the stored row itself
		 * holds a negative id, load() runs again on every call.
		 */
		private int                       _pipelineId       = -1;
		private CicsPipelineDO            _pipelineDO       = null;
		
		private int                       _webServiceId     = -1;
		private CicsWebServiceDO          _webServiceDO     = null;
		
		private int                       _onlineRegionId   = -1; 
	    private CicsOnlineRegionDO        _onlineRegionDO   = null;
		 
	    private CicsTransactionDO[]       _transactionDOs   = null;			//1 URI to many TRANSACTION
	    
		private ApplicationDO []          _applicationDOs   = null;			
	    

		/**
		 * Constructor
		 * @param key
		 * @throws DataObjectException
		 */
		public CicsUriMapDO(DataObjectKey key)
			throws DataObjectException 
		{
			// Only the first int id of the given key is kept. A key without one gives -1.
			_key = new DataObjectKeyImpl(key.getIntId(1, -1));
			_type = AssetType.lookup(ASSET_TYPE_NAME);
		}
		
		
		/* (non-Javadoc)
		 * @see com.ibm.dmh.dataobj.AssetDataObjectImpl#getDmhComponent()
		 */
		public DmhComponent getDmhComponent() {

			// A key without an id gives 0 here, unlike the -1 used by the constructor.
			DmhComponentKey cKey = new DmhComponentKey(getKey().getIntId(1, 0));
			return new DmhComponentCicsUriMap(null, cKey);
		}

		
		public String getName() { 
			return getUriMapName(); 
		}
		
		
		/**
		 * Get the DMH row for the host system resource.
		 */
		public void load() {
			DmhComponentCicsUriMap m = (DmhComponentCicsUriMap)getDmhComponent();
			// One load() fills all five attributes at once, so any getter that finds its field
			// unset also refreshes the others.
			setAttributes(m);
		}

		
		private void setAttributes(DmhComponentCicsUriMap m) {
			setUriMapName(m.getName());
			setPipelineId(m.getPipelineId());
			setWebServiceId(m.getWebServiceId());
			setOnlineRegionId(m.getCicsOnlineRegionId());
			setTransactionName(m.getTransactionName());
		}

		
		
		/**
		 * Set the Named Transactions for this dataObject.
	     *
		 * @throws DataObjectException
		 */
		private void loadTransactionInfo() throws DataObjectException {
			
			List transactions = new LinkedList();
			
			// Query all named transactions
			DmhResultSet rs = null;
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT distinct t.transaction_id as transId").
				append(" FROM $(SCHEMA).dmh_transaction t").
				append(" WHERE t.transaction_name = ?");
			// The transaction name is read before the try block. A failure here is not logged or
			// wrapped as DataObjectException.
			String transName = getTransactionName();
			if (transName == null) {
				_transactionDOs = new CicsTransactionDO[0];
				return;
			}
			Object parms[] = new Object[] {
					new String(transName)
			};

			// Any failure while querying or registering is logged with the SQL and parameters,
			// then rethrown as DataObjectException. The result set is closed on every path.
			try {
				rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
				rs.setAutoTrim(true);
				while (rs.next()) {
					int transId = rs.getInt("transId");
					DataObjectKey key = new DataObjectKeyImpl(transId);
					// The register is checked first so every holder of the same transaction id
					// shares one object. A new one is registered only on a miss.
					AssetDataObject transDO = 
						AssetDataObjectRegister.getDataObject(AssetType.lookup("CicsTransaction"), key);
					if (transDO == null) 
						transDO = AssetDataObjectRegister.registerDataObject(new CicsTransactionDO(key));
					transactions.add(transDO);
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
		        // SQL code and state are taken from an SQLException thrown directly or carried as
		        // the source of a DmhException. Otherwise the message gets "0" for both.
		        if (t instanceof java.sql.SQLException) {
		        	sqlExc = (SQLException)t;
		        } else if (t instanceof DmhException) {
		        	DmhException e = (DmhException)t;
		        	if (e.getSourceException() instanceof java.sql.SQLException)
		           		sqlExc = (SQLException)e.getSourceException();
		        }

		        StringBuffer p = new StringBuffer();
				// Parameter values are joined with no separator, e.g. ids 42 and 6 give "426".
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
			
			// The cache is set only after the loop succeeds. An empty result caches an empty
			// array, so there is no re-query. A failure leaves null, so the next call queries
			// again.
			_transactionDOs = (CicsTransactionDO[])(transactions.toArray(new CicsTransactionDO[0]));
		}


		/**
		 * Set the data objects for all the applications that link/invoke this URI map.
	     *
		 * @throws DataObjectException
		 */
		private void loadApplicationInfo() throws DataObjectException {
			
			List apps = new LinkedList();
			
			// From all the named transactions on this map, find all the applications 
			// having that transaction as a component (component type 6)
			DmhResultSet rs = null;
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT distinct ap2cmpnt.application_id as appId").
				append(" FROM $(SCHEMA).dmh_cics_urimap map").
				append(", $(SCHEMA).dmh_transaction trans").
				append(", $(SCHEMA).dmh_appl_cmpnt ap2cmpnt").
				append(" WHERE map.urimap_id = ?").
				append(" AND map.transaction_name = trans.transaction_name").
				append(" AND trans.transaction_id = ap2cmpnt.related_id_1").
				append(" AND ap2cmpnt.related_id_2 = 0").
				append(" AND ap2cmpnt.cmpnt_type_id = ?");
			rs = null; 
			// The map id comes from the key, so building these parameters needs no load().
			Object parms[] = new Object[] {
					new Integer(getUriMapId()),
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
			
			// Same caching rule as the transaction array: empty means loaded, null means not yet
			// loaded or failed.
			_applicationDOs = (ApplicationDO[])(apps.toArray(new ApplicationDO[0]));
		}
		
		
		/**
		 * Return the key for this object.
		 * @return the key
		 */
		public int getUriMapId() {
			// Reads the key only, never the database. Returns -1 when the key holds no id.
			return _key.getIntId(1, -1);
		}

		
		/**
		 * Return the URI map name on the host system.
		 * @return the Uri Map Name
		 */
		public String getUriMapName() { 
			// A row whose name is null leaves the field null, so load() repeats on each call.
			if (_mapName == null)
				load(); 	
			return _mapName; 
		}

		
		/**
		 * get the pipeline data object for this map.
		 * @return pipeline data object
		 * @throws DataObjectException
		 */
		public CicsPipelineDO getPipelineDO() 
			throws DataObjectException
		{ 
			// The pipeline object is cached after the first call. Its key comes from
			// getPipelineId(), which may trigger load(). The register is checked first so one
			// object is shared per pipeline id.
			if (_pipelineDO == null) {
				DataObjectKey pipelineKey = 
					new DataObjectKeyImpl(getPipelineId());
				_pipelineDO = (CicsPipelineDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("CicsPipeline"), pipelineKey);
				if (_pipelineDO == null) {
					_pipelineDO = (CicsPipelineDO)AssetDataObjectRegister.registerDataObject(new CicsPipelineDO(pipelineKey));
				}
			}
			return _pipelineDO; 
		}
		
		/**
		 * Return the pipeline ID.
		 * @return pipeline ID
		 */
		public int getPipelineId() {
			if (_pipelineId < 0)
				load();
			return _pipelineId;
		}
	
		
		/**
		 * get the web service data object for this map.
		 * @return web service data object
		 * @throws DataObjectException
		 */
		public CicsWebServiceDO getWebServiceDO() 
			throws DataObjectException
		{ 
			if (_webServiceDO == null) {
				DataObjectKey webServicesKey = 
					new DataObjectKeyImpl(getWebServiceId());
				// The lookup uses CicsWebServiceDO.ASSET_TYPE_NAME, so a change to that constant
				// must match how web service objects are registered.
				_webServiceDO = (CicsWebServiceDO)AssetDataObjectRegister.getDataObject(AssetType.lookup(CicsWebServiceDO.ASSET_TYPE_NAME), webServicesKey);
				if (_webServiceDO == null) {
					_webServiceDO = (CicsWebServiceDO)AssetDataObjectRegister.registerDataObject(new CicsWebServiceDO(webServicesKey));
				}
			}
			return _webServiceDO; 
		}
		
		/**
		 * Return the web service ID.
		 * @return Web service ID
		 */
		public int getWebServiceId() {
			if (_webServiceId < 0)
				load();
			return _webServiceId;
		}
		
		
		/**
		 * get the region data object for this map.
		 * @return CICS Region data object
		 * @throws DataObjectException
		 */
		public CicsOnlineRegionDO getCicsOnlineRegionDO() 
			throws DataObjectException
		{ 
			// Same lookup-then-register pattern as the pipeline. The key is the loaded online
			// region id.
			if (_onlineRegionDO == null) {
				DataObjectKey onlineRegionKey = 
					new DataObjectKeyImpl(getOnlineRegionId());
				_onlineRegionDO = (CicsOnlineRegionDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("CicsOnlineRegion"), onlineRegionKey);
				if (_onlineRegionDO == null) {
					_onlineRegionDO = (CicsOnlineRegionDO)AssetDataObjectRegister.registerDataObject(new CicsOnlineRegionDO(onlineRegionKey));
				}
			}
			return _onlineRegionDO; 
		}
		
		/**
		 * Return the Online Region ID, this URI map belongs to.
		 * @return online region ID
		 */
		public int getOnlineRegionId() {
			if (_onlineRegionId < 0)
				load();
			return _onlineRegionId;
		}
		
		
		/**
		 * get the named transaction for this map.
		 * @return named transaction name
		 */
		public String getTransactionName() { 
			if (_transactionName == null)
				load(); 
			return _transactionName; 
		}
		
	    /**
	     * Return the Named Transactions for this URI Map
	     * @return array of transaction data objects
	     * @throws DataObjectException
	     */
	    public CicsTransactionDO[] getNamedTransactionDOs()  
	    	throws DataObjectException { 
			// Null means not loaded. An empty array is a loaded result with no matching
			// transactions.
			if (_transactionDOs == null) {
				loadTransactionInfo();
			}
			return _transactionDOs; 
		}

	    /**
	     * Return the Application DataObject for each application that invokes this URI Map
	     * @return array of application data objects
	     * @throws DataObjectException
	     */
	    public ApplicationDO[] getApplicationDOs()  
	    	throws DataObjectException { 
			// Null means not loaded or a previous load failed. An empty array means no application
			// matched.
			if (_applicationDOs == null) {
				loadApplicationInfo();
			}
			return _applicationDOs; 
		}

	    
	    /*
	     * Setters 
	     */
	    /**
	     * Set the mapName string.
	     * @param name
	     */
	    private void setUriMapName(String name) {_mapName = name;}
		
	    /**
	     * Set the pipeline id
	     * @param id
	     */
	    private void setPipelineId(int id) {_pipelineId = id;}
	    
	    /**
	     * Set the web service id.
	     * @param id
	     */
	    private void setWebServiceId(int id) {_webServiceId = id;}

	    /**
	     * Set the online region id.
	     * @param id
	     */
	    private void setOnlineRegionId(int id) {_onlineRegionId = id;}

	    /**
	     * Set the transaction name associated with this map.
	     * @param name
	     */
	    private void setTransactionName(String name) {_transactionName = name;}
}
