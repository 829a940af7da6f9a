package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhComponentRunUnit;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;

import java.util.LinkedList;
import java.util.List;

/**
 * Data Object for RunUnit information asset
 */
public class RunUnitDO extends AssetDataObjectImpl implements DmhComponentDO {

   static final String copyright = "Licensed Material - Property of Example\n5655-D92\n(C) Copyright Example Corp. 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

   public static final String ASSET_TYPE_NAME = "RunUnit"; 

   private String _runUnitName = null;
   private int _siteId = -1;
   private List  _compileUnits = null;     // list of ProgramDO
   private SiteDO _siteDO =null;
   private List  _batchJobSteps = null;
   private List  _transactions = null;
      
   /**
    * RunUnitDO constructor
    * 
    * @param key DO key
    */
   public RunUnitDO(DataObjectKey key) throws DataObjectException {
      super();
      _key = new DataObjectKeyImpl(key.getIntId(1, -1));
      _type = AssetType.lookup(ASSET_TYPE_NAME);
   }
   
   /** 
    * clear attributes
    */
   public void clear() {
      // Only name and compile units are reset; site id, job steps and transactions keep their
      // cached values and are not reloaded.
      setRunUnitName(null);
      setCompileUnits(null);
   }


   /**
    * Method to get the corresponding DmhComponent object from the Model
    * */
   public DmhComponent getDmhComponent() {
      DmhComponentKey cKey = new DmhComponentKey(getKey().getIntId(1,0) );
      return new DmhComponentRunUnit(null, cKey);
   }

   /**
    * Method that returns name of the RunUnit
    */
   public String getName() {
      return getRunUnitName();
   }

   /**
    * Method to load a DmhComponent object using its key
    * */
   public void load() {
      DmhComponentRunUnit r = (DmhComponentRunUnit)getDmhComponent();
      setAttributes(r);
   }

