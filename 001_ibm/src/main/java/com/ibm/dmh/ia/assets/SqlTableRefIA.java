package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.SqlTableRefDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactProject;

/**
 * Asset Impacting
 *
 * When this asset appears as the target of an impact, this class implements
 *    the appropriate impact handling. Equality is determined in the base class.
 */
public class SqlTableRefIA extends ZosIA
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
    * @return SqlTableRefDO
    * @throws DataObjectException if error looking up stored keys
    */
    public static SqlTableRefDO getDataObject(DataObjectKey key)
        throws DataObjectException
    {
        // Static counterpart of SqlTableRefFactory.getDataObject; both wrap the key in a new
        // SqlTableRefDO.
        return new SqlTableRefDO(key);
    }

    /**
     * Constructor.
     * @param dataObj data object holding this asset's persistent data
     * @param project the context for this asset's analysis
     * @throws ImpactAnalysisException if error in forming the asset
     */
    public SqlTableRefIA(AssetDataObject dataObj, ImpactProject project)
        throws ImpactAnalysisException
    {
        // Unlike the column reference and statement assets, this leaves the scope flags as ZosIA
        // set them, and all impact handling is inherited.
        super(dataObj, project);
    }

  /**
    * Convenience method, just casts to more specific type
    * @return SqlTableRefDO subclass of the AssetDataObject
    * @exception ClassCastException
    */
    SqlTableRefDO getMyDataObject()
    {
        // Package-visible. Throws ClassCastException if the data object is not a SqlTableRefDO.
        return (SqlTableRefDO) getDataObject();
    }
}
