package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentBatchJob;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model2.AssetType;

 /**
 * BatchJobDO is a data object representing a Batch Job
 *
 */
public class BatchJobDO extends AssetDataObjectImpl
	implements DmhComponentDO {

	static final String copyright =
    	"Licensed Material - Property of IBM\n" +
    	"5655-D92\n" +
    	"(C) Copyright IBM Corp. 2004\n" +
    	"The source code for this program is not published or otherwise\n" +
    	"divested of its trade secrets, irrespective of what has been\n" +
    	"deposited with the U.S. Copyright Office.";
	public static final String ASSET_TYPE_NAME = "BatchJob";

    private String _batchJobName = null;
    private int _fileId = -1;
    private int _siteId = -1;
    private FileDO _fileDO = null;
    private SiteDO _siteDO = null;


	/**
	 * Retrieves batch job for the given key.
	 * @param key key of the batch job
	 * identified/keyed by this data object
	 * @throws DataObjectException This exception will not be
	 * thrown currently.
	 */
	public BatchJobDO(DataObjectKey key)
	throws DataObjectException {
	    super();
	    // Only the first int part of the key is kept, with -1 if it has none.
	    _key = new DataObjectKeyImpl(key.getIntId(1, -1));
	    _type = AssetType.lookup(ASSET_TYPE_NAME);
	    // don't load right away, wait until properties called for.
	}
	
    /**
     * Returns a DmhComponent which this DataObject abstracts
     * 
     * @return DmhComponent
     */
    public DmhComponent getDmhComponent() {

    	// Falls back to 0 when the key has no first int part, while getBatchJobId falls back to
    	// -1.
    	DmhComponentKey cKey = new DmhComponentKey(this.getKey().getIntId(1, 0));
		return new DmhComponentBatchJob(null, cKey);
    }


    /**
     * Retrieves the batch job's name.
     * @return batch job name
     */
    public String getName() {
    	return getBatchJobName();
    }

    /**
	 * Retrieves properties for the batch job.
	 */
	public void load() {

		// The attributes come from the model component, not from SQL here. load declares no
		// checked exception, so getName and the id getters never throw DataObjectException.
		DmhComponentBatchJob j = (DmhComponentBatchJob)this.getDmhComponent();
		setAttributes(j);
	    
	}

	/**
	 * Populates the data object state from DmhComponentBatchJob.
	 */
	protected void setAttributes(DmhComponentBatchJob j) {

		this.setBatchJobName(j.getName());
		this.setFileId(j.getMemberId());
		this.setSiteId(j.getSiteId());

	}
	

    /**
     * Gets the batch job's Id.
     */
    public int getBatchJobId() {
        return _key.getIntId(1, -1);
    }

    /**
     * Gets the batch job's name.
     */
    public String getBatchJobName() {
    	// A null name means not yet loaded. Loading also sets the file and site ids.
    	if (_batchJobName == null) load();
    	return _batchJobName;
    }

    /** 
     * Gets the program that this job executes
     */
    public FileDO getFile()
    throws DataObjectException {
    	
    	if (_fileDO == null) {
    		// The file key is built from the member id the component reports.
    		DataObjectKey fileKey= new DataObjectKeyImpl(this.getFileId());
			_fileDO = (FileDO) AssetDataObjectRegister.getDataObject(AssetType.lookup("File"), fileKey);
			if (_fileDO == null) {
				_fileDO = (FileDO) AssetDataObjectRegister.registerDataObject(new FileDO(fileKey));
			}
    	}
    	
    	return _fileDO;
    }

    /** 
     * Gets the program Id that this job executes
     */
    public int getFileId() {
    	// The field starts at -1, so a negative value means not loaded yet.
    	if (_fileId < 0) load();
    	return _fileId;
    }

    /** 
     * Gets site data object for this batch job
     */
    public SiteDO getSiteDO()
    throws DataObjectException {

    	if (_siteDO == null) {
    		DataObjectKey siteKey= new DataObjectKeyImpl(this.getSiteId());
    		this.setSite(new SiteDO(siteKey));
    		// The result is the SiteDO held by the register for this key, and a new one is
    		// registered only when none is found.
    		_siteDO = (SiteDO) AssetDataObjectRegister.getDataObject(AssetType.lookup("Site"), siteKey);
			if (_siteDO == null) {
				_siteDO = (SiteDO) AssetDataObjectRegister.registerDataObject(new SiteDO(siteKey));
			}
    	}
    	return _siteDO;
    }

    /** 
     * Gets site ID
     */
    public int getSiteId() {
        // The field starts at -1, so a negative value means not loaded yet.
        if (_siteId < 0) load();
        return _siteId;
    }

    /** 
     * Sets the batch job's name
     */
    private void setBatchJobName(String name) {
        _batchJobName = name;
    }

    private void setFileId(int id) {
        _fileId = id;
    }

    /** 
     * Sets site data object for this batch job 
     */
    private void setSite(SiteDO dobj) {
    	_siteDO = dobj;
    }

    /** 
     * Sets the batch job's site Id
     */
    private void setSiteId(int id) {
        _siteId = id;
    }


} // END: BatchJobDO
