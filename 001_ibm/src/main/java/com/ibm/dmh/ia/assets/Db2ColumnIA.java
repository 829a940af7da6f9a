/*
 * Models a Db2 column as an impact-analysis asset and as a seed that an analysis can start from,
 * reading everything through the Db2ColumnDO it wraps. getImpacts always records an impact on the
 * table or view holding the column, when there is one. For a root impact it also walks each SQL
 * column reference and the statements related to that reference, so one call can fan out across
 * many assets. getPotentialScopingAssets and getUniqueName build their results on first use and
 * keep them in fields for later calls. Every loop checks the analysis stop flag, so a stop request
 * can leave a result partial.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.Db2ColumnDO;
import com.ibm.dmh.dataobj.zos.Db2TableViewDO;
import com.ibm.dmh.dataobj.zos.FileDO;
import com.ibm.dmh.dataobj.zos.SqlColumnRefDO;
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

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * ImpactAsset to support Db2 columns.
 */
public class Db2ColumnIA extends ImpactAssetImpl implements SeedImpactAsset {
	static final String copyright = "Licensed Material - Property of Example Corp\n5655-D92\n(C) Copyright Example Corp 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

	/**
	 * Creates the data object for the given key.
	 * 
	 * @param key
	 * @return the Db2 column data object
	 * @throws DataObjectException
	 */
	public static Db2ColumnDO getDataObject(DataObjectKey key)
			throws DataObjectException {
		// Builds a fresh data object from the key on each call, with no caching.
		return new Db2ColumnDO(key);
	}

	/**
	 * Cached result of getUniqueName; stays null until that method builds it or setUniqueName
	 * presets it.
	 */
	private String _uniqueName = null;

	/**
	 * Constructor for Db2ColumnIA.
	 * 
	 * @param dataObj
	 * @throws ImpactAnalysisException
	 */
	public Db2ColumnIA(AssetDataObject dataObj, ImpactProject project)
			throws ImpactAnalysisException {
		super(dataObj, project);
		// Clears the inherited scope flags, so the column starts outside the analysis scope.
		_inScopeSet = false;
		_inScopeOfAnalysis = false; // db2 columns are not in scope for analysis
	}

	/*
	 * @see ImpactAsset#deriveIADesc()
	 */
	public String deriveIADesc() {
		String type = null;
		// If the asset type cannot be read, the error is logged and the unknown type's name is
		// used, so a description is still returned.
		try {
			type = getType().getName();
		} catch (ImpactAnalysisException e) {
			LoggerMgr.getLogger("ImpactAnalysis").logErr(1, e);
			type = AssetType.UNKNOWN_TYPE.getName();
		}
		// Joins four parts in this order: table/view type name, table/view name, this asset's type
		// name and column name.
		return projectDescFromAssetParts(getMyDataObject()
						.getDb2TableViewType().getName(), getMyDataObject()
						.getDb2TableViewName(), type,
						getMyDataObject().getName());
	}

	/*
	 * @see ImpactAsset#deriveIAName()
	 */
	public String deriveIAName() {
		// Name comes from the table/view name plus the column name, so columns with the same name
		// in different tables get different names.
		return projectNameFromAssetParts(
				getMyDataObject().getDb2TableViewName(), getMyDataObject()
						.getName());
	}

	/**
	 * Dataobject can be used...this is convenience.
	 * 
	 * @see ImpactAsset#exists()
	 */
	public boolean exists() {
		return getMyDataObject().exists();
	}

	/*
	 * @see ImpactAsset#getImpacts(Impact)
	 */
	public Impact[] getImpacts(Impact sourceImpact)
			throws ImpactAnalysisException, DataObjectException {
		// Collects this call's result; it is passed into every recordImpact call and is also
		// filled directly in the branch that skips statement impacts.
		List impacts = new LinkedList();

		// find the table/view that contains the column
		Db2TableViewDO db2TableViewDO = getMyDataObject().getDb2TableViewDO();
		// A column with no table/view data object skips the table step, and root impacts still go
		// on to the SQL references.
		if (db2TableViewDO != null) {
			if (this.getContextProject().loggingOn()) {
				this.getContextProject().getAnalysis().log(
						" db2 table or view for db2 column..."
								+ db2TableViewDO.toString());
			}
			ImpactAsset db2TableViewIA = this.getContextProject()
					.getSpecifiedImpactAsset(db2TableViewDO);
			// The containing table/view is recorded as a referencing impacted component and keeps
			// the directness of the source impact.
			db2TableViewIA.recordImpact(sourceImpact,
					ImpactType.REF_IMPACTED_CMPNT, sourceImpact
							.isDirectImpact(), impacts);
		}

		// SQL references and statements are traced only from a root impact; for any other source
		// impact only the table/view step runs.
		if (sourceImpact.isRoot()) {
			// find the sql column references to this db2 column
			SqlColumnRefDO[] sqlColumns = getMyDataObject().getSqlColumnRefs();
			if (this.getContextProject().loggingOn()) {
				this.getContextProject().getAnalysis().log(
						" " + String.valueOf(sqlColumns.length)
								+ " sql column refs to " + this.toString());
			}
			// Stops as soon as the analysis reports a stop request, returning whatever impacts
			// were already gathered.
			for (int i = 0; i < sqlColumns.length
					&& !(getContextProject().getAnalysis().stopRequested()); i++) {
				SqlColumnRefDO sqlColumn = sqlColumns[i];
				if (this.getContextProject().loggingOn()) {
					this.getContextProject().getAnalysis().log(
							" sql column that refs db2 column..."
									+ sqlColumn.toString());
				}
				// list sql column
				ImpactAsset sqlColumnIA = this.getContextProject()
						.getSpecifiedImpactAsset(sqlColumn);
				// The impact returned here becomes the source impact for this reference's
				// statements, which chains statements under their SQL column.
				Impact sqlColumnImpact = sqlColumnIA.recordImpact(sourceImpact,
						ImpactType.MODIFIED_BY_DATA_ELEMENT, sourceImpact
								.isDirectImpact(), impacts);

				// list the statements where the column is used
				StatementDO[] statements = sqlColumn.getRelatedStatements();
				if (this.getContextProject().loggingOn()) {
					this.getContextProject().getAnalysis().log(
							" " + String.valueOf(statements.length)
									+ " statements relate to "
									+ sqlColumn.toString());
				}
				for (int j = 0; j < statements.length
						&& !(getContextProject().getAnalysis().stopRequested()); j++) {
					StatementDO statement = statements[j];
					// The cast requires the project to return a StatementIA for a StatementDO; any
					// other asset type throws ClassCastException.
					StatementIA stmtIA = (StatementIA) getContextProject()
							.getSpecifiedImpactAsset(statement);
					// An analysis setting chooses the path: record the statement itself, or skip
					// it and add its main file and program impacts instead.
					if (this.getContextProject().getAnalysis()
							.recordStmtImpacts()) {
						// record impact for stmt
						if (this.getContextProject().loggingOn()) {
							this.getContextProject().getAnalysis().log(
									" statement where SQL column is used..."
											+ statement.toString());
						}
						stmtIA.recordImpact(sqlColumnImpact,
								ImpactType.REF_IMPACTED_CMPNT, sourceImpact
										.isDirectImpact(), impacts);
					} else {
						impacts.addAll(Arrays.asList(stmtIA
								.getMainFileAndProgramImpacts(sqlColumnImpact)));
					}
				}
			}
		}
		// Returns an empty array when there is no table/view and either the source impact is not
		// root or there are no references.
		return (Impact[]) impacts.toArray(new Impact[0]);
	}

