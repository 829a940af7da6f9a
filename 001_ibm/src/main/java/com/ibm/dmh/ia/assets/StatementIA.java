package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.FileDO;
import com.ibm.dmh.dataobj.zos.ProgramDO;
import com.ibm.dmh.dataobj.zos.StatementDO;
import com.ibm.dmh.ia.Impact;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactAssetImpl;
import com.ibm.dmh.ia.ImpactProject;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Asset Impact for a source statement.
 *
 * When this asset appears as the target of an impact, this class implements
 *    the appropriate impact handling. Equality is determined in the base class.
 */
public class StatementIA extends ImpactAssetImpl
{
    static final String copyright =
        "Licensed Material - Property of IBM\n" +
        "5655-D92\n" +
        "(C) Copyright IBM Corp. 2004\n" +
        "The source code for this program is not published or otherwise\n" +
        "divested of its trade secrets, irrespective of what has been\n" +
        "deposited with the U.S. Copyright Office.";

    /**
    * Construct a DataObject cover for this DataObject class.
    * @param key key of the asset's persistent data to retrieve
    * @return StatementDO
    * @throws DataObjectException if error looking up stored keys
    */
    public static StatementDO getDataObject(DataObjectKey key)
        throws DataObjectException
    {
        // Static counterpart of StatementFactory.getDataObject; both wrap the key in a new
        // StatementDO.
        return new StatementDO(key);
    }

    /**
     * Constructor.
     * @param dataObj data object holding this asset's persistent data
     * @param project the context for this asset's analysis
     * @throws ImpactAnalysisException if error in forming the asset
     */
    public StatementIA(AssetDataObject dataObj, ImpactProject project)
        throws ImpactAnalysisException
    {
        super(dataObj, project);
        // Both scope flags start cleared, replacing the base constructor's values.
        _inScopeSet = false;
        _inScopeOfAnalysis = false;
    }

    /**
     * Maps an impact on this statement onto its file and program.
   *
   * @param sourceImpact  The change map for impacted member(s)
     * @return Impact[] of impacts against the file and program
     * @exception ImpactAnalysisException
     * @exception DataObjectException
     */
    public Impact[] getImpacts(Impact sourceImpact)
    throws ImpactAnalysisException, DataObjectException
    {
        List impacts = new LinkedList();

        // All impacts of a statement come through its program; the statement adds none of its own.
        impacts.addAll(
            Arrays.asList(
                        getMainFileAndProgramImpacts(sourceImpact)
            ));
        return (Impact[])impacts.toArray(new Impact[0]);
    }

  /**
   * Assets that are not "within scope" of the analysis might be within
   * scope if there is some relationship to an in-scoped asset.  Get a list
   * of assets that are candidates for scoping the analysis, and we'll ask each
   * of those candidates if they are "in-scope" of the analysis.
   *
   * @return ImpactAsset[] the ImpactAssets of the statement's file and of
   *                       its program's file, where these exist.
   * @exception  ImpactAnalysisException
   * @exception DataObjectException
   */
    public ImpactAsset[] getPotentialScopingAssets()
    throws ImpactAnalysisException, DataObjectException
    {
        // Built once and cached. Later calls only copy the cached list into a new array.
        if (_potentialScopingAssets == null)
        {
            _potentialScopingAssets = new LinkedList();

            // Add the parent member and program's file to list for this asset type.
            FileDO stmtsFileDO = getMyDataObject().getFileDO();

            // A file object that is present but does not exist is skipped, not added.
            if (stmtsFileDO != null && stmtsFileDO.exists())
            {
                if (getContextProject().loggingOn())
                {
                    getContextProject().getAnalysis().log(new StringBuffer()
                    .append("  statementIA.getPotentialScopingAssets: ")
                    .append(" file for: ")
                    .append(this)
                    .toString());
                }
                FileIA stmtsFileIA = (FileIA)getContextProject().getSpecifiedImpactAsset(stmtsFileDO);
                _potentialScopingAssets.add(stmtsFileIA);
            }

            // The program's file is added only when it differs from the statement's own file, so
            // one file is never listed twice. A statement in file 7 of a program whose file is 3
            // yields both files; a statement in file 3 yields only file 3.
            if (getMyDataObject().getProgramDO() != null &&
                getMyDataObject().getProgramDO().getCompileUnitId() > 0 &&
                getMyDataObject().getProgramDO().getFileId() > 0 &&
                getMyDataObject().getProgramDO().getFileId() !=
                getMyDataObject().getFileId())
            {
                FileDO programsFileDO = getMyDataObject().getProgramDO().getFileDO();

                if (getContextProject().loggingOn())
                {
                    getContextProject().getAnalysis().log("  statementIA.getPotentialScopingAssets: " +
                        " file for program");
                }
                // Requires the project to return a FileIA for a FileDO; any other type throws
                // ClassCastException.
                FileIA programsFileIA = (FileIA)getContextProject().getSpecifiedImpactAsset(programsFileDO);
                _potentialScopingAssets.add(programsFileIA);
            }
        }

        return (ImpactAsset[])_potentialScopingAssets.toArray(new ImpactAsset[0]);
    }

    /**
     * Lets the statement's program record the impacts on the program and
     * on the statement's file. The file asset is null when the statement's
     * file does not exist.
     */
    Impact[] getMainFileAndProgramImpacts(
                 Impact sourceImpact)
        throws ImpactAnalysisException, DataObjectException
    {
        List impacts = new LinkedList();
        // Always map impact to the statement's parent program
        FileDO stmtsFileDO = getMyDataObject().getFileDO();
        // Stays null when the statement has no file or the file does not exist, and the program
        // then receives null.
        FileIA stmtsFileIA = null;
        if (stmtsFileDO != null && stmtsFileDO.exists())
        {
            if (getContextProject().loggingOn())
            {
                getContextProject().getAnalysis().log(new StringBuffer()
                    .append(" file/member with statement...")
                    .append(stmtsFileDO.toString())
                    .toString());
            }
            stmtsFileIA = (FileIA)getContextProject().getSpecifiedImpactAsset(stmtsFileDO);
        }

        // The statement must have a program: compileUnitDO is used below with no null check,
        // unlike in getPotentialScopingAssets.
        ProgramDO compileUnitDO = getMyDataObject().getProgramDO();
        ProgramIA stmtsCUIA = null;
        if (getContextProject().loggingOn())
        {
            getContextProject().getAnalysis().log(new StringBuffer()
                .append(" program with statement...")
                .append(compileUnitDO.toString())
                .toString());
        }
        stmtsCUIA =
            (ProgramIA)getContextProject().getSpecifiedImpactAsset(compileUnitDO);
        // The program asset decides what to record for itself and for stmtsFileIA, whether or not
        // that is null.
        impacts.addAll( Arrays.asList( stmtsCUIA.getMainFileAndProgramImpacts( sourceImpact, stmtsFileIA ) ) );

        return (Impact[])impacts.toArray(new Impact[0]);
    }

  /**
    * Convenience method, just casts to more specific type
    * @return StatementDO subclass of the AssetDataObject
    * @exception ClassCastException
    */
    private StatementDO getMyDataObject()
    {
        // Throws ClassCastException if the asset was built over a data object that is not a
        // StatementDO.
        return (StatementDO) getDataObject();
    }
}
