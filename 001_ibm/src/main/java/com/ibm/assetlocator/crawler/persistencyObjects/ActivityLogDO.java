/*
 * Writes, counts and removes rows of the DMH_ACTIVITY_LOG table, all keyed by the RELATED_ID_1
 * column, through the PersistencyHelper returned by PersistencyHelperManager. Outside this class,
 * new entries come only from storeInstanceIntoDb, which builds an object stamped with the current
 * time and saves it at once. The static deleteInstance and the instance method delete both remove
 * every row that shares a related id. isInstanceExists reports whether any such row remains.
 */
package com.ibm.assetlocator.crawler.persistencyObjects;

import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.ConfigRuntimeException;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ActivityLogDO {
  
	private int cmpntTypeId = -1;
	private int relatedId = -1;
	private Timestamp created = null;
	private String analysisType = null;
	private String step = null;
	private int rc = -1;
	private String message = null;	

	private ActivityLogDO() {}
	
  private ActivityLogDO(int cmpntTypeId,
						 int relatedId,						 
						 String analysisType, 
						 String step,
						 int rc,
						 String message)  {
							
			
	this.cmpntTypeId = cmpntTypeId;
	// The timestamp is fixed when the object is built, so CREATE_TIMESTAMP records construction
	// time rather than the moment the row is saved.
	this.created = new Timestamp(new Date().getTime());
	this.relatedId = relatedId;
	this.analysisType = analysisType;
	this.step = step;
	this.rc = rc;
	this.message = message;		
		 							

	
  }
  
  
	  
  /**
   * A PersistencyHelperException here reaches the caller unwrapped, whereas store and
   * isInstanceExists wrap it in ResourceDOException.
   */
  public static void deleteInstance(int relatedId) throws PersistencyHelperException {
	  
	  PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
						
	  Map query = new HashMap(1);
	  query.put("RELATED_ID_1", new Integer(relatedId));
	  ph.deleteRecord(
		  ph.getTableByName("DMH_ACTIVITY_LOG"),
		  query);
  	
  	
  	ActivityLogDO activityLogDO = new ActivityLogDO();
  	activityLogDO.analysisType = "d";
  }  
  
 
	
	
	public static boolean isInstanceExists(int relatedId) throws ResourceDOException, PersistencyHelperException {
		
		PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
		
		try {				

			HashMap query = new HashMap(1);
			query.put("RELATED_ID_1", new Integer(relatedId));
										
			int count = ph.countRecords(query, ph.getTableByName("DMH_ACTIVITY_LOG"), true);
			// Any matching row counts: zero rows gives false, and one or more gives true.
			return  count > 0 ;
						
		} catch (PersistencyHelperException e) {
			throw new ResourceDOException(e);
		}
							   
	}  
  
  public static ActivityLogDO storeInstanceIntoDb(int cmpntTypeId,
						  			int relatedId,						 
									String analysisType, 
									String step,
									int rc,
									String message) throws ResourceDOException, PersistencyHelperException {
	  
	  // The object is returned only after store succeeds. If saving fails, the exception
	  // propagates and the caller gets no object.
	  ActivityLogDO log = new ActivityLogDO(cmpntTypeId, relatedId, analysisType, step, rc, message);
	  log.store();
	  return log;	    	       
  }
  

  

protected void store()  throws ResourceDOException, PersistencyHelperException {
	
	PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
	
	try {				

		HashMap query = new HashMap();
		DbTable table = ph.getTableByName("DMH_ACTIVITY_LOG");
		

		query.put("CMPNT_TYPE_ID", new Integer(cmpntTypeId));
		query.put("RELATED_ID_1", new Integer(relatedId));
		query.put("CREATE_TIMESTAMP", created);
		
		
		query.put("ANALYSIS_TYPE", analysisType);
		query.put("STEP", step);
		query.put("RC", new Integer(rc));		
		query.put("MESSAGE_TEXT", message);
					
		
		// A failed user name lookup is only logged. The row is then still saved, just without
		// CREATE_USER_ID.
		try{
			String user = ConfigMgr.get("Common.Database.username");
			query.put("CREATE_USER_ID", user);
		}catch(NumberFormatException e){
			Logger logger = LoggerMgr.getMainLogger();
			logger.logErr(2, e);
		}catch(ConfigRuntimeException e){
			Logger logger = LoggerMgr.getMainLogger();
			logger.logErr(2, e);
		}

		ph.saveRecord(table, query, true);   
					  
	} catch (PersistencyHelperException e) {
		throw new ResourceDOException(e);
	}			      
	       
}
  

/**
 * Filters on relatedId alone, so this removes every log row for that related id, not only the row
 * this object wrote.
 */
public void delete() throws PersistencyHelperException {
	
		PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
							
		Map query = new HashMap(1);
		query.put("RELATED_ID_1", new Integer(relatedId));
		ph.deleteRecord(
			ph.getTableByName("DMH_ACTIVITY_LOG"),
			query);
}    
  
  

}
