/*
 * Represents one DB2 column, keyed by its table/view id and column id, and loads its data lazily.
 * The getters for name, table/view, subsystem and site fill their fields on first use by calling
 * load, which copies every attribute from one component built from the key. The related
 * table/view, subsystem and site objects are resolved on first request and then held in fields.
 * The subsystem and site objects come from the shared register. The SQL column references and the
 * files that point at this column come from SQL queries bound to the two key ids, and each list is
 * cached as an array after its first query.
 */
package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentDB2Column;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;

import java.util.LinkedList;
import java.util.List;

/**
 * Data access object for a DB2 column.
 */
public class Db2ColumnDO extends AssetDataObjectImpl
{
	/**
	 * Attribute caches filled together by setAttributes; the getters treat null, -1 and
	 * UNKNOWN_TYPE as not yet loaded and call load when they see those values.
	 */
	private String _db2ColumnName = null;
    private int _db2TableViewId = -1;
    private AssetType _db2TableViewType = AssetType.UNKNOWN_TYPE;
    private String _db2TableViewName = null;
    /**
     * Resolved on the first getDb2TableViewDO call and returned unchanged on later calls.
     */
    private Db2TableViewDO _db2TableViewDO = null;

    private int _db2SystemId = -1;
    private String _db2SystemName = null;
    /**
     * Resolved on the first getDb2SubsystemDO call through the shared register; _siteDO follows
     * the same pattern through getSiteDO.
     */
    private Db2SystemDO _db2SystemDO = null;

    private int _siteId = -1;
    private String _siteName = null;
    private SiteDO _siteDO = null;

	/**
	 * Cached list of SqlColumnRef objects that reference this DB2 column.
	 */
    private SqlColumnRefDO[] _sqlColumnRefDOs = null;
    
    /**
	 * Cached list of files that reference this DB2 column.
	 */
    private FileDO[] _files = null;

    /**
     * Asset type name for this kind of asset
     */
    public static final String ASSET_TYPE_NAME = "Db2Column";
    
    
    /**
     * @param key key holding the DB2 table/view id and the column id
     * @throws DataObjectException
     */
    public Db2ColumnDO(DataObjectKey key) throws DataObjectException
    {
        // Builds a new key from only the first two int ids of the given key, passing -1 as the
        // fallback for each, and the queries below bind those ids as they are.
        _key = new DataObjectKeyImpl(key.getIntId(1, -1),
        		key.getIntId(2, -1));

        _type = AssetType.lookup(ASSET_TYPE_NAME);
    }

    /**
     * @return true if this object exists in the database.
     */
    public boolean exists()
    {
    	// Binds the key ids directly rather than loaded attributes, so this never triggers load;
    	// any count above zero, for example two matching rows, gives true.
    	boolean exists = false;
    	
        StringBuffer sql = new StringBuffer();        
        sql.append("SELECT count(*) FROM $(SCHEMA).dmh_db2_column db2c")
        .append(" WHERE db2c.db2_table_id = ? AND db2c.db2_column_id = ?");

        int count = DmhDatabase.executeReusableQueryForSingleInt(sql.toString(),
                new Object[] { 
                        new Integer(getDb2TableViewId()),
                        new Integer(getDb2ColumnId()) });

		if (count > 0)
		{
			exists = true;
		}
		
    	return exists;
    }
    
    
    /* (non-Javadoc)
	 * @see com.ibm.dmh.dataobj.AssetDataObjectImpl#getDmhComponent()
	 */
	@Override
	public DmhComponent getDmhComponent()
	{
        // Builds a fresh component from the two key ids on every call, passing 0 rather than -1 as
        // the fallback; load casts it back to DmhComponentDB2Column.
        DmhComponentKey cKey = new DmhComponentKey(getKey().getIntId(1, 0),
                getKey().getIntId(2, 0));

	    return new DmhComponentDB2Column(null, cKey);
	}


	/* (non-Javadoc)
	 * @see com.ibm.dmh.dataobj.AssetDataObject#getName()
	 */
	public String getName()
	{
		return getDb2ColumnName();
	}


