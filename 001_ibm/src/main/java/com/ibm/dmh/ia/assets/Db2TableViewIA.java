package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.Db2SystemDO;
import com.ibm.dmh.dataobj.zos.Db2TableViewDO;
import com.ibm.dmh.dataobj.zos.FileDO;
import com.ibm.dmh.dataobj.zos.SqlCursorRefDO;
import com.ibm.dmh.dataobj.zos.SqlTableRefDO;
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

public abstract class Db2TableViewIA extends ImpactAssetImpl implements SeedImpactAsset {
    static final String copyright =
            "Licensed Material - Property of IBM\n"
                    + "5655-D92\n"
                    + "(C) Copyright IBM Corp. 2004\n"
                    + "The source code for this program is not published or otherwise\n"
                    + "divested of its trade secrets, irrespective of what has been\n"
                    + "deposited with the U.S. Copyright Office.";

    /** Look up a table or view by a key. */
    public static Db2TableViewDO getDataObject(DataObjectKey key) throws DataObjectException {
        return Db2TableViewDO.getTableViewDO(key);
    }

    /* Null if not set, otherwise a unique name for this seed IA */
    private String _uniqueName = null;

    /**
     * Construct a IA from a data object.
     */
    public Db2TableViewIA(AssetDataObject dataObj, ImpactProject project)
            throws ImpactAnalysisException {
        super(dataObj, project);
        this._inScopeSet = false;
        this._inScopeOfAnalysis = false;
    }

    /** Return a description of this impact asset. */
    public String deriveIADesc() {

        String type = null;
        try {
            type = getType().getName();
        } catch (ImpactAnalysisException e) {
            LoggerMgr.getLogger("ImpactAnalysis").logErr(1, e);
            type = AssetType.UNKNOWN_TYPE.getName();
        }
        return projectDescFromAssetParts(type, getMyDataObject().getName(), null, null);
    }

    /** Return a name of this impact asset. */
    public String deriveIAName() {
        return projectNameFromAssetParts(getMyDataObject().getName(), null);
    }

    /** True if the asset exists. */
    public boolean exists() {
        return getMyDataObject().exists();
    }

