package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.DataElementDO;
import com.ibm.dmh.dataobj.zos.DataStoreDO;
import com.ibm.dmh.dataobj.zos.FileDO;
import com.ibm.dmh.dataobj.zos.ProgramDO;
import com.ibm.dmh.ia.Impact;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactAssetImpl;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.ia.ImpactSeed;
import com.ibm.dmh.ia.ImpactType;
import com.ibm.dmh.ia.SeedImpactAsset;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DataStoreIA extends ImpactAssetImpl implements SeedImpactAsset {
static final String copyright =
	"Licensed Material - Property of IBM" + "\n" +
	"5655-D92"+ "\n" +
	"(C) Copyright IBM Corp. 2004"+ "\n" +
	"The source code for this program is not published or otherwise"+ "\n" +
	"divested of its trade secrets, irrespective of what has been"+ "\n" +
	"deposited with the U.S. Copyright Office.";

	/*** data members for a project seed */
	private String _uniqueName = null;		// used when this is a project seed asset
	/*-- temporary scope management info --*/
	private List _jobStepImpactsCollected = null;	// a list of Impacts for this routine, direct impacts (i.e. calls) on which we have already collected job step and dsn impacts
	/*******************************************************************************************/



	public static DataStoreDO getDataObject(DataObjectKey key) throws DataObjectException {
		DataStoreDO aDO = new DataStoreDO(key);
		// we'll retrieve any child data elements when we process this entity
		return aDO;
	}



	public DataStoreIA(AssetDataObject dataObj, ImpactProject project) throws ImpactAnalysisException {
		super(dataObj, project);
		_inScopeSet = false;
		_inScopeOfAnalysis = false;
	}



	public String deriveIADesc() {
		String type = null;
		try {
			type = getType().getName();
		} catch (ImpactAnalysisException e) {
			type = AssetType.UNKNOWN_TYPE.getName();
		}
		return projectDescFromAssetParts(
			AssetType.lookup("Program", AssetType.UNKNOWN_TYPE).getName(),
			String.valueOf(getMyDataObject().getProgramName()),
			type,
			getMyDataObject().getName());
	}


	public String deriveIAName() {
		return projectNameFromAssetParts(
			String.valueOf(getMyDataObject().getProgramName()),
			getMyDataObject().getName());
	}

	/**
	 * Determine if the underlying data object actually exists
	 */
	public boolean exists() {
		return getMyDataObject().exists();
	}




	/*****************************************************************************************************
	 *
	 * Dependency retrieval methods
	 *
	 *****************************************************************************************************/
	/**
	 * Gets the various impacts of change for this DataStore.
	 */
	public Impact[] getImpacts(Impact sourceImpact) throws DataObjectException, ImpactAnalysisException {
		List impacts = new LinkedList();
		Impact dstoreImpact = sourceImpact;
		/*-----------------------------------------------------------------------------
		 * (1) get the data store's file imapcts
		 *----------------------------------------------------------------------------*/
		FileDO dstoresFileDO = getMyDataObject().getFileDO();
		FileIA dstoresFileIA = null;
		if (dstoresFileDO !=null && dstoresFileDO.exists()) {
			// the data store is based on a file
			if (this.getContextProject().loggingOn()) this.getContextProject().getAnalysis().log( // $NON-NLS-1$
				" file/member with DataStore..."+dstoresFileDO.toString());
			dstoresFileIA = (FileIA)this.getContextProject().getSpecifiedImpactAsset(dstoresFileDO);
		}
		/*-----------------------------------------------------------------------------
		 * (2) get the program (compile unit) that manages the data store,
		 *     which references the actual naming of the data store
		 *----------------------------------------------------------------------------*/
		ProgramDO compileUnitDO = getMyDataObject().getProgramDO();
		if (this.getContextProject().loggingOn()) this.getContextProject().getAnalysis().log( // $NON-NLS-1$
			" program with DataStore..."+compileUnitDO.toString());
		ProgramIA dstoresCUIA = (ProgramIA)this.getContextProject().getSpecifiedImpactAsset(compileUnitDO);
		// determine all direct-impacts to the compile unit
		impacts.addAll(Arrays.asList(dstoresCUIA.getMainFileAndProgramImpacts(sourceImpact, dstoresFileIA)));
		/*-----------------------------------------------------------------------------
		 * (3) Remaining processing applies only when the datastore is a direct impact
		 *     from the seed dstore.
		 *----------------------------------------------------------------------------*/
		if (sourceImpact.isRoot()) {
			impacts.addAll(Arrays.asList(getIORecordImpacts(dstoreImpact, dstoreImpact.isDirectImpact())));
		}
		return (Impact[])impacts.toArray(new Impact[0]);
	}





	/*****************************************************************************************************
	 *
	 * seeding methods
	 *
	 *****************************************************************************************************/
	public ImpactAsset[] getPotentialScopingAssets() throws ImpactAnalysisException, DataObjectException {
		if (this._potentialScopingAssets == null) {
			this._potentialScopingAssets = new LinkedList();
			if (this.getMyDataObject().getProgramDO()!=null
			&& this.getMyDataObject().getProgramDO().getCompileUnitId() > 0
			&& this.getMyDataObject().getProgramDO().getFileId() > 0) {
				 // context is a program and we know its file id,
				// so add the program's file asset
				FileDO programsFileDO = this.getMyDataObject().getProgramDO().getFileDO();
				if (getContextProject().loggingOn()) getContextProject().getAnalysis().log( // $NON-NLS-1$
					"  dataStoreIA.getPotentialScopingAssets:  file for program: "+this);
				FileIA programsFileIA = (FileIA)this.getContextProject().getSpecifiedImpactAsset(programsFileDO);
				this._potentialScopingAssets.add(programsFileIA);
			}
		}
		return (ImpactAsset[])this._potentialScopingAssets.toArray(new ImpactAsset[0]);
	}

	public ImpactType getSeedImpactType() {
		return this.getImpactType();
	}
	public String getUniqueName() {
		if (this._uniqueName == null) {
			this._uniqueName = getMyDataObject().getName() + ":"
				+ getMyDataObject().getProgramName() + "-" 
				+ getMyDataObject().getLibraryName()
				+ "(" + getMyDataObject().getMemberName() + ")-" 
				+ getMyDataObject().getSiteName() + " " 
				+ getMyDataObject().getKey().toString();
		}
		return _uniqueName;
	}
	public ImpactSeed getSeed() {
		return getImpactSeed();
	}
	public void setSeed(ImpactSeed seed) {
		setImpactSeed(seed);
	}
	/*****************************************************************************************************
	 *
	 * Utility methods
	 *
	 *****************************************************************************************************/
	ImpactType getImpactType() {
		ImpactType iType = null;
		String dataStoreTypeCode = getMyDataObject().getDataStoreTypeCode();
		if (dataStoreTypeCode.equals("CICSFILE")// $NON-NLS-1$
		||  dataStoreTypeCode.equals("CICSTDQ")// $NON-NLS-1$
		||  dataStoreTypeCode.equals("CICSTSQ")) {// $NON-NLS-1$
			iType = ImpactType.IMPACT_DS_CICS_RES;
		} else if(dataStoreTypeCode.equals("FILE")) { // $NON-NLS-1$
			iType = ImpactType.IMPACT_DS_FILE;
		} else if(dataStoreTypeCode.equals("IMSSEGMT")) { // $NON-NLS-1$
			iType = ImpactType.IMPACT_DS_SEGMENT;
		} else if (dataStoreTypeCode.equals("MQQUEUE")) {// $NON-NLS-1$
			iType = ImpactType.IMPACTED_MQQUEUE;
		} else {
			// all other kinds
			iType = ImpactType.IMPACTED_DSTORE;
		}
		return iType;
	}

	/**
	 * Gets impacts resulting from the records in this DataStore being referenced.
	 *
	 * Even though the record impacts may have been recorded in earlier impact instances, this method is
	 * called for direct DataStore Impacts so we go through record logic for direct.
	 */
	Impact[] getIORecordImpacts(Impact srcImpact, boolean directIndirect) throws ImpactAnalysisException, DataObjectException {
		if (this.getContextProject().loggingOn()) this.getContextProject().getAnalysis().log( // $NON-NLS-1$
			" DataStoreIA.getIORecordImpacts: srcImpact"+srcImpact + " direct="+directIndirect);
		List impacts = new LinkedList();
		if (this.getContextProject().loggingOn()) this.getContextProject().getAnalysis().log( // $NON-NLS-1$
			" "+String.valueOf(getMyDataObject().getInstructions().size())+" i/o records (instructions)");
		Iterator ioRecsI = getMyDataObject().getInstructions().iterator();
		while (ioRecsI.hasNext() && !this.getContextProject().getAnalysis().stopRequested()) {
			String instruction = (String)ioRecsI.next();
			ImpactType ioRecImpactType = null;
			int traceDirection = 0;	// neither
			if (instruction.equals("GET") || instruction.equals("GHN")	// $NON-NLS-1$
			|| instruction.equals("GHNP") || instruction.equals("GHU")	// $NON-NLS-1$
			|| instruction.equals("GN") || instruction.equals("GNP")	// $NON-NLS-1$
			|| instruction.equals("GU") || instruction.equals("POS")	// $NON-NLS-1$
			|| instruction.equals("READ") || instruction.equals("READINTO")	// $NON-NLS-1$
			|| instruction.equals("READPTR")) {	// $NON-NLS-1$
				ioRecImpactType = ImpactType.IO_RECORD_FOR_INPUT;
				traceDirection = 1;
			} else {
				ioRecImpactType = ImpactType.IO_RECORD_FOR_OUTPUT;
				traceDirection = 2;
			}
			if (this.getContextProject().loggingOn()) this.getContextProject().getAnalysis().log( // $NON-NLS-1$
				" "+String.valueOf(getMyDataObject().getDataElements(instruction).length)+" dataElems in "+instruction+" instructions");
			DataElementDO[] dataElems = getMyDataObject().getDataElements(instruction);
			for (int m=0; m<dataElems.length && !this.getContextProject().getAnalysis().stopRequested(); m++) {
				DataElementDO deaDO =  dataElems[m];
				if (deaDO.exists()) {
					ImpactAsset deaIA = this.getContextProject().getSpecifiedImpactAsset(deaDO);
					Impact foundImpact = this.getContextProject().findSimilarImpactOnAsset(deaIA, ioRecImpactType);
					if (foundImpact == null) {
						if (this.getContextProject().loggingOn()) this.getContextProject().getAnalysis().log( // $NON-NLS-1$
							" IO record for impacted data store..."+deaDO.toString());
						// must record the data element as being impacted
						//+----------------------------------------------------------------------------------------------------+
						//| For records we need both the impacted and local values.                                            |
						//| There are 2 key pieces of info:                                                                    |
						//| 1.  The data element associated to the dstore                                                      |
						//| 2.  The parent impact relationship, which is important in the case of                              |
						//|      . group items (containing impacted group items) having R/W instructions for the dstore        |
						//|      . group items being impacted by entire record                                                 |
						//| We walk up the parent impacts to the first one carrying an impacted offset or length.             |
						//+----------------------------------------------------------------------------------------------------+
						Impact origImpact;
						for (origImpact=srcImpact; 
								origImpact.getParentImpact()!=null && origImpact.getImpactedOffset()<=0 && origImpact.getImpactedLength()<=0 
								&& !this.getContextProject().getAnalysis().stopRequested();
								origImpact = origImpact.getParentImpact()) {
							;
						}
						int workingImpactedOffset=0, workingImpactedLength=0;
						if (origImpact.getImpactedOffset()>0 || origImpact.getImpactedLength()>0) {
							// shift this item's physical offset by the originating impact's impacted offset within its item
							workingImpactedOffset = deaDO.getPhysicalOffset()
								+(origImpact.getImpactedOffset()-origImpact.getOffset());
							workingImpactedLength = origImpact.getImpactedLength();
						} else {
							// no impacted offset yet, so start with this items phys
							workingImpactedOffset = deaDO.getPhysicalOffset();
							workingImpactedLength = deaDO.getPhysicalLength();
						}
						Impact.ImpactInfo impactInfo = new Impact.ImpactInfo(deaIA, srcImpact, ioRecImpactType, directIndirect);
						impactInfo.setOffset(deaDO.getPhysicalOffset());
						impactInfo.setLength(deaDO.getPhysicalLength());
						impactInfo.setImpactedOffset(workingImpactedOffset);
						impactInfo.setImpactedLength(workingImpactedLength);
						impactInfo.setTraceDirection(traceDirection);
						deaIA.recordImpact(impactInfo, impacts);
					} else {
						// that impact was already recorded on the data element
						if (this.getContextProject().loggingOn()) this.getContextProject().getAnalysis().log( // $NON-NLS-1$
							" (IO record for impacted data store already recorded:"+deaDO.toString()+")");
					}
				} else {	// if (deaDO.exists())
					Logger logger = LoggerMgr.getLogger("ImpactAnalysis");	// $NON-NLS-1$
					WsaaMessage msg = MsgMgr.dmh5111e("Referential Integrity error processing DataStore's i/o records: "	// $NON-NLS-1$
							+ getMyDataObject().getName() + getMyDataObject() + " refers to a DataElement that doesn't exist <" + deaDO + ">");	// $NON-NLS-1$
					logger.log(2, msg);
				}
			}
		} // while (ioRecsI.hasNext())
		return (Impact[])impacts.toArray(new Impact[0]);
	}
	private DataStoreDO getMyDataObject() {
		return (DataStoreDO)getDataObject();
	}

	void setUniqueName(String name) {
		_uniqueName = name;
	}

	void setJobStepImpactsCollected(boolean collected, Impact srcImpact) {
		if (collected) {
			if (_jobStepImpactsCollected == null) {
				_jobStepImpactsCollected = new ArrayList();
			}
			_jobStepImpactsCollected.add(srcImpact);
		} else if (_jobStepImpactsCollected != null && _jobStepImpactsCollected.contains(srcImpact)) {
			_jobStepImpactsCollected.remove(srcImpact);
		}
	}
	boolean jobStepImpactsCollected(Impact srcImpact) {
		boolean collected = false;
		if (_jobStepImpactsCollected != null && _jobStepImpactsCollected.contains(srcImpact)) {
			collected = true;
		}
		return collected;
	}
}