	/**
     * Load the details of this DB2 column from the database.
     */
    public void load()
    {
        // One component supplies every attribute, so one load refreshes all cached fields at once
        // and overwrites earlier values.
        DmhComponentDB2Column c = (DmhComponentDB2Column)getDmhComponent();
        
        setAttributes(c);
    }

    
    /**
	 * @param c
	 */
	private void setAttributes(DmhComponentDB2Column c)
	{
        _db2ColumnName = c.getName();
        _db2TableViewId = c.getDB2TableId();
        _db2TableViewName = c.getDB2TableName();
        // An unknown type id falls back to UNKNOWN_TYPE, which getDb2TableViewType treats as
        // unloaded, so for such a column that getter calls load on every call.
        _db2TableViewType = AssetType.lookup(c.getDB2TableTypeId(), AssetType.UNKNOWN_TYPE);
        _db2SystemId = c.getDB2SubsystemId();
        _db2SystemName = c.getDB2SubsystemName();
        _siteId = c.getSiteId();
        _siteName = c.getSiteName();
	}


	/**
     * Load the SqlColumnRef objects that reference this DB2 column
     * @throws DataObjectException
     */
    private void loadSqlColumnRefs() throws DataObjectException
    {
        List<SqlColumnRefDO> sqlColumnRefDOs = new LinkedList<SqlColumnRefDO>();

        StringBuffer sql = new StringBuffer();
        // Finds every SQL column reference mapped to this table/view and column; for key (12, 3),
        // 12 and 3 are bound to the two placeholders.
        sql.append("SELECT COMP_UNIT_ID")
        .append(", SQL_TABLE_ID")
        .append(", SQL_COLUMN_ID")
        .append(" FROM $(SCHEMA).DMH_SQL_COLUMN")
        .append(" WHERE DB2_TABLE_ID  = ?")
        .append(" AND DB2_COLUMN_ID = ?");

        Object[] parms = { new Integer(getDb2TableViewId()), new Integer(getDb2ColumnId()) };

        DmhResultSet rs = null;
        rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);

        rs.setAutoTrim(true);

        while (rs.next())
        {
        	int cuId = rs.getInt("COMP_UNIT_ID");
            int sqlTableId = rs.getInt("SQL_TABLE_ID");
            int sqlColumnId = rs.getInt("SQL_COLUMN_ID");

            // The reference key is the compile unit id plus the SQL column id, and the SQL table
            // id is not part of it; row (40, 7, 5) gives key (40, 5) with table reference 7.
            DataObjectKey key = new DataObjectKeyImpl(cuId, sqlColumnId);

            // Reuses the registered object for that key when there is one, so callers share one
            // instance; otherwise registers a new one and keeps the instance the register returns.
            SqlColumnRefDO sqlColumnRefDO = 
                (SqlColumnRefDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("SqlColumnRef"), key);

            if (sqlColumnRefDO == null)
            {
                sqlColumnRefDO = (SqlColumnRefDO)AssetDataObjectRegister.registerDataObject(new SqlColumnRefDO(key));
            }
            
            // Written onto the shared instance, so every holder of that reference sees this table
            // id.
            sqlColumnRefDO.setSqlTableReferenceId(sqlTableId);

            sqlColumnRefDOs.add(sqlColumnRefDO);
        }
        rs.close();

