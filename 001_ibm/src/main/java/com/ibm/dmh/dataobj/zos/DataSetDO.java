/*
 * Models one data set, keyed by a single integer id, and builds its related assets from database
 * queries the first time each one is asked for. The name, site id and site name come from a
 * DmhComponentDataSet created from the key by load(). Job steps, online regions, transaction
 * chains, files and generation data sets each have a private loader that binds the data set id as
 * its only query parameter. Each loader looks up the related objects in AssetDataObjectRegister by
 * type and key, registering a new object only when none is found. It then stores the result in a
 * field, and the matching getter returns that field on later calls.
 */
package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentDataSet;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Attribute fields start at an unset marker (null, or -1 for the site id), and each getter calls
 * its loader only while its field still holds that marker.
 */
public class DataSetDO extends AssetDataObjectImpl implements DmhComponentDO
{
    static final String copyright =
            "Licensed Material - Property of Exampleco\n" + "5655-D92\n" + "(C) Copyright Exampleco 2000, 2004\n"
                    + "The source code for this program is not published or otherwise\n"
                    + "divested of its trade secrets, irrespective of what has been\n"
                    + "deposited with the U.S. Copyright Office.";

    /**
     * Passed to AssetType.lookup for this object's own type. Also used by loadGDGInfo to find
     * other DataSetDOs in the register.
     */
    public static final String ASSET_TYPE_NAME = "DataSet";

    private String _datasetName = null;
    /**
     * A value below zero means not yet loaded. getSiteId keeps calling load() for as long as the
     * stored id stays negative.
     */
    private int _siteId = -1;
    private String _siteName = null;
    private SiteDO _site = null;
    /**
     * These three lists stay null until their loader has run. A loader that finds no rows stores
     * an empty list, so its query is not repeated.
     */
    private List _jobSteps = null;
    private List _onlineRegions = null;
    private List _onlineTransInfo = null;
    /**
     * Filled by loadFileInfo and loadGDGInfo; null means not yet queried, and an empty array means
     * queried with no rows.
     */
    private FileDO[] _files = null;
    private DataSetDO[] _gdgDatasets = null;

    public DataSetDO(DataObjectKey key) throws DataObjectException
    {
        // The new key is built only from the int that getIntId(1, -1) returns. getDatasetId reads
        // the key back with the same arguments.
        _key = new DataObjectKeyImpl(key.getIntId(1, -1));
        _type = AssetType.lookup(ASSET_TYPE_NAME);
    }

    public boolean exists()
    {
        boolean exists = false;
        StringBuffer sql = new StringBuffer();
        // Counts DMH_DATASET rows with this id; the unquoted aliases DS and ds name the same
        // table, because SQL folds their case.
        sql.append("SELECT count(*) FROM $(SCHEMA).DMH_DATASET DS").append(" WHERE ds.dataset_id = ?");
        int count = DmhDatabase.executeReusableQueryForSingleInt(sql.toString(),
                                                                 new Object[] { new Integer(getDatasetId()) });
        // Any positive count, for example 1, gives true; a count of 0 leaves the result false.
        if (count > 0)
            exists = true;
        return exists;
    }

    // DmhComponentDO methods
    public DmhComponent getDmhComponent()
    {
        // Here the key is read with 0 as the second argument to getIntId, not the -1 used by the
        // constructor and getDatasetId. The component is built with null as its first argument.
        DmhComponentKey cKey = new DmhComponentKey(getKey().getIntId(1, 0));
        return new DmhComponentDataSet(null, cKey);
    }

    public String getName()
    {
        // Can trigger load() when the name has not been fetched yet.
        return getDatasetName();
    }

    // AssetDataObject Methods
    public void load()
    {
        // Load information from DmhComponent object
        DmhComponentDataSet s = (DmhComponentDataSet)this.getDmhComponent();
        // Use the DmhComponent object to set attributes of this DataObject
        setAttributes(s);
    }

