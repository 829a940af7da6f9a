package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhComponentStatement;
import com.ibm.dmh.model2.AssetType;

/**
 * The <code>StatementDO</code> class represents an asset having an asset type
 * of <code>Statement</code>.
 */
public class StatementDO extends AssetDataObjectImpl {
  static final String copyright =
    "Licensed Material - Property of Northwind Systems" + "\n5655-D92" + "\n(C) Copyright Northwind Systems Corp. 2004"
    + "\nThe source code for this program is not published or otherwise"
    + "\ndivested of its trade secrets, irrespective of what has been"
    + "\ndeposited with the U.S. Copyright Office.";

  /**
   * The constructor looks the asset type up by this name, so it must match the registered
   * Statement type name.
   */
  public final static String ASSET_TYPE_NAME = "Statement";
  
  // COBOL statements
  //
  public final static int STMT_TYPE_COBOL_ACCEPT         = 4000;
  public final static int STMT_TYPE_COBOL_ADD            = 4001;
  public final static int STMT_TYPE_COBOL_CALL           = 4002;
  public final static int STMT_TYPE_COBOL_CLOSE          = 4003;
  public final static int STMT_TYPE_COBOL_COMMIT         = 4004;
  public final static int STMT_TYPE_COBOL_COMPUTE        = 4005;
  public final static int STMT_TYPE_COBOL_DELETE         = 4006;
  public final static int STMT_TYPE_COBOL_DIVIDE         = 4007;
  public final static int STMT_TYPE_COBOL_ENTRY          = 4008;
  public final static int STMT_TYPE_COBOL_IF             = 4009;
  public final static int STMT_TYPE_COBOL_INITIALIZE     = 4010;
  public final static int STMT_TYPE_COBOL_MOVE           = 4011;
  public final static int STMT_TYPE_COBOL_MULTIPLY       = 4012;
  public final static int STMT_TYPE_COBOL_OPEN           = 4013;
  public final static int STMT_TYPE_COBOL_PERFORM        = 4014;
  public final static int STMT_TYPE_COBOL_READ           = 4015;
  public final static int STMT_TYPE_COBOL_REWRITE        = 4016;
  public final static int STMT_TYPE_COBOL_SEARCH         = 4017;
  public final static int STMT_TYPE_COBOL_SEND           = 4018;
  public final static int STMT_TYPE_COBOL_START          = 4019;
  public final static int STMT_TYPE_COBOL_STRING         = 4020;
  public final static int STMT_TYPE_COBOL_SUBTRACT       = 4021;
  public final static int STMT_TYPE_COBOL_UNLOCK         = 4022;
  public final static int STMT_TYPE_COBOL_UNSTRING       = 4023;
  public final static int STMT_TYPE_COBOL_WRITE          = 4500;
  public final static int STMT_TYPE_COBOL_EVALUATE       = 4558;
  public final static int STMT_TYPE_COBOL_CANCEL         = 4601;
  public final static int STMT_TYPE_COBOL_DISPLAY        = 4602;
  public final static int STMT_TYPE_COBOL_GOTO           = 4603;
  public final static int STMT_TYPE_COBOL_INSPECT        = 4604;
  public final static int STMT_TYPE_COBOL_MERGE          = 4605;
  public final static int STMT_TYPE_COBOL_RELEASE        = 4606;
  public final static int STMT_TYPE_COBOL_RETURN         = 4607;
  public final static int STMT_TYPE_COBOL_SET            = 4608;
  public final static int STMT_TYPE_COBOL_SORT           = 4609;
  public final static int STMT_TYPE_COBOL_ADD_CORR       = 4610;
  public final static int STMT_TYPE_COBOL_MOVE_CORR      = 4611;
  public final static int STMT_TYPE_COBOL_SUBTRACT_CORR  = 4612;
  public final static int STMT_TYPE_COBOL_DISABLE        = 4620;
  public final static int STMT_TYPE_COBOL_ENABLE         = 4621;
  public final static int STMT_TYPE_COBOL_EXAMINE        = 4622;
  public final static int STMT_TYPE_COBOL_EXHIBIT        = 4623;
  public final static int STMT_TYPE_COBOL_GENERATE       = 4624;
  public final static int STMT_TYPE_COBOL_INITIATE       = 4625;
  public final static int STMT_TYPE_COBOL_NOTE           = 4626;
  public final static int STMT_TYPE_COBOL_ON             = 4627;
  public final static int STMT_TYPE_COBOL_SEEK           = 4628;
  public final static int STMT_TYPE_COBOL_TERMINATE      = 4629;
  public final static int STMT_TYPE_COBOL_TRANSFORM      = 4630;
  public final static int STMT_TYPE_COBOL_PROCEDURE      = 4631;
  public final static int STMT_TYPE_COBOL_SECTION        = 4632;
  public final static int STMT_TYPE_COBOL_PARAGRAPH      = 4633;
  public final static int STMT_TYPE_COBOL_ALTER          = 4634;

  
  // DL/I statements
  //
  public final static String STMT_TYPE_DLET       = "DLET";
  public final static String STMT_TYPE_GET        = "GET";
  public final static String STMT_TYPE_GHN        = "GHN";
  public final static String STMT_TYPE_GHNP       = "GHNP";
  public final static String STMT_TYPE_GHU        = "GHU";
  public final static String STMT_TYPE_GN         = "GN";
  public final static String STMT_TYPE_GNP        = "GNP";
  public final static String STMT_TYPE_GU         = "GU";
  public final static String STMT_TYPE_ISRT       = "ISRT";
  public final static String STMT_TYPE_LOAD       = "LOAD";
  public final static String STMT_TYPE_POS        = "POS";
  public final static String STMT_TYPE_PUT        = "PUT";
  public final static String STMT_TYPE_READ       = "READ";
  public final static String STMT_TYPE_READINTO   = "READINTO";
  public final static String STMT_TYPE_READPTR    = "READPTR";
  public final static String STMT_TYPE_REPL       = "REPL";
  public final static String STMT_TYPE_REWRITE    = "REWRITE";
  public final static String STMT_TYPE_REWRITEFROM= "REWRITEFROM";
  public final static String STMT_TYPE_WRITE      = "WRITE";
  public final static String STMT_TYPE_WRITEFROM  = "WRITEFROM";

  
  /**
   * A null name or negative id means "not loaded yet". The getters call load() while a field still
   * holds its sentinel.
   */
  private String _stmtName = null;
  private int    _typeId = -1;
  private int    _fileId= -1;

