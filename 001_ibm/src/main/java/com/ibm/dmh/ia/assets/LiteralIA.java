package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.dataobj.zos.FileDO;
import com.ibm.dmh.dataobj.zos.LiteralDO;
import com.ibm.dmh.ia.AliasImpactAsset;
import com.ibm.dmh.ia.Impact;
import com.ibm.dmh.ia.ImpactAlias;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.ia.ImpactType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Provides impact assessment for a literal.
 * 
 */
public class LiteralIA extends ZosAliasIA implements AliasImpactAsset {

    /** copyright statement */
    static final String copyright = "Licensed Material - Property of Example Vendor\n5655-D92\n(C) Copyright Example Vendor Corp. 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

    /**
     * Builds the same data object as LiteralFactory.getDataObject, without needing a factory.
     */
    public static LiteralDO getDataObject(DataObjectKey key)
        throws DataObjectException {
        LiteralDO aDO = new LiteralDO(key);
    	
        return aDO;
    }

    public LiteralIA(AssetDataObject dataObj, ImpactProject project)
      throws ImpactAnalysisException {
        super(dataObj, project);
    }

    //----------------------------------------------------------------------
    //  Override from ImpactAssetImpl target.
    //----------------------------------------------------------------------
    /**
     * Administer the given impact on the literal that this asset
     * represents. The impacting asset is another asset that impacts this
     * literal.
     * @param sourceImpact the source impact about which impacted assets are to be
     * determined
     * @return the new impacts administered by this method as a result of the given
     * source impact condition upon this asset
     */
    public Impact[] getImpacts(Impact sourceImpact)
      throws ImpactAnalysisException, DataObjectException {
        List<Impact> impacts = new LinkedList<Impact>();

        // The source impact's member ID is the file/member,
        // so use the ID to build data object...
        int fileId = sourceImpact.getAssetMemberId();
        // A member id of zero or less means no file is known, and the literal produces no impacts.
        if (fileId > 0) {
            // resolve file/member
            DataObjectKey fileKey = new DataObjectKeyImpl(fileId);
            // The file data object is built directly from the source impact's member id, not from
            // the literal's own data object.
            FileDO fileDO = new FileDO(fileKey);
            if (getContextProject().loggingOn()) {
                getContextProject().getAnalysis().log(new StringBuffer(" file/member for literal...").append(fileDO.toString()).toString());
            }
            
            // Only the containing file is impacted, with the source impact's direct flag.
            ImpactAsset fileIA = getContextProject().getSpecifiedImpactAsset(fileDO);
            fileIA.recordImpact(sourceImpact, ImpactType.REF_IMPACTED_CMPNT,
                sourceImpact.isDirectImpact(), impacts);
        }
        
        return impacts.toArray(new Impact[0]);
    }

    //----------------------------------------------------------------------
    //  Override from ZosAliasIA.
    //----------------------------------------------------------------------
    public String getDataTypeCode() {
        // The same fixed code is reported for every literal.
        return "UNKN";
    }

    public int getPhysicalOffset() {
        // Always zero, so a literal reports no byte range.
        return 0;
    }

    public int getPhysicalLength() {
        // Always zero, matching the zero offset.
        return 0;
    }

    public Map getRelatedAliasAssets(int impactedOffset, int impactedLength)
      throws ImpactAnalysisException, DataObjectException {
        // A new empty map is returned on each call, so no impact spreads from a literal to other
        // aliases.
        return new HashMap(0);
    }

    //------------------------------------------------------------------------
    // AliasImpactAsset interface methods.
    //------------------------------------------------------------------------

    public ImpactAlias getAlias() {
        // Both alias methods delegate to the alias state held by the superclass.
        return getImpactAlias();
    }

    public void setAlias(ImpactAlias alias) {
        setImpactAlias(alias);
    }

    //------------------------------------------------------------------------
    // Private methods.
    //------------------------------------------------------------------------

    private LiteralDO getMyDataObject() {
        return (LiteralDO) getDataObject();
    }

}