    /**
     * Strategy for determining systems, Tables/Views, and other artifacts impacted by a table/view
     * impact. Return a list of the impacts that were recorded. These would be impacts detected from
     * dependencies on the table/view.
     * 
     * SQL Cursors referencing the SQL tables are traversed as well, together with the statements
     * related to those cursors.
     */
    public Impact[] getImpacts(Impact sourceImpact) throws ImpactAnalysisException,
            DataObjectException {
        List impacts = new LinkedList();

        // impact the db2 system it belongs to
        Db2SystemDO systemDO = getMyDataObject().getDb2SystemDO();
        if( getContextProject().loggingOn() ) {
            getContextProject().getAnalysis().log(" db2 system for table/view..." + systemDO.toString());
        }
        ImpactAsset subsystemIA = getContextProject().getSpecifiedImpactAsset(systemDO);
        subsystemIA.recordImpact(sourceImpact, ImpactType.REF_IMPACTED_CMPNT, sourceImpact
                .isDirectImpact(), impacts);

        // table or view is either a view or table
        if (getMyDataObject().isView()) {
            // impact the base tables it depends on
            Db2TableViewDO[] references = getMyDataObject().getBaseTableViews();
            if( getContextProject().loggingOn() ) {
                getContextProject().getAnalysis().log(" " + String.valueOf(references.length) + " base tables/views for "
                        + this.toString());
            }
            for (int i = 0; (i < references.length)
                    && (!getContextProject().getAnalysis().stopRequested()); i++) {
                Db2TableViewDO db2DO = references[i];
                if( getContextProject().loggingOn() ) {
                    getContextProject().getAnalysis().log(" db2 table/view depends on table/view..." + db2DO.toString());
                }

                ImpactAsset db2IA = getContextProject().getSpecifiedImpactAsset(db2DO);
                db2IA.recordImpact(sourceImpact, ImpactType.REF_IMPACTED_CMPNT,
                        sourceImpact.isDirectImpact(), null); // not added to the returned list
            }
        } else {
            // table: impact the views based on the table
            Db2TableViewDO[] references = getMyDataObject().getDepViews();
            if( getContextProject().loggingOn() ) {
                getContextProject().getAnalysis().log(" " + String.valueOf(references.length) + " views are based on "
                        + this.toString());
            }
            for (int i = 0; (i < references.length)
                    && (!getContextProject().getAnalysis().stopRequested()); i++) {
                Db2TableViewDO db2DO = references[i];
                if( getContextProject().loggingOn() ) {
                    getContextProject().getAnalysis().log(" db2 table/view based on table/view..." + db2DO.toString());
                }

                ImpactAsset db2IA = getContextProject().getSpecifiedImpactAsset(db2DO);
                db2IA.recordImpact(sourceImpact, ImpactType.REF_IMPACTED_CMPNT,
                sourceImpact.isDirectImpact(), impacts);
            }
        }

        // impact the SQL table references to it
        SqlTableRefDO[] sqlTables = getMyDataObject().getSqlTableRefs();
        if( getContextProject().loggingOn() ) {
            getContextProject().getAnalysis().log(" " + String.valueOf(sqlTables.length) + " sql table references to "
                    + this.toString());
        }
        for (int i = 0; (i < sqlTables.length)
                && (!getContextProject().getAnalysis().stopRequested()); i++) {
            SqlTableRefDO sqlTable = sqlTables[i];
            if( getContextProject().loggingOn() ) {
                getContextProject().getAnalysis().log(" sql table that refs table/view..." + sqlTable.toString());
            }

            ImpactAsset sqlTableIA = getContextProject().getSpecifiedImpactAsset(sqlTable);
            Impact sqlTableImpact =
                    sqlTableIA.recordImpact(sourceImpact, ImpactType.REF_IMPACTED_CMPNT,
                            sourceImpact.isDirectImpact(), impacts);

            // impact any statements that use the SQL Table
            StatementDO[] statements = sqlTable.getRelatedStatements();
            if( getContextProject().loggingOn() ) {
                getContextProject().getAnalysis().log(" " + String.valueOf(statements.length) + " statements related to "
                        + sqlTable.toString());
            }
            for (int j = 0; (j < statements.length)
                    && (!getContextProject().getAnalysis().stopRequested()); j++) {
                StatementDO statement = statements[j];
                StatementIA stmtIA =
                        (StatementIA) getContextProject().getSpecifiedImpactAsset(statement);
                if (getContextProject().getAnalysis().recordStmtImpacts()) {
                    if( getContextProject().loggingOn() ) {
                        getContextProject().getAnalysis().log(" statement where SQL table is used..." + statement.toString());
                    }

                    stmtIA.recordImpact(sqlTableImpact, ImpactType.REF_IMPACTED_CMPNT,
                            sourceImpact.isDirectImpact(), impacts);
                } else {
                    impacts.addAll(Arrays.asList(stmtIA
                            .getMainFileAndProgramImpacts(sqlTableImpact)));
                }
            }

            SqlCursorRefDO[] sqlCursors = sqlTable.getSqlCursorRefs();
            if( getContextProject().loggingOn() ) {
                getContextProject().getAnalysis().log(" " + String.valueOf(sqlCursors.length) + " sql cursors reference "
                        + sqlTable.toString());
            }
            for (int j = 0; (j < sqlCursors.length)
                    && (!getContextProject().getAnalysis().stopRequested()); j++) {
                SqlCursorRefDO sqlCursorRef = sqlCursors[j];
                if( getContextProject().loggingOn() ) {
                    getContextProject().getAnalysis().log(" sql cursor referencing SQL table..." + sqlCursorRef.toString());
                }

                ImpactAsset cursorIA = getContextProject().getSpecifiedImpactAsset(sqlCursorRef);
                Impact cursorImpact =
                        cursorIA.recordImpact(sqlTableImpact, ImpactType.REF_IMPACTED_CMPNT,
                                sourceImpact.isDirectImpact(), impacts);

                // impact any statements that use the SQL Cursor(s)
                statements = sqlCursorRef.getRelatedStatements();
                if( getContextProject().loggingOn() ) {
                    getContextProject().getAnalysis().log(" " + String.valueOf(statements.length) + " statements related to "
                            + sqlCursorRef.toString());
                }
                for (int k = 0; (k < statements.length)
                        && (!getContextProject().getAnalysis().stopRequested()); k++) {
                    StatementDO statement = statements[k];
                    StatementIA stmtIA =
                            (StatementIA) getContextProject().getSpecifiedImpactAsset(statement);
                    if (getContextProject().getAnalysis().recordStmtImpacts()) {
                        if( getContextProject().loggingOn() ) {
                            getContextProject().getAnalysis().log(" statement where SQL cursor is used..." + statement.toString());
                        }

                        stmtIA.recordImpact(cursorImpact, ImpactType.REF_IMPACTED_CMPNT,
                                sourceImpact.isDirectImpact(), impacts);
                    } else {
                        impacts.addAll(Arrays.asList(stmtIA
                                .getMainFileAndProgramImpacts(cursorImpact)));
                    }
                }
            }
        }

        // return the list of impacts recorded
        return (Impact[]) impacts.toArray(new Impact[0]);
    }

