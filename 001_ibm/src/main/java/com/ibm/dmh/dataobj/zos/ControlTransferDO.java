package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class is a data object for a z/OS Control Transfer asset.
 * Control Transfers are represented by the DMH_CONTROL_XFER table.
 **/
public class ControlTransferDO extends AssetDataObjectImpl {
    static final String copyright =
            "Licensed Material - Property of Example Vendor" 
            + "\n5655-D92"
            + "\n(C) Copyright Example Vendor 2004"
            + "\nThe source code for this program is not published or otherwise" 
            + "\ndivested of its trade secrets, irrespective of what has been"
            + "\ndeposited with the U.S. Copyright Office.";

	/** Asset type name */
	public static final String ASSET_TYPE_NAME = "ControlTransfer";

	/**
	 * The parameter sequence is never loaded from the database; only the second constructor sets
	 * it and the transfer type. Without it, load() reads the transfer type by the key.
	 */
	private String 	_xferType;
	private int		_actualParmSequence;
	private int		_fileId;
	private FileDO	_fileDO;
	private ProgramDO _programDO;
	private String	_literalText;
	private int		_literalId;
	private LiteralDO _literalDO;
	private Map    _targetCUsToFormalParmDEs;

	/**
	 * Constructor.
	 */
	public ControlTransferDO(DataObjectKey key) throws DataObjectException {
		super();
		_xferType = null;
		_actualParmSequence = 0;
		_fileId = -1;
		_fileDO = null;
		_programDO = null;
		_literalText = null;
		_literalId = -1;
		_literalDO = null;
		_targetCUsToFormalParmDEs = null;
		// Key parts are compile unit id, transfer id and transfer sequence; missing parts become
		// -1, 0 and 0.
		_key = new DataObjectKeyImpl(key.getIntId(1, -1),
									 key.getIntId(2, 0),
									 key.getIntId(3, 0));
		_type = AssetType.lookup(ASSET_TYPE_NAME);
	}
	
	/**
	 * Constructor which sets control transfer attributes required to provide name of the data object.
	 * 
	 * @param key
	 * @param transferType
	 * @param parmSeq
	 * @throws DataObjectException
	 */
	public ControlTransferDO(DataObjectKey key, String transferType, int parmSeq)
			throws DataObjectException {
		super();
		_xferType = null;
		_actualParmSequence = 0;
		_fileId = -1;
		_fileDO = null;
		_programDO = null;
		_literalText = null;
		_literalId = -1;
		_literalDO = null;
		_targetCUsToFormalParmDEs = null;
		_key = new DataObjectKeyImpl(key.getIntId(1, -1),
									 key.getIntId(2, 0),
									 key.getIntId(3, 0));
		_xferType = transferType;
		_actualParmSequence = parmSeq;
		_type = AssetType.lookup(ASSET_TYPE_NAME);
	}

	/**
	 * <b>Name</b> is control transfer target, a literal that can be a program name, 
	 * transaction id, or map name.  
	 */
	public String getName() {
		// Runs load() when the literal text has not been set yet.
		return getLiteralText();
	}
	
