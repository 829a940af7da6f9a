package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.EntryPointDO;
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
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents an EntryPoint Impact Asset.
 * 
 */
public class EntryPointIA extends ImpactAssetImpl implements SeedImpactAsset {

	static final String copyright = "Licensed Material - Property of Acme\n"
			+ "5655-D92\n"
			+ "(C) Copyright Acme Corp. 2004\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";

	/**
	 * Get the Data Object for a given DataObjectKey.
	 * 
	 * @param key The DataObjectKey for which to get the Data Object.
	 * @return The Data Object from the database.
	 */
	public static EntryPointDO getDataObject(DataObjectKey key) throws DataObjectException {
		// A new EntryPointDO is built on every call; nothing is cached here.
		return new EntryPointDO(key);
	}

	/* non-static class members */

	/** unique name of this data object */
	private String _uniqueName = null;

	/**
	 * Constructor for the EntryPointIA class.
	 * 
	 * @param aDO Data object of EntryPoint.
	 * @param project The owning project.
	 */
	public EntryPointIA(AssetDataObject aDO, ImpactProject project) throws ImpactAnalysisException {
		// Both scope flags start false, so the asset counts as neither scoped nor in scope until
		// the analysis sets them.
		super(aDO, project);
		_inScopeSet = false;
		_inScopeOfAnalysis = false;
	}

	/**
	 * Return a description of this impact assset.
	 * 
	 * @return a description of this impact assset.
	 */
	public String deriveIADesc() {
		String type = null;

		try {
			type = getType().getName();
		} catch (ImpactAnalysisException e) {
			// If the type lookup fails, the error is logged and the unknown type name is used, so
			// a description is still produced.
			LoggerMgr.getLogger("ImpactAnalysis").logErr(1,e);
			type = AssetType.UNKNOWN_TYPE.getName();
		}

		//EntryPoint descriptions use type, program name, and then name inherited from DataObject
		return projectDescFromAssetParts("Program",getMyDataObject().getCuName(),type, getMyDataObject().getName());
	}

	/*
	 * Derived the Impact Asset Name for this instance.
	 * 
	 * @return the Impact Asset Name. 
	 */
	public String deriveIAName ()  {
		// The compile unit name comes first, so entry points with the same name in different
		// programs get different names.
		return projectNameFromAssetParts(getMyDataObject().getCuName(),getMyDataObject().getName());
	}

	/**
	 * Determines if this entry point exists or not.
	 * 
	 * @return True if the entry point exists, or false otherwise.
	 */
	public boolean exists() {
		return getMyDataObject().exists();
	}

	/**
	 * Returns any potential Impact Assets that should be included in the
	 * Scoping set for an analysis. Any Impact Asset that is scopable should
	 * create an ImpactScopingRule in the ProjectScopingRules for the project
	 * (even though it might not be imppacted itself).
	 *
	 * @return An array of the potential scoping Impact Assets.
	 */
	public ImpactAsset[] getPotentialScopingAssets()
			throws ImpactAnalysisException, DataObjectException {

		// The list is built once and kept; later calls reuse it without asking the project again.
		if (_potentialScopingAssets == null) {
			_potentialScopingAssets = new LinkedList<ImpactAsset>();

			// note that the null check accounts for the case that the entry point doesn't have a program at all
			// only get the file for the program when all values are valid
			if (getMyDataObject().getProgramDO() != null 
					&& getMyDataObject().getProgramDO().getCompileUnitId() > 0
					&& getMyDataObject().getProgramDO().getFileId() > 0) {

				// get the file containing the program for the entry point
				FileDO programsFileDO = getMyDataObject().getProgramDO().getFileDO();
				if (getContextProject().loggingOn())
					getContextProject().getAnalysis().log(new StringBuffer().append(
							"  entryPointIA.getPotentialScopingAssets:  file for program: ").append(
							this).toString());
				// The only scoping asset is the file holding the entry point's program. With no
				// program, or a non-positive compile unit or file id, the list stays empty and an
				// empty array is returned.
				FileIA programsFileIA = (FileIA) getContextProject().getSpecifiedImpactAsset(programsFileDO);
				_potentialScopingAssets.add(programsFileIA);
			}
		}

		// A new array is returned each call, so callers cannot change the cached list through it.
		return (ImpactAsset[]) _potentialScopingAssets.toArray(new ImpactAsset[0]); // convert
	}

	/**
	 * Return the ImpactType to use for this impact asset when it is 
	 * represented as a ModifiedAsset in the database
	 *
	 * @return the ImpactType to use for this impact asset when it is 
	 * represented as a ModifiedAsset in the database
	 */
	public ImpactType getSeedImpactType() {
		return ImpactType.IMPACTED_EP;
	}

	/**
	 * Get the unique name of this data object.
	 * 
	 * @return The unique name of this data object.
	 */
	public String getUniqueName() {

		// Built once, unless setUniqueName has already set it. Example: name EP1, compile unit
		// PGM1, sequence 2, library LIB, member MEM, site S gives "EP1:PGM1(2)-LIB(MEM)-S "
		// followed by the key text.
		if (_uniqueName == null) {
			_uniqueName = new StringBuffer().append(getMyDataObject().getName()).append(":").append(
				getMyDataObject().getCuName()).append("(").append(
				String.valueOf(getMyDataObject().getSequence())).append(")").append("-").append(
				getMyDataObject().getLibName()).append("(").append(
				getMyDataObject().getMemberName()).append(")").append("-").append(
				getMyDataObject().getSiteName()).append(" ").append(
				getMyDataObject().getKey().toString()).toString();
		}

		return _uniqueName;
	}

