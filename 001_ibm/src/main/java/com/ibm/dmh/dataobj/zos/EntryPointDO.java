package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentEntryPoint;
import com.ibm.dmh.model.DmhComponentKey;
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
  * Data object that represents the EntryPoint of an asset.
  */
public class EntryPointDO extends AssetDataObjectImpl
  implements DmhComponentDO {
    static final String copyright =
      "Licensed Material - Property of IBM" + '\n' +
      "5655-D92" + '\n' +
      "(C) Copyright IBM Corp. 2004" + '\n' +
      "The source code for this program is not published or otherwise" + '\n' +
      "divested of its trade secrets, irrespective of what has been" + '\n' +
      "deposited with the U.S. Copyright Office.";

  /**
   * Asset type of this object.
   * Used to locate/register the object in the repository.
   */
  public final static String ASSET_TYPE_NAME = "EntryPoint";

  /** Data model properties of this object */
  // initialize to null or negative indicating not-yet-loaded
  private String    _cuName = null;
  private String    _epName = null;
  private String _language  = null;
  private FileDO    _fileDO = null;
  private int       _memberId = -1;
  private String    _memberName = null;
  private ProgramDO _programDO = null;
  private int       _libId = -1;
  private String    _libName = null;
  private SiteDO    _site = null;
  private int       _siteId = -1;
  private String    _siteName = null;

  private ProgramDO[] _callerPrograms = null;

    /**
     * The key has two parts: compile unit id, then sequence. Any further components are dropped,
     * and missing ones become -1.
     */
    public EntryPointDO(DataObjectKey key)
      throws DataObjectException {

    // Copy over only the first two key components of DataObjectKeyImpl.
    _key = new DataObjectKeyImpl(key.getIntId(1, -1), key.getIntId(2, -1));
    _type = AssetType.lookup(ASSET_TYPE_NAME);
  }

    /** does this object exist in the database */
    public boolean exists()
    {
        boolean exists = false;

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT count(*)")
            .append(" FROM $(SCHEMA).dmh_entry_point")
            .append(" WHERE comp_unit_id = ?")
            .append(" AND sequence = ?");

        // Matches on (comp_unit_id, sequence), the two parts of the key.
        int count = DmhDatabase.executeReusableQueryForSingleInt(
            sql.toString(), new Object[] { new Integer(this.getCuId()), new Integer(this.getSequence()) });

        if(count > 0)
            exists = true;

        return exists;
    }

  /**
   * Get the data model DmhComponent for this data object.
   *
   * CAUTION: This is a specialized method and not general practice for
   * retrieving information from this data object.
   * @return <code>DmhComponent</code> that holds the data model view
   */
  public DmhComponent getDmhComponent() {
    // Key into DMH's data model.
    // The first index of key is referenced by id 1.
    // Second index is referenced by id 2.
    DmhComponentKey cKey = new DmhComponentKey(
        this.getKey().getIntId(1, 0), // cu id
        this.getKey().getIntId(2,-1)); // sequence

    // The DMH component modeled as an EntryPoint.
    return new DmhComponentEntryPoint(null, cKey);
  }

  /**
   * Triggers load() when the entry point name is not yet known.
   */
  public String getName() {
    return this.getEpName();
  }

  /** Load data into object */
  public void load() {
    // load the bean attributes here
    DmhComponentEntryPoint e = (DmhComponentEntryPoint)this.getDmhComponent();
    this.setAttributes(e);
  }

  /**
   * Callers are run-unit rows whose target is this compile unit and whose symbol text equals this
   * entry point's name. CALLER_CU_ID > 0 drops rows with a zero or negative caller id. DISTINCT
   * lists each caller program once even if it calls through several rows.
   */
  private void loadCallerPrograms() throws DataObjectException {
    List callerPrograms = new LinkedList();

    // Issue SQL against DMH tables to return all caller programs
    // to this entry point.
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT DISTINCT ruc.CALLER_CU_ID")
      .append(" FROM $(SCHEMA).DMH_RUN_UNIT_CNTNT ruc")
      .append(", $(SCHEMA).DMH_EP_SYMBOL es")
      .append(" WHERE ruc.TARGET_CU_ID = ?")
      .append(" AND es.EP_SYMBOL = ?")
      .append(" AND ruc.EP_SYMBOL_ID = es.EP_SYMBOL_ID")
      .append(" AND ruc.CALLER_CU_ID > 0");

    Object[] parms = new Object[2];
    parms[0] = new Integer(this.getCuId());
    // getEpName may call load() before the query runs.
    parms[1] = this.getEpName();

    DmhResultSet rs = null;

    try {
      rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
      rs.setAutoTrim(true);

      while(rs.next()) {
        int callerCuId = rs.getInt("CALLER_CU_ID");

        DataObjectKey cuKey = new DataObjectKeyImpl(callerCuId);
        AssetDataObject callerProgramDO = AssetDataObjectRegister.getDataObject(
            AssetType.lookup("Program"), cuKey);
        if (callerProgramDO == null) {
          callerProgramDO = AssetDataObjectRegister.registerDataObject(
              new ProgramDO(cuKey));
        }
        callerPrograms.add(callerProgramDO);
      }

      _callerPrograms = (ProgramDO[])callerPrograms.toArray(new ProgramDO[0]);
    } catch (Throwable t) {
      Logger l = LoggerMgr.getLogger("ImpactAnalysis");
      l.logErr(1, t);
      WsaaMessage logMsg = MsgMgr.dmh9999i("SQL with error: " + sql);
      l.log(1, logMsg);
      logMsg = MsgMgr.dmh9999i("Input Params: " + Arrays.asList(parms).toString());
      l.log(1, logMsg);

      WsaaMessage excMsg = null;
      SQLException sqlExc = null;
      if (t instanceof SQLException) {
        sqlExc = (SQLException) t;
      } else if (t instanceof DmhException) {
        DmhException e = (DmhException) t;
        if (e.getSourceException() instanceof SQLException) {
          sqlExc = (SQLException) e.getSourceException();
        }
      }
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
      // Closed on both paths. _callerPrograms stays null after a failure, so the next
      // getCallerPrograms call retries.
      if (rs != null) {
        rs.close();
      }
    }

    _callerPrograms = (ProgramDO[])callerPrograms.toArray(new ProgramDO[0]);
  }

  /** Initialize data into object from the DMH component */
  private void setAttributes(DmhComponentEntryPoint e)
  {
    // Only the scalar fields are set. _fileDO, _programDO and _site are resolved lazily by their
    // own getters.
    this._cuName = e.getCuName();

    this._epName = e.getEpName();

    this._libId = e.getLibId();

    this._libName = e.getLibName();

    this._memberId = e.getMemberId();

    this._memberName = e.getMemberName();

    this._language = e.getLanguage();

    this._siteId = e.getSiteId();

    this._siteName = e.getSiteName();
  }

    public ProgramDO[] getCallerPrograms()
      throws DataObjectException {
      if (this._callerPrograms == null) {
        this.loadCallerPrograms();
      }
      return _callerPrograms;
    }

    /**
     * Get entry point name for this EntryPoint.
     */
    public String getEpName() {
      // A null name after loading leads to another load() on every call.
      if (this._epName == null)
        this.load();
      return this._epName;
    }
    /**
     * Get the identifier for the containing Program
     * @return identity of containing Program
     */
    protected int getCuId() {
      // The compile unit id is the first key part, or -1 when it is absent.
      return _key.getIntId(1, -1);
    }
    /**
     * Get cu name for this EntryPoint.
     */
    public String getCuName() {
      if (this._cuName == null)
        this.load();
      return this._cuName;
    }
    /**
     * The file id is the member id, so getFileDO keys its FileDO by member id. getMemberId may
     * trigger load().
     */
    public int getFileId() {
      return getMemberId();
    }
    /**
     * Get File data object for this EntryPoint.
     * @return FileDO underlying this EntryPointDO
     */
    public FileDO getFileDO()
      throws DataObjectException {
      if (this._fileDO == null) {
        DataObjectKey fileKey = new DataObjectKeyImpl(this.getFileId());
        this._fileDO = (FileDO)AssetDataObjectRegister.getDataObject(
                                                AssetType.lookup("File"), fileKey);
        if (_fileDO == null) {
            this._fileDO = (FileDO)AssetDataObjectRegister.registerDataObject(
                                                new FileDO(fileKey));
        }
      }
      return this._fileDO;
    }
    /**
     * Get language for this EntryPoint.
     */
    public String getLanguage() {
      if (this._language == null)
        this.load();
      return this._language;
    }
    /**
     * Get the lib Id of this EntryPoint.
     */
    public int getLibId() {
      // -1 means not loaded. A library id that loads as negative reloads every time.
      if (this._libId < 0)
        this.load();
      return this._libId;
    }
    /**
     * Get lib name for this EntryPoint.
     */
    public String getLibName() {
      if (this._libName == null)
        this.load();
      return this._libName;
    }
    /**
     * Get the member identifier of this EntryPoint.
     */
    public int getMemberId() {
      if (this._memberId < 0)
        this.load();
      return this._memberId;
    }
    /**
     * Get member name for this EntryPoint.
     */
    public String getMemberName() {
      if (this._memberName == null)
        this.load();
      return this._memberName;
    }

    /**
     * Get program object of this Entry Point.
     * @return program that contains the entry point
     */
    public ProgramDO getProgramDO()
      throws DataObjectException {
      // Keyed by compile unit id from the key alone, so no load() is needed. The registered
      // ProgramDO is shared with other users of that id.
      if (this._programDO == null) {
        DataObjectKey cuKey = new DataObjectKeyImpl(this.getCuId());
        AssetType type = AssetType.lookup("Program");

        this._programDO = (ProgramDO)
                         AssetDataObjectRegister.getDataObject(type, cuKey);

        if (_programDO == null) {
          // No object defined for key.
          // Construct a new ProgramDO and register it.
          this._programDO = (ProgramDO)
                     AssetDataObjectRegister.registerDataObject(
                                new ProgramDO(cuKey));
        }
      }
      return this._programDO;
    }

    /**
     * Get sequence that uniquely identifies
     * this entry point together with the container program.
     */
    public int getSequence() {
      // The sequence is the second key part, or -1 when it is absent.
      return _key.getIntId(2, -1);
    }
    /**
     * Get site data object for this EntryPoint.
     * @return SiteDO underlying this EntryPointDO
     */
   public SiteDO getSite()
      throws DataObjectException {
      // getSiteId may call load() to obtain the id before the SiteDO is looked up or registered.
      if (this._site == null) {
        DataObjectKey siteKey = new DataObjectKeyImpl(this.getSiteId());
        this._site = (SiteDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("Site"), siteKey);
        if (_site == null) {
            this._site = (SiteDO)AssetDataObjectRegister.registerDataObject(
                                                new SiteDO(siteKey));
        }
      }
      return this._site;
    }
    /**
     * Get the site id of this EntryPoint.
     */
    protected int getSiteId() {
      if (this._siteId < 0)
        this.load();
      return this._siteId;
    }
    /**
     * Get site name for this EntryPoint.
     */
    public String getSiteName() {
      if (this._siteName == null)
        this.load();
      return this._siteName;
    }

}