	/**
	 * Load this z/OS Control Transfer data object
	 */
	public void load() {
		StringBuffer sql = new StringBuffer(); 
		// Two paths are combined: component type 2 reaches the literal through the data element
		// alias tables, type 12 points at the literal directly. UNION also removes rows repeated
		// across both.
		sql.append("SELECT DISTINCT LIT.LITERAL_TEXT, LIT.LITERAL_ID")
		   .append(", XFER.MEMBER_ID")
		   .append(" FROM $(SCHEMA).DMH_CONTROL_XFER    XFER")
		   .append(", $(SCHEMA).DMH_DATA_ELMT_ALAS  DEA")
		   .append(", $(SCHEMA).DMH_LIT_FOR_DEA     LFD")
		   .append(", $(SCHEMA).DMH_LITERAL         LIT")
		   .append(" WHERE XFER.COMP_UNIT_ID = ?")
		   .append(" AND XFER.XFER_ID     = ?")
		   .append(" AND XFER.XFER_SEQ   = ?")
		   .append(" AND XFER.TRANSFER_TYPE = ?")
		   .append(" AND XFER.CMPNT_TYPE_ID = 2")
		   .append(" AND XFER.COMP_UNIT_ID  = DEA.COMP_UNIT_ID")
		   .append(" AND XFER.RELATED_ID    = DEA.ALIAS_ID")
		   .append(" AND DEA.COMP_UNIT_ID   = LFD.COMP_UNIT_ID")
		   .append(" AND DEA.ALIAS_ID       = LFD.ALIAS_ID")
		   .append(" AND LFD.LITERAL_ID     = LIT.LITERAL_ID")
		   .append(" UNION")
		   .append(" SELECT DISTINCT LIT.LITERAL_TEXT, LIT.LITERAL_ID")
		   .append(", XFER.MEMBER_ID")
		   .append(" FROM $(SCHEMA).DMH_CONTROL_XFER    XFER")
		   .append(", $(SCHEMA).DMH_LITERAL         LIT")
		   .append(" WHERE XFER.COMP_UNIT_ID = ?")
		   .append(" AND XFER.XFER_ID     = ?")
		   .append(" AND XFER.XFER_SEQ   = ?")
		   .append(" AND XFER.TRANSFER_TYPE = ?")
		   .append(" AND XFER.CMPNT_TYPE_ID = 12")
		   .append(" AND XFER.RELATED_ID    = LIT.LITERAL_ID");
		// An object built from its key alone reads its transfer type first; a key that has no
		// transfer row loads nothing.
		if (_xferType == null) {
			Object[] keyParms = { 
					new Integer(getCompileUnitId()), 
					new Integer(getTransferId()), 
					new Integer(getTransferSequence()) };
			DmhResultSet typeRs = DmhDatabase.executeReusableQuery("SELECT TRANSFER_TYPE"
					+ " FROM $(SCHEMA).DMH_CONTROL_XFER"
					+ " WHERE COMP_UNIT_ID = ? AND XFER_ID = ? AND XFER_SEQ = ?", keyParms);
			try {
				typeRs.setAutoTrim(true);
				if (typeRs.next())
					_xferType = typeRs.getString("TRANSFER_TYPE");
			} finally {
				typeRs.close();
			}
			if (_xferType == null)
				return;
		}
		// both parts of the UNION take the same four parameters
		Object[] parms = { 
				new Integer(getCompileUnitId()), 
				new Integer(getTransferId()), 
				new Integer(getTransferSequence()), 
				new String(getTransferType()), 
				new Integer(getCompileUnitId()), 
				new Integer(getTransferId()), 
				new Integer(getTransferSequence()), 
				new String(getTransferType()) };
		DmhResultSet rs = null;
		rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
		try {
			rs.setAutoTrim(true);
			// Only the first row is used.
			if (rs.next())
				setAttributes(rs);  
		} finally {
			rs.close();
		}
	}