	/*
	 * @see com.ibm.dmh.ia.ImpactAsset#getPotentialScopingAssets()
	 */
	public ImpactAsset[] getPotentialScopingAssets()
			throws ImpactAnalysisException, DataObjectException {
		// Built on the first call and reused on later ones, so the file lookup runs only once per
		// asset.
		if (_potentialScopingAssets == null) {
			_potentialScopingAssets = new LinkedList();

			// only files that reference the db2 column are
			// potential scope assets.
			FileDO[] files = getMyDataObject().getFileDOs();
			if (this.getContextProject().loggingOn()) {
				this.getContextProject().getAnalysis().log(
						"  Db2ColumnIA.getPotentialScopingAssets: "
								+ String.valueOf(files.length)
								+ " files referencing: " + this);
			}
			for (int i = 0; i < files.length
					&& !(getContextProject().getAnalysis().stopRequested()); i++) {
				FileDO fileDO = files[i];
				ImpactAsset fileIA = this.getContextProject()
						.getSpecifiedImpactAsset(fileDO);
				_potentialScopingAssets.add(fileIA);
			}
		}
		return (ImpactAsset[]) _potentialScopingAssets
				.toArray(new ImpactAsset[0]);
	}

	/*
	 * @see SeedImpactAsset#getSeedImpactType()
	 */
	public ImpactType getSeedImpactType() {
		// A column used as a seed starts the analysis as a referencing impacted component.
		return ImpactType.REF_IMPACTED_CMPNT;
	}

	/*
	 * @see ImpactAsset#getUniqueName()
	 * 
	 * Overrides ImpactAssetImpl; the name is built from the column, table/view,
	 * Db2 system, site and key.
	 */
	public String getUniqueName() {
		// Built lazily, for example column CUSTNO, table CUSTOMER, system DB2A, site SITE1 and key
		// string K give "CUSTNO:CUSTOMER(DB2A)-SITE1 K".
		if (_uniqueName == null) {
			_uniqueName = new StringBuffer()
					.append(getMyDataObject().getName())
					.append(":")
					.append(getMyDataObject().getDb2TableViewName())
					.append("(")
					.append(getMyDataObject().getDb2SystemName())
					.append(")-")
					.append(getMyDataObject().getSiteName())
					.append(" ")
					.append(getMyDataObject().getKey().toString()).toString();
		}
		return _uniqueName;
	}

	/*
	 * @see com.ibm.dmh.ia.SeedImpactAsset#getSeed()
	 */
	public ImpactSeed getSeed() {
		// Seed storage is the inherited impact seed; getSeed and setSeed only forward to it.
		return super.getImpactSeed();
	}

	/*
	 * @see com.ibm.dmh.ia.SeedImpactAsset#setSeed(com.ibm.dmh.ia.ImpactSeed)
	 */
	public void setSeed(ImpactSeed seed) {
		super.setImpactSeed(seed);
	}

	/**
	 * Get the data object associated with this ImpactAsset.
	 * 
	 * @return the Db2 column data object
	 */
	private Db2ColumnDO getMyDataObject() {
		// Holds only because the constructor is given a Db2ColumnDO; any other data object makes
		// every accessor throw ClassCastException.
		return (Db2ColumnDO) this.getDataObject();
	}

	/**
	 * Sets the unique name.
	 * 
	 * @param name
	 */
	void setUniqueName(String name) {
		// Package-private, so code in this package can preset the name; getUniqueName then returns
		// that preset name unchanged.
		_uniqueName = name;
	}

}
