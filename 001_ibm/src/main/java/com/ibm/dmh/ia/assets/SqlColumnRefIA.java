package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.Db2ColumnDO;
import com.ibm.dmh.dataobj.zos.FileDO;
import com.ibm.dmh.dataobj.zos.SqlColumnRefDO;
import com.ibm.dmh.ia.AliasImpactAsset;
import com.ibm.dmh.ia.Impact;
import com.ibm.dmh.ia.ImpactAlias;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.ia.ImpactType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Asset Impact for an SQL column reference.
 *
 * When this asset appears as the target of an impact, this class implements
 *    the appropriate impact handling. Equality is determined in the base class.
 */
public class SqlColumnRefIA extends ZosAliasIA implements AliasImpactAsset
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
    * @return SqlColumnRefDO
    * @throws DataObjectException if error looking up stored keys
    */
    public static SqlColumnRefDO getDataObject(DataObjectKey key)
        throws DataObjectException
    {
        // Static counterpart of SqlColumnRefFactory.getDataObject; both wrap the key in a new
        // SqlColumnRefDO.
        return new SqlColumnRefDO(key);
    }

    /**
     * Constructor.
     * @param dataObj data object holding this asset's persistent data
     * @param project the context for this asset's analysis
     * @throws ImpactAnalysisException if error in forming the asset
     */
    public SqlColumnRefIA(AssetDataObject dataObj, ImpactProject project)
        throws ImpactAnalysisException
    {
        super(dataObj, project);
        // Both scope flags start cleared, replacing the values left by the ZosAliasIA constructor.
        _inScopeSet = false;
        _inScopeOfAnalysis = false;
    }

    /**
     * Collects the immediate impacts of this column reference, the impacts
     * on related aliases and the impacts to program boundaries.
   *
   * @param sourceImpact  The change map for impacted member(s)
     * @return Impact[] of impacts against related assets
     * @exception ImpactAnalysisException
     * @exception DataObjectException
     */
    public Impact[] getImpacts(Impact sourceImpact)
    throws ImpactAnalysisException, DataObjectException
    {
        List impacts = new LinkedList();

        // The order sets the order of the returned array, with the DB2 column impacts first.
        // getImmediateImpacts also registers this reference's alias in the project before
        // getRelatedAliasImpacts runs.
        impacts.addAll(Arrays.asList(getImmediateImpacts(sourceImpact)));
        impacts.addAll(Arrays.asList(getRelatedAliasImpacts()));
        impacts.addAll(Arrays.asList(getImpactsToProgramBoundaries()));

        return (Impact[])impacts.toArray(new Impact[0]);
    }

  /**
   * Assets that are not "within scope" of the analysis might be within
   * scope if there is some relationship to an in-scoped asset.  Get a list
   * of assets that are candidates for scoping the analysis, and we'll ask each
   * of those candidates if they are "in-scope" of the analysis.
   *
   * @return ImpactAsset[] the ImpactAsset of the file of this reference's
   *                       program, or an empty set if there is none.
   * @exception  ImpactAnalysisException
   * @exception DataObjectException
   */
    public ImpactAsset[] getPotentialScopingAssets()
    throws ImpactAnalysisException, DataObjectException
    {
        // Built once and cached. The program's file is added only when the program exists and both
        // its compile unit id and file id are positive. Otherwise the cached list stays empty and
        // every call returns an empty array.
        if (_potentialScopingAssets == null)
        {
            _potentialScopingAssets = new LinkedList();
            // Add the program's file to the list for this asset type.

            if (getMyDataObject().getProgramDO() != null &&
                getMyDataObject().getProgramDO().getCompileUnitId() > 0 &&
                getMyDataObject().getProgramDO().getFileId() > 0)
            {
                FileDO programsFileDO = getMyDataObject().getProgramDO().getFileDO();

                if (getContextProject().loggingOn())
                {
                    getContextProject().getAnalysis().log(new StringBuffer()
                    .append("  sqlColumnRefIA.getPotentialScopingAssets: ")
                    .append(" file for program: ")
                    .append(this)
                    .toString());
                }
                // The cast requires the project to return a FileIA for a FileDO; any other type
                // throws ClassCastException.
                FileIA programsFileIA = (FileIA)getContextProject().getSpecifiedImpactAsset(programsFileDO);
                _potentialScopingAssets.add(programsFileIA);
            }
        }

        return (ImpactAsset[])_potentialScopingAssets.toArray(new ImpactAsset[0]);
    }

