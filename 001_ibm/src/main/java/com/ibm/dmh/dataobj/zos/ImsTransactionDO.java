/*
 * Represents an IMS transaction keyed by one integer id, building on TransactionDO. load() reads
 * attributes from a DmhComponentImsTransaction, and loadRegion() links the transaction to its IMS
 * subsystem.
 */
package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentImsTransaction;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model2.AssetType;

/**
 * Represents a zOS IMS Transaction asset 
 */
public class ImsTransactionDO
      extends TransactionDO
      implements DmhComponentDO 
{
   static final String copyright =
      "Licensed Material - Property of IBM\n" + //$NON-NLS-1$
      "5655-D92\n" + //$NON-NLS-1$
      "(C) Copyright IBM Corp. 2004\n" + //$NON-NLS-1$
      "The source code for this program is not published or otherwise\n" + //$NON-NLS-1$
      "divested of its trade secrets, irrespective of what has been\n" + //$NON-NLS-1$
      "deposited with the U.S. Copyright Office."; //$NON-NLS-1$

   public static final String ASSET_TYPE_NAME = "ImsTransaction";  //$NON-NLS-1$
   
   
   public ImsTransactionDO(DataObjectKey key)
         throws DataObjectException
   {
      _key = new DataObjectKeyImpl(key.getIntId(1, -1));
      _type = AssetType.lookup("ImsTransaction"); //$NON-NLS-1$
   }
   
   /**
    * A new component object is built on each call from the key's first id, or 0 if absent.
    */
   public DmhComponent getDmhComponent()
   {
      DmhComponentKey cKey = new DmhComponentKey(getKey().getIntId(1, 0));
      return new DmhComponentImsTransaction(null, cKey);
   }
   
   public void load()
   {
      DmhComponentImsTransaction t = (DmhComponentImsTransaction) getDmhComponent();
      setAttributes(t);
   }
   
   /**
    * Uses the region id as the ImsSubsystemDO key, which is the same id ImsSubsystemDO treats as a
    * region id in its application query. An already registered subsystem is reused, otherwise a
    * new one is registered, and the result is handed to setImsSubsystemDO.
    */
   protected void loadRegion()
         throws DataObjectException
   {
      DataObjectKey key = new DataObjectKeyImpl(getRegionId());
      ImsSubsystemDO imsSubsystemDO = (ImsSubsystemDO) AssetDataObjectRegister.getDataObject(AssetType.lookup("ImsSubsystem"), key); //$NON-NLS-1$
      if (imsSubsystemDO == null)
         {
            imsSubsystemDO = (ImsSubsystemDO) AssetDataObjectRegister.registerDataObject(new ImsSubsystemDO(key));
         }
         setImsSubsystemDO(imsSubsystemDO);
   }
}