        // An empty result still yields a zero-length array rather than null, so getSqlColumnRefs
        // does not query again.
        _sqlColumnRefDOs = sqlColumnRefDOs.toArray(new SqlColumnRefDO[0]);
    }    


	/**
     * Load the source files that reference this DB2 column
     * @throws DataObjectException
     */
    private void loadFileInfo() throws DataObjectException
    {
        List<AssetDataObject> fileDOs = new LinkedList<AssetDataObject>();

        StringBuffer sql = new StringBuffer();
        // DISTINCT makes a file with several matching SQL column rows appear once in the result.
        sql.append("SELECT DISTINCT cu.member_id as file_id")
        .append(" FROM $(SCHEMA).dmh_sql_column sqlc ")
        .append(", $(SCHEMA).dmh_compile_unit cu")
        .append(" WHERE sqlc.db2_table_id = ?")
        .append(" AND sqlc.db2_column_id = ?")
        .append(" AND sqlc.comp_unit_id = cu.comp_unit_id ");

        Object[] parms = { new Integer(getDb2TableViewId()), new Integer(getDb2ColumnId()) };

        DmhResultSet rs = null;
        
        // The finally block closes the result set even when a lookup or registration throws; rs is
        // still null if the query itself throws, hence the null check.
        try
        {
            rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
    
            rs.setAutoTrim(true);
    
            while (rs.next())
            {
                int fileId = rs.getInt("file_id");
    
                // Files are keyed by member id alone, taken from the compile unit of each matching
                // SQL column row.
                DataObjectKey key = new DataObjectKeyImpl(fileId);
    
                AssetDataObject fileDO = 
                    AssetDataObjectRegister.getDataObject(AssetType.lookup("File"), key);
    
                if (fileDO == null)
                {
                	fileDO = AssetDataObjectRegister.registerDataObject(new FileDO(key));
                }
    
                fileDOs.add(fileDO);
            }
        }
        finally
        {
            if (rs != null)
            {
                rs.close();
            }
        }

        // Copying into FileDO[] requires every object the register returns for type File to be a
        // FileDO, or toArray throws ArrayStoreException; an empty result caches a zero-length
        // array.
        _files = fileDOs.toArray(new FileDO[0]);
    }    

    
    /**
     * @return db2ColumnId    
     */
    public int getDb2ColumnId()
    {
        // Read straight from the key, so it is available before load and never triggers it.
        return _key.getIntId(2, -1);
    }

   
    /**
     * @return Returns the db2TableViewDO.
     * @throws DataObjectException
     */
    public Db2TableViewDO getDb2TableViewDO() throws DataObjectException
    {
        if (_db2TableViewDO == null)
        {
        	// Keyed by the table/view id alone; whichever object Db2TableViewDO.getTableViewDO
        	// returns is kept here.
        	DataObjectKey tvKey =  new DataObjectKeyImpl(getDb2TableViewId());
        	_db2TableViewDO = Db2TableViewDO.getTableViewDO(tvKey);
        }
        
        return _db2TableViewDO;
    }
    
    
    /**
	 * @return db2TableViewId
	 */
    public int getDb2TableViewId()
    {
        return _key.getIntId(1, -1);
    }

   
    /**
     * @return db2ColumnName
     */
    public String getDb2ColumnName()
    {
        // If the component supplies a null name, the field stays null and load runs again on every
        // call.
        if (_db2ColumnName == null) load();
        return _db2ColumnName;
    }

    
    /**
	 * @return db2TableViewType
	 */
    public AssetType getDb2TableViewType()
    {
        if (_db2TableViewType.equals(AssetType.UNKNOWN_TYPE)) load();
        return _db2TableViewType;
    }

    
    /**
	 * @return db2TableViewName
	 */
    public String getDb2TableViewName()
    {
        if (_db2TableViewName == null) load();
        return _db2TableViewName;
    }

    
    /**
	 * @return Returns the db2Id.
	 */
    public int getDb2SystemId()
    {
        // -1 marks the id as not loaded, so any id below zero left by load also causes a reload on
        // each call.
        if (_db2SystemId < 0) load();
        return _db2SystemId;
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
     * @return  db2SubsystemDO
     * @throws DataObjectException
     */
    public Db2SystemDO getDb2SubsystemDO() throws DataObjectException
    {
        if (_db2SystemDO == null)
        {
        	// getDb2SystemId may call load first to supply the subsystem id for this key.
        	DataObjectKey subsKey =  new DataObjectKeyImpl(getDb2SystemId());
        	_db2SystemDO = (Db2SystemDO)AssetDataObjectRegister
                                     .getDataObject(AssetType.lookup(Db2SystemDO.ASSET_TYPE_NAME), 
                        subsKey);
        	if (_db2SystemDO == null)
        	{
        		_db2SystemDO = (Db2SystemDO)AssetDataObjectRegister
                .registerDataObject(new Db2SystemDO(subsKey));
        	}
        }
        return _db2SystemDO;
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
        // Same register lookup as getDb2SubsystemDO, keyed by the site id, which may itself come
        // from load.
        if (_siteDO == null)
        {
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
     * Get the SqlColumnRefDO objects that reference this DB2 column.
     */
    public SqlColumnRefDO[] getSqlColumnRefs() throws DataObjectException
    {
    	// Filled once for each instance, because only loadSqlColumnRefs assigns this private
    	// field.
    	if (_sqlColumnRefDOs == null)
    	{
    		loadSqlColumnRefs();
    	}
        return _sqlColumnRefDOs;
    }


	/**
	 * Get the files that reference this DB2 column.
	 */
    public FileDO[] getFileDOs() throws DataObjectException
	{
    	// Same one-time caching as getSqlColumnRefs, with loadFileInfo filling the array.
    	if (_files == null)
    	{
    		loadFileInfo();
    	}
		return _files;
	}
}
