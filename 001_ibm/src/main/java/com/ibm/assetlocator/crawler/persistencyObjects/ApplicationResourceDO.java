/*
 * Reads application records from the DMH_APPLICATION table, either by numeric application ID or by
 * a name and short-name pair, and inserts new ones. It can also map component links in
 * DMH_APPL_CMPNT to their applications. The single-record lookups first try getFromCache and add
 * what they load with addToChache. isCachedUsing lets a cached object be found again by the same
 * (short name, name) pair. getDefault combines these steps: it looks up the application for a
 * crawl root and creates one through storeInstance and store when none exists. Setters raise
 * per-field dirty marks, which isDirty and setClean combine with the superclass state.
 */
package com.ibm.assetlocator.crawler.persistencyObjects;

import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.util.HashX;
import com.ibm.assetlocator.util.OrderedPair;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.msg.MsgMgr;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Each field has a matching dirty flag that only its setter raises.
 */
public class ApplicationResourceDO extends CrawlerResourceDO {
 
  // dirty marks
  private boolean parentApplicationIdDirty = false;
  private boolean nameDirty = false;
  private boolean shortNameDirty = false;
  private boolean descriptionDirty = false;
  
  // main properties
  protected Integer parentApplicationId = null;
  protected String name = null;
  protected String shortName = null;
  protected String description = null;

  
  /**
   * Constructor
   *
   */
  private ApplicationResourceDO() throws PersistencyHelperException {  
    ;    
  }
  
  
  /**
   * Constructor
   *
   */
  private ApplicationResourceDO(String name, String shortName, String description) throws PersistencyHelperException {  
    this.name = name;
    this.shortName = shortName;
    this.description = description;
  }


  /**
   * Finds the one application whose name equals crawlerName and whose short name equals
   * folderName. It returns null when there is none and throws ResourceDOException when there are
   * several.
   */
  public static ApplicationResourceDO getSingleInstance(String crawlerName,String folderName) throws ResourceDOException, PersistencyHelperException { 
    // try to load it from the cache
    ApplicationResourceDO cachedApplicationResourceDO = (ApplicationResourceDO)getFromCache(applicationResourceDOClass == null ? applicationResourceDOClass = loadClass("com.ibm.assetlocator.crawler.persistencyObjects.ApplicationResourceDO") : applicationResourceDOClass, new OrderedPair(folderName,crawlerName)); 
    if (cachedApplicationResourceDO != null) {
      return cachedApplicationResourceDO; 
    }
    
    // getAllInstances never returns null here, so the null test is only a guard.
    ApplicationResourceDO[] allInstances = getAllInstances(crawlerName,folderName); 
    if (allInstances == null || allInstances.length == 0) {
      return null;
    }
    if (allInstances.length > 1) {
      throw new ResourceDOException(MsgMgr.dmh5710e(crawlerName,folderName));
    }

    // Only the first element is cached, and only after the single-row check has passed.
    addToChache(allInstances[0]);
    return allInstances[0]; 
  }


  /**
   * Finds the DMH_APPL_CMPNT rows for a resource and relationship code, then turns each
   * APPLICATION_ID into an application through getSingleInstance(int). Unlike the name-based
   * getAllInstances, it returns null, not an empty array, when nothing matches.
   */
  public static ApplicationResourceDO[] getAllInstances(int resourceId, Integer parentId, int relationshipCode) throws ResourceDOException, PersistencyHelperException { 
    PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
    
    try {
      ApplicationResourceDO dbInfo = null;
      ArrayList columns = new ArrayList();
      columns.add("APPLICATION_ID");

      HashMap query = new HashMap(3);
      query.put("RELATED_ID_1", new Integer(resourceId));
      // A null parentId drops the RELATED_ID_2 condition, so rows match on any parent.
      if (parentId != null) {
        query.put("RELATED_ID_2", parentId);
      }
      query.put("RELATIONSHIP_CD", new Integer(relationshipCode));

      Iterator results = ph.getAllTableValues(query, ph.getTableByName("DMH_APPL_CMPNT"), (String[]) columns.toArray(new String[columns.size()]), true);
      
      if (results == null || !results.hasNext()) {
        return null; 
      }

      ArrayList dbInfoArray = new ArrayList();

      while(results.hasNext()) {
        Object[] result = (Object[])results.next();
        
        // This can add a null element when DMH_APPLICATION has no row for the linked ID.
        dbInfo = getSingleInstance(((Integer)result[0]).intValue());

        dbInfoArray.add(dbInfo);          
      }

      return (ApplicationResourceDO[])dbInfoArray.toArray(new ApplicationResourceDO[dbInfoArray.size()]);
    } catch(PersistencyHelperException e) {
      throw new ResourceDOException(e);
    }
  }


