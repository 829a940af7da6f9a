package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentCicsOnlineRegion;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;

import java.util.LinkedList;
import java.util.List;

 /**
 * CicsOnlineRegionDO is a data object representing a CICS online region
 *
 */
public class CicsOnlineRegionDO extends AssetDataObjectImpl {

	static final String copyright =
    	"Licensed Material - Property of IBM\n" +
    	"5655-D92\n" +
    	"(C) Copyright IBM Corp. 2004\n" +
    	"The source code for this program is not published or otherwise\n" +
    	"divested of its trade secrets, irrespective of what has been\n" +
    	"deposited with the U.S. Copyright Office.";
	public static final String ASSET_TYPE_NAME = "CicsOnlineRegion";


    private String _regionName = null;
    private int _siteId = -1;

    private SiteDO _siteDO = null;

    private ApplicationDO[] _applicationDOs = null;

    
	/**
	 * Retrieves region for the region id.
	 * @param key key of the region
	 * identified/keyed by this data object
	 * @throws DataObjectException This exception will not be
	 * thrown currently.
	 */
	public CicsOnlineRegionDO(DataObjectKey key)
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

    	// Falls back to 0 when the key has no first int part, while getRegionId falls back to -1.
    	DmhComponentKey cKey = new DmhComponentKey(this.getKey().getIntId(1, 0));
		return new DmhComponentCicsOnlineRegion(null, cKey);
    }


    /**
     * Retrieves the region name.
     * @return region name
     */
    public String getName() {
    	return getRegionName();
    }

    /**
	 * Retrieves properties for the region
	 */
	public void load() {

	    // The attributes come from the model component, so load throws no DataObjectException.
	    DmhComponentCicsOnlineRegion r = (DmhComponentCicsOnlineRegion)this.getDmhComponent();
	    setAttributes(r);
		    
	} // END: load

	
	/**
	 * Populates the data object state from DmhComponentCicsOnlineRegion.
	 */
	private void setAttributes(DmhComponentCicsOnlineRegion r) {
		
		this.setRegionName(r.getName());
		this.setSiteId(r.getSiteId());

	}

    /**
     * Loads application info
     */
    private void loadApplicationInfo()
    throws DataObjectException {

    	List apps = new LinkedList();

		DmhResultSet rs = null;
		try {
	    	// return all distinct application_id's for apps whose components include
	    	// (indirectly) one or more transactions executed within the given region.
			StringBuffer sql = new StringBuffer();
			// Joins the region to its transactions, then to the application assignment rows for
			// those transactions. Only regions whose type code starts with 'C' match, and only
			// assignment rows with related_id_2 of 0 are used.
			sql.append("SELECT distinct ap2cmpnt.application_id as appId")
			   .append(" FROM $(SCHEMA).dmh_online_region regn")
			   .append(", $(SCHEMA).dmh_transaction trans")
			   .append(", $(SCHEMA).dmh_appl_cmpnt ap2cmpnt")
			   .append(" WHERE regn.region_id = ?")
			   .append(" AND regn.region_type_cd like 'C%'")
			   .append(" AND trans.region_id = regn.region_id")
			   .append(" AND ap2cmpnt.related_id_1 = trans.transaction_id")
			   .append(" AND ap2cmpnt.related_id_2 = 0")
			   .append(" AND ap2cmpnt.cmpnt_type_id = ?");

			// 6 is the transaction component type
			Object[] parms = { new Integer(this.getRegionId()), new Integer(6) };

			// Failures here are not logged or wrapped. They propagate as thrown, and the finally
			// block still closes the result set.
			rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
			rs.setAutoTrim(true);

			AssetDataObject appDO;
			while (rs.next()) {
				// get each application (as a DO) and add to list
				int appId = rs.getInt("appId");
				DataObjectKey key = new DataObjectKeyImpl(appId);
				// Reuses the registered ApplicationDO for each id and registers a new one only
				// when absent, so callers share one instance per application.
				appDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("Application"), key);
				if (appDO == null) {
					appDO = AssetDataObjectRegister.registerDataObject(new ApplicationDO(key));
				}
				apps.add(appDO);
			}
		} finally {
			if (rs != null) { rs.close(); }
		}

		// This is assigned only after all rows are read, so a failure leaves the field null and
		// the next call retries. A region with no matches keeps an empty array.
		_applicationDOs = (ApplicationDO[]) apps.toArray(new ApplicationDO[0]);		
    }
    
    
    /**
     * Gets the region's Id.
     */
    public int getRegionId() {
        return _key.getIntId(1, -1);
    }

    /**
     * Gets the region's name.
     */
    public String getRegionName() {
    	// A null name means not yet loaded. Loading also sets the site id.
    	if (_regionName == null) load();
    	return _regionName;
    }

    /** 
     * Gets site data object for this region
     */
    public SiteDO getSiteDO()
    throws DataObjectException {

    	if (_siteDO == null) {
    		// getSiteId may trigger load() to get the id first.
    		DataObjectKey siteKey= new DataObjectKeyImpl(this.getSiteId());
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
     * Answers the application data objects that indirectly include
     * one or more transactions executed within this region.
     */
    public ApplicationDO[] getApplicationDOs()
    throws DataObjectException {

    	if (_applicationDOs == null) {
    		loadApplicationInfo();
    	}

    	return _applicationDOs;
    }
    
    
    /** 
     * Sets the region's name
     */
    private void setRegionName(String name) {
        _regionName = name;
    }

    /** 
     * Sets the region's siteId 
     */
    private void setSiteId(int id) {
        _siteId = id;
    }

} // END: CicsOnlineRegionDO
