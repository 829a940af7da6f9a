package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactProject;

/**
 * The impact asset of a DB2 table; Db2TableViewIA does the work for tables and views alike.
 */
public class Db2TableIA extends Db2TableViewIA {

    public Db2TableIA(AssetDataObject dataObj, ImpactProject project)
            throws ImpactAnalysisException {
        super(dataObj, project);
    }
}
