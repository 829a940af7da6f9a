package com.ibm.dmh.ia;

import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.util.DmhException;
import com.ibm.wsaa.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Definition of an "e2e" relationship, backed by an E2ERelationship
 * and its link data fields.
 */
public abstract class E2ERelationshipDef
{
   static final String copyright =
               "Licensed Material - Property of IBM" + '\n' +
               "5655-D92"  + '\n' +
               " Copyright IBM Corp. 2004" + '\n' +
               "The source code for this program is not published or otherwise" + '\n' +
               "divested of its trade secrets, irrespective of what has been" + '\n' +
               "deposited with the U.S. Copyright Office.";

    public static final String CREATE_USER_DATA_TYPE = "CreateUserId";
    
    public static final String CREATE_TIME_DATA_TYPE = "CreateTime";
    
    public static final String UPDATE_USER_DATA_TYPE = "UpdateUserId";
    
    public static final String UPDATE_TIME_DATA_TYPE = "UpdateTime";


    /**
     * Built once when the class initializes, which runs the data type query. An exception thrown
     * there surfaces as ExceptionInInitializerError and leaves the class unusable.
     */
    public static final DataTypes _DataTypes = new DataTypes();

    /**
     * All the data types of E2E relationships
     */
    public static class DataTypes
    {
        /**
         * The two maps hold their arrays in different layouts. Index 0 is the numeric id, as a
         * string, in a _name2Info entry, but the name in an _id2Info entry. ID_IN_INFO and
         * NAME_IN_INFO are both 0 so that each getter reads its own map's layout.
         */
        private final int ID_IN_INFO = 0;
        private final int NAME_IN_INFO = 0;
        private final int DESC_IN_INFO = 1;
        private final int TAB_TYPE_IN_INFO = 2;

        private Map _id2Info;
        private Map _name2Info;
        private List _tableTypes; // List<String>
    
        DataTypes()
        {
            // Read all the data types
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT dt.data_type_id, dt.name, dt.description, dt.table_type ")
               .append(" FROM $(SCHEMA).DMH_LINK_DATA_TYPE dt");
            Object[] parms = new Object[0];
            DmhResultSet rs = null;
            try {
                rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
                rs.setAutoTrim(true);

                _id2Info = new HashMap();
                _name2Info = new HashMap();
                _tableTypes = new LinkedList();
    
                while (rs.next()) {
                    int dataTypeId = rs.getInt("data_type_id");
                    String dataTypeName = rs.getString("name");
                    String description = rs.getString("description");
                    String tableType = rs.getString("table_type");
                    
                    _id2Info.put(new Integer(dataTypeId), new String[] {dataTypeName, 
                                                                        description,
                                                                        tableType});
                    _name2Info.put(dataTypeName, new String[] {String.valueOf(dataTypeId),
                                                               description,
                                                               tableType});
                    // Keeps each table type once, in first-seen order. load() queries one table
                    // per entry.
                    if ( !_tableTypes.contains(tableType))  {
                        _tableTypes.add(tableType);
                    }
                }
            }
            catch (DmhException e) {
                // SQL error occurred
                DmhException exc = new DmhException(MsgMgr.dmh5355e(sql.toString()));
                LoggerMgr.getMainLogger().logErr(2, exc);
                throw exc;
            }
            finally {
                if (rs != null) {
                    rs.close();
                }
            }
        }
    
        private String[] getDataTypeInfo(int id)
        {
            return (String[]) _id2Info.get(new Integer(id));
        }
    
        private String[] getDataTypeInfo(String name)
        {
            return (String[]) _name2Info.get(name);
        }
    
        /**
         * An unknown name makes getDataTypeInfo return null, so the array index throws
         * NullPointerException.
         */
        public int getDataTypeId(String name)
        {
            return Integer.parseInt(getDataTypeInfo(name)[ID_IN_INFO]);
        }
    
        String getDataTypeName(int id)
        {
            return getDataTypeInfo(id)[NAME_IN_INFO];
        }
    
        String getDataTypeDesc(int id)
        {
            return getDataTypeInfo(id)[DESC_IN_INFO];
        }
       