    /**
     * Joins DD concatenations for this data set to their run-unit invocations, job steps and run
     * units. All rows for the same batch job and step are merged into one JobStepDO.
     */
    private void loadJobSteps() throws DataObjectException
    {
        Map jstepKeysToDOs = new HashMap();

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT DD.BATCH_JOB_ID");
        sql.append(", DD.JOB_STEP_SEQ");
        sql.append(", IRU.RUN_UNIT_ID");
        sql.append(", JS.MEMBER_ID");
        sql.append(", DD.DD_NAME");
        sql.append(", RU.SITE_ID");
        sql.append(" FROM $(SCHEMA).DMH_DD_CONCAT DD");
        sql.append(", $(SCHEMA).DMH_INVOKE_RU IRU");
        sql.append(", $(SCHEMA).DMH_JOB_STEP  JS");
        sql.append(", $(SCHEMA).DMH_RUN_UNIT  RU");
        sql.append(" WHERE DD.DATASET_ID    = ?");
        sql.append(" AND DD.BATCH_JOB_ID  = IRU.BATCH_JOB_ID");
        sql.append(" AND DD.JOB_STEP_SEQ  = IRU.JOB_STEP_SEQ");
        sql.append(" AND IRU.BATCH_JOB_ID = JS.BATCH_JOB_ID");
        sql.append(" AND IRU.JOB_STEP_SEQ = JS.JOB_STEP_SEQ");
        sql.append(" AND IRU.RUN_UNIT_ID  = RU.RUN_UNIT_ID");

        Object[] parms = { new Integer(this.getDatasetId()) };

        DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
        rs.setAutoTrim(true);
        while (rs.next())
        {
            int batchJobId = rs.getInt("BATCH_JOB_ID");
            int jobStepSeq = rs.getInt("JOB_STEP_SEQ");
            String ddName = rs.getString("DD_NAME");
            int ruId = rs.getInt("RUN_UNIT_ID");
            int jobStepMemId = rs.getInt("MEMBER_ID");
            // The site id column is read, but its value is not stored.
            rs.getInt("SITE_ID");

            // Get the JobStepDO associated with this batch_job_id and job_step_seq.
            // NOTE: There may be more than one DD name for a job step that is
            // associated with the Dataset. We want only one DataObject for the job
            // step, so this code first checks whether we already have a JobStepDO
            // in the map whose key matches the current step. If so, added the DD
            // name to the DataObject. Otherwise, get the DataObject for the step
            // and add it as well as the DD name.
            JobStepDO jsDO = null;
            // The string form of this two-part key serves as the map key, so rows for the same job
            // and step meet in one map entry.
            DataObjectKey jsKey = new DataObjectKeyImpl(batchJobId, jobStepSeq);
            String jsKeyString = jsKey.getStringId();

            // Example: rows (job 7, step 2, DD IN1) and (job 7, step 2, DD IN2) give one JobStepDO
            // holding DD names IN1 and IN2.
            if (jstepKeysToDOs.containsKey(jsKeyString))
            {
                jsDO = (JobStepDO)jstepKeysToDOs.get(jsKeyString);
            }
            else
            {
                jsDO = (JobStepDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("JobStep"),
                                                                        jsKey);

                if (jsDO == null)
                {
                    jsDO = (JobStepDO)AssetDataObjectRegister.registerDataObject(new JobStepDO(jsKey));
                }

                // The run unit and member id are set only when a step is first seen in this load.
                // Later rows for the same step add only their DD name.
                jsDO.setRunUnitId(ruId);
                jsDO.setFileId(jobStepMemId);

                jstepKeysToDOs.put(jsKeyString, jsDO);
            }

            jsDO.addDDName(ddName);
        }

        rs.close();
        // The list takes the HashMap's values, so the order of the job steps follows hash order,
        // not row order.
        List jsteps = new ArrayList(jstepKeysToDOs.values());
        this.setJobSteps(jsteps);
    }

