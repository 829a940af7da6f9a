/*
 * Abstract base for data objects that stand for a Db2 table or view, identified by the first
 * integer in its key. The static getTableViewDO resolves a key to one shared instance through
 * AssetDataObjectRegister, trying the table type first and then the view type. Scalar attributes
 * such as name, Db2 system and site stay at null or -1 until a getter sees that sentinel and calls
 * load(). load() is not defined in this class. Related tables, views, SQL table references and
 * files are fetched by SQL against the model schema on first request and cached in arrays.
 */
package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.util.DmhException;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses set _key and _type, and may override isTable or isView.
 */
public abstract class Db2TableViewDO extends AssetDataObjectImpl {

    final static String copyright =
        "Licensed Material - Property of IBM" + '\n' +
        "5655-D92" + '\n' +
        "(C) Copyright IBM Corp. 2004" + '\n' +
        "The source code for this program is not published or otherwise" + '\n' +
        "divested of its trade secrets, irrespective of what has been" + '\n' +
        "deposited with the U.S. Copyright Office.";

    /**
     * Returns only an object whose exists() is true, or throws a DataObjectException with no
     * message. A register hit is reused; otherwise a new Db2TableDO is registered. If no table row
     * matches, that object is unregistered so the register keeps no entry for a missing table, and
     * the same lookup-or-register is repeated with the view type.
     */
    public static Db2TableViewDO getTableViewDO(DataObjectKey key)
    throws DataObjectException {

        Db2TableViewDO newTableViewDO;
        AssetType type = AssetType.lookup("Db2Table");

        newTableViewDO = (Db2TableViewDO)
                         AssetDataObjectRegister.getDataObject(type, key);

        if (newTableViewDO == null) {
            newTableViewDO = (Db2TableViewDO)
                        AssetDataObjectRegister.registerDataObject(
                                    new Db2TableDO(key));
        }
        if (!newTableViewDO.exists()) {
            // Not a table: drop the registered table object and try a view instead
            AssetDataObjectRegister.unregisterDataObject(newTableViewDO);
            type = AssetType.lookup(Db2ViewDO.ASSET_TYPE_NAME);

            newTableViewDO = (Db2TableViewDO)
                             AssetDataObjectRegister.getDataObject(type, key);
            if (newTableViewDO == null) {
                newTableViewDO = (Db2TableViewDO)
                    AssetDataObjectRegister.registerDataObject(
                                new Db2ViewDO(key));
            }
            if (!newTableViewDO.exists()) {
                throw new DataObjectException();
            }
        }
        return newTableViewDO;
    }

    /**
     * The null and -1 values mark attributes not yet loaded; the getters below compare against
     * them before calling load().
     */
    protected String     _db2TableViewName = null;
    protected int        _db2SystemId = -1;
    protected String     _db2SystemName = null;
    private Db2SystemDO  _db2SystemDO = null;
    protected int        _siteId = -1;
    protected String     _siteName = null;
    private SiteDO       _siteDO = null;
    /**
     * These caches stay null until first requested. After a successful load, an empty array means
     * no matching rows, so the query is not run again.
     */
    private Db2TableViewDO[] _baseTableViewDOs = null;
    private Db2TableViewDO[] _depViewDOs = null;
    private SqlTableRefDO[]  _sqlTableRefDOs = null;
    private FileDO[] _files = null;

    /**
     * Falls back to "-" only when loading throws. A load that succeeds but leaves the name null
     * returns null.
     */
    public String getName() {
      String name = "-";
      try {
        name = this.getDb2TableViewName();
      } catch (DataObjectException doExc) {
        // do nothing
      }
      return name;
    }

    /** Does the data object exist in the model? */
    public boolean exists() {
        boolean exists = false;

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT count(*)")
            .append(" FROM $(SCHEMA).dmh_db2_table")
            .append(" WHERE db2_table_id = ?")
            .append(" AND cmpnt_type_id = ?");

        Object[] parms = new Object[2];
        parms[0] = new Integer(this.getDb2TableViewId());
        parms[1] = this.getType().getId();

        int count = DmhDatabase.executeReusableQueryForSingleInt(
                        sql.toString(), parms);
        if (count > 0) {
            exists = true;
        }
        return exists;
    }

    /**
     * Reads DMH_DB2_VIEW_DEP rows where this object is DB2_TABLE_ID, and resolves each RELATED_ID
     * through getTableViewDO. If any related id is neither a table nor a view, that call throws,
     * the load stops, and the cache stays null so the next call retries.
     */
    private void loadBaseTableViews()
      throws DataObjectException {

        List tableViewDOs = new LinkedList();

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT RELATED_ID")
            .append(" FROM $(SCHEMA).DMH_DB2_VIEW_DEP")
            .append(" WHERE DB2_TABLE_ID = ?");

        Object[] parms = new Object[1];
        parms[0] = new Integer(this.getDb2TableViewId());

        DmhResultSet rs = null;
        rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
        try {
            rs.setAutoTrim(true);
            while(rs.next()) {
                int relatedId = rs.getInt("RELATED_ID");
                DataObjectKey key = new DataObjectKeyImpl(relatedId);
                Db2TableViewDO tableViewDO = Db2TableViewDO.getTableViewDO(key);
                if (tableViewDO != null) {
                    tableViewDOs.add(tableViewDO);
                }
            }
        } finally {
            rs.close();
        }
        _baseTableViewDOs = (Db2TableViewDO[])tableViewDOs.toArray(new Db2TableViewDO[0]);
    }