        /**
         * A blank table type gives the base table; type "ABC" gives "$(SCHEMA).dmh_link_data_ABC".
         * load() builds the same names and must stay in step with this rule.
         */
        public String getDataTypeTableName(int id)
        {
            StringBuffer tableName = new StringBuffer();
            tableName.append("$(SCHEMA).dmh_link_data");
            if (getDataTypeInfo(id)[TAB_TYPE_IN_INFO].trim().length() > 0) {
                tableName.append("_").append(getDataTypeInfo(id)[TAB_TYPE_IN_INFO]);
            }
            return tableName.toString();
        }
    
        List getDataTypeTableTypes()
        {
            return _tableTypes;
        }
    }

    /**
     * A single data value of an E2E relationship
     */
    static class DataField
    {
        private int _dataTypeId;
        private String _value;

        DataField(int dataTypeId, String value)
        {
            _dataTypeId = dataTypeId;
            _value = value;
        }

        /**
         * This overloads rather than overrides Object.equals, so collections and equals(Object)
         * still compare by identity.
         */
        boolean equals(DataField other)
        {
            if (_dataTypeId == other._dataTypeId &&
                  (_value == other._value ||
                     _value.equals(other._value))) {
                return true;
            }

            return false;
        }

        int getDataTypeId()
        {
            return _dataTypeId;
        }

        String getDataTypeName()
        {
            return _DataTypes.getDataTypeName(_dataTypeId);
        }

        String getValue()
        {
            return _value;
        }
    }
    

 

    private E2ERelationship _e2eRel;

    // All the data for this SOURCE
    protected List _dataFields;     // List<DataField>
    

    /**
     * Constructs an E2ERelationshipDef
     * object with a relationship of the specified link type
     * 
     * @param linkTypeId
     *   The link type Id of the relationship to be constructed
     */
    protected E2ERelationshipDef(int linkTypeId)
    {
        // A null _dataFields marks the fields as not yet loaded; getDataFields() loads them on
        // first use.
        _e2eRel = null;
        _dataFields = null;
        _e2eRel = new E2ERelationship(linkTypeId);
    }
    

    /**
     * Add defined assets of the specified type ("Source" or "Target")
     * for this relationship definition. The supported assets
     * are dependent on the sub-types of this abstract type.
     * 
     * @param assetType the asset type to add
     */
    public abstract void addAssetsForRel(String assetType);

     /**
     * Get the database Id of this SOURCE
     * 
     * @return The database Id of this SOURCE
     */
    public int getId()
    {
        return getRelationship().getId();
    }
 
     /**
     *  Generate all Supported Source Objects for this relationship definition
     */
    public void generateSources()
    {
        // Old assets are removed before new ones are added, and both steps are committed together.
        getRelationship().removeAssets("Source");
        addAssetsForRel("Source");
        DmhDatabase.commit();
    }

     /**
     * Get the current value of the specified SOURCE data
     * 
     * @param dataTypeId
     *  data type, can either be the name or the ID
     * @return the current value of the specified SOURCE data
     */
     public String getRelDefInfo(String dataTypeId)
     {
         return getDataField(dataTypeId);
     }
 

    /**
     * Is there any defined link to this e2e relatiohship
     * 
     * @return boolean
     */
    public boolean hasDefinedRels()
    {
        return getRelationship().hasDefinedRels();
    }
    
     /**
     * Generate all Supported Target Objects for this relationship definition
     */
    public void generateTargets()
    {
        getRelationship().removeAssets("Target");
        addAssetsForRel("Target");
        DmhDatabase.commit();
    }

    /**
     * Add, update or delete the specified SOURCE data as necessary
     * 
     * @param dataTypeId
     *  data type, can either be the name or the ID
     *  
     * @param newValue
     *  value of the relationship information in the DB
     *  
     * @return boolean
     *  true if the relationship information in the DB was updated
     *  false otherwise
     */
    public boolean updateRelDefInfo(String dataTypeId, String newValue)
    {
        boolean updated = false;
        String origValue = getDataField(dataTypeId);
        if (newValue == null && origValue != null) {
            deleteLinkDefInfo(dataTypeId);
            updated = true;
        }
        else if (newValue != null  && origValue == null) {
            addLinkDefInfo(dataTypeId, newValue);
            updated = true;
        }
        else if (newValue != null  && !newValue.equals(origValue)) {
            if (newValue.length() > 0) {
                updateLinkDefInfo(dataTypeId, newValue);
            }
            else {
                deleteLinkDefInfo(dataTypeId);
            }
            updated = true;
        }
    
        // Commits only when a row actually changed.
        if (updated) {
            DmhDatabase.commit();
        }

        return updated;
    }


