/*
 * Represents an IMS transaction as an impact asset whose impact handling is wholly inherited from
 * TransactionIA. This class adds only a static builder for its data object and a constructor that
 * delegates to the parent.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.ImsTransactionDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactProject;

/**
 * Impact asset for a ImsTransaction.
 * 
 */
public class ImsTransactionIA extends TransactionIA {

    /** copyright statement */
    static final String copyright = "Licensed Material - Property of Example Vendor\n5655-D92\n(C) Copyright Example Vendor Corp. 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

    /**
     * Creates a new ImsTransactionDO for the key on each call, matching what
     * ImsTransactionFactory.getDataObject returns.
     */
    public static ImsTransactionDO getDataObject(DataObjectKey key)
        throws DataObjectException {
        ImsTransactionDO aTransactionDO = new ImsTransactionDO(key);
    	
        return aTransactionDO;
    }
    
    /**
     * Create an ImsTransactionIA.
     * 
     * @param aDO data object context
     */
    public ImsTransactionIA(AssetDataObject aDO, ImpactProject project)
      throws ImpactAnalysisException {
        // No state is set beyond what the TransactionIA constructor does.
        super(aDO, project);
    }

 }
