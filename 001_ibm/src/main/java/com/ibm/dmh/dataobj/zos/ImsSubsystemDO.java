/*
 * Represents an IMS subsystem keyed by one integer id. It loads its name and site id from a
 * DmhComponentImsSubsystem and resolves related SiteDO and ApplicationDO objects through
 * AssetDataObjectRegister. Scalar fields are filled on demand by load(), while the site object and
 * the application array are resolved once and then cached. Applications are found by a query that
 * treats the subsystem id as an online region id and follows that region's transactions to their
 * applications.
 */
package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentImsSubsystem;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;

import java.util.LinkedList;
import java.util.List;

/**
 * Data Object class for access to IMS Subsystem data
 */

public class ImsSubsystemDO extends AssetDataObjectImpl
{
   static final String copyright =
      "Licensed Material - Property of IBM\n" + //$NON-NLS-1$
      "5655-D92\n" + //$NON-NLS-1$
      "(C) Copyright IBM Corp. 2004\n" + //$NON-NLS-1$
      "The source code for this program is not published or otherwise\n" + //$NON-NLS-1$
      "divested of its trade secrets, irrespective of what has been\n" + //$NON-NLS-1$
      "deposited with the U.S. Copyright Office."; //$NON-NLS-1$
   
   public static final String ASSET_TYPE_NAME = "ImsSubsystem"; //$NON-NLS-1$
   
   private String _subsystemName = null;
   private int    _siteId        = -1;
   private SiteDO _siteDO        = null;
   private ApplicationDO[] _applicationDOs = null;

   public ImsSubsystemDO(DataObjectKey key)
      throws DataObjectException
   {
      // Only the first key id is kept, and -1 stands in when the key has none.
      _key = new DataObjectKeyImpl(key.getIntId(1, -1));
      _type = AssetType.lookup("ImsSubsystem"); //$NON-NLS-1$
   }

   /**
    * Builds a new component from the key's id (0 if absent) on every call; nothing is cached here.
    */
   public DmhComponent getDmhComponent()
   {
      DmhComponentKey cKey = new DmhComponentKey(getKey().getIntId(1, 0));
      return new DmhComponentImsSubsystem(null, cKey);
   }

   public String getName()
   {
      return getSubsystemName();
   }

   /**
    * Fills name and site id together, so either getter's lazy check triggers one load for both.
    */
   public void load()
   {
      DmhComponentImsSubsystem s = (DmhComponentImsSubsystem) getDmhComponent();
      setAttributes(s);
   }

   private void setAttributes(DmhComponentImsSubsystem s)
   {
      setSubsystemName(s.getName());
      setSiteId(s.getSiteId());
   }
   
   /**
    * Collects distinct application ids whose component row points at an IMS transaction
    * (related_id_2 = 0) running in the region whose id equals this subsystem id and whose type
    * code starts with 'I'. If the query throws, the result set is still closed and _applicationDOs
    * stays null, so getApplicationDOs retries on its next call.
    */
   private void loadApplicationInfo()
         throws DataObjectException
   {
      List apps = new LinkedList(); 
      
      // Initialize the result set to null so we can close it in the finally block
      DmhResultSet rs = null;
      try
         {
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT distinct ap2cmpnt.application_id as appId") //$NON-NLS-1$
                     .append(" FROM $(SCHEMA).dmh_online_region regn") //$NON-NLS-1$
                     .append(", $(SCHEMA).dmh_transaction trans") //$NON-NLS-1$
                     .append(", $(SCHEMA).dmh_appl_cmpnt ap2cmpnt") //$NON-NLS-1$
                     .append(" WHERE regn.region_id = ?") //$NON-NLS-1$
                     .append(" AND regn.region_type_cd like 'I%'") //$NON-NLS-1$
                     .append(" AND trans.region_id = regn.region_id") //$NON-NLS-1$
                     .append(" AND ap2cmpnt.related_id_1 = trans.transaction_id") //$NON-NLS-1$
                     .append(" AND ap2cmpnt.related_id_2 = 0") //$NON-NLS-1$
                     .append(" AND ap2cmpnt.cmpnt_type_id = ?"); //$NON-NLS-1$
   
            // The second parameter fixes the component type to IMS transaction.
            Object[] parms = {new Integer(getSubsystemId()),new Integer(AssetType.ID_IMS_TRANSACTION)};
            rs = DmhDatabase.executeReusableQuery( sql.toString(), parms);
            rs.setAutoTrim(true);
   
            while (rs.next())
               {
                  int appId = rs.getInt("appId");   //$NON-NLS-1$
                  DataObjectKey key = new DataObjectKeyImpl(appId);
                  // Reuses an already registered Application data object or registers a new
                  // ApplicationDO, so each application id maps to one shared instance.
                  AssetDataObject appDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("Application"), key); //$NON-NLS-1$
                  if (appDO == null)
                     appDO = AssetDataObjectRegister.registerDataObject(new ApplicationDO(key));
                  apps.add(appDO);
               }
         }
      finally
         {
            if (rs != null)
               rs.close();
         }
         

      // An empty result gives a zero-length array, which is non-null and so is cached like any
      // other result.
      _applicationDOs = (ApplicationDO[])apps.toArray(new ApplicationDO[0]);
   }
   
   public SiteDO getSiteDO()
         throws DataObjectException
   {
      // Resolved once per instance; getSiteId() may run load() first.
      if (_siteDO == null)
         {
            DataObjectKey siteKey = new DataObjectKeyImpl(getSiteId());
            _siteDO = (SiteDO) AssetDataObjectRegister.getDataObject(AssetType.lookup("Site"), siteKey); //$NON-NLS-1$
            if (_siteDO == null)
               {
                  _siteDO = (SiteDO) AssetDataObjectRegister.registerDataObject(new SiteDO(siteKey));
               }
         }
      return _siteDO;
   }
   
   public int getSiteId()
   {
      // -1 marks not loaded. If the component reports a negative site id, every call loads again.
      if (_siteId < 0)
         load();
      return _siteId;
   }
   
   public int getSubsystemId()
   {
      // Read straight from the key with no load; -1 if the key has no first id.
      return _key.getIntId(1, -1);
   }
   
   public String getSubsystemName()
   {
      if (_subsystemName == null)
         load();
      return _subsystemName;
   }
   
   public ApplicationDO[] getApplicationDOs()
         throws DataObjectException
   {
      if (_applicationDOs == null)
         loadApplicationInfo();
         
      return _applicationDOs;
   }   

   private void setSiteId(int id)
   {
      _siteId = id;
   }
   
   private void setSubsystemName(String name)
   {
      _subsystemName = name;
   }
   
}
