package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentDataStore;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data object for managing a data store asset.
 * <p>
 * The load() method is executed internally the first time a get 
 * on any attribute is executed if the data for it is not already 
 * cached.
 *
 */
public class DataStoreDO extends AssetDataObjectImpl 
												implements DmhComponentDO {

	static final String copyright =
		"Licensed Material - Property of IBM\n"
			+ "5655-D92\n"
			+ "(C) Copyright IBM Corp. 2004\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";

	//------------------------------------------------------------
	// Class constants
	//------------------------------------------------------------
	// Name of asset type in repository for data stores
	public static final String ASSET_TYPE_NAME = "DataStore";
	public static final String DATA_STORE_TYPE_FILE = "FILE";
	public static final String DATA_STORE_TYPE_IMS_SEGMT = "IMSSEGMT";
	public static final String DATA_STORE_TYPE_CICS_FILE = "CICSFILE";
	public static final String DATA_STORE_TYPE_CICS_TDQ = "CICSTDQ";
	public static final String DATA_STORE_TYPE_CICS_TSQ = "CICSTSQ";
	public static final String DATA_STORE_TYPE_MQ_QUEUE = "MQQUEUE";

	//------------------------------------------------------------
	// Instance attributes
	//------------------------------------------------------------
	private String _dataStoreName= null;
	private String _dataStoreTypeCode= null;
	private String _programName = null;
	private String _memberName = null;
	private String _libraryName = null;
	private String _siteName = null;
	private ProgramDO _programDO = null;
	/**
	 * -1 marks the id as not yet loaded; see getFileId.
	 */
	private int _fileId = -1;
	private FileDO _fileDO = null;
	/**
	 * Null until loadRunUnitPsbs runs; afterwards an array, possibly empty.
	 */
	private PsbDO[] _psbDOs = null;


	/**
	 * Maps instruction string to a List of DataElementDO; null until first loaded.
	 */
	private Map _instruction_to_dataElements = null;
	/**
	 * Maps each JobStepDO to a List of its DataSetDOs; null until first loaded.
	 */
	private Map _jobSteps_to_datasets = null;	
	/**
	 * List of OnlineTransactionInfo; null until first loaded.
	 */
	private List 	_onlineTransInfo = null;

	///////////////////////////////////////////////////////////////
	// Online transaction binding information for this data store
	///////////////////////////////////////////////////////////////
	public class OnlineTransactionInfo {
		public DataSetDO dataSetDO = null;
		public RunUnitDO runUnitDO = null;
		public TransactionDO transactionDO = null;

		/**
		 * The constructor is package-private, so instances come only from this package. As a
		 * non-static inner class, each instance holds a reference to its DataStoreDO.
		 */
		OnlineTransactionInfo() {
			// Nothing
		}
	}
	
	//==========================================================================
	// Public Instance Methods
	//==========================================================================
	//--------------------------------------------------------------------------
	/**
	 * This is the public Class Constructor for the DataStoreDO.
	 *
	 * @param	key  an  instance of the DataObjectKey object used to identify
	 *                 this specific DataStoreDO object.
	 */
	//--------------------------------------------------------------------------
	public DataStoreDO(DataObjectKey key) throws DataObjectException {
			
		// Initialize instance extension of DataObjectImpl											
		_key = new DataObjectKeyImpl(key.getIntId(1, -1), key.getIntId(2, -1));		
		// Ids 1 and 2 of the key, copied above with -1 as default, are read back as the compile
		// unit id and data store id. Any further ids on the given key are not kept.
		_type = AssetType.lookup(ASSET_TYPE_NAME);
	}
	//--------------------------------------------------------------------------
	/**
	 *  Does this asset actually exist in the dmh_data_store table yet ?
	 *
	 * @return whether this asset exists in the dmh_data_store table yet.
	 */
	//--------------------------------------------------------------------------
	public boolean exists() {
		boolean exists = false;

		StringBuffer sql = new StringBuffer( ) ;
			
		sql.append("SELECT count(*) FROM $(SCHEMA).DMH_DATA_STORE ds")
			.append(" WHERE ds.comp_unit_id = ?")
			.append(" AND ds.data_store_id = ?");
		
		int count = 
			DmhDatabase.executeReusableQueryForSingleInt(
				sql.toString(),
				new Object[] {
					new Integer(getCompileUnitId()), new Integer(getDataStoreId())
				});

		// True when at least one row has this compile unit id and data store id.
		if (count > 0) {
			exists = true;
		}

		return exists;
	}
	//--------------------------------------------------------------------------------
	/**
	 * Return the Architectural DmhComponent for this asset. 
	 *
	 * @return    	instance of DmhComponent created from this data object.
	 */
	//--------------------------------------------------------------------------------
	public DmhComponent getDmhComponent() {
		
		// Restore key to analytic model universe
		DmhComponentKey cKey =
			new DmhComponentKey(
				getKey().getIntId(1, 0),
				getKey().getIntId(2, -1));		

		// The component is built from the key alone. Here a missing compile unit id becomes 0,
		// while getCompileUnitId uses -1.
		DmhComponentDataStore component =
			new DmhComponentDataStore(null, cKey);

		return component;
	}

	//--------------------------------------------------------------------------
	/**
	 * Returns a short name that describes the asset data object.
	 *  
	 * @return    	a String name that describes the asset data object.
	 */
	//--------------------------------------------------------------------------
	public String getName() {
		return getDataStoreName();
	}
	//--------------------------------------------------------------------------------
	/**
	 * Load this DataStoreDO object with its asset persistent cach data.
	 *
	 * @return void
	 */
	//--------------------------------------------------------------------------
	public void load() {
		
	 	// The component is rebuilt on every call, and it sets name, file id and type code. Getters
	 	// call it whenever their field is unset.
	 	DmhComponentDataStore d =
		 	(DmhComponentDataStore)getDmhComponent();

		setAttributes(d);
	}

	//==========================================================================
	// Self methods
	//==========================================================================
	//--------------------------------------------------------------------------------
	/**
	 * Load the data elements for this DataStoreDO, grouped by instruction.
	 *
	 * @return void
	 */
	//--------------------------------------------------------------------------
	private void loadDataElements() throws DataObjectException {

		Map instructsToDEs = new HashMap();
		
		// Check for Data Elements that are recorded for this data store.
		StringBuffer sql = new StringBuffer( );
		sql.append("SELECT dr.alias_id")
			.append(", dr.instruction")
			.append(" FROM $(SCHEMA).dmh_data_record dr")
			.append(" WHERE dr.comp_unit_id = ?")
			.append(" AND dr.data_store_id = ?");

		Object parms[] =
		{
			new Integer(getCompileUnitId()),
			new Integer(getDataStoreId())
		};

		DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
		rs.setAutoTrim(true);
		while (rs.next()) {
			int aliasId = rs.getInt("alias_id");
			String instruction = rs.getString("instruction");

			List instructionsDEs = null;
			// HashMap accepts a null key, so rows with a null instruction are grouped under null
			// and are reached only through getDataElements(null).
			if (instructsToDEs.containsKey(instruction)) {
				instructionsDEs = (List)instructsToDEs.get(instruction);
			} 
			else {
				instructionsDEs = new LinkedList();
				instructsToDEs.put(instruction, instructionsDEs);
			}

			// The element key pairs this store's compile unit id with the alias id. The register
			// is checked first, so all callers share one DataElementDO per key.
			DataObjectKey key = new DataObjectKeyImpl(getCompileUnitId(), aliasId);
			AssetDataObject deaDO = 
				AssetDataObjectRegister.getDataObject(
					AssetType.lookup("DataElement"),
					key);

			if (deaDO ==null)
				deaDO = 
					AssetDataObjectRegister.registerDataObject(new DataElementDO(key));
			// A repeated alias and instruction row adds the same object again, so a list can hold
			// duplicates.
			instructionsDEs.add(deaDO);
		}
		rs.close();		
		
		// The map is assigned only after every row is read. If the query throws, the field stays
		// null and the next getter tries the load again.
		setInstructsToDEs(instructsToDEs);
	}
	//--------------------------------------------------------------------------
	/**
	 * Load the JobSteps for this DataStoreDO.						   
	 *
	 * @return void
	 */
	//--------------------------------------------------------------------------
	private void loadJobSteps() throws DataObjectException {

		// The map is created before the query and filled in place, and the loop below searches it
		// as rows arrive. Once a load completes, getDDJobSteps and getJobStepDataSet never call
		// this method again; a load that fails resets the field to null so the next call retries.
		_jobSteps_to_datasets = new HashMap();
		boolean loaded = false;
		try {
		
		StringBuffer sql = new StringBuffer( );

		// This finds job steps that invoke a run unit containing this compile unit and have a DD
		// whose name equals this data store's name.
		sql.append("SELECT DD.DATASET_ID as datasetId")
			.append(", IRU.BATCH_JOB_ID as batchJobId")
			.append(", IRU.JOB_STEP_SEQ as jobStepSeq")
			.append(", RU.RUN_UNIT_ID as runUnitId")
			.append(", JS.MEMBER_ID as jobStepMemberId")
			.append(" FROM $(SCHEMA).DMH_RUN_UNIT_CNTNT RUC")
			.append(", $(SCHEMA).DMH_INVOKE_RU IRU")
			.append(", $(SCHEMA).DMH_DD_CONCAT DD")
			.append(", $(SCHEMA).DMH_JOB_STEP  JS")
			.append(", $(SCHEMA).DMH_RUN_UNIT  RU")
			.append(" WHERE RUC.TARGET_CU_ID = ?")
			.append(" AND RUC.RUN_UNIT_ID  = IRU.RUN_UNIT_ID")
			.append(" AND RUC.RUN_UNIT_ID  = RU.RUN_UNIT_ID")
			.append(" AND IRU.BATCH_JOB_ID = JS.BATCH_JOB_ID")
			.append(" AND IRU.JOB_STEP_SEQ = JS.JOB_STEP_SEQ")
			.append(" AND JS.BATCH_JOB_ID  = DD.BATCH_JOB_ID")
			.append(" AND JS.JOB_STEP_SEQ  = DD.JOB_STEP_SEQ")
			.append(" AND DD.DD_NAME       = ?");
						   
		Object parms[] =
		{
			new Integer(getCompileUnitId()),
			getDataStoreName()
		};

		DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
		rs.setAutoTrim(true);
		while (rs.next()) {
			int datasetId = rs.getInt("datasetId");
			int batchJobId = rs.getInt("batchJobId");
			int jobStepSeq = rs.getInt("jobStepSeq");	
			int runUnitId = rs.getInt("runUnitId");
			int jobStepMemId = rs.getInt("jobStepMemberId");
			JobStepDO jsDO = null;
			DataObjectKey jsKey = new DataObjectKeyImpl(batchJobId, jobStepSeq);
			List jobStepsDSets = null;

			// Look for a job step with this key already in the map
			Iterator jsI = _jobSteps_to_datasets.keySet().iterator();
			while (jsI.hasNext() && jobStepsDSets == null) {
				JobStepDO thisJSDO = (JobStepDO) jsI.next();
				// Steps are matched by DataObjectKey equality, not by Map.get, so a JobStepDO
				// instance with an equal key counts as the same step. The scan is linear in the
				// number of steps already collected.
				if (thisJSDO.getKey().equals(jsKey)) {
					jsDO = thisJSDO;
					jobStepsDSets = 
						(List) _jobSteps_to_datasets.get(thisJSDO);
				}
			}
			
			// Initialize JobStep Asset
			if (jobStepsDSets == null) {
				jsDO = (JobStepDO) AssetDataObjectRegister.getDataObject(
					AssetType.lookup("JobStep"), jsKey);
				if (jsDO == null)
					jsDO = (JobStepDO) 
						AssetDataObjectRegister.registerDataObject(
						new JobStepDO(jsKey));
				// Run unit and member ids are set only when the step is first seen in this load,
				// so later rows for the same step leave them unchanged. The JobStepDO may come
				// from the register, so these calls change an object other holders share.
				jsDO.setRunUnitId(runUnitId);
				jsDO.setFileId(jobStepMemId);

				jobStepsDSets = new LinkedList();
				_jobSteps_to_datasets.put(jsDO, jobStepsDSets);
			}
			// Add the DD name for this DataStore
			jsDO.addDDName(getDataStoreName());
			
			DataSetDO datasetDO = null;
			// A row with a data set id of zero or less still records the job step but adds no data
			// set, so a step can map to an empty list.
			if (datasetId > 0) {
				DataObjectKey dsetKey = new DataObjectKeyImpl(datasetId);

				// Data sets are deduplicated per step by key, so a data set reached through
				// several run units appears once under that step.
				Iterator dsI = jobStepsDSets.iterator();
				while (dsI.hasNext() && datasetDO == null) {
					DataSetDO thisDatasetDO = (DataSetDO) dsI.next();
					if (thisDatasetDO.getKey().equals(dsetKey))
						datasetDO = thisDatasetDO;
				}
				if (datasetDO == null) {
					// Initialize DataSet Asset
					datasetDO = (DataSetDO) 
						AssetDataObjectRegister.getDataObject(
							AssetType.lookup("DataSet"),
							dsetKey);
					if (datasetDO == null)
						datasetDO = (DataSetDO)
							AssetDataObjectRegister.registerDataObject(
								new DataSetDO(dsetKey));
					jobStepsDSets.add(datasetDO);
				}
			} 
		}
		rs.close();
		loaded = true;
		} finally {
			if (!loaded)
				_jobSteps_to_datasets = null;
		}
	}
	//--------------------------------------------------------------------------------
	/**										   
	 * Load the Site, Library, Member, Program and data store names for this DataStoreDO.
	 * We can retrieve what we need using one query...
	 *
	 * @return void
	 */
	//--------------------------------------------------------------------------
	private void loadNames() {

		StringBuffer sql = new StringBuffer( );
		sql.append( "SELECT cs.name as site_name" )
			.append( ", c.comp_unit_name" )
			.append( ", ds.data_store_name" )
			.append( ", cm.member_name" )
			.append( ", cl.library_name" )		
			.append( " FROM $(SCHEMA).dmh_site cs" )
			.append( ", $(SCHEMA).dmh_library cl" )
			.append( ", $(SCHEMA).dmh_member cm" )
			.append( ", $(SCHEMA).dmh_compile_unit c" )
			.append( ", $(SCHEMA).dmh_data_store ds" );
			
		sql.append( " WHERE ds.comp_unit_id = ?" )
			.append( " AND ds.data_store_id = ?" )
			.append( " AND ds.comp_unit_id  = c.comp_unit_id" )
			.append( " AND c.member_id = cm.member_id" )
			.append( " AND cm.library_id = cl.library_id" )
			.append( " AND cl.site_id = cs.site_id" );
			
		
		Object parms[] =
		{
			new Integer(getCompileUnitId()), new Integer(getDataStoreId())
		};
			
		DmhResultSet rs = DmhDatabase.executeReusableQuery( sql.toString(), parms  );
		rs.setAutoTrim( true );
		// Only the first row is read. If no row matches, all five names stay null and each name
		// getter runs this query again on every call.
		if (rs.next()) {
			// This also overwrites the name that load() may already have set.
			setDataStoreName(rs.getString("data_store_name"));
			setProgramName(rs.getString("comp_unit_name"));
			setLibraryName(rs.getString("library_name"));
			setMemberName(rs.getString("member_name"));
			setSiteName(rs.getString("site_name"));
		}
		rs.close();
	}
	//--------------------------------------------------------------------------------
	/**										   
	 * Load the list of online transactions and their region IDs which involve this data store.
	 *
	 * @return void
	 */
	//--------------------------------------------------------------------------
	private void loadOnlineTransactionInfo() throws DataObjectException {
		
		List onlineTransInfos = new LinkedList();

		StringBuffer sql = new StringBuffer( );
		sql.append( "SELECT ods.dataset_id" ) 
			.append( ", tran.psb_id" ) 
			.append( ", tran.transaction_id" ) 
			.append( ", tran.region_type_cd" ) 
			.append( ", tran.region_id" ) 
			.append( ", ds.site_id as dset_site" ) 
			.append( ", ru.run_unit_id" ) 
			.append( ", ru.site_id as ru_site" ) 
			.append( " FROM $(SCHEMA).DMH_RUN_UNIT_CNTNT ruc" ) 
			.append( ", $(SCHEMA).DMH_TRANSACTION tran" ) 
			.append( ", $(SCHEMA).DMH_ONLINE_DSTORE ods" ) 
			.append( ", $(SCHEMA).DMH_RUN_UNIT ru" ) 
			.append( ", $(SCHEMA).DMH_DATASET ds" );

		// This matches online data stores whose file name equals this data store's name. It
		// follows their region's transactions and run units to run units that contain this compile
		// unit.
		sql.append( " WHERE ods.file_name  = ?" ) 
			.append( " AND ods.region_id    = tran.region_id" ) 
			.append( " AND tran.run_unit_id = ru.run_unit_id" ) 
			.append( " AND ru.run_unit_id   = ruc.run_unit_id" )
			.append( " AND ruc.target_cu_id = ?" ) 
			.append( " AND ods.dataset_id   = ds.dataset_id" ); 
			
		// The order matches the placeholders: data store name for file_name first, then the
		// compile unit id.
		Object parms[] =
		{
			getDataStoreName(), new Integer(getCompileUnitId())
		};
			
		DmhResultSet rs = DmhDatabase.executeReusableQuery( sql.toString(), parms );
		rs.setAutoTrim( true );
		while (rs.next()) {
			OnlineTransactionInfo oti = new OnlineTransactionInfo();
			
			int dataSetId = rs.getInt("dataset_id");
			DataObjectKey dskey = new DataObjectKeyImpl(dataSetId );
			oti.dataSetDO = (DataSetDO) AssetDataObjectRegister.getDataObject(
				AssetType.lookup("DataSet"), dskey);
			if (oti.dataSetDO == null)
				oti.dataSetDO = (DataSetDO) AssetDataObjectRegister.registerDataObject(
					new DataSetDO(dskey));			
			int dsetSiteId = rs.getInt("dset_site");
			// This sets the site on the shared DataSetDO, so other holders of the same data set
			// see this value.
			oti.dataSetDO.setSiteId(dsetSiteId);
			int transactionId = rs.getInt("transaction_id");
			String transType = rs.getString("region_type_cd");
			DataObjectKey tkey = new DataObjectKeyImpl(transactionId);
			// Only region type "I" maps to an IMS transaction. Every other code is treated as
			// CICS.
			if (transType.equals("I")) {
				oti.transactionDO = (ImsTransactionDO) 
					AssetDataObjectRegister.getDataObject(
						AssetType.lookup("ImsTransaction"),
						tkey);
				if (oti.transactionDO == null)
					oti.transactionDO = (ImsTransactionDO)
						AssetDataObjectRegister.registerDataObject(
							new ImsTransactionDO(tkey));
			} else {
				oti.transactionDO = (CicsTransactionDO) AssetDataObjectRegister.getDataObject(
					AssetType.lookup("CicsTransaction"),
					tkey);
				if (oti.transactionDO == null)
					oti.transactionDO = (CicsTransactionDO)
						AssetDataObjectRegister.registerDataObject(
							new CicsTransactionDO(tkey));
			}
			int regionId = rs.getInt("region_id");			
			// The transaction object is shared through the register, so when several rows name it,
			// the region and PSB ids from the last row win.
			oti.transactionDO.setRegionId(regionId);
			int psbId = rs.getInt("psb_id");			
			oti.transactionDO.setPsbId(psbId);
			int runUnitId = rs.getInt("run_unit_id");			
			DataObjectKey rukey = new DataObjectKeyImpl(runUnitId);
			oti.runUnitDO = (RunUnitDO) AssetDataObjectRegister.getDataObject(
				AssetType.lookup("RunUnit"), rukey);
			if (oti.runUnitDO == null)
				oti.runUnitDO = (RunUnitDO)
					AssetDataObjectRegister.registerDataObject(
						new RunUnitDO(rukey));
			int ruSiteId = rs.getInt("ru_site");
			oti.runUnitDO.setSiteId(ruSiteId);
			onlineTransInfos.add(oti);
		}
		rs.close();
		// The list is assigned only after all rows are read, so a failed query leaves the field
		// null and the next call retries.
		setOnlineTransactionInfo(onlineTransInfos);		
	}
	
	//--------------------------------------------------------------------------------
	/**										   
	 * Load the PSBs of run units which use this data store. 
	 *
	 * @return void
	 */
	//--------------------------------------------------------------------------
	private void loadRunUnitPsbs() throws DataObjectException {

		List psbDOs = new LinkedList();

		StringBuffer sql = new StringBuffer( );
		// DISTINCT applies to run unit and PSB pairs, so a PSB used by several run units appears
		// once per run unit in the result.
		sql.append( "SELECT Distinct IRU.RUN_UNIT_ID" )
			.append( ", IRU.PSB_ID" )		
				.append( " FROM $(SCHEMA).DMH_RUN_UNIT_CNTNT RUC" )
				.append( ", $(SCHEMA).DMH_INVOKE_RU IRU" );
				
		sql.append( " WHERE RUC.TARGET_CU_ID = ?" )
			.append( " AND RUC.RUN_UNIT_ID = IRU.RUN_UNIT_ID" )
			.append( " AND IRU.PSB_ID > 0" );
				
			
		Object parms[] =
		{
			new Integer(getCompileUnitId())
		};
			
		DmhResultSet rs = null;
		
		rs = DmhDatabase.executeReusableQuery( sql.toString(), parms  );

		rs.setAutoTrim( true );
		
		while ( rs.next() ) {
			int runUnitId = rs.getInt( "RUN_UNIT_ID");
			int psbId = rs.getInt( "PSB_ID");

			// This repeats the PSB_ID > 0 filter of the query.
			if (psbId > 0) {
				DataObjectKey key = new DataObjectKeyImpl(psbId);
				AssetDataObject psbDO = 
					AssetDataObjectRegister.getDataObject(
						AssetType.lookup("ImsPsb"),
						key);
				if (psbDO == null)
					psbDO = 
						AssetDataObjectRegister.registerDataObject(
							new PsbDO(key));						
				psbDOs.add(psbDO);
			}
		}
		rs.close();

		// Once loaded the field is a non-null array, empty when no rows match, so later calls do
		// not query again.
		_psbDOs = (PsbDO[])psbDOs.toArray(new PsbDO[0]);
		
	}

	//==========================================================================
	// Private Instance Methods
	//==========================================================================
	//--------------------------------------------------------------------------
	/**
	 * Load the attributes of this DataStoreDO.
	 *
	 * @param	d DmhComponentDataStore to use for loads. 
	 *
	 * @return void
	 */
	//--------------------------------------------------------------------------
	private void setAttributes(DmhComponentDataStore d) {
		setDataStoreName(d.getName());
		setFileId(d.getMemberId());
		// The type code is trimmed here and again in getDataStoreTypeCode.
		setDataStoreTypeCode(d.getDataStoreType().trim());
	}

	//--------------------------------------------------------------------------
	//==========================================================================
	// Public Instance Methods
	//==========================================================================
	//--------------------------------------------------------------------------
	/**
	 * Return the Program DataObject for this asset. 
	 *
	 * @return ProgramDO data object for this data store.
	 */
	//--------------------------------------------------------------------------
	public ProgramDO getProgramDO() throws DataObjectException {
		// The program is keyed by the compile unit id alone, and the first result is cached for
		// later calls.
		if (_programDO == null) {
			DataObjectKey cuKey = new DataObjectKeyImpl(getCompileUnitId());
			_programDO = (ProgramDO) AssetDataObjectRegister.getDataObject(
				AssetType.lookup("Program"), cuKey);
			if (_programDO == null)
				_programDO = (ProgramDO)AssetDataObjectRegister.registerDataObject(
					new ProgramDO(cuKey));
		}
		return _programDO;
	}

	//--------------------------------------------------------------------------------
	/**
	 * Get the compile unit Id of this data store.
	 *	 
	 * @return int id of compile unit
	 */
	//--------------------------------------------------------------------------
	public int getCompileUnitId() {
		return _key.getIntId(1, -1);
	}

	//--------------------------------------------------------------------------------
	/**									  
	 * Get a list of the data elements for this data store using the given instruction.
	 * Populate _instruction_to_dataElement if not already done...
	 *
	 * @param 	instruction of data accss instruction (READ, WRITE, etc.)
	 *
	 * @return DataElementDO[] that use this data store with this instruction
	 */
	//--------------------------------------------------------------------------
	public DataElementDO[] getDataElements(String instruction)
			throws DataObjectException {

		if (_instruction_to_dataElements == null) {
			loadDataElements();
		}
		//	Return array of data elements for this instruction
		List deas = (List) _instruction_to_dataElements.get(instruction);
		if (deas == null)
			deas = new LinkedList();
					
		// toArray returns a new array on each call, while the DataElementDO objects in it are the
		// shared ones.
		return (DataElementDO[]) deas.toArray(new DataElementDO[0]);
		
	}
	//--------------------------------------------------------------------------
	/**
	 * Get this DataStoreDO's dataStoreId attribute.
	 *
	 * @return	dataStoreId int.
	 */
	//--------------------------------------------------------------------------
	public int getDataStoreId() {
		return _key.getIntId(2, -1);
	}
	//--------------------------------------------------------------------------
	/**
	 * Get this data store name.
	 *			    
	 * @return dataStoreName String.
	 */
	//--------------------------------------------------------------------------
	public String getDataStoreName() {
		// If load() yields a null name, every call loads again.
		if (_dataStoreName == null)
			load();

		return _dataStoreName;
	}
	//--------------------------------------------------------------------------
	/**
	 * Get this data store type code.
	 *			    
	 * @return dataStoreTypeCode String.
	 */
	//--------------------------------------------------------------------------
	public String getDataStoreTypeCode() {
		if (_dataStoreTypeCode == null)
			load();

		return _dataStoreTypeCode.trim();
	}
	//--------------------------------------------------------------------------------
	/**
	 * Get this data store's file id
	 *
	 * @return id int
	 */
	//--------------------------------------------------------------------------
	public int getFileId() {
		// A negative id means not loaded, so a member id below zero from load() causes a reload on
		// every call.
		if (_fileId < 0)
			load();
		return _fileId;
	}

	//--------------------------------------------------------------------------
	/**
	 * Gets the FileDO corresponding to this data store
	 * 
	 * @return FileDO for this data store
	 */
	//--------------------------------------------------------------------------
	public FileDO getFileDO() throws DataObjectException {

		// The FileDO is cached after the first call. Its key comes from getFileId(), which may
		// trigger load().
		if (_fileDO == null) {
			DataObjectKey fileKey = new DataObjectKeyImpl(getFileId());

			_fileDO = (FileDO) AssetDataObjectRegister.getDataObject(
				AssetType.lookup("File"), fileKey);
			if (_fileDO == null) {
				_fileDO = (FileDO) AssetDataObjectRegister.registerDataObject(
					new FileDO(fileKey));
			}
		}
		return _fileDO;
	}
	//--------------------------------------------------------------------------
	/**
	 * Get a list of the instructions (access types) for this data store
	 *	 
	 * @return Set of String instructions
	 */
	//--------------------------------------------------------------------------
	public Set getInstructions() throws DataObjectException {
		
		// The key set returned is a live view of the cached map, so removing from it removes those
		// instructions from this object.
		if (_instruction_to_dataElements == null) {
			loadDataElements();
		}
		// Get the Instructions from the Data Elements Map
		
		return _instruction_to_dataElements.keySet();
	}
	//--------------------------------------------------------------------------
	/**
	 * Get a list of JobSteps which contain DDs that use this data store.
	 *	 
	 * @return Set of JobStepDOs
	 */
	//--------------------------------------------------------------------------
	public Set getDDJobSteps() throws DataObjectException {
		
		// The key set returned is a live view of the cached map, so removing a step from it drops
		// that step and its data sets here.
		if (_jobSteps_to_datasets == null) {
			loadJobSteps();
		}
		// Get the JobSteps from Map
		return _jobSteps_to_datasets.keySet();
	}
	//--------------------------------------------------------------------------
	/**
	 * Get a list of the DataSets corresponding to the given job step.  Just
	 * because a job step has a DD statement does not guarantee a data set.
	 *	 
	 * @param jsDO job step to look up
	 *
	 * @return DataSetDO[] for the job step
	 */
	//--------------------------------------------------------------------------
	public DataSetDO[] getJobStepDataSet(JobStepDO jsDO) throws DataObjectException {
	
		if (_jobSteps_to_datasets == null)
			loadJobSteps();
	
		List datasets = null;

		// Match the job step by its key
		Iterator i = _jobSteps_to_datasets.keySet().iterator();
		while (i.hasNext() && datasets == null) {
			JobStepDO thisJSDO = (JobStepDO) i.next();
			// The step is matched by key, so the caller may pass any JobStepDO with an equal key.
			// An unknown step yields an empty array.
			if (thisJSDO.getKey().equals(jsDO.getKey())) {
				jsDO = thisJSDO;
				datasets = (List)_jobSteps_to_datasets.get(jsDO);
			}
		}
		
		if (datasets ==null)
			datasets = new LinkedList();
			
		return (DataSetDO[]) datasets.toArray(new DataSetDO[0]);
	}
	//--------------------------------------------------------------------------------
	/**
	 * Get this data store's library name
	 *
	 * @return name String
	 */
	//--------------------------------------------------------------------------
	public String getLibraryName() {
		if (_libraryName == null) {
			loadNames();
		}
		return _libraryName;
	}

	//--------------------------------------------------------------------------------
	/**
	 * Get this data store's member name
	 *
	 * @return member name String
	 */
	//--------------------------------------------------------------------------
	public String getMemberName() {
		if (_memberName == null) {
			loadNames();
		}
		return _memberName;
	}
	//--------------------------------------------------------------------------
	/**
	 * Get a List of OnlineTransactionInfo objects corresponding to the online
	 * transactions and their region IDs which involve this data store.
	 *
	 * @return OnlineTransactionInfo[] list of online transactions
	 */
	//--------------------------------------------------------------------------
	public OnlineTransactionInfo[] getOnlineTransactionInfo() throws DataObjectException {

		if (_onlineTransInfo == null)
			loadOnlineTransactionInfo();

		// A new array is returned on each call, but the OnlineTransactionInfo objects in it are
		// the cached ones.
		return (OnlineTransactionInfo[]) _onlineTransInfo.toArray(new OnlineTransactionInfo[0]);
	}
	//--------------------------------------------------------------------------------
	/**
	 * Get this data store's program name
	 *
	 * @return name String
	 */
	//--------------------------------------------------------------------------
	public String getProgramName() {
		if (_programName == null) {
			loadNames();
		}
		return _programName;
	}
	//--------------------------------------------------------------------------
	/**
	 * Gets the PsbDOs corresponding to run units involved with this data store
	 * 
	 * @return PsbDOs for this data store
	 */
	//--------------------------------------------------------------------------
	public PsbDO[] getRunUnitPsbs() throws DataObjectException {

		if (_psbDOs == null)
			loadRunUnitPsbs();

		// This returns the cached array itself, so changing its elements changes what later calls
		// return.
		return _psbDOs;
	}

	//--------------------------------------------------------------------------------
	/**
	 * Get this data store's site name
	 *
	 * @return site name String
	 */
	//--------------------------------------------------------------------------
	public String getSiteName() {
		if (_siteName == null) {
			loadNames();
		}
		return _siteName;
	}

	//--------------------------------------------------------------------------
	/**
	 * Private method to simply set our member attribute.	
	 *
	 * @param name - name of data store
	 *
	 * @return void.
	 */
	//--------------------------------------------------------------------------
	private void setDataStoreName(String name) {
		_dataStoreName = name;
	}
	
	//--------------------------------------------------------------------------
	/**
	 * Private method to simply set our member attribute.	
	 *
	 * @param code - data store type code
	 *
	 * @return void.
	 */
	//--------------------------------------------------------------------------
	private void setDataStoreTypeCode(String code) {
		_dataStoreTypeCode = code;
	}

	//--------------------------------------------------------------------------------
	/**
	 * Private method to simply set our member attribute.
	 *
	 * @param	id int
	 *
	 * @return void
	 */
	//--------------------------------------------------------------------------
	private void setFileId(int id) {
		_fileId = id;
	}
	//--------------------------------------------------------------------------------
	/**
	 * Set this dataobject to contain this Map.
	 *
	 * @param   instructsToDEs
	 */
	//--------------------------------------------------------------------------
	private void setInstructsToDEs(Map instructsToDEs) {
		_instruction_to_dataElements = instructsToDEs;
	}
	//--------------------------------------------------------------------------------
	/**
	 * Private method to simply set our member attribute.
	 *
	 * @param	name String.
	 *
	 * @return void.
	 */
	//--------------------------------------------------------------------------
	private void setLibraryName(String name) {
		_libraryName = name;
	}

	//--------------------------------------------------------------------------------
	/**
	 * Private method to simply set our member attribute.
	 *
	 * @param	name String.
	 *
	 * @return void.
	 */
	//--------------------------------------------------------------------------
	private void setMemberName(String name) {
		_memberName = name;
	}
	//--------------------------------------------------------------------------
	/**
	 * Private method to simply set our member attribute.	
	 *
	 * @param name - name of program
	 *
	 * @return void.
	 */
	//--------------------------------------------------------------------------
	private void setProgramName(String name) {
		_programName = name;
	}

	//--------------------------------------------------------------------------
	/**
	 * Private method to simply set our member attribute.	
	 *
	 * @param info - binding information for online access
	 *
	 * @return void.
	 */
	//--------------------------------------------------------------------------
	private void setOnlineTransactionInfo(List info) {
		_onlineTransInfo = info;
	}

	//--------------------------------------------------------------------------
	/**
	 * Private method to simply set our member attribute.	
	 *
	 * @param name - name of site
	 *
	 * @return void.
	 */
	//--------------------------------------------------------------------------
	private void setSiteName(String name) {
		_siteName = name;
	}

}
