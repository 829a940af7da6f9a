package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.ApplicationDO;
import com.ibm.dmh.dataobj.zos.ContainerDO;
import com.ibm.dmh.dataobj.zos.DataElementDO;
import com.ibm.dmh.dataobj.zos.FileDO;
import com.ibm.dmh.dataobj.zos.StatementDO;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents a File Impact Asset.
 * 
 *
 */
public class FileIA extends ImpactAssetImpl implements SeedImpactAsset {
	static final String copyright = "Licensed Material - Property of Acme\n"
			+ "5655-D92\n"
			+ "(C) Copyright Acme Corp. 2004\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";

	/**
	 * Get the Data Object for a given DataObjectKey.
	 * 
	 * @param key The data object key.
	 * @return The data object.
	 */
	public static FileDO getDataObject(DataObjectKey key) throws DataObjectException {
		// A new FileDO is built on every call.
		return new FileDO(key);
	}

	/* non-static class members */

	/** unique name of this data object */
	private String _uniqueName = null;

	/**
	 * Constructor for the FileIA class.
	 * 
	 * @param aDO The FileDO data object.
	 * @param project The owning project.
	 */
	public FileIA(AssetDataObject aDO, ImpactProject project) throws ImpactAnalysisException {
		// Both scope flags start false until the analysis decides the scope.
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
			// A failed type lookup is logged, and the unknown type name is used instead.
			LoggerMgr.getLogger("ImpactAnalysis").logErr(1,e);
			type = AssetType.UNKNOWN_TYPE.getName();
		}