	/**
	 * Returns the Seed object for this Impact Asset.
	 * 
	 * @return The Impact Seed object.
	 */
	public ImpactSeed getSeed() {
		return getImpactSeed();
	}

	/**
	 * Sets the Seed object for this Impact Asset.
	 * 
	 * @param seed An Impact Seed object.
	 */
	public void setSeed(ImpactSeed seed) {
		setImpactSeed(seed);
	}

	/**
	 * Get the impacts for this impact asset.
	 * 
	 * @param sourceImpact the source impact  
	 * @return a list of impacts which identify the containment hierachy and their type leading to this entry point 
	 */
	public Impact[] getImpacts(
		Impact sourceImpact)
		throws ImpactAnalysisException, DataObjectException {

		List impacts = new LinkedList();

		FileDO epsFileDO = getMyDataObject().getFileDO();
		FileIA epsFileIA = null;
		// The file asset is made only when the file exists; otherwise null is passed on as the
		// file for the program impacts.
		if (epsFileDO != null && epsFileDO.exists()) {
			if (getContextProject().loggingOn())
				getContextProject().getAnalysis().log(new StringBuffer().append(
						" file/member with EP...").append(
						epsFileDO.toString()).toString());
			epsFileIA = (FileIA) getContextProject().getSpecifiedImpactAsset(epsFileDO);
		}
        
		ProgramDO compileUnitDO = getMyDataObject().getProgramDO();
		ProgramIA epsCUIA = null;
		if (getContextProject().loggingOn())
			getContextProject().getAnalysis().log(new StringBuffer().append(
					" program with EP...").append(
					compileUnitDO.toString()).toString());
		// The project is expected to return a ProgramIA for a ProgramDO; any other type fails this
		// cast.
		epsCUIA = (ProgramIA) getContextProject().getSpecifiedImpactAsset(compileUnitDO);

		impacts.addAll(Arrays.asList(epsCUIA.getMainFileAndProgramImpacts(sourceImpact,epsFileIA)));  // adds CU impact to mainFile impact (2 functions in 1)

		// control transfers from all other programs to this entry 
		if (sourceImpact.isRoot()) {
			// Callers are added only for a root source impact, so transfers into this entry are
			// not expanded again at deeper levels of the trace.
			impacts.addAll(Arrays.asList(getControlXferImpacts(sourceImpact)));
		}

		return (Impact[]) impacts.toArray(new Impact[0]); // convert
	}

/* private helper methods */
	/**
	 * Get data object for AssetImpl as a casted EntryPointDO type.
	 * 
	 * @return the DataObject for this AssetImpl
	 */
	private EntryPointDO getMyDataObject() {
		// The data object given to the constructor must be an EntryPointDO, or this cast throws.
		return (EntryPointDO) getDataObject();
	}

    /**
	 * For the given entry point (this) find the programs that transfer control to it
	 * as well as the data file containing each transferring program
	 */
	private Impact[] getControlXferImpacts(Impact srcImpact) 
			throws DataObjectException, ImpactAnalysisException {
        
		List impacts = new LinkedList();
        
		EntryPointDO epDO = getMyDataObject();
		ProgramDO[] callerCUs = epDO.getCallerPrograms();

		if (getContextProject().loggingOn())
			getContextProject().getAnalysis().log(new StringBuffer().append(
					" ").append(String.valueOf(callerCUs.length)).append(
					" control transfers from other programs").toString());

		// A stop request ends the loop early, and the impacts gathered so far are still returned.
		for (int j = 0; j < callerCUs.length && !getContextProject().getAnalysis().stopRequested(); j++) {
			ProgramDO callerProgDO = callerCUs[j];
			if (getContextProject().loggingOn())
				getContextProject().getAnalysis().log(new StringBuffer().append(
						" ").append(callerProgDO.toString()).append(
						" calls ").append(epDO.toString()).append(
						"...").toString());

			// record impact on the calling program and on the file containing it
			ImpactAsset cuIA = getContextProject().getSpecifiedImpactAsset(callerProgDO);
			// The caller's impact keeps the direct flag of the source impact and becomes the
			// parent of the impact on the caller's file.
			Impact cuImpact = cuIA.recordImpact(srcImpact,
					ImpactType.PROGRAM_CALLING_WITH_IMPACTED_PARM,
					srcImpact.isDirectImpact(), impacts);

			FileDO cusFileDO = callerProgDO.getFileDO();
			// A caller with no file gets only its program impact.
			if (cusFileDO != null) {
				if (getContextProject().loggingOn())
					getContextProject().getAnalysis().log(" file/member for caller compileUnit...");
				ImpactAsset cusFileIA = getContextProject().getSpecifiedImpactAsset(cusFileDO);
				cusFileIA.recordImpact(cuImpact, ImpactType.REF_IMPACTED_CMPNT,   // impact on file for program
						srcImpact.isDirectImpact(), impacts);
			}
		}
		return (Impact[]) impacts.toArray(new Impact[0]);  // convert
	}

	/**
	 * Set the unique name of this data object.
	 * 
	 * @param name The unique name to set.
	 */
	void setUniqueName(String name) {
		// The value set here is kept, and getUniqueName will not rebuild it.
		_uniqueName = name;
	}

}  // end of Class: EntryPointIA