    /**
     * Walks the same dependency table in the reverse direction. For a view V over table T, the
     * stored row (V, T) makes T.getDepViews() return V and V.getBaseTableViews() return T.
     */
    private void loadDependentViews()
      throws DataObjectException {

        List viewDOs = new LinkedList();

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT DB2_TABLE_ID as view_id")
            .append(" FROM $(SCHEMA).DMH_DB2_VIEW_DEP")
            .append(" WHERE RELATED_ID = ?");

        Object[] parms = new Object[1];
        parms[0] = new Integer(this.getDb2TableViewId());

        DmhResultSet rs = null;
        rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
        try {
            rs.setAutoTrim(true);
            while(rs.next()) {
                int viewId = rs.getInt("view_id");
                DataObjectKey key = new DataObjectKeyImpl(viewId);
                Db2TableViewDO viewDO = Db2TableViewDO.getTableViewDO(key);
                if (viewDO != null) {
                    viewDOs.add(viewDO);
                }
            }
        } finally {
            rs.close();
        }
        _depViewDOs = (Db2TableViewDO[])viewDOs.toArray(new Db2TableViewDO[0]);
    }

    private void loadSqlTableRefs()
      throws DataObjectException {

        List sqlTablRefDOs = new LinkedList();

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT COMP_UNIT_ID")
            .append(", SQL_TABLE_ID")
            .append(" FROM $(SCHEMA).DMH_SQL_TABLE")
            .append(" WHERE DB2_TABLE_ID = ?");

        Object[] parms = new Object[1];
        parms[0] = new Integer(this.getDb2TableViewId());


        DmhResultSet rs = null;
        rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
        rs.setAutoTrim(true);
        while(rs.next()) {
            int cuId = rs.getInt("COMP_UNIT_ID");
            int sqlTableId = rs.getInt("SQL_TABLE_ID");
            // A reference is keyed by the pair (compile unit id, SQL table id), so one compile
            // unit can hold several references to this table or view.
            DataObjectKey key = new DataObjectKeyImpl(cuId, sqlTableId);

            AssetType type = AssetType.lookup("SqlTableRef");
            // Reusing a registered instance keeps a single object per key across callers.
            AssetDataObject sqlTableRefDO = AssetDataObjectRegister.getDataObject(type, key);
            if (sqlTableRefDO == null) {
              sqlTableRefDO = AssetDataObjectRegister.registerDataObject(
                  new SqlTableRefDO(key));
            }

            sqlTablRefDOs.add(sqlTableRefDO);
        }
        rs.close();
        _sqlTableRefDOs = (SqlTableRefDO[])sqlTablRefDOs.toArray(
            new SqlTableRefDO[0]);
    }

