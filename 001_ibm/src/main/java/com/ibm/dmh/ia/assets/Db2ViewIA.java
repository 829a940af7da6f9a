package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactProject;

/**
 * The impact asset of a DB2 view; Db2TableViewIA does the work for tables and views alike.
 */
public class Db2ViewIA extends Db2TableViewIA {

    public Db2ViewIA(AssetDataObject dataObj, ImpactProject project)
            throws ImpactAnalysisException {
        super(dataObj, project);
    }
}