    /**
     * Set createTime or UpdateTime or Creator or Updator to its current value
     * 
     * @param dataTypeId
     *  data type, can either be the name or the ID
     *  
     * @return boolean
     *  always true
     */
    public boolean updateRelDefInfo(String dataTypeId)
    {
        // Inserts when no field is cached, otherwise updates. Either way it commits and returns
        // true.
        String origValue = getDataField(dataTypeId);
        if (origValue == null)
        {
            addLinkDefInfo( dataTypeId );
        }
        else
        {
            updateLinkDefInfo( dataTypeId );
        }
        DmhDatabase.commit();
        return true;
    }
    
    public String toString()
    {
        StringBuffer s = new StringBuffer();
        s.append("E2ERelationshipDef ID=").append( String.valueOf(this.getId()));
        s.append(" (");
        s.append(E2ERelationship._LinkTypes.getLinkTypeName(getLinkTypeId()) );
        s.append( ")");
        return s.toString();
    }
    
    protected void addLinkDefInfo( String dataType, String value )
    {
        int dataTypeId = 0;
        // A numeric string is taken as the data type id, anything else as its name. getDataField,
        // deleteLinkDefInfo and updateLinkDefInfo resolve the argument the same way.
        if (StringUtils.isNumeric(dataType)) {
            dataTypeId = StringUtils.getInt(dataType, 0);
        }
        else {
            dataTypeId = _DataTypes.getDataTypeId(dataType);
        }

        StringBuffer sql = new StringBuffer();
        sql.append("INSERT INTO ")
            .append(_DataTypes.getDataTypeTableName(dataTypeId))
            .append(" (link_id, data_type_id, value, link_type_id) ")
            .append(" VALUES(?, ?, ?, ?)");
        Object[] parms = {new Integer(getId()), new Integer(dataTypeId), 
                          value, new Integer(getLinkTypeId())};
                          
        try {
            DmhDatabase.executeReusableUpdate(sql.toString(), parms);
        }
        catch (DmhException e) {
            // SQL error occurred
            DmhException exc = new DmhException(MsgMgr.dmh5355e(sql.toString()));
            LoggerMgr.getMainLogger().logErr(2, exc);
            // Roll back before rethrowing so that no partial change from this transaction stays
            // pending.
            DmhDatabase.rollback();
            throw exc;
        }
        setDataField(dataTypeId, value);
        
    }
    
    
    /**
     * Inserts a row whose value the database supplies: CURRENT TIMESTAMP for the time types, USER
     * for the user types, '' for all others.
     */
    protected void addLinkDefInfo( String dataType )
    {
        int dataTypeId = 0;
        if (StringUtils.isNumeric(dataType)) {
            dataTypeId = StringUtils.getInt(dataType, 0);
        }
        else {
            dataTypeId = _DataTypes.getDataTypeId(dataType);
        }
        String value = "";
        
        StringBuffer sql = new StringBuffer();
        sql.append("INSERT INTO ")
            .append(_DataTypes.getDataTypeTableName(dataTypeId))
            .append(" (link_id, data_type_id, value, link_type_id) ");
    
        // There are three parameters for the three placeholders, because the value is spliced in
        // as an SQL expression rather than bound.
        Object[] parms = {new Integer(getId()), new Integer(dataTypeId), new Integer(getLinkTypeId())};

        // create/update time has creation timestamp as the value,
        // create/update user has the current user as the value
        // all others default to ''
        if( dataTypeId == _DataTypes.getDataTypeId(CREATE_TIME_DATA_TYPE)
            || dataTypeId == _DataTypes.getDataTypeId(UPDATE_TIME_DATA_TYPE))
        {
            value = "CURRENT TIMESTAMP";
        }
        else if( dataTypeId == _DataTypes.getDataTypeId(CREATE_USER_DATA_TYPE)
                 || dataTypeId == _DataTypes.getDataTypeId(UPDATE_USER_DATA_TYPE))
        {
            value = "USER";
        }
        else
        {
            value = "''";
        }
            
        // The expression becomes the third column, for example VALUES(?, ?, CURRENT TIMESTAMP, ?).
        sql.append(" VALUES(?, ?, ").append(value).append(", ?)");

        try {
            DmhDatabase.executeReusableUpdate(sql.toString(), parms);
        }
        catch (DmhException e) {
            // SQL error occurred
            DmhException exc = new DmhException(MsgMgr.dmh5355e(sql.toString()));
            LoggerMgr.getMainLogger().logErr(2, exc);
            DmhDatabase.rollback();
            throw exc;
        }
        // The cached fields are dropped so that the next read loads the value the database
        // computed.
        _dataFields = null;
       
    }