  // Get a single instance of a resource based on the resource ID
  public static ApplicationResourceDO getSingleInstance(int resourceId) throws ResourceDOException, PersistencyHelperException { 
    // try to load it from the cache
    ApplicationResourceDO cachedApplicationResourceDO = (ApplicationResourceDO)getFromCache(applicationResourceDOClass == null ? applicationResourceDOClass = loadClass("com.ibm.assetlocator.crawler.persistencyObjects.ApplicationResourceDO") : applicationResourceDOClass, resourceId); 
    if (cachedApplicationResourceDO != null) {
      return cachedApplicationResourceDO; 
    }
    
    // Runs only on a cache miss, reading the application row for this ID.
    PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
    
    try {
      ApplicationResourceDO dbInfo = null;
      ArrayList columns = new ArrayList();
      columns.add("PARENT_APPL_ID");
      columns.add("NAME");
      columns.add("SHORT_NAME");
      columns.add("DESCRIPTION");

      HashMap query = new HashMap(1);
      query.put("APPLICATION_ID", new Integer(resourceId));

      Iterator results = ph.getAllTableValues(query, ph.getTableByName("DMH_APPLICATION"), (String[]) columns.toArray(new String[columns.size()]), true);
      
      if (results == null || !results.hasNext()) {
        return null; 
      }

      dbInfo = new ApplicationResourceDO();
      
      // The values in result follow the order of the columns list (parent, name, short name,
      // description), and i walks through them in that order.
      if (results.hasNext()) {          
        Object[] result = (Object[])results.next();
        
        int i = 0;
        dbInfo.id = resourceId;
        dbInfo.parentApplicationId = (Integer)result[i++];
        
        // a parent ID of 0 means there is no parent
        if(dbInfo.parentApplicationId!=null && dbInfo.parentApplicationId.intValue() == 0)
        	dbInfo.parentApplicationId = null;
        
        dbInfo.name = (String)result[i++];
        dbInfo.shortName = (String)result[i++];
        dbInfo.description = (String)result[i++];    
      }
      
      // A second row for the same ID is treated as an error. The cached object has not been added
      // at that point.
      if (results.hasNext()) {          
        throw new ResourceDOException(MsgMgr.dmh5710e(dbInfo.name, Integer.toString(resourceId)));
      }
      
      addToChache(dbInfo);

      return dbInfo;
    } catch(PersistencyHelperException e) {
      throw new ResourceDOException(e);
    }
  }
  
  /**
   * Reads every application with this name and short name, without using the cache. It returns an
   * empty array when nothing is found.
   */
  public static ApplicationResourceDO[] getAllInstances(String crawlerName, String folderName) throws ResourceDOException, PersistencyHelperException { 
    PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
    
    try {
      ApplicationResourceDO dbInfo = null;
      ArrayList columns = new ArrayList();
      columns.add("APPLICATION_ID");
      columns.add("PARENT_APPL_ID");
      columns.add("DESCRIPTION");

      HashMap query  = new HashMap(3);
      query.put("NAME",crawlerName);
      query.put("SHORT_NAME",folderName);

      Iterator results = ph.getAllTableValues(query, ph.getTableByName("DMH_APPLICATION"), (String[]) columns.toArray(new String[columns.size()]), true);
      
      if (results == null || !results.hasNext()) {
        return new ApplicationResourceDO[0]; 
      }

      ArrayList dbInfoArray = new ArrayList();

      while(results.hasNext()) {
        Object[] result = (Object[])results.next();
        
        dbInfo = new ApplicationResourceDO();

        int i = 0;
        // The first column is the ID, so i starts at 1 for the parent.
        dbInfo.id = ((Integer) result[i++]).intValue();
        dbInfo.parentApplicationId = (Integer)result[i++];
        
        // a parent ID of 0 means there is no parent
        if(dbInfo.parentApplicationId!=null && dbInfo.parentApplicationId.intValue() == 0)
        	dbInfo.parentApplicationId = null;
        
        dbInfo.description = (String)result[i++];   
        // Name and short name are not selected, so they are copied from the query arguments.
        dbInfo.name = crawlerName;
        dbInfo.shortName = folderName;

        dbInfoArray.add(dbInfo);          
      }

      return (ApplicationResourceDO[])dbInfoArray.toArray(new ApplicationResourceDO[dbInfoArray.size()]);
    } catch(PersistencyHelperException e) {
      throw new ResourceDOException(e);
    }
  }
  
