/*
 * Lazily loaded data object for a site asset, identified by one integer id taken from its key.
 * Name, description and the two address values come from the model's DmhComponentSite when a
 * getter finds its field null; `load()` copies them all at once. Applications for the site are
 * found by three SQL queries run in sequence, and each id is resolved through
 * AssetDataObjectRegister so an already registered ApplicationDO is reused. `clear()` nulls the
 * scalar fields so the next getter reloads them, but it leaves the cached application array in
 * place.
 */
package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhComponentSite;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;

import java.util.LinkedList;
import java.util.List;

/**
 * Data Object for SITE information asset
 */
public class SiteDO extends AssetDataObjectImpl implements DmhComponentDO{

   static final String copyright = "Licensed Material - Property of Example\n5655-D92\n(C) Copyright Example Corp. 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

   public static final String ASSET_TYPE_NAME = "Site";
   
   private String _description = null;
   private String _ffs_ip = null;
   private String _http_ip = null;
   private String _platform = null;
   private String _siteName = null;
   /**
    * Null means the applications have not been queried yet; after loading it is a possibly empty
    * array, and `getApplicationDOs` returns it without querying again.
    */
   private ApplicationDO [] _applicationDOs = null;

   /**
    * SiteDO constructor
    * 
    * @param key DO key
    */
   public SiteDO(DataObjectKey key) throws DataObjectException {
      super();
      // Only the first int component of the incoming key is kept, defaulting to -1 when absent,
      // and `getSiteId` reads it back from this new key.
      _key = new DataObjectKeyImpl(key.getIntId(1, -1));
      _type = AssetType.lookup(ASSET_TYPE_NAME);
   }
   
   /** 
    * clear attributes
    */
   public void clear() {
      setSiteName(null);
      setDescription(null);
      setFfs_ip(null);
      setHttp_ip(null);
      setPlatform(null);
   }


   /**
    * Method to get the corresponding DmhComponent object from the Model
    * */
   public DmhComponent getDmhComponent() {
      // Unlike `getSiteId`, a missing id here defaults to 0, so a key without an int component
      // builds a component for id 0.
      DmhComponentKey cKey = new DmhComponentKey(getKey().getIntId(1,0) );
      return new DmhComponentSite(null, cKey);
   }

   /**
    * Method that returns name of the Site
    */
   public String getName() {
      return getSiteName();
   }

   /**
    * Method to load a DmhComponent object using its key
    * */
   public void load() {
      // A new DmhComponentSite is built from the key on every call, so each `load()` copies its
      // current values over the cached fields.
      DmhComponentSite s = (DmhComponentSite)getDmhComponent();
      setAttributes(s);
   }
   
    /**
    * loading applications corresponding to this site
    */
   private void loadApplicationInfo() throws DataObjectException {
      // Results from all three queries are appended in order; DISTINCT works only within one
      // query, so an application matched by two queries appears twice.
      List apps = new LinkedList();
      DmhResultSet rs = null;
                                                                                                                             
      // Get MQ applications for site
      try {
      StringBuffer sql = new StringBuffer();
      // Applications whose component row points directly at a container of this site, with
      // related_id_2 = 0 and the ID_LIBRARY type.
      sql.append("SELECT distinct ap2cmpnt.application_id as appId")
	 .append(" FROM $(SCHEMA).DMH_CONTAINER cntnr")
	 .append(", $(SCHEMA).dmh_appl_cmpnt ap2cmpnt")
	 .append(" WHERE site_id = ?")
	 .append(" AND ap2cmpnt.related_id_1 = cntnr.container_id")
	 .append(" AND ap2cmpnt.related_id_2 = 0")
	 .append(" AND ap2cmpnt.cmpnt_type_id = ?");
      // Parameters bind positionally to the two '?' markers: site id first, then the component
      // type id.
      Object[] parms = new Object[] {new Integer(this.getSiteId())
		                    ,new Integer(AssetType.ID_LIBRARY)};    // MQ
      rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
      rs.setAutoTrim(true);
      while(rs.next()) {
	 int appId = rs.getInt("appId");
	 DataObjectKey key = new DataObjectKeyImpl(appId);
	 // Lookup before registering makes rows with the same application id share one ApplicationDO
	 // instance across the register.
	 AssetDataObject appDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("Application"), key);
	 if (appDO == null) {
	    appDO =  AssetDataObjectRegister.registerDataObject(new ApplicationDO(key));
	 }
	 apps.add(appDO);
      }
      }
      finally {
      // The finally block closes the result set even when iterating or registering throws, before
      // the next query reuses `rs`.
      if ( rs != null ) {
	 rs.close();
      }
      }