   /**
    * Method to load list of compile units in a run unit
    * from data base.
    */
   private void loadCompileUnits() throws DataObjectException {
      List cus = new LinkedList(); 
      StringBuffer sql = new StringBuffer();
      // Each program id is read once per row, so a program listed in several rows appears that
      // many times in the list.
      sql.append("SELECT ruc.target_cu_id")
         .append(" FROM $(SCHEMA).dmh_run_unit_cntnt ruc")
         .append(" WHERE ruc.run_unit_id = ?")
         .append(" AND ruc.target_cu_id > 1")
         .append(" AND ruc.level > 0");

      Object[] parms = new Object[] {new Integer(this.getRunUnitId())};
      DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
      rs.setAutoTrim(true);
      while(rs.next()) {
         int cuId = rs.getInt("target_cu_id");
         DataObjectKey key = new DataObjectKeyImpl(cuId);
         // The register lookup keeps one shared ProgramDO per program id; a new one is registered
         // only when none exists.
         AssetDataObject cuDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("Program"), key);
         if (cuDO == null) {
            cuDO =  AssetDataObjectRegister.registerDataObject(new ProgramDO(key));
         }
         cus.add(cuDO);
      }
      rs.close();
      this.setCompileUnits(cus);
   }
   
	/**
	 * Method to load job steps for this run unit
	 * from data base.
	 */
	private void loadBatchJobSteps() throws DataObjectException {
		// The list is assigned before the query runs, so if the query fails, later calls return
		// the list as filled so far and do not load again.
		_batchJobSteps = new LinkedList();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT IRU.BATCH_JOB_ID")
		   .append(", IRU.JOB_STEP_SEQ")
		   .append(", JS.MEMBER_ID")
		   .append(", RU.SITE_ID as ru_site_id")
		   .append(" FROM $(SCHEMA).DMH_INVOKE_RU IRU")
		   .append(", $(SCHEMA).DMH_JOB_STEP JS")
	       .append(", $(SCHEMA).DMH_RUN_UNIT RU")
		   .append(" WHERE IRU.RUN_UNIT_ID = ?")
		   .append(" AND IRU.BATCH_JOB_ID = JS.BATCH_JOB_ID")
		   .append(" AND IRU.JOB_STEP_SEQ = JS.JOB_STEP_SEQ")
	       .append(" AND IRU.RUN_UNIT_ID  = RU.RUN_UNIT_ID");
		
		Object[] parms = new Object[] {new Integer(this.getRunUnitId())};
		DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
		rs.setAutoTrim(true);
		while(rs.next()) {
			int batchJobId = rs.getInt("BATCH_JOB_ID");
			int seq = rs.getInt("JOB_STEP_SEQ");
			int memberId = rs.getInt("MEMBER_ID");
			int siteId = rs.getInt("ru_site_id");			// this is actually for 'run unit' data
			// Job steps use a two-part key of batch job id and step sequence.
			DataObjectKey key = new DataObjectKeyImpl(batchJobId,seq);
			JobStepDO jsDO = (JobStepDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("JobStep"),key);
			if (jsDO == null) {
				jsDO = (JobStepDO)AssetDataObjectRegister.registerDataObject(new JobStepDO(key));
			}
			// The member id is written on every load, also on a job step already held in the
			// register.
			jsDO.setFileId (memberId);
			_batchJobSteps.add(jsDO);
		}
		rs.close();
	}   

	/**
	 * Method to load transaction info for this run unit
	 * from data base.
	 */
	private void loadTransactions() throws DataObjectException {
		// Assigned before the query, as for job steps: after a failure, later calls return the
		// partial list without loading again.
		_transactions = new LinkedList();
		StringBuffer sql = new StringBuffer();
		// get site_id from dmh_online_region
		// and create either CicsTransactionDO or ImsTransactionDO
		sql.append("SELECT TRAN.TRANSACTION_ID")
		   .append(", TRAN.REGION_ID")
		   .append(", TRAN.PSB_ID")
		   .append(", RG.REGION_TYPE_CD")
		   .append(", RG.SITE_ID")
		   .append(" FROM $(SCHEMA).DMH_TRANSACTION   TRAN")
		   .append(", $(SCHEMA).DMH_ONLINE_REGION RG")
		   .append(" WHERE TRAN.RUN_UNIT_ID = ?")
		   .append(" AND TRAN.REGION_ID   = RG.REGION_ID");
		
		Object[] parms = new Object[] {new Integer(this.getRunUnitId())};
		DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
		rs.setAutoTrim(true);
		while(rs.next()) {
			int transId = rs.getInt("TRANSACTION_ID");
			int regionId = rs.getInt("REGION_ID");
			int psbId = rs.getInt("PSB_ID");
			String transType = rs.getString("REGION_TYPE_CD");
			int siteId = rs.getInt("SITE_ID");
			DataObjectKey key = new DataObjectKeyImpl(transId);
			TransactionDO transactionDO = null;
			// load the transaction into the registry
			if (transType.equals("I")) {
				transactionDO = (ImsTransactionDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("ImsTransaction"),key);
				if (transactionDO == null) {
					transactionDO = (ImsTransactionDO)AssetDataObjectRegister.registerDataObject(new ImsTransactionDO(key));
				}
			}
			else {
				transactionDO = (CicsTransactionDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("CicsTransaction"),key);
				if (transactionDO == null) {
					transactionDO = (CicsTransactionDO)AssetDataObjectRegister.registerDataObject(new CicsTransactionDO(key));
				}
			}
			// Region and PSB ids from this row overwrite any values already set on a shared
			// transaction object.
			transactionDO.setRegionId(regionId);
			transactionDO.setPsbId(psbId);
			_transactions.add(transactionDO);
		}
		rs.close();
	}

   /**
    * Set the run unit attributes.
    */
   protected void setAttributes(DmhComponentRunUnit r) {
		setRunUnitName(r.getRunUnitName());
		// The site id comes from the model as text and must parse as an int, or
		// NumberFormatException leaves load() and the getter that called it.
		setSiteId(Integer.parseInt(r.getSiteId()));
   }
      
   /**
    * Get list of compile units
    * 
    * @return array of ProgramDO representing compile units
    */
	public ProgramDO[] getCompileUnits() throws DataObjectException {
		if (_compileUnits == null) {
			loadCompileUnits();
		}
		// A new array is built on each call; the cached list itself is never handed out.
		return (ProgramDO[])this._compileUnits.toArray(new ProgramDO[0]);
	}
	

	/**
	 * get the job steps associated with the run unit
	 * 
	 * @return array of JobStepDO
	 */
	public JobStepDO[] getJobSteps() throws DataObjectException {
		if (_batchJobSteps == null) {
			loadBatchJobSteps();
		}
		return (JobStepDO[])this._batchJobSteps.toArray(new JobStepDO[0]);
	}

	/**
	 * get the value of RunUnit id
	 * 
	 * @return  run unit id
	 */
	public int getRunUnitId() {
		return (this._key.getIntId(1, -1));
	}
   
   /**
    * get run unit name
    * 
    * @return RunUnit name
    */
	public String getRunUnitName() {
		// load() also sets the site id, so one load fills both fields.
		if (_runUnitName == null) {
			load();
		}
		return _runUnitName;
	}
   /**
    * get the corresponding site object
    * 
    * @return SiteDO
    */
    public SiteDO getSiteDO() throws DataObjectException {
	if ( _siteDO == null ) {
	    // getSiteId() may call load() first; the SiteDO found is cached here, and the register
	    // keeps it shared with other holders.
	    DataObjectKey siteKey = (DataObjectKey)(new DataObjectKeyImpl(this.getSiteId()));
	    _siteDO = (SiteDO) AssetDataObjectRegister.getDataObject(AssetType.lookup("Site"), siteKey);
	    if ( _siteDO == null ) {
		_siteDO = (SiteDO) AssetDataObjectRegister.registerDataObject(
					       new SiteDO(siteKey));
	    }
	}	
	return _siteDO;
    }

   /**
    * get the value of site id
    * 
    * @return site id
    */
	public int getSiteId() {
		// -1 marks "not yet loaded"; load() replaces it with the parsed model value.
		if (_siteId < 0) {
			load();
		}
		return _siteId;
	}
   
	/**
	 * get Transaction info
	 * 
	 * @return array of TransactionDO
	 */
	public TransactionDO[] getTransactions() throws DataObjectException {
		if (_transactions == null) {
			loadTransactions();
		}
		return (TransactionDO[])this._transactions.toArray(new TransactionDO[0]);
	}
	

   /**
    * set compileunits attribute
    * 
    * @param cus list of compile units
    */
   private void setCompileUnits(List cus) {
      _compileUnits = cus;
   }
   
   /**
    * set the run unit name
    * 
    * @param name Run Unit name
    */
  private void setRunUnitName(String name) {
      _runUnitName = name;
  }	
   
   /**
    * set the value of site id
    * 
    * @param id site id
    */
	void setSiteId(int id) {
	   _siteId = id;
	}
}