  /**
   * Builds a record with no parent and inserts it at once. The new object is not added to the
   * cache here.
   */
  public static ApplicationResourceDO storeInstance(String crawlerName,String folderName,String description) throws ResourceDOException, PersistencyHelperException {
    ApplicationResourceDO resourceDO = new ApplicationResourceDO(crawlerName,folderName,description);

    resourceDO.store();
    
    return resourceDO;
  }

  
  /**
   * For example, a crawler named c1 with root r1 is looked up as (c1, r1). If it is missing, it is
   * created with the description "Default Application for Crawl Root r1".
   */
  public static ApplicationResourceDO getDefault(CrawlRootResourceDO crawlRootResourceDO) throws ResourceDOException, PersistencyHelperException {
    ApplicationResourceDO applicationResourceDO = getSingleInstance(crawlRootResourceDO.getCrawlerInstance().getName(),crawlRootResourceDO.getName());

    if (applicationResourceDO == null) {
      applicationResourceDO = storeInstance(crawlRootResourceDO.getCrawlerInstance().getName(),crawlRootResourceDO.getName(),"Default Application for Crawl Root " + crawlRootResourceDO.getName()); 
    }

    return applicationResourceDO;
  }

  
  public void update() throws ResourceDOException {
   ;
  }
  
  
  /**
   * Inserts a DMH_APPLICATION row from the current name, short name, description and parent,
   * stamped with the current time.
   */
  protected void store() throws ResourceDOException, PersistencyHelperException {     
    // set the parameters for the insert statement 
    HashMap m = new HashMap();
    m.put("NAME", name);
    m.put("SHORT_NAME", shortName);
    m.put("DESCRIPTION", description);
    m.put("CREATE_TIMESTAMP", new Timestamp(System.currentTimeMillis()));
    
    // get the persitency helper
    PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
    DbTable dmhApplicationTable = ph.getTableByName("DMH_APPLICATION");

    // the new ID is hashed from the short name, seeded by the parent ID if there is one
    int seed = 1234;
    
    if (parentApplicationId == null) {
      // A missing parent is stored as 0, which is the value the loaders turn back into null.
      m.put("PARENT_APPL_ID", new Integer(0));
    } else {
      seed = parentApplicationId.intValue();
      m.put("PARENT_APPL_ID", parentApplicationId);
    }    
    
    // insert the record
    storeNewRecord(dmhApplicationTable, "APPLICATION_ID", HashX.hash(shortName,seed), m, false);   
  }
  
  public boolean isDirty() {
    // True when the superclass state or any of the four fields has changed.
    return super.isDirty() || descriptionDirty || nameDirty || parentApplicationIdDirty || shortNameDirty; 
  }
  
  /**
   * Clears the superclass marks as well as all four field flags.
   */
  protected void setClean() {
    super.setClean();
    descriptionDirty = false;
    nameDirty = false;
    parentApplicationIdDirty = false;
    shortNameDirty = false;
  }

  public String getDescription() {
    return description;
  }

  public boolean isDescriptionDirty() {
    return descriptionDirty;
  }

  public String getName() {
    return name;
  }

  public boolean isNameDirty() {
    return nameDirty;
  }

  public Integer getParentApplicationId() {
    return parentApplicationId;
  }

  public boolean isParentApplicationIdDirty() {
    return parentApplicationIdDirty;
  }

  public String getShortName() {
    return shortName;
  }

  public boolean isShortNameDirty() {
    return shortNameDirty;
  }

  /**
   * The setters in this block only change memory and raise the field's dirty flag.
   */
  public void setDescription(String description) {
    this.description = description;
    descriptionDirty = true;
  }

  public void setName(String name) {
    this.name = name;
    nameDirty = true;
  }

  public void setParentApplicationId(Integer parentApplicationId) {
    this.parentApplicationId = parentApplicationId;
    parentApplicationIdDirty = true;
  }

  public void setShortName(String shortName) {
    this.shortName = shortName;
    shortNameDirty = true;
  }

  public void delete() throws PersistencyHelperException {
    ;
  }

  /**
   * Each field goes on its own line after offset, and a trailing " D" marks a dirty field.
   */
  public String toString(String offset) {
    return 
      super.toString() + '\n' +
      offset + "Name=" + name + (isNameDirty() ? " D" : "") + '\n' +
      offset + "Short Name=" + shortName + (isShortNameDirty() ? " D" : "") + '\n' +
      offset + "Parent ID=" + parentApplicationId + (isParentApplicationIdDirty() ? " D" : "") + '\n' +
      offset + "Description=" + description + (isDescriptionDirty() ? " D" : "");
  }
  
  /**
   * An OrderedPair matches ignoring case, with its first element checked against shortName and its
   * second against name. Both elements must be Strings or the casts fail. Any other key is passed
   * to the superclass.
   */
  public boolean isCachedUsing(Object keyValue) {
    if (keyValue instanceof OrderedPair) {
      return ((String)((OrderedPair)keyValue).getFirst()).equalsIgnoreCase(shortName) && 
             ((String)((OrderedPair)keyValue).getSecond()).equalsIgnoreCase(name);
    }
    
    return super.isCachedUsing(keyValue);
  }

  static Class applicationResourceDOClass;

  /**
   * Rethrows ClassNotFoundException as the unchecked NoClassDefFoundError and keeps its message.
   */
  static Class loadClass(String className) // does not throw checked exceptions
  {
        Class result = null;

        try 
        {
            result = Class.forName(className);
        }
        catch (ClassNotFoundException e) 
        { 
            throw new NoClassDefFoundError(e.getMessage());  //NoClassDefFoundError is a subclass of LinkageError
        }
        return result;
  }
}