  private FileDO     _fileDO = null;
  private ProgramDO _programDO = null;


  /**
   * Create an empty placeholder <code>StatementDO</code> data object.
   *
   * @param key A key that uniquely identifies the asset represented
   * by this <code>StatementDO</code>.
   * @throws DataObjectException
   */
  public StatementDO(DataObjectKey key) throws DataObjectException {
    super();
    // Keeps only ids 1 to 3 of the given key: id 1 is the compile unit (-1 if absent), id 2 the
    // source line and id 3 the verb column (0 if absent).
    _key = new DataObjectKeyImpl(key.getIntId(1,-1),key.getIntId(2,0),key.getIntId(3,0));
    _type = AssetType.lookup(ASSET_TYPE_NAME);
  }

  /**
   * Creates a <code>DmhComponentStatement</code> for the key of this
   * <code>StatementDO</code>.
   *
   * @return a new <code>DmhComponentStatement</code> identified by this data object's key.
   */
  public DmhComponent getDmhComponent() {
    // Builds the component key from the same three ids as this object's key, with missing ids
    // taken as 0.
    DmhComponentKey cKey = new DmhComponentKey(getKey().getIntId(1,0),getKey().getIntId(2,0),getKey().getIntId(3,0));
    return new DmhComponentStatement(null,cKey);
  }

  /**
   * Returns the name of this <code>StatementDO</code>.
   *
   * @return
   * The name of this <code>StatementDO</code>.
   */
  public String getName() {
    // May trigger load() the first time it is called.
    return getStmtName();
  }

  // Fills the name, type and file id from the statement component
  public void load() {   
    // A new component is built on every call. Nothing is cached here beyond the three fields that
    // setAttributes fills.
    DmhComponentStatement s = (com.ibm.dmh.model.DmhComponentStatement)getDmhComponent();
    setAttributes(s);   
  }

  /**
   * Overwrites the name, type id and file id together. If the component yields null or a negative
   * value, the matching getter calls load() again on every call.
   */
  private void setAttributes(DmhComponentStatement s) {
    _stmtName = s.getName();
    _typeId = s.getStmtTypeId();
    _fileId = s.getMemberId();
  }