	/**
	 * Loads the target compilation units (z/OS programs) for this control transfer.
	 * 
	 * @throws DataObjectException 
	 */
	private void loadTargetPrograms() throws DataObjectException {
		// The map is created before the query runs, so after a failed query an empty map stays
		// cached and getTargetCUsDEsMap does not query again.
		_targetCUsToFormalParmDEs = new HashMap();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT RUC.TARGET_CU_ID")
		   .append(", RUC.RUN_UNIT_ID")
		   .append(", RU.SITE_ID")
		   .append(" FROM $(SCHEMA).DMH_RUN_UNIT_CNTNT RUC")
		   .append(", $(SCHEMA).DMH_RUN_UNIT RU")
		   .append(", $(SCHEMA).DMH_EP_SYMBOL ES")
		   .append(" WHERE RUC.CALLER_CU_ID = ?")
		   .append(" AND ES.EP_SYMBOL = ?")
		   .append(" AND RUC.EP_SYMBOL_ID = ES.EP_SYMBOL_ID")
		   .append(" AND (RUC.RESOLVE_TYPE_ID = 2")
		   .append(" OR  RUC.RESOLVE_TYPE_ID = 3)") 
		   .append(" AND RUC.RUN_UNIT_ID = RU.RUN_UNIT_ID")
		   ;
		// Entry symbols are matched against the literal with its quotes removed, not the raw text.
		Object[] parms = { 
				new Integer(getCompileUnitId()), 
				getTransferTarget() };
		DmhResultSet rs = null;
		rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
		rs.setAutoTrim(true);
		while (rs.next()) {
			int targetCUId = rs.getInt("TARGET_CU_ID");
			rs.getInt("RUN_UNIT_ID");
			rs.getInt("SITE_ID");
			DataObjectKey key = new DataObjectKeyImpl(targetCUId);
			AssetDataObject cuDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("Program"), key);
			if (cuDO == null) {
				cuDO = AssetDataObjectRegister.registerDataObject(new ProgramDO(key));
			}
			// formal parm DEs are loaded on demand
			_targetCUsToFormalParmDEs.put(cuDO, (List) null);
		}
		rs.close();
	}
	
	/**
	 * Populates this z/OS Data object's attributes
	 * 
	 * @param rs            Reusable result which contains attributes
	 */
	private void setAttributes(DmhResultSet rs) {
		// Trimmed so that quote characters sit at the ends for getTransferTarget.
		_literalText = rs.getString("LITERAL_TEXT").trim();
		_literalId = rs.getInt("LITERAL_ID");
		// MEMBER_ID is kept as the file id used by getFileDO.
		_fileId = rs.getInt("MEMBER_ID");
	}

	public int getActualParmSequence() {	
		return _actualParmSequence;
	}
	
	public int getCompileUnitId() {
		return _key.getIntId(1, -1);
	}
	
	public ProgramDO getProgramDO() throws DataObjectException {
		if (_programDO == null) {
			DataObjectKey cuKey = new DataObjectKeyImpl(getCompileUnitId());
			_programDO = (ProgramDO) AssetDataObjectRegister.getDataObject(AssetType.lookup("Program"), cuKey);
			if (_programDO == null) {
				_programDO = (ProgramDO) AssetDataObjectRegister.registerDataObject(new ProgramDO(cuKey));
			}
		}
		return _programDO;
	}

	public FileDO getFileDO() throws DataObjectException {
		if (_fileDO == null) {
			DataObjectKey key = new DataObjectKeyImpl(getFileId());
			_fileDO = (FileDO) AssetDataObjectRegister.getDataObject(AssetType.lookup("File"), key);
			if (_fileDO == null) {
				_fileDO = (FileDO) AssetDataObjectRegister.registerDataObject(new FileDO(key));
			}
		}
		return _fileDO;
	}
	
	/**
	 * Gets the literal text of this control transfer
	 */
	public String getLiteralText() {
		if (_literalText == null)
			load();
		return _literalText;
	}

	public int getLiteralId() throws DataObjectException {
		if (_literalId < 0)
			load();
		return _literalId;		
	}

	
	/**
	 * Strips at most one trailing and one leading quote, each checked on its own, so the quotes
	 * need not match: 'PGMA' and "PGMA' both give PGMA, and a lone ' gives an empty string.
	 */
	private String getTransferTarget() {
		String transferTarget = getLiteralText();
		if (transferTarget.endsWith("\"") // double-quote quoted string
			|| transferTarget.endsWith("'")) // single-quote quoted string
			transferTarget = transferTarget.substring(0, transferTarget.length() - 1);
		if (transferTarget.startsWith("\"") || transferTarget.startsWith("'"))
			transferTarget = transferTarget.substring(1);
		return transferTarget;		
	}

	/**
	 * Gets a Map of Target Program, List of Formal Parm Data Element DEs.
	 * 
	 * @throws DataObjectException
	 */
	private Map getTargetCUsDEsMap() throws DataObjectException {
		if (_targetCUsToFormalParmDEs == null)
			loadTargetPrograms();
		return _targetCUsToFormalParmDEs;		
	}

	/**
	 * Gets the target compilation units (z/OS programs) for this control transfer.
	 * 
	 * @throws DataObjectException 
	 */
	public ProgramDO[] getTargetPrograms() throws DataObjectException {
		// Order follows the HashMap keys, not the query order.
		List targetCUList = new LinkedList();
		Iterator cuI = getTargetCUsDEsMap().keySet().iterator();
		while(cuI.hasNext()) {
			ProgramDO cuDO = (ProgramDO) cuI.next();
			targetCUList.add(cuDO);
		}
		return (ProgramDO[])targetCUList.toArray(new ProgramDO[0]);
	}

	public int getTransferId() {
		return _key.getIntId(2, -1);
	}

	public int getTransferSequence() {
		return _key.getIntId(3, -1);
	}

	public String getTransferType() {
		return _xferType;
	}

	public int getFileId() {
		// A file id of 0 or more, from setMemberId or an earlier load, avoids the query.
		if (_fileId < 0)
			load();
		return _fileId;
	}

	/**
	 * Gets the formal parameter DataElementDOs for a target CU
	 * 
	 * @param targetCUDO
	 * @throws DataObjectException
	 */
	public DataElementDO[] getFormalParmDEs(ProgramDO targetCUDO) throws DataObjectException {
		// Targets are matched by key equality, not identity, so a ProgramDO obtained elsewhere
		// with the same key still matches.
		DataObjectKey targetCUsKey = targetCUDO.getKey();

		List targetProgramsDEAs = new LinkedList();
		Map targetProgramsMap = getTargetCUsDEsMap();
		Iterator targetProgramsIt = targetProgramsMap.entrySet().iterator();
		while (targetProgramsIt.hasNext()) {
			Map.Entry cuMapEntry = (Map.Entry) targetProgramsIt.next();
			ProgramDO targetProgram = (ProgramDO)cuMapEntry.getKey();
			DataObjectKey aCuKey = targetProgram.getKey();
			if (aCuKey.equals(targetCUsKey)) {
				List programsFormalParamDEAs = (List)cuMapEntry.getValue();
				if (programsFormalParamDEAs == null) {
					// load and cache the formal parm DEs of this target program
					programsFormalParamDEAs = getTargetCUsDEAs(targetProgram);
					cuMapEntry.setValue(programsFormalParamDEAs);
				}
				targetProgramsDEAs.addAll(programsFormalParamDEAs);
			}
		}
		
		// A program that is not a target of this transfer gives an empty array.
		return (DataElementDO[])targetProgramsDEAs.toArray(new DataElementDO[0]);
	}

	/**
	 * Gets the formal parameter DataElementDOs for a target CU
	 * 
	 * @param targetCU
	 * @throws DataObjectException
	 */
	private List getTargetCUsDEAs(ProgramDO targetCU) throws DataObjectException {
		// Formal parameters are matched by this transfer's actual parameter sequence and entry
		// symbol within the target compile unit.
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT FP.ALIAS_ID")
		   .append(" FROM $(SCHEMA).DMH_FORMAL_PARM FP")
		   .append(", $(SCHEMA).DMH_EP_SYMBOL ES")
		   .append(" WHERE FP.COMP_UNIT_ID = ?")
		   .append(" AND FP.SEQUENCE = ?")
		   .append(" AND ES.EP_SYMBOL = ?")
		   .append(" AND FP.EP_SYMBOL_ID = ES.EP_SYMBOL_ID")
		   ;
		Object[] parms = { 
				new Integer(targetCU.getCompileUnitId()), 
				new Integer(getActualParmSequence()),
				getTransferTarget()
				};
		DmhResultSet rs = null;
		rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
		rs.setAutoTrim(true);
		List formalParmDOs = new LinkedList();
		while (rs.next()) {
			int deAliasId = rs.getInt("ALIAS_ID");
			// Data element keys have two parts: target compile unit id and alias id.
			DataObjectKey key = new DataObjectKeyImpl(targetCU.getCompileUnitId(), deAliasId);
			AssetDataObject deDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("DataElement"), key);
			if (deDO == null) {
				deDO = AssetDataObjectRegister.registerDataObject(new DataElementDO(key));
			}
			formalParmDOs.add(deDO);
		}
		rs.close();
		return formalParmDOs;
	}

	/**
	 * Sets the member id of this control transfer
	 * 
	 * @param memId
	 */
	public void setMemberId(int memId) {
		_fileId = memId;
	}

	/**
	 * Sets the literal text of this control transfer
	 * 
	 * @param text
	 */
	public void setLiteralText(String text) {
		_literalText = text;	
	}

	/**
	 * Sets the literal id of this control transfer
	 * 
	 * @param id
	 */
	public void setLiteralId(int id) {
		_literalId = id;	
		
	}

	public LiteralDO getLiteralDO() throws DataObjectException {
		// Only a literal id above 0 is resolved; otherwise null is returned.
		if (_literalDO == null && getLiteralId() > 0) {
			DataObjectKey litKey = new DataObjectKeyImpl(getLiteralId());
			_literalDO = (LiteralDO) AssetDataObjectRegister.getDataObject(AssetType.lookup("Literal"), litKey);
			if (_literalDO == null) {
				_literalDO = (LiteralDO) AssetDataObjectRegister.registerDataObject(new LiteralDO(litKey));
			}
		}
		return _literalDO;

	}

}