    /**
     * Return the files referencing this table/view as potential scoping assets. The list is built
     * once and reused on later calls.
     */
    public ImpactAsset[] getPotentialScopingAssets() throws ImpactAnalysisException,
            DataObjectException {

        if (_potentialScopingAssets == null) {
            // store the list for later calls
            _potentialScopingAssets = new LinkedList();

            FileDO[] files = getMyDataObject().getFileDOs();
            if( getContextProject().loggingOn() ) {
                getContextProject().getAnalysis().log("  Db2TableViewIA.getPotentialScopingAssets: " + String.valueOf(files.length)
                        + " files referencing: " + this);
            }
            for (int i = 0; (i < files.length)
                    && (!getContextProject().getAnalysis().stopRequested()); i++) {
                FileDO fileDO = files[i];
                ImpactAsset fileIA = getContextProject().getSpecifiedImpactAsset(fileDO);
                _potentialScopingAssets.add(fileIA);
            }
        }

        return (ImpactAsset[]) _potentialScopingAssets.toArray(new ImpactAsset[0]);
    }

    /**
     * Return a reference type where I impact my referers when a seed asset is in specified or
     * identified scope.
     */
    public ImpactType getSeedImpactType() {
        // impact components referring to me
        return ImpactType.REF_IMPACTED_CMPNT;
    }

    /**
     * Return a unique name for this seed, built from the name, DB2 system, site and key unless
     * already set.
     */
    public String getUniqueName() {
        if (_uniqueName == null) {
            _uniqueName =
                    getMyDataObject().getName()
                    + "("
                    + getMyDataObject().getDb2SystemName()
                    + ")-"
                    + getMyDataObject().getSiteName()
                    + " "
                    + getMyDataObject().getKey().toString();
        }
        return _uniqueName;
    }

    /** Return the seed's container, if any. */
    public ImpactSeed getSeed() {
        return getImpactSeed();
    }

    /** Set the seed */
    public void setSeed(ImpactSeed seed) {
        setImpactSeed(seed);
    }

    /**
     * Return this object's data object, as a typed entity.
     */
    private Db2TableViewDO getMyDataObject() {
        return (Db2TableViewDO) getDataObject();
    }

    /**
     * Return the alternate asset type: a table for a view, a view for a table.
     */
    protected AssetType[] getAlternateAssetTypes() throws DataObjectException,
            ImpactAnalysisException {
        AssetType[] types = null;
        if (getMyDataObject().isView()) {
            types = new AssetType[] {AssetType.DB2_TABLE};
        } else {
            types = new AssetType[] {AssetType.DB2_VIEW};
        }

        return types;
    }

    /**
     * Set the unique name returned by getUniqueName.
     */
    void setUniqueName(String name) {
        _uniqueName = name;
    }
}