//================================================================
//
//     Alias overrides
//
//================================================================
    /**
     * Get the physical offset of this alias instance
     * @return offset
     */
     public int getPhysicalOffset()
     {
         // Column references have no byte layout, so the physical range always starts at 0. With a
         // data-object length of 10, the range is offset 0, length 10.
         return 0;
     }

    /**
     * Get the physical length of this alias instance
     * @return length
     */
    public int getPhysicalLength()
    {
        return getMyDataObject().getLength();
    }

    /**
     * Get the data type code of this alias instance
     * @return data type code
     */
    public String getDataTypeCode()
    {
        return getMyDataObject().getDataTypeCode();
    }


    /**
     * For a given relative offset and length of an alias instance, get
     * the overlapping aliases; a column reference has none.
     *   @param impactedOffset start offset
     *   @param impactedLength length
     *   @return Map an empty map
     *   @exception ImpactAnalysisException
     *   @exception DataObjectException
     */
    public Map getRelatedAliasAssets(int impactedOffset, int impactedLength)
    throws ImpactAnalysisException, DataObjectException
    {
        // A fresh empty map for any offset and length, so this asset never reports overlapping
        // aliases.
        return new HashMap(0);
    }

    /**
     * get the alias for this impact asset
     */
    public ImpactAlias getAlias()
    {
        // Delegates to the base class accessor, so getAlias and getImpactAlias always return the
        // same alias.
        return this.getImpactAlias();
    }

    /**
     * Set this impact asset's alias
     */
    public void setAlias(ImpactAlias alias)
    {
        this.setImpactAlias(alias);
    }


//================================================================
//
//     Change description parsing methods
//
//================================================================

    /**
     * Records an impact on the referenced DB2 column and adds an alias for
     * this reference when no matching alias exists yet.
     */
    private Impact[] getImmediateImpacts(Impact sourceImpact)
    throws DataObjectException, ImpactAnalysisException
    {
        List impacts = new LinkedList();

        if (getContextProject().loggingOn())
        {
            getContextProject().getAnalysis().log(
                new StringBuffer()
                    .append(" getImmediateImpacts for ")
                    .append(this.toString())
                    .toString());
        }


        //  Add an impact for the referenced DB2 Column
        if (getMyDataObject().getDb2ColumnId() >= 0 &&
            getMyDataObject().getDb2ColumnDO() != null)
        {
            // Reached only when the column id is 0 or more and a column object is present. A
            // negative id skips the column impact even when an object exists.
            Db2ColumnDO db2ColumnDO = getMyDataObject().getDb2ColumnDO();
            if (getContextProject().loggingOn())
            {
                getContextProject().getAnalysis().log(
                 new StringBuffer()
                    .append(" db2 column for sql column ref...")
                    .append(db2ColumnDO.toString())
                    .toString());
            }
            ImpactAsset db2ColIA =
                getContextProject().getSpecifiedImpactAsset(db2ColumnDO);
            // The column asset records the impact itself and adds its results to impacts, keeping
            // the source impact's direct flag.
            db2ColIA.recordImpact(sourceImpact,
                ImpactType.REF_IMPACTED_CMPNT,
                sourceImpact.isDirectImpact(),
                impacts);
        }


    //  This member has an alias...
        int workingImpactedOffset = 0;     // SqlColumnRefs do not have byte level granularity
        int workingImpactedLength = 0;     // SqlColumnRefs do not have byte level granularity

        // Offset and length are always 0 for this asset, so both the lookup and any alias added
        // below use that same range. A null result means no alias exists yet.
        ImpactAlias matchingAlias =
            this.getContextProject().getMatchingAliasUpdated(
                this, workingImpactedOffset, workingImpactedLength);
        if (matchingAlias == null)
        {
            if (getContextProject().loggingOn())
            {
                getContextProject().getAnalysis().log(
                    new StringBuffer()
                    .append(" add an alias ")
                    .append(toString())
                    .append(" (iOffset=")
                    .append(String.valueOf(workingImpactedOffset))
                    .append(" iLength=")
                    .append(String.valueOf(workingImpactedLength))
                    .append(")")
                    .toString());
            }

            ImpactAlias newAlias = this.getContextProject().addAlias(this,
                workingImpactedOffset, workingImpactedLength, sourceImpact);
                // The alias is registered with length 0, then given the physical range of the
                // reference: offset 0 and the data object's length.
                newAlias.setPhysicalOffset(this.getPhysicalOffset());
                newAlias.setPhysicalLength(this.getPhysicalLength());
        }
        // Holds only the DB2 column impacts; adding an alias contributes no entry.
        return (Impact[])impacts.toArray(new Impact[0]);
    }

    /**
     * Convenience method, just casts to more specific type
     * @return SqlColumnRefDO subclass of the AssetDataObject
     * @exception ClassCastException
     */
    SqlColumnRefDO getMyDataObject()
    {
        // Package-visible. Throws ClassCastException when the asset was built over a data object
        // that is not a SqlColumnRefDO.
        return (SqlColumnRefDO) getDataObject();
    }
}