		//File descriptions use type and then name inherited from DataObject
		return projectDescFromAssetParts(type, getMyDataObject().getName(),null,null);
	}

	/*
	 * Derived the Impact Asset Name for this instance.
	 * 
	 * @return the Impact Asset Name. 
	 */
	public String deriveIAName ()  {
		// The name alone is used, with no container, and the second part is null.
		return projectNameFromAssetParts(getMyDataObject().getName(),null);
	}

	/**
	 * Determines if this file exists or not.
	 * 
	 * @return True if exists, false otherwise.
	 */
	public boolean exists() {
		return getMyDataObject().exists();
	}

	/**
	 * Get the impacts for this impact asset.
	 * 
	 * @param sourceImpact the source impact
	 * @return a list of impacts which identify the containment hierachy and their type leading to this object 
	 */
	public Impact[] getImpacts(Impact sourceImpact)
			throws DataObjectException, ImpactAnalysisException {

		List impacts = new ArrayList();
		// Applications and containers both hang off the source impact itself.
		Impact fileImpact = sourceImpact;

		// applications for this file
		Iterator appsI = getMyDataObject().getApplications()
				.iterator();
		// A stop request ends the loop early, and the partial list is still returned.
		while (appsI.hasNext() && !getContextProject().getAnalysis().stopRequested()) {
			ApplicationDO applicationDO = (ApplicationDO) appsI.next();
			if (getContextProject().loggingOn())
				getContextProject().getAnalysis().log(new StringBuffer().append(
						" fileIA.getImpacts:application for file...").append(
						applicationDO.toString()).toString());
			ImpactAsset applicationIA = getContextProject().getSpecifiedImpactAsset(applicationDO);
			// Each application impact keeps the direct flag of the source impact.
			applicationIA.recordImpact(sourceImpact,
					ImpactType.REF_IMPACTED_CMPNT,
					sourceImpact.isDirectImpact(), impacts);
		}

		// containers for this file
		ContainerDO[] containers = getMyDataObject().
				getContainerDOs();
		for (int i = 0; i < containers.length && !getContextProject().getAnalysis().stopRequested(); i++) {
			ContainerDO containerDO = containers[i];

			if (getContextProject().loggingOn())
				getContextProject().getAnalysis().log(new StringBuffer().append(
						" fileIA.getImpacts:container for file...").append(
						containerDO.toString()).toString());

			ImpactAsset containerIA = getContextProject().getSpecifiedImpactAsset(containerDO);
			containerIA.recordImpact(fileImpact,
					ImpactType.REF_IMPACTED_CMPNT,
					fileImpact.isDirectImpact(), impacts);
		}

		// Statement range impacts are worked out only for a root impact on a seeded file, because
		// the range comes from the seed. Other calls record only application and container
		// impacts.
		if (fileImpact.isRoot() && getSeed() != null) {

			// data element declared in the statement range
			DataElementDO[] deaDOs = getMyDataObject().getDeclDEAs(
					getSeed().getStartRange(), getSeed().getEndRange());
			for (int i = 0; i < deaDOs.length && !getContextProject().getAnalysis().stopRequested(); i++) {
				DataElementDO deaDO = deaDOs[i];
				ImpactAsset deaIA = getContextProject().getSpecifiedImpactAsset(deaDO);
				if (getContextProject().loggingOn()) {
					getContextProject().getAnalysis().log(new StringBuffer().append(
							" fileIA.getImpacts:dea declared in stmnt range...").append(
							deaIA.toString()).toString());
				}

				// Data elements declared in the range are recorded as original data elements. They
				// are always marked direct and are parented to the file impact.
				Impact.ImpactInfo impactInfo = new Impact.ImpactInfo(deaIA,
						fileImpact,
						ImpactType.ORIGINAL_DATA_ELEMENT,
						true);
				impactInfo.setTraceDirection(0);
				deaIA.recordImpact(impactInfo,
						impacts);
			}

			// add data elements used by the statement if it is in the 
			// statement range
			StatementDO[] statements = getMyDataObject().getStmts(
					getSeed().getStartRange(), getSeed().getEndRange());
			for (int i = 0; i < statements.length && !getContextProject().getAnalysis().stopRequested(); i++) {
				StatementDO statement = statements[i];
				StatementIA stmtIA = (StatementIA) getContextProject().getSpecifiedImpactAsset(statement);

				// When statement impacts are recorded, the statement's data elements hang under
				// that statement impact. Otherwise they hang under the file impact, and the main
				// file and program impacts are added instead.
				Impact rootImpact = fileImpact;
				if (getContextProject().getAnalysis().recordStmtImpacts()) {
					if (getContextProject().loggingOn())
						getContextProject().getAnalysis().log(new StringBuffer().append(
								" fileIA.getImpacts:statement in statement range...").append(
								statement.toString()).toString());
					// Statement impacts inside the seed range are always marked direct.
					Impact stmtImpact = stmtIA.recordImpact(fileImpact,
							ImpactType.REF_IMPACTED_CMPNT,
							true, impacts);
					rootImpact = stmtImpact;
				}
				else {
					// add source file impact leading to program impact.
					impacts.addAll(Arrays.asList(stmtIA.getMainFileAndProgramImpacts(fileImpact)));
				}

				// get data elements for this statement in this statement range
				DataElementDO[] stmtsDEAs = getMyDataObject().getStmtsDEAs(
						getSeed().getStartRange(), getSeed().getEndRange(), statement);
				// Only data elements of this statement within the same seed range are returned.
				for (int j = 0; j < stmtsDEAs.length && !getContextProject().getAnalysis().stopRequested(); j++) {
					DataElementDO deaDO = stmtsDEAs[j];
					ImpactAsset deaIA = getContextProject().getSpecifiedImpactAsset(deaDO);
					if (getContextProject().loggingOn()) {
						getContextProject().getAnalysis().log(new StringBuffer().append(
								" fileIA.getImpacts:dea used in stmnt range...").append(
								deaDO.toString()).toString());
					}
					Impact.ImpactInfo impactInfo = new Impact.ImpactInfo(deaIA,
							rootImpact,
							ImpactType.ORIGINAL_DATA_ELEMENT,
							true);
					impactInfo.setTraceDirection(0);
					deaIA.recordImpact(impactInfo,
							impacts);
				}
			}
		}

		if (getContextProject().loggingOn())
			getContextProject().getAnalysis().log(
					new StringBuffer().append(" fileIA.getImpacts got ").append(
							String.valueOf(new StringBuffer().append(
									impacts.size()).append(" impacts").
									toString())).toString());

		return (Impact[]) impacts.toArray(new Impact[0]); // convert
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

		// The list is built once and reused on later calls.
		if (_potentialScopingAssets == null) {
			_potentialScopingAssets = new LinkedList();

			if (getContextProject().loggingOn())
				getContextProject().getAnalysis().log(new StringBuffer().append(
						"  fileIA.getPotentialScopingAssets: ").append(
						String.valueOf(getMyDataObject().getApplications().size())).append(
						" applications for file: ").append(
						this).toString());

			Iterator appsI = getMyDataObject().getApplications().iterator();
			// A stop request ends the loop early and leaves a partial list cached.
			while (appsI.hasNext() && !getContextProject().getAnalysis().stopRequested()) {
				ApplicationDO appDO = (ApplicationDO) appsI.next();
				ImpactAsset appIA = getContextProject().getSpecifiedImpactAsset(appDO);
				_potentialScopingAssets.add(appIA );
			}

		}

		// A new array is returned each call, so the cached list cannot be changed through it.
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
		return ImpactType.FILE_CONTAINING_STMT;
	}

	/**
	 * Get the unique name of this data object.
	 * 
	 * @return The unique name of this data object.
	 */
	public String getUniqueName() {
		// Built once, unless already set. Example: name F1, container LIB, site S gives "F1(LIB)-S
		// " followed by the key text.
		if (_uniqueName == null) {
			_uniqueName = new StringBuffer().append(
					getMyDataObject().getName()).
					append("(").append(getMyDataObject().getContainerName()).
					append(")").append("-").append(getMyDataObject().getSiteName()).
					append(" ").append(getMyDataObject().getKey().toString()).toString();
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
	 * Get data object for AssetImpl as a casted FileDO type.
	 * 
	 * @return the DataObject
	 */
	private FileDO getMyDataObject() {
		// The data object given to the constructor must be a FileDO, or this cast throws.
		return (FileDO) getDataObject();
	}

} // end of FileIA