    /**
     * Region type code "I" maps to an ImsSubsystemDO, and every other code maps to a
     * CicsOnlineRegionDO. Both kinds go into one list.
     */
    private void loadOnlineRegions() throws DataObjectException
    {
        // create list
        List onlineRegions = new LinkedList();

        // Use SQL and populate list
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT OD.REGION_ID");
        sql.append(", RG.REGION_TYPE_CD");
        sql.append(" FROM $(SCHEMA).DMH_ONLINE_DSTORE OD");
        sql.append(", $(SCHEMA).DMH_ONLINE_REGION RG");
        sql.append(" WHERE OD.DATASET_ID = ?");
        sql.append(" AND OD.REGION_ID  = RG.REGION_ID");

        Object[] parms = { new Integer(this.getDatasetId()) };

        DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
        try
        {
            rs.setAutoTrim(true);
            while (rs.next())
            {
                int regionId = rs.getInt("REGION_ID");
                // Trimmed so that a padded code such as "I " still matches "I".
                String regionTypeCode = rs.getString("REGION_TYPE_CD").trim();

                AssetDataObject regDO = null;
                DataObjectKey key = new DataObjectKeyImpl(regionId);
                // Any code other than "I", including an empty one, takes the CICS branch.
                if (regionTypeCode.equals("I"))
                {
                    AssetDataObject subsysDO =
                            AssetDataObjectRegister.getDataObject(AssetType.lookup("ImsSubsystem"), key);
                    if (subsysDO == null)
                    {
                        subsysDO = (AssetDataObjectRegister.registerDataObject(new ImsSubsystemDO(key)));
                    }

                    onlineRegions.add(subsysDO);
                }
                else
                {
                    regDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("CicsOnlineRegion"),
                                                                  key);
                    if (regDO == null)
                    {
                        regDO = AssetDataObjectRegister.registerDataObject(new CicsOnlineRegionDO(key));
                    }

                    onlineRegions.add(regDO);
                }

            }
        }
        finally
        {
            // The finally block closes the result set even when a register lookup or a constructor
            // throws.
            rs.close();
        }
        // The field is assigned only after the loop has finished. If the load fails, the field
        // stays null and the next getter call runs the query again.
        this._onlineRegions = onlineRegions;
    }

    /**
     * Links this data set to transactions by matching the online store's file name to a data store
     * name. That data store's compile unit is then matched to run-unit contents, and those run
     * units to their transactions and site. Each row yields one OnlineTransactionInfo holding five
     * objects taken from, or added to, the register.
     */
    private void loadOnlineTransactionInfo() throws DataObjectException
    {
        List onlineTransInfos = new LinkedList();

        // Use SQL and populate list
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT tran.transaction_id");
        sql.append(", tran.region_id");
        sql.append(", tran.region_type_cd");
        sql.append(", tran.run_unit_id");
        sql.append(", od.online_dstore_id");
        sql.append(", ds.comp_unit_id");
        sql.append(", ds.data_store_id");
        sql.append(", ru.site_id");
        sql.append(" FROM $(SCHEMA).dmh_run_unit_cntnt ruc");
        sql.append(", $(SCHEMA).dmh_transaction tran");
        sql.append(", $(SCHEMA).dmh_data_store ds");
        sql.append(", $(SCHEMA).dmh_online_dstore od");
        sql.append(", $(SCHEMA).dmh_run_unit ru");
        sql.append(" WHERE od.dataset_id = ?");
        sql.append(" AND od.file_name = ds.data_store_name");
        sql.append(" AND ds.comp_unit_id = ruc.target_cu_id");
        sql.append(" AND ruc.run_unit_id = tran.run_unit_id");
        sql.append(" AND ruc.run_unit_id = ru.run_unit_id");

        Object[] parms = { new Integer(this.getDatasetId()) };

        DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
        try
        {
            rs.setAutoTrim(true);
            while (rs.next())
            {
                OnlineTransactionInfo oti = new OnlineTransactionInfo();

                // Create Transaction DO
                int transactionId = rs.getInt("transaction_id");
                String transType = rs.getString("region_type_cd");
                DataObjectKey tkey = new DataObjectKeyImpl(transactionId);

                // The region type code picks the transaction kind: "I" means IMS, and any other
                // value means CICS.
                if (transType.equals("I"))
                {
                    oti.transactionDO =
                            (ImsTransactionDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("ImsTransaction"),
                                                                                    tkey);
                    if (oti.transactionDO == null)
                        oti.transactionDO =
                                (ImsTransactionDO)AssetDataObjectRegister.registerDataObject(new ImsTransactionDO(tkey));
                }
                else
                {
                    oti.transactionDO =
                            (CicsTransactionDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("CicsTransaction"),
                                                                                     tkey);
                    if (oti.transactionDO == null)
                        oti.transactionDO =
                                (CicsTransactionDO)AssetDataObjectRegister.registerDataObject(new CicsTransactionDO(tkey));
                }
                int regionId = rs.getInt("region_id");
                // This writes onto the object held in the register. When one transaction appears
                // in several rows, the last row's region id is the one that stays.
                oti.transactionDO.setRegionId(regionId);

                // Create Online DataStore DO
                int onlineDataStoreId = rs.getInt("online_dstore_id");
                DataObjectKey odskey = new DataObjectKeyImpl(onlineDataStoreId);
                oti.onlineDataStoreDO =
                        (OnlineDataStoreDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("OnlineDataStore"),
                                                                                 odskey);
                if (oti.onlineDataStoreDO == null)
                    oti.onlineDataStoreDO =
                            (OnlineDataStoreDO)AssetDataObjectRegister.registerDataObject(new OnlineDataStoreDO(odskey));

                // Create Program DO
                int programId = rs.getInt("comp_unit_id");
                DataObjectKey cukey = new DataObjectKeyImpl(programId);
                oti.programDO =
                        (ProgramDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("Program"),
                                                                         cukey);
                if (oti.programDO == null)
                    oti.programDO = (ProgramDO)AssetDataObjectRegister.registerDataObject(new ProgramDO(cukey));

                // Create DataStore DO
                int dataStoreId = rs.getInt("data_store_id");
                // The data store key pairs the compile unit id, which is also used for the program
                // key, with the data store id.
                DataObjectKey dskey = new DataObjectKeyImpl(programId, dataStoreId);
                oti.dataStoreDO =
                        (DataStoreDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("DataStore"),
                                                                           dskey);
                if (oti.dataStoreDO == null)
                    oti.dataStoreDO =
                            (DataStoreDO)AssetDataObjectRegister.registerDataObject(new DataStoreDO(dskey));

                // Create RunUnit DO
                int runUnitId = rs.getInt("run_unit_id");
                DataObjectKey rukey = new DataObjectKeyImpl(runUnitId);
                oti.runUnitDO =
                        (RunUnitDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("RunUnit"),
                                                                         rukey);
                if (oti.runUnitDO == null)
                    oti.runUnitDO = (RunUnitDO)AssetDataObjectRegister.registerDataObject(new RunUnitDO(rukey));

                int siteId = rs.getInt("site_id");
                // As with the region id, a run unit that appears in several rows keeps the site id
                // from the last row.
                oti.runUnitDO.setSiteId(siteId);

                onlineTransInfos.add(oti);
            }
        }
        finally
        {
            rs.close();
        }

        // Like loadOnlineRegions, the list is stored only after the result set has been fully
        // read.
        this.setOnlineTransactionInfo(onlineTransInfos);
    }

    /**
     * DISTINCT makes a job that references this data set through several DDs contribute its
     * file once.
     */
    private void loadFileInfo() throws DataObjectException
    {
        List fileDOs = new LinkedList();

        // Use SQL and populate list
        StringBuffer sql = new StringBuffer();
        // The job's member id is returned under the name file_id and becomes the FileDO key.
        sql.append("SELECT DISTINCT job.member_id as file_id");
        sql.append(" FROM $(SCHEMA).dmh_batch_job job ");
        sql.append(", $(SCHEMA).dmh_dd_concat dd  ");
        sql.append(" WHERE dd.dataset_id = ?");
        sql.append(" AND job.batch_job_id = dd.batch_job_id");

        Object[] parms = { new Integer(this.getDatasetId()) };

        // The variable starts as null so the finally block can tell whether the query ran at all
        // before closing it.
        DmhResultSet rs = null;
        try
        {
            rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
            rs.setAutoTrim(true);
            while (rs.next())
            {
                // create file DO
                int fileId = rs.getInt("file_id");
                DataObjectKey key = new DataObjectKeyImpl(fileId);
                AssetDataObject fileDO =
                        AssetDataObjectRegister.getDataObject(AssetType.lookup("File"), key);
                if (fileDO == null)
                    fileDO = (AssetDataObjectRegister.registerDataObject(new FileDO(key)));

                fileDOs.add(fileDO);
            }
        }
        finally
        {
            if (rs != null)
                rs.close();
        }

        // convert list to arrays
        this._files = (FileDO[])fileDOs.toArray(new FileDO[0]);
    }

    /**
     * Builds a fresh component and reads its map of generation data sets, making one DataSetDO per
     * entry. Example: if the map holds ids 10, 11 and 12 and this object is 11, the result holds
     * 10 and 12, in the order of the map's values.
     */
    private void loadGDGInfo() throws DataObjectException
    {
        List gdgDOs = new LinkedList();

        // Use the DmhComponent object to access the GDGDataSets
        DmhComponentDataSet s = (DmhComponentDataSet)this.getDmhComponent();
        Map idx2Dataset = s.getGDGDataSets();

        // create a list of DataSetDOs.
        if (idx2Dataset != null)
        {
            for (Iterator dsI = idx2Dataset.values().iterator(); dsI.hasNext();)
            {
                DmhComponentDataSet gdgDS = (DmhComponentDataSet)dsI.next();
                // create dataObject for the gdg and add to list
                DataObjectKey key = new DataObjectKeyImpl(gdgDS.getKeyId());

                // Skips the entry whose key equals this object's key, so a data set is never
                // listed among its own generations.
                if (!key.equals(getKey()))
                {
                    AssetDataObject gdgDO =
                            AssetDataObjectRegister.getDataObject(AssetType.lookup(DataSetDO.ASSET_TYPE_NAME), key);
                    if (gdgDO == null)
                        gdgDO = (AssetDataObjectRegister.registerDataObject(new DataSetDO(key)));
                    gdgDOs.add(gdgDO);
                }
            }
        }

        // convert list to arrays
        this._gdgDatasets = (DataSetDO[])gdgDOs.toArray(new DataSetDO[0]);
    }

    // Attribute setter/getter methods
    // --------------------------------------
    protected void setAttributes(DmhComponentDataSet d)
    {
        // Both site values are taken from d.getSite(), which is called twice here.
        setDatasetName(d.getName());
        setSiteId(d.getSite().getKeyId());
        setSiteName(d.getSite().getName());

    }

    // Attribute setter/getter methods
    // --------------------------------------
    public int getDatasetId()
    {
        // Reads the id straight from the key with no database access; load() is never called here.
        return this._key.getIntId(1, -1);
    }

    public String getDatasetName()
    {
        // If the component returns a null name, the field stays null and every call runs load()
        // again.
        if (this._datasetName == null)
            load();
        return _datasetName;
    }

    public JobStepDO[] getJobSteps() throws DataObjectException
    {
        if (this._jobSteps == null)
            loadJobSteps();

        // Each call copies the stored list into a new array, so callers never get the internal
        // list.
        return (JobStepDO[])this._jobSteps.toArray(new JobStepDO[0]);
    }

    public List getOnlineRegions() throws DataObjectException
    {
        if (this._onlineRegions == null)
            loadOnlineRegions();

        // Returns the stored list itself rather than a copy, so changes made by a caller alter
        // what later calls see.
        return this._onlineRegions;
    }

    public OnlineTransactionInfo[] getOnlineTransactionInfo() throws DataObjectException
    {
        if (this._onlineTransInfo == null)
            loadOnlineTransactionInfo();

        // Like getJobSteps, this returns a fresh array on each call.
        return (OnlineTransactionInfo[])_onlineTransInfo.toArray(new OnlineTransactionInfo[0]);
    }

    public SiteDO getSite() throws DataObjectException
    {
        if (_site == null)
        {
            // getSiteId may run load() first. The SiteDO is then fetched from or added to the
            // register and kept in _site for later calls.
            DataObjectKey siteKey = new DataObjectKeyImpl(this.getSiteId());
            _site = (SiteDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("Site"), siteKey);
            if (_site == null)
            {
                _site = (SiteDO)AssetDataObjectRegister.registerDataObject(new SiteDO(siteKey));
            }
        }
        return _site;
    }

    public int getSiteId()
    {
        // Any negative id, including the initial -1, sends the call through load().
        if ((_siteId < 0))
            load();
        return _siteId;
    }

    public String getSiteName()
    {
        if (this._siteName == null)
            load();
        return _siteName;

    }

    public FileDO[] getFileDOs() throws DataObjectException
    {
        if (_files == null)
            loadFileInfo();

        // Returns the stored array itself, so a caller who changes an element changes what later
        // calls return.
        return this._files;
    }

    public DataSetDO[] getGDGDatasetDOs() throws DataObjectException
    {
        if (this._gdgDatasets == null)
            loadGDGInfo();

        // Like getFileDOs, this returns the stored array without copying it.
        return this._gdgDatasets;

    }

    private void setDatasetName(String name)
    {
        _datasetName = name;
    }

    private void setJobSteps(List jsteps)
    {
        _jobSteps = jsteps;
    }

    /**
     * Package-visible. Setting an id of zero or more makes getSiteId return it without calling
     * load().
     */
    void setSiteId(int id)
    {
        this._siteId = id;
    }

    private void setSiteName(String name)
    {
        this._siteName = name;
    }

    private void setOnlineTransactionInfo(List info)
    {
        this._onlineTransInfo = info;
    }

    // Inner classes
    public class OnlineTransactionInfo
    {
        /**
         * Filled field by field in loadOnlineTransactionInfo; each instance holds the objects
         * built from one result row.
         */
        public OnlineDataStoreDO onlineDataStoreDO = null;
        public DataStoreDO dataStoreDO = null;
        public ProgramDO programDO = null;
        public RunUnitDO runUnitDO = null;
        /**
         * Declared as TransactionDO so it can hold either the IMS or the CICS transaction object,
         * depending on the row's region type.
         */
        public TransactionDO transactionDO = null;

        /**
         * Package-private constructor. Because the class is non-static, each instance is created
         * through an enclosing DataSetDO.
         */
        OnlineTransactionInfo()
        {
        }
    }

}