    private void deleteLinkDefInfo( String dataType )
    {
        int dataTypeId = 0;
        if (StringUtils.isNumeric(dataType)) {
            dataTypeId = StringUtils.getInt(dataType, 0);
        }
        else {
            dataTypeId = _DataTypes.getDataTypeId(dataType);
        }

        StringBuffer sql = new StringBuffer();
        sql.append("DELETE FROM ")
            .append(_DataTypes.getDataTypeTableName(dataTypeId))
            .append(" WHERE link_id = ?")
            .append(" AND data_type_id = ?");
        
            Object[] parms = {new Integer(getId()),
                              new Integer(dataTypeId)};
        try {
            DmhDatabase.executeReusableUpdate(sql.toString(), parms);
        }
        catch (DmhException e) {
            // SQL error occurred
            DmhException exc = new DmhException(MsgMgr.dmh5355e(sql.toString()));
            LoggerMgr.getMainLogger().logErr(2, exc);
            DmhDatabase.rollback();
            throw exc;
        }

        // After a delete the cached field reads null, so getDataField reports it as absent.
        setDataField(dataTypeId, null);
    } 
    
    protected String getDataField(String dataType)
    {
        DataField[] dataFields = getDataFields();
        String value = null;
        int dataTypeId = 0;
        
        if (StringUtils.isNumeric(dataType)) {
            dataTypeId = StringUtils.getInt(dataType, 0);
        }
        else {
            dataTypeId = _DataTypes.getDataTypeId(dataType);
        }

        // The first field with a non-null value for the id wins. A null stored value lets the
        // search continue to a later field with the same id.
        for (int i = 0; i < dataFields.length && value == null; i++)
        {
            if (dataTypeId == dataFields[i].getDataTypeId())
            {
                value = dataFields[i].getValue();
            }
        }
        return value;
    }
    
    protected DataField[] getDataFields()
    {
        if ( _dataFields == null )  {
            load();
        }
    
        // The returned array is a fresh copy, but its DataField objects are the cached ones.
        return (DataField[]) _dataFields.toArray(new DataField[0]);
    }
    
    private int getLinkTypeId()
    {
        return getRelationship().getLinkTypeId();
    }

    /**
     * Get the cached underlying Relationship
     * 
     * @return 
     *   The cached underlying Relationship
     */
    protected E2ERelationship getRelationship()
    {
        return _e2eRel;
    }
    
    
    private void load()
    {
        // Every table type's table is queried for this link id, and all rows are gathered into one
        // list.
        _dataFields = new LinkedList();
        Iterator tableTypeI = _DataTypes.getDataTypeTableTypes().iterator();
        while (tableTypeI.hasNext()) {
            String dataTypeTableType = (String)tableTypeI.next();
            StringBuffer tableName = new StringBuffer();
            tableName.append("$(SCHEMA).dmh_link_data");
            // Same naming rule as getDataTypeTableName, except that the type is not trimmed here.
            if (dataTypeTableType.length() > 0) {
                tableName.append("_").append(dataTypeTableType);
            }
    
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT ld.data_type_id")
               .append(", ld.value")
               .append(" FROM ").append(tableName).append(" ld")
               .append(" WHERE ld.link_id = ?");
               
            Object[] parms = {new Integer(getId())};
            DmhResultSet rs = null;
            try {
                rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
                rs.setAutoTrim(true);
                while (rs.next()) {
                    int dataTypeId = rs.getInt("data_type_id");
                    String value = rs.getString("value");
                    _dataFields.add(new DataField(dataTypeId, value));
                }
            }
            catch (DmhException e) {
                // SQL error occurred
                DmhException exc = new DmhException(MsgMgr.dmh5355e(sql.toString()));
                // This is only a read, so nothing is rolled back before rethrowing.
                LoggerMgr.getMainLogger().logErr(2, exc);
                throw exc;
            }
            finally {
                if (rs != null) {
                    rs.close();
                }
            }
        }
    }
    
