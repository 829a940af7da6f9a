/*
 * Represents one DB2 subsystem, keyed by a single id, and loads its data lazily. The name and site
 * getters call load on first use, and load copies them from a component built from the key. The
 * site object is resolved through the shared register and then held. The applications using the
 * subsystem come from one joined query and are cached as an array after the first request.
 */
package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentDB2Subsystem;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;

import java.util.LinkedList;
import java.util.List;

/**
 * Data access object for a DB2 system.
 */
public class Db2SystemDO extends AssetDataObjectImpl
{

    /**
     * Filled by setAttributes; the getters treat null and -1 as unloaded and call load when they
     * see those values.
     */
    private String _db2SystemName = null;

    private int _siteId = -1;
    private String _siteName = null;
    private SiteDO _siteDO = null;
	/**
	 * Cached list of applications using this DB2 subsystem.
	 */
    private ApplicationDO[] _applicationDOs = null;    

    /**
     * Asset type name for this kind of asset
     */
    public static final String ASSET_TYPE_NAME = "Db2System";
    
    
    /**
     * @param key key holding the DB2 subsystem id
     * @throws DataObjectException
     */
    public Db2SystemDO(DataObjectKey key) throws DataObjectException
    {
        // Keeps only the first int id of the given key in a new key, passing -1 as the fallback.
        _key = new DataObjectKeyImpl(key.getIntId(1, -1));

        _type = AssetType.lookup(ASSET_TYPE_NAME);
    }

    /* (non-Javadoc)
	 * @see com.ibm.dmh.dataobj.AssetDataObjectImpl#getDmhComponent()
	 */
	public DmhComponent getDmhComponent()
	{
        // Passes 0 as the fallback id, unlike the -1 used in the constructor.
        DmhComponentKey cKey = new DmhComponentKey(getKey().getIntId(1, 0));

	    return new DmhComponentDB2Subsystem(null, cKey);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dmh.dataobj.AssetDataObject#getName()
	 */
	public String getName()
	{
		return getDb2SystemName();
	}

	/**
     * Load the details of this DB2 subsystem from the database.
     */
    public void load()
    {
        // One component supplies the name, site id and site name together, so a single load sets
        // all three.
        DmhComponentDB2Subsystem s = (DmhComponentDB2Subsystem)getDmhComponent();
        
        setAttributes(s);
    }

    
    /*
     * @param s
     */
    private void setAttributes(DmhComponentDB2Subsystem s)
    {
        _db2SystemName = s.getName();
        _siteId = s.getSiteId();
        _siteName = s.getSiteName();
    }

    
    /**
     * Load the application information for this DB2 subsystem.
     * @throws DataObjectException
     */
    private void loadApplicationInfo() throws DataObjectException
    {
        List<AssetDataObject> apps = new LinkedList<AssetDataObject>();

        DmhResultSet rs = null;
        
        try
        {
        	StringBuffer sql = new StringBuffer();
            // Walks from the subsystem's DB2 tables to the SQL table rows that use them, then to
            // their compile units, then to application-component rows linked to each compile
            // unit's member; DISTINCT lists each application once even when several tables or
            // members lead to it.
            sql.append("SELECT distinct ap2cmpnt.application_id as appId")
            .append(" FROM $(SCHEMA).dmh_db2_table db2t ")
            .append(", $(SCHEMA).dmh_sql_table sqlt ")
            .append(", $(SCHEMA).dmh_compile_unit cu")
            .append(", $(SCHEMA).dmh_appl_cmpnt ap2cmpnt")
            .append(" WHERE db2t.db2_subsystem_id = ?")
            .append(" AND sqlt.db2_table_id = db2t.db2_table_id")
            .append(" AND sqlt.comp_unit_id = cu.comp_unit_id ")
            .append(" AND ap2cmpnt.related_id_1 = cu.member_id")
            .append(" AND ap2cmpnt.related_id_2 = 0")
            .append(" AND ap2cmpnt.cmpnt_type_id = ?");
    
            // second parameter is the component type id of the application component
            Object[] parms = { new Integer(getDb2SystemId()),
            		new Integer(9) };
    
            // rs is assigned only after the query returns, so if executeReusableQuery throws, the
            // finally block skips close.
            rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
    
            rs.setAutoTrim(true);
    
            while (rs.next())
            {
                int appId = rs.getInt("appId");
    
                DataObjectKey key = new DataObjectKeyImpl(appId);
    
                // Reuses the registered Application object for the id when there is one; otherwise
                // registers a new ApplicationDO and keeps the instance the register returns.
                AssetDataObject appDO =
                    AssetDataObjectRegister.getDataObject(AssetType.lookup("Application"), key);
    
                if (appDO == null)
                {
                	appDO = AssetDataObjectRegister.registerDataObject(new ApplicationDO(key));
                }
    
                apps.add(appDO);
            }
        }
        finally
        {
            if (rs != null)
            {
                rs.close();
            }
        }

        // Copying into ApplicationDO[] requires each registered Application object to be an
        // ApplicationDO, or toArray throws ArrayStoreException; an empty result caches a
        // zero-length array.
        _applicationDOs = apps.toArray(new ApplicationDO[0]);
    }    
    
    
    /**
     * @return db2SystemId    
     */
    public int getDb2SystemId()
    {
        // Read from the key, so it never triggers load.
        return _key.getIntId(1, -1);
    }

    
    /**
     * @return Returns the db2SubsystemName
     */
    public String getDb2SystemName()
    {
        if (_db2SystemName == null) load();
        return _db2SystemName;
    }

    
    /**
	 * @return siteId
	 */
    public int getSiteId()
    {
        if (_siteId < 0) load();
        return _siteId;
    }

    
    /**
     * @return siteName
     */
    public String getSiteName()
    {
        if (_siteName == null) load();
        return _siteName;
    }

    
    /**
     * @return siteDO
     * @throws DataObjectException
     */
	public SiteDO getSiteDO() throws DataObjectException
	{
        if (_siteDO == null)
        {
        	// getSiteId may call load first to supply the site id for this key.
        	DataObjectKey siteKey = new DataObjectKeyImpl(getSiteId());

        	_siteDO = (SiteDO)AssetDataObjectRegister
                                     .getDataObject(AssetType.lookup("Site"), 
                        						siteKey);
        	if (_siteDO == null)
        	{
        		_siteDO = (SiteDO)AssetDataObjectRegister
                .registerDataObject(new SiteDO(siteKey));
        	}
        }
        return _siteDO;
	}


	/**
	 * Get the applications using this DB2 subsystem.
	 */
    public ApplicationDO[] getApplicationDOs() throws DataObjectException
	{
    	// The query runs once per instance; a zero-length result is non-null, so it is not
    	// repeated.
    	if (_applicationDOs == null)
    	{
    		loadApplicationInfo();
    	}
		return _applicationDOs;
	}
}
