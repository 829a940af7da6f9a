package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentDB2Table;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model2.AssetType;

/**
 * Data access object for a DB2 table.
 */
public class Db2TableDO extends Db2TableViewDO
{

    /**
     * Asset type name for this kind of asset
     */
    public static final String ASSET_TYPE_NAME = "Db2Table";

    /**
     * @param key key holding the DB2 table id
     * @throws DataObjectException
     */
   protected Db2TableDO(DataObjectKey key) throws DataObjectException
    {
    	// Only the first int id of the given key is kept as the table id; a missing id becomes -1.
    	// The constructor is protected, so tables are created from within this package or by
    	// subclasses.
    	_key = new DataObjectKeyImpl(key.getIntId(1, -1));

    	_type = AssetType.lookup(ASSET_TYPE_NAME);
   }

    
    /* (non-Javadoc)
	 * @see com.ibm.dmh.dataobj.AssetDataObjectImpl#getDmhComponent()
	 */
	@Override
	public DmhComponent getDmhComponent()
	{
        // A missing id defaults to 0 here.
        DmhComponentKey cKey = new DmhComponentKey(getKey()
                                                    .getIntId(1, 0));

	    return new DmhComponentDB2Table(null, cKey);
	}

	
    /**
     * Load the details of this DB2 table from the database.
     */
    public void load()
    {
        DmhComponentDB2Table t = (DmhComponentDB2Table)getDmhComponent();
        
        setAttributes(t);
    }
        
    
    /**
	 * @param t
	 */
	private void setAttributes(DmhComponentDB2Table t)
	{
		// Fills the fields inherited from Db2TableViewDO from the table component. The not-loaded
		// markers checked by the inherited getters are cleared here.
		_db2TableViewName = t.getName();
		
        _db2SystemId = t.getDB2SubsystemId();
        _db2SystemName = t.getDB2SubsystemName();
        _siteId = t.getSiteId();
        _siteName = t.getSiteName();
	}


	/**
     * @return db2TableId
     */
    public int getDb2TableId()
    {
    	// A table id is the same value as its table/view id.
    	return getDb2TableViewId();
    }
    
    
    /**
     * @return db2TableName
     */
    public String getDb2TableName() throws DataObjectException
    {
    	return getDb2TableViewName();
    }

    
    /**
     * @return always true, since this object is a table
     */
    public boolean isTable()
    {
    	return true;
    }

}