    /**
     * Load the files whose compile units reference this table or view.
     * @throw DataObjectException if there is a data access error
     */
    private void loadFileInfo()
      throws DataObjectException {

        List fileDOs = new LinkedList();

        StringBuffer sql = new StringBuffer();

        // DISTINCT makes a file with several referencing rows appear once in the result.
        sql.append("SELECT DISTINCT cu.member_id as file_id")
            .append(" FROM $(SCHEMA).dmh_sql_table sqlt ")
            .append(", $(SCHEMA).dmh_compile_unit cu")
                .append(" WHERE sqlt.db2_table_id = ?")
                .append(" AND sqlt.comp_unit_id = cu.comp_unit_id ");

        Object[] parms = new Object[1];
        parms[0] = new Integer(this.getDb2TableViewId());

        DmhResultSet rs = null;

        try {
          rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
          rs.setAutoTrim(true);
          while (rs.next()) {

            int fileId = rs.getInt("file_id");
            // member_id of the compile unit serves as the file's key.
            DataObjectKey key = new DataObjectKeyImpl(fileId);
            AssetDataObject fileDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("File"), key);
            if (fileDO == null) {
              fileDO = AssetDataObjectRegister.registerDataObject(new FileDO(key));
            }
            fileDOs.add(fileDO);
          }
        } catch (Throwable t) {
          Logger l = LoggerMgr.getLogger("ImpactAnalysis");
          l.logErr(1, t);
          WsaaMessage logMsg = MsgMgr.dmh9999i("SQL with error: " + sql);
          l.log(1, logMsg);
          logMsg = MsgMgr.dmh9999i("Input Params: " + Arrays.asList(parms).toString());
          l.log(1, logMsg);

          WsaaMessage excMsg = null;
          SQLException sqlExc = null;
          // The SQL code and state come from a direct SQLException or from one wrapped as a
          // DmhException source. If neither is present, both are reported as "0".
          if (t instanceof SQLException) {
            sqlExc = (SQLException) t;
          } else if (t instanceof DmhException) {
            DmhException e = (DmhException) t;
            if (e.getSourceException() instanceof SQLException) {
              sqlExc = (SQLException) e.getSourceException();
            }
          }
          // Parameter values are joined with no separator; with the single id parameter 42 this
          // gives "42".
          StringBuffer p = new StringBuffer();
          for (int i = 0; i < parms.length; i++) {
            p.append(String.valueOf(parms[i]));
          }
          if (sqlExc != null) {
            int sqlCode = sqlExc.getErrorCode();
            String sqlState = sqlExc.getSQLState();
            excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(),
                Integer.toString(sqlCode), sqlState);
          } else {
            excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(),
                Integer.toString(0), Integer.toString(0));
          }
          throw new DataObjectException(excMsg, t);
        } finally {
          if (rs != null) {
            rs.close();
          }
        }

        // Only reached when nothing was thrown, so after a failure _files stays null and the next
        // getFileDOs call queries again.
        _files =
            (FileDO[])fileDOs.toArray(new FileDO[0]);
      }


    /** identifier of this data object */
    protected int getDb2TableViewId() {
        // Index 1 of the key holds the id, and -1 is returned when the key has no such component.
        return _key.getIntId(1, -1);
    }
    protected String getDb2TableViewName() throws DataObjectException {
        if (_db2TableViewName == null) {
            load();
        }
        return _db2TableViewName;
    }

    public int getDb2SystemId() throws DataObjectException {
      // -1 means not loaded. A load that still leaves a negative id makes each later call load
      // again.
      if (_db2SystemId < 0) {
        load();
      }
      return _db2SystemId;
    }

    /**
     * Loading errors are swallowed here, so the result may be null when loading fails.
     */
    public String getDb2SystemName() {
      if (_db2SystemName == null) {
        try {
          load();
        } catch (DataObjectException doExc) {
          // do nothing
        }
      }
      return _db2SystemName;
    }

    /**
     * Builds a key from the Db2 system id and looks it up under the Db2System asset type,
     * registering a new Db2SystemDO when absent. The object is then cached in this instance.
     */
    public Db2SystemDO getDb2SystemDO()
        throws DataObjectException {
          if (_db2SystemDO == null) {
            DataObjectKey subsKey = new DataObjectKeyImpl(this.getDb2SystemId());
            _db2SystemDO = (Db2SystemDO)AssetDataObjectRegister.getDataObject(
                                                    AssetType.lookup("Db2System"), subsKey);
            if (_db2SystemDO == null) {
                _db2SystemDO = (Db2SystemDO)AssetDataObjectRegister.registerDataObject(
                                                    new Db2SystemDO(subsKey));
            }
          }
          return _db2SystemDO;
        }

    public Db2TableViewDO[] getBaseTableViews()
      throws DataObjectException {
      // Cached after the first successful load; the arrays are returned directly, not copied.
      if(_baseTableViewDOs==null) {
        loadBaseTableViews();
      }
      return _baseTableViewDOs;
    }

    public Db2TableViewDO[] getDepViews()
      throws DataObjectException {
      if(_depViewDOs==null) {
        loadDependentViews();
      }
      return _depViewDOs;
    }

    public SqlTableRefDO[] getSqlTableRefs()
      throws DataObjectException {
      if(_sqlTableRefDOs==null) {
        loadSqlTableRefs();
      }
      return _sqlTableRefDOs;
    }

    public int getSiteId() throws DataObjectException {
      if (_siteId < 0) {
        load();
      }
      return _siteId;
    }

    /**
     * Like getDb2SystemName, this ignores load failures and can return null.
     */
    public String getSiteName() {
      if (_siteName == null) {
        try {
          load();
        } catch (DataObjectException doExc) {
        // do nothing
        }
      }
      return _siteName;
    }

    public SiteDO getSiteDO()
        throws DataObjectException {
          // Uses the same lookup-or-register pattern as getDb2SystemDO, keyed by the site id,
          // which may itself trigger load().
          if (_siteDO == null) {
            DataObjectKey siteKey = new DataObjectKeyImpl(this.getSiteId());
            _siteDO = (SiteDO)AssetDataObjectRegister.getDataObject(
                                                    AssetType.lookup("Site"), siteKey);
            if (_siteDO == null) {
                _siteDO = (SiteDO)AssetDataObjectRegister.registerDataObject(
                                                    new SiteDO(siteKey));
            }
          }
          return _siteDO;
        }

    public FileDO[] getFileDOs() throws DataObjectException {
      if (_files == null) {
        loadFileInfo();
      }
      return _files;
    }

    /**
     * Both type tests default to false; Db2ViewDO overrides isView to return true.
     */
    public boolean isTable() {
      return false;
    }

    public boolean isView() {
      return false;
    }
}