  /**
   * Returns the id of the program compile unit that contains this <code>StatementDO</code>
   * asset.
   *
   * @return the id of the program compile unit that contains this <code>StatementDO</code>
   * asset.
   */
  public int getCompileUnitId() {
    // Reads key id 1 directly and never calls load(). Returns -1 when the key has no id 1.
    return _key.getIntId(1, -1);
  }


  /**
   * Returns the <code>ProgramDO</code> representing the program compile unit that contains the
   * statement represented by this <code>StatementDO</code>.
   * @see ProgramDO
   * @return the <code>ProgramDO</code> representing the compile unit that contains the
   * statement represented by this <code>StatementDO</code>.
   */
  public ProgramDO getProgramDO()throws DataObjectException {
    // Reuses the ProgramDO already registered for this compile unit, so that statements in one
    // unit share one instance. Only when none exists is a placeholder created and registered. The
    // result is then held in this object and not looked up again.
    if (_programDO == null) {
      DataObjectKey cuKey = new DataObjectKeyImpl(getCompileUnitId());
      _programDO = (ProgramDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("Program"), cuKey);
      if (_programDO == null) {
        _programDO = (ProgramDO)AssetDataObjectRegister.registerDataObject(new ProgramDO(cuKey));
      }
    }
    return _programDO;
  }

  
  /**
   * Returns the file DO representing the file asset.
   * @see FileDO
   * @return
   * FileDO representing the file asset.
   */
  public FileDO getFileDO() throws DataObjectException {
    // The file id comes from getFileId(), which may call load(). An existing registered FileDO is
    // preferred, and a new one is registered only if none is found.
    if (_fileDO == null) {
      DataObjectKey key = new DataObjectKeyImpl(getFileId());
      _fileDO = (FileDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("File"), key);
      if (_fileDO == null) 
        _fileDO = (FileDO)AssetDataObjectRegister.registerDataObject(new FileDO(key));
    }
    return _fileDO;   
  }
  

  /**
   * Returns the column of the start of the statement represented
   * by this <code>StatementDO</code>.
   *
   * @return
   * The column of the start of the statement represented by this <code>StatementDO</code>.
   * */
  public int getVerbColumn() { return _key.getIntId(3, 0); }

  /**
   * Returns the source line of the statement represented
   * by this <code>StatementDO</code>.
   *
   * @return
   * The source line of the statement represented by this <code>StatementDO</code>.
   */
  public int getSourceLine() { return _key.getIntId(2, 0); }


  /**
   * Returns the statement name or action text for this <code>StatementDO</code>.
   *
   * @return
   * The statement name or action text for this <code>StatementDO</code>.
   */
  public String getStmtName() { 
    // A single load() also fills the type id and file id, so a later call to getStmtTypeId or
    // getFileId does not reload.
    if (_stmtName==null) 
      load();
    return _stmtName;
  }

  /**
   * Returns the statement type for the statement represented by this <code>StatementDO</code>.
   *
   * @return
   * The statement type of the statement represented by this <code>StatementDO</code>.
   */
  public int getStmtTypeId() { 
    // -1 is the unloaded sentinel. Any negative id, including one passed to setStmtTypeId, causes
    // a reload.
    if (_typeId<0) 
      load();
    return _typeId;
  }
  
  /**
   * Returns the id of the file this statement applies to.
   */
  public int getFileId() {
    // Any negative file id, including one passed to setMemberId, causes a reload on the next call.
    if (_fileId <0) 
      load();
    return _fileId;
  }


  /**
   * Setting a non-negative id stops getStmtTypeId from calling load() for the type.
   */
  public void setStmtTypeId(int typeId) { _typeId = typeId; }
  
  /**
   * Sets the id that getFileId and getFileDO use. A FileDO already cached in _fileDO stays as it
   * is.
   */
  public void setMemberId(int memId) { _fileId = memId; }

  
  /**
   * Returns a string describing the statement represented by this <code>StatementDO</code>
   * instance.
   *
   * @return
   * A string describing the statement represented by this <code>StatementDO</code> instance.
   */
  public String toString() {
    // getStmtTypeId may call load() here. Example output: "Line 12 at Column 8 in program id 5
    // stmt type 4011".
    StringBuffer s = new StringBuffer();
    s.append("Line ").append(String.valueOf(getSourceLine()))
    .append(" at Column ").append(String.valueOf(getVerbColumn()))
    .append(" in program id ").append(String.valueOf(getCompileUnitId()))
    .append(" stmt type ").append(String.valueOf(getStmtTypeId())); 
    return s.toString();
  }

}