      // Get DB2 applications for site
      try {
	StringBuffer sql = new StringBuffer();
	// Joins through DMH_FILE_TO_CONT so a component row may reference either a container of the
	// site or a file held in one.
	sql.append("SELECT distinct ap2cmpnt.application_id as appId")
	   .append(" FROM $(SCHEMA).DMH_CONTAINER cntnr")
	   .append(", $(SCHEMA).DMH_FILE_TO_CONT f2c") 
	   .append(", $(SCHEMA).dmh_appl_cmpnt ap2cmpnt")
	   .append(" WHERE cntnr.site_id = ?")
	   .append(" AND f2c.container_id = cntnr.container_id")
	   .append(" AND (ap2cmpnt.related_id_1 = f2c.container_id OR")
	   .append(" ap2cmpnt.related_id_1 = f2c.file_id)")
	   .append(" AND ap2cmpnt.related_id_2 = 0")
	   .append(" AND ap2cmpnt.cmpnt_type_id = ?");

	// The second parameter is the literal component type id 9, not an AssetType constant.
	Object[] parms = new Object[] {new Integer(this.getSiteId())
	                              ,new Integer(9)};  // DB2
	rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
	rs.setAutoTrim(true);
	while(rs.next()) {
	   int appId = rs.getInt("appId");
	   DataObjectKey key = new DataObjectKeyImpl(appId);
	   AssetDataObject appDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("Application"), key);
	   if (appDO == null) {
	      appDO =  AssetDataObjectRegister.registerDataObject(new ApplicationDO(key));	
	    }
	    apps.add(appDO);		
	}
	}
	finally {
	if ( rs != null ) rs.close();
	}

	// IMS / CICS applications for a site
	try {
	StringBuffer sql = new StringBuffer();
	// Walks site regions to their transactions and picks component rows referencing a transaction
	// id under either of two transaction type ids.
	sql.append("SELECT distinct ap2cmpnt.application_id as appId")
	   .append(" FROM $(SCHEMA).dmh_online_region regn")
	   .append(", $(SCHEMA).dmh_transaction trans")
	   .append(", $(SCHEMA).dmh_appl_cmpnt ap2cmpnt")
	   .append(" WHERE regn.site_id = ?")
	   .append(" AND trans.region_id = regn.region_id")
	   .append(" AND ap2cmpnt.related_id_1 = trans.transaction_id")
	   .append(" AND ap2cmpnt.related_id_2 = 0")
	   .append(" AND (ap2cmpnt.cmpnt_type_id = ? OR")
	   .append(" ap2cmpnt.cmpnt_type_id = ?)");
	rs = null;
	Object[] parms = new Object[] {new Integer(this.getSiteId())
	                              ,new Integer(AssetType.ID_CICS_TRANSACTION)    // CICS
	                              ,new Integer(AssetType.ID_IMS_TRANSACTION)}; // IMS
	rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
	rs.setAutoTrim(true);
	while(rs.next()) {
	   int appId = rs.getInt("appId");
	   DataObjectKey key = new DataObjectKeyImpl(appId);
	   AssetDataObject appDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("Application"), key);
	   if (appDO == null) {
	      appDO =  AssetDataObjectRegister.registerDataObject(new ApplicationDO(key));	
	    }
	    apps.add(appDO);
	}
	}
	finally {
	if ( rs != null ) rs.close();
	}

      // An empty list yields a zero-length array rather than null, so a site with no applications
      // is not queried again.
      this._applicationDOs = (ApplicationDO[])apps.toArray(new ApplicationDO[0]);
   }      

   /**
    * Set the site attributes.
    */
   private void setAttributes(DmhComponentSite s) {
      // `getPlatform` relies on `load()` too, but `_platform` is not among the values copied here.
      setSiteName(s.getName());
      setDescription(s.getDescription());
      setHttp_ip(s.getHttp_ip());
      setFfs_ip(s.getFfs_ip());
   }


   /**
    * get site description
    *
    * @return description
    */
	public String getDescription() {
		// A field that is still null after `load()` makes every later call load again, since only
		// a non-null value stops the reload.
		if (_description == null) {
			load();
		}
		return _description;
	}

   /**
    * get ip address (ffs ip address)
    * 
    * @return ip address
    */
	public String getFfs_ip() {
		if (_ffs_ip == null) {
			load();
		}
		return _ffs_ip;
	}

   /**
    * get http address
    * 
    * @return http address
    */
	public String getHttp_ip() {
		if (_http_ip == null) {
			load();
		}
		return _http_ip;
	}

   /**
    * get platform
    * 
    * @return platform
    */
	public String getPlatform() {
		if (_platform == null) {
			load();
		}
		return _platform;
	}
	

   /**
    * get the value of SiteId
    * 
    * @return  site id
    */
	public int getSiteId() {
		// Returns -1 when the key had no int id, and that value is bound into each application
		// query.
		return (_key.getIntId(1, -1));
	}


   /**
    * get Site name
    * 
    * @return name
    */
	public String getSiteName() {
		if (_siteName  == null) {
			load();
		}
		return _siteName ;
	}			
    
   /** 
    * @return applications belonging to the site
    */
    public ApplicationDO[] getApplicationDOs() throws DataObjectException{
      // The first call runs all three queries and throws DataObjectException from
      // `loadApplicationInfo`; later calls return the same cached array.
      if ( _applicationDOs == null ) {
	 loadApplicationInfo();
      }
      return _applicationDOs ;
   }   
   
   /**
    * set description
    * 
    * @param d description
    */
   private void setDescription(String d) {
      _description = d;
   }

   /**
    * set ip address (ffs ip address)
    * 
    * @param f ip address
    */
   private void setFfs_ip(String f) {
      _ffs_ip = f;
   }
   
   /**
    * set http address
    * 
    * @param h http address
    */
   private void setHttp_ip(String h) {
      _http_ip = h;
   }
   
   /**
    * set platform
    * 
    * @param p platform
    */
   private void setPlatform(String p) {
      _platform = p;
   }
   
   
   /**
    * set Site name
    * 
    * @param name Site name
    */
  private void setSiteName(String name) {
      _siteName = name;
  }   
   
}