    protected void setDataField(int dataTypeId, String value) {
        boolean found = false;
        // getDataFields() copies the list on each call, but the elements are shared, so setting
        // _value changes the cached field in place.
        for (int i = 0; i < getDataFields().length && !found; i++) {
            if (getDataFields()[i]._dataTypeId == dataTypeId) {
                getDataFields()[i]._value = value;
                found = true;
            }
        }
    
        if (!found) {
            _dataFields.add(new DataField(dataTypeId, value));
        }
   
    }


    private void updateLinkDefInfo( String dataType, String value )
    {
        int dataTypeId = 0;
        if (StringUtils.isNumeric(dataType)) {
            dataTypeId = StringUtils.getInt(dataType, 0);
        }
        else {
            dataTypeId = _DataTypes.getDataTypeId(dataType);
        }

        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE ")
            .append(_DataTypes.getDataTypeTableName(dataTypeId))
            .append(" SET value = ?")
            .append(" WHERE link_id = ?")
            .append(" AND data_type_id = ?");
        
        Object[] parms = {value, new Integer(getId()), new Integer(dataTypeId)};
        try {
            DmhDatabase.executeReusableUpdate(sql.toString(), parms);
        }
        catch (DmhException e) {
            // SQL error occurred
            DmhException exc = new DmhException(MsgMgr.dmh5355e(sql.toString()));
            LoggerMgr.getMainLogger().logErr(2, exc);
            DmhDatabase.rollback();
            throw exc;
        }

    
        setDataField(dataTypeId, value);
    } 

    /**
     * Sets the value to CURRENT TIMESTAMP, USER or '' depending on the data type. The cached
     * fields are then dropped so that the next read loads the stored value.
     */
    private void updateLinkDefInfo( String dataType )
    {
        int dataTypeId = 0;
        if (StringUtils.isNumeric(dataType)) {
            dataTypeId = StringUtils.getInt(dataType, 0);
        }
        else {
            dataTypeId = _DataTypes.getDataTypeId(dataType);
        }

        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE ")
            .append(_DataTypes.getDataTypeTableName(dataTypeId));

        // create/update time has creation timestamp as the value,
        // create/update user has the current user as the value
        // all others default to ''
        if( dataTypeId == _DataTypes.getDataTypeId(CREATE_TIME_DATA_TYPE)
            || dataTypeId == _DataTypes.getDataTypeId(UPDATE_TIME_DATA_TYPE))
        {
                sql.append(" SET value = CURRENT TIMESTAMP");
        }
        else if( dataTypeId == _DataTypes.getDataTypeId(CREATE_USER_DATA_TYPE)
                 || dataTypeId == _DataTypes.getDataTypeId(UPDATE_USER_DATA_TYPE))
        {
            sql.append(" SET value = USER");
        }
        else
        {
            sql.append(" SET value = ''");
        }
        sql.append(" WHERE link_id = ?")
           .append(" AND data_type_id = ?");
        
        // Only two placeholders remain, since the value is written directly into the SET clause.
        Object[] parms = {new Integer(getId()), new Integer(dataTypeId)};
        try {
            DmhDatabase.executeReusableUpdate(sql.toString(), parms);
        }
        catch (DmhException e) {
            // SQL error occurred
            DmhException exc = new DmhException(MsgMgr.dmh5355e(sql.toString()));
            LoggerMgr.getMainLogger().logErr(2, exc);
            DmhDatabase.rollback();
            throw exc;
        }
        _dataFields = null;
    } 

}
