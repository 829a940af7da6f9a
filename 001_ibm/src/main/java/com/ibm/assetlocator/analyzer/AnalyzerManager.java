/*
 * Keeps one shared manager that loads the configured analyzer types, builds and caches Analyzer
 * objects by reflection, and runs each crawled resource through every handler that accepts it.
 * analyzeResource first removes any earlier analysis of a resource that is not new, through
 * deleteResourceDynasty and clearAnalysisStatus. It then asks the TypeResolver for handlers, runs
 * each one, stores the result and calls analyzeChildren. analyzeChildren follows
 * additional-analysis children recursively and links them with addReference. The analyzers,
 * analyzerCache and typeResolver tables are shared by every call. Pause and stop requests from the
 * application are checked between steps.
 */
package com.ibm.assetlocator.analyzer;

import com.ibm.assetlocator.AssetLocatorApplication;
import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.ActivityLogDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContextExistenceException;
import com.ibm.assetlocator.crawler2analyzer.CrawlerOperations;
import com.ibm.assetlocator.crawler2analyzer.FileDescriptor;
import com.ibm.assetlocator.crawler2analyzer.IDsMapping;
import com.ibm.assetlocator.gui.AssetLocatorFrame;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.tablemanagers.AssetsManager;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.Util;
import com.ibm.assetlocator.util.reflection.ReflectionUtil;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.wsaa.util.ConfigMgr;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Only one instance exists, created by getSingleton, so the analyzer cache and the
 * unfound-analyzer log state are shared by every caller.
 */
public final class AnalyzerManager{
	public static String MAP_FIRST_LEVEL_ARDO="MAP_FIRST_LEVEL_ARDO";
	// The AnalyzerInfo objects, key is the analyzer type
	private Hashtable analyzers=null;
	// The Analyzer objects, key is the analyzer type
	private Hashtable analyzerCache=null;
	
	/**
	 * Configured count of ACAF fields, lowered in the constructor by one for each field named
	 * ROW_ID.
	 */
	private int numOfACAF=0;
	/**
	 * Configured count of ACMF fields; none of these are excluded.
	 */
	private int numOfACMF=0;
	
	// a cache of all common fields names
	private StringBuffer commonFieldsNames=new StringBuffer(" ");
	
	//cache the analyzers that was not found so that will be reported without printing the exception all the time
	private Hashtable unfoundAnalyzers = null;
	
	/**
	 * Built with this manager in the constructor; it decides which analyzer types handle a
	 * resource or extension.
	 */
	private TypeResolver typeResolver = null;
	
	// the configured analyzer types, in configuration order
	private Vector analyzersVector = null;
	
	/**
	 * Created on the first getSingleton call and reused afterwards.
	 */
	private static AnalyzerManager singleton;
	
	// The logger
	private static Logger logger;
	
	/** Access to persistency */
	private PersistencyHelper persistencyHelper = null;	
	
    /**
     * Shown as the current activity while an analyzer runs on a resource.
     */
    private static final String i18n_Analyzing = 
        MsgMgr.dmh5397i().getTitle().toString();

    /**
     * Shown as the current activity while the children of an analyzed resource are scanned.
     */
    private static final String i18n_Scanning = 
        MsgMgr.dmh5398i().getTitle().toString();
    
    /**
     * On the first call the whitespace-separated list in "AssetLocator.General.Analyzers" builds
     * the manager. Later calls return that same instance and do not read the configuration again.
     */
    public static AnalyzerManager getSingleton()
    throws ConfigException, PersistencyHelperException
    {
        if(singleton==null)
        {
            singleton=new AnalyzerManager(ConfigMgr.get("AssetLocator.General.Analyzers"));

        }

        return singleton;
    }
    /**
     * Private because only single is needed.
     */
    private AnalyzerManager(String analyzersList)
    throws ConfigException, PersistencyHelperException
    {
        logger=LoggerMgr.getMainLogger();
        unfoundAnalyzers = new Hashtable();
    	// read all the predefined fields names
        numOfACAF=Integer.parseInt(ConfigMgr.get("InternalConfiguration.ACAF.numOfFields"));
        numOfACMF=Integer.parseInt(ConfigMgr.get("InternalConfiguration.ACMF.numOfFields"));
        
        String fieldName = null;
        // ROW_ID is left out of both the name list and the count. For example, 5 configured ACAF
        // fields with one named ROW_ID leave 4 names appended and numOfACAF set to 4.
        int newNumOfACAF=numOfACAF;
        int i;
        for (i=1;i<=numOfACAF;i++)
        {
        	fieldName = ConfigMgr.get("InternalConfiguration.ACAF_Field"+i+".name");
        	if (!fieldName.equals("ROW_ID"))
        		commonFieldsNames.append(fieldName+" ");
        	else
        		newNumOfACAF--;
        }
        numOfACAF=newNumOfACAF;
        // ACMF names follow the ACAF names. Every name is added with a trailing space after the
        // leading space, giving a string such as " A B C ".
        for (i=1;i<=numOfACMF;i++)
        {
        	fieldName = ConfigMgr.get("InternalConfiguration.ACMF_Field"+i+".name");
        	commonFieldsNames.append(fieldName+" ");
        }
        analyzers=new Hashtable();
        analyzersVector = new Vector();
        // Each whitespace-separated token becomes one AnalyzerInfo that gets the complete
        // common-field string. A repeated type appears twice in analyzersVector, but in analyzers
        // the later AnalyzerInfo replaces the earlier one.
        StringTokenizer stk=new StringTokenizer(analyzersList);
        while (stk.hasMoreTokens())
        {
            String analyzerType = stk.nextToken();
           
            AnalyzerInfo ai=new AnalyzerInfo(analyzerType, commonFieldsNames.toString());
            analyzersVector.add(analyzerType);
            analyzers.put(analyzerType, ai);
        }
        analyzerCache=new Hashtable();
        typeResolver = new TypeResolver(this);
        //get the persistency helper singleton
        persistencyHelper = PersistencyHelperManager.getPersistencyHelper();
    }
    
    private static boolean shouldStop(){
        return AssetLocatorApplication.getInstance().shouldStop();
    }

    private static boolean shouldPause(){
        return AssetLocatorApplication.getInstance().shouldPause();
    }

    /**
     * The method is synchronized because wait() needs this object's monitor. It blocks until this
     * manager is notified or the thread is interrupted, and an interruption is swallowed. It
     * returns whether a pause was requested.
     */
    protected synchronized boolean pauseIfNeeded(){
        boolean needed = shouldPause(); 
        if (needed)
        {
            try{
                wait();
            }
            catch(InterruptedException e){
            }
        }
        return needed;
    }

    
	/**
	 * Returns true at the first handler whose AnalyzerInfo is marked as text. It returns false
	 * when there are no handlers or when none of them is text.
	 */
	public boolean isTextResource(FileDescriptor pResource)
	{
		boolean isText = false;
		Vector analyzers = getHandlers(pResource);
		if (analyzers != null)
		{
			for (int i = 0; i < analyzers.size(); i++)
			{
				Analyzer analyzer = (Analyzer) analyzers.elementAt(i);
				AnalyzerInfo analyzerInfo = getAnalyzerInfo(analyzer.getType());
				isText = analyzerInfo.isTextAnalayzer();
				if (isText)
					return isText;
			}
		}
		return isText;
	}
    
    public AnalyzedResourceCollection analyzeResource(CrawlerOperations crawlerOperations, FileDescriptor resource, AnalysisContext context) throws BadResourceException
    {
    	// A pause blocks here before the stop check, so a stop requested during the pause returns
    	// an empty collection without analyzing.
    	pauseIfNeeded();
        if (shouldStop()){
            return new AnalyzedResourceCollection();
        }

		String resourceName = resource.getDisplayName();
		// Long names are cut to 60 characters: the first 28, then "....", then the last 28. A
		// 100-character name keeps characters 0–27 and 72–99. Shorter names go through
		// Util.getMinimumSizedName with size 60.
		if(resourceName.length()>60) // cut in the middle
		{
			resourceName =  resourceName.substring(0,28)+ "...." + resourceName.substring(resourceName.length()-28);
		}
		else
			resourceName =  Util.getMinimumSizedName(resourceName, 60).toString();
		// Collects one progress line for the resource, with a skip, analyze or store marker per
		// handler, and logs it once at the end.
		StringBuffer sb = new StringBuffer(resourceName+": ");
    	
    	
    	
        try{
            // For a resource analyzed before, the "DESCRIPTOERS_IDS" mapping gives its physical
            // ID. Its old asset rows and activity-log entry are removed so the new analysis does
            // not leave stale data next to them.
            if (!(resource.isNew()))
            {
            	IDsMapping mapping = (IDsMapping) context.getContextSure("DESCRIPTOERS_IDS");
            	Integer physicalID = mapping.getResourceID(resource.getUniqueID());
            	deleteResourceDynasty(physicalID,resource.getContentType());	

                clearAnalysisStatus(resource.getUniqueID(), context);
            }
        } catch (AssetLocatorException e) {
            throw new BadResourceException(e);
        }
        
        Vector handlers = getHandlers(resource);
        AnalyzedResourceCollection accumulatedAnalyzedResourceCollection= new AnalyzedResourceCollection();
 
        // no handler can analyze this resource
        if(handlers.isEmpty()){
			logger.log(2, sb.append("...skipped").toString());
			return accumulatedAnalyzedResourceCollection;
        }
 
        for (int i=0; i<handlers.size(); i++)
        {
            Analyzer analyzer = (Analyzer) handlers.get(i);
            String analyzerType=analyzer.getType();
			sb.append("...analyze["+analyzerType+"-");
            AssetLocatorFrame.setCurrentActivity(i18n_Analyzing + "...");
			AssetLocatorFrame.setCurrentAsset(resource.getDisplayName());
 
            AnalyzedResourceCollection analyzedResourceCollection=null;
            
            
            AnalysisContext contextForAnalysis = context;
            try{
            	// An analyzer that changes the context gets a clone, so its changes do not reach
            	// the next handler. The same clone is passed on to analyzeChildren.
            	if(analyzer.isAnalyzerChangingContext()) {
            		contextForAnalysis = context.getClone(); 
            	}
            	
            	analyzedResourceCollection=analyzer.analyzeResource(resource, contextForAnalysis);
            }
            catch(BadResourceException bre){
            	analyzer.logAnalysisError(resource.getUniqueID(), bre.getWsaaMessage(), contextForAnalysis);
                continue;
            }
            catch(Throwable t){
       			logger.log(2, sb.append("FAIL]").toString());
				String resourceID = resource.getUniqueID();
				logger.log(2, MsgMgr.dmh5056e(resourceID));
			    logger.log(2, MsgMgr.dmh5034i("<Dmh>"));
			    logger.logErr(2, t);
				analyzer.logAnalysisError(resourceID, MsgMgr.dmh5056e(resourceID), contextForAnalysis);
                continue;
            }
			
			sb.append("OK]");
            // The result joins the accumulated collection before it is stored. If storing fails, a
            // BadResourceException ends the method, and the remaining handlers and the accumulated
            // result are dropped.
            accumulatedAnalyzedResourceCollection.addAnalyzedResources(analyzedResourceCollection);
            try{
            	sb.append("...store[");
                analyzedResourceCollection.storeCollection();
    			sb.append("OK]");
            }
            catch(ResourceDOException e){
       			logger.log(2, sb.append("FAIL]").toString());
                throw new BadResourceException(e);
            }
            
	        AssetLocatorFrame.setCurrentActivity(i18n_Scanning + "...");
			AssetLocatorFrame.setCurrentAsset(resource.getDisplayName());
            // Children are analyzed only after the parent collection is stored, and they use the
            // context this handler ran with.
            analyzeChildren(crawlerOperations, analyzedResourceCollection, analyzer, contextForAnalysis);
        }
        
        logger.log(2, sb.toString());
        
        return accumulatedAnalyzedResourceCollection;
    }
    
    /**
     * For each analyzed resource, the analyzer is asked for the next additional-analysis child
     * until it returns null. Each resource gets its own context clone and its own map from child
     * IDs and first-level identifiers to analyzed results.
     */
    public void analyzeChildren(
        CrawlerOperations crawlerOperations, 
        AnalyzedResourceCollection analyzedResourceCollection, 
        Analyzer pAnalyzer, 
        AnalysisContext pContext)
    {
      Enumeration analyzedResourcesEnum=analyzedResourceCollection.getAnalyzedResources();
        while (analyzedResourcesEnum.hasMoreElements())
        {
            AnalyzedResourceDO analyzedResource=(AnalyzedResourceDO) analyzedResourcesEnum.nextElement();
            AnalysisContext newContext = pContext.getClone();
            Map map = new HashMap();
            while(true)
            {
            	AdditionalAnalysis resourceToAnalyze=null;
            	AnalyzedResourceCollection newAnalyzedResourceCollection=null;
            	AnalyzedResourceCollection newAnalyzedResourceCollectionSecondLevel=null;
            	SemanticAdditionalAnalysisSecondLevel secondLevelChild= null;
            	String firstLevelIdentifier = null;
                try{
                	// Returning null ends the loop. If an exception occurs before a child is
                	// obtained there is nothing to record, so the loop also ends; errors on an
                	// obtained child skip only that child.
                	resourceToAnalyze=pAnalyzer.getNextAddAnalysysChild(analyzedResource, newContext);
                    if (resourceToAnalyze==null)
                        break;
                    clearAnalysisStatus(resourceToAnalyze.getId(), newContext);
                    
                    //update display
                    AssetLocatorFrame.setCurrentAsset(resourceToAnalyze.getId());
                    
                    // A second-level child is analyzed first, and the trimmed "PACKAGE" feature of
                    // its first result names its first-level parent. That parent is analyzed only
                    // when the name is not yet in the map. For example, two classes in one package
                    // trigger a single package analysis, and both classes are linked to that
                    // package's result.
                    if(resourceToAnalyze instanceof SemanticAdditionalAnalysisSecondLevel)
                    {
                    	secondLevelChild = (SemanticAdditionalAnalysisSecondLevel)resourceToAnalyze;
                    	newAnalyzedResourceCollectionSecondLevel=secondLevelChild.analyzeResource(crawlerOperations, this);
                    	AnalyzedResourceDO secondLevelARDO = (AnalyzedResourceDO)newAnalyzedResourceCollectionSecondLevel.getAnalyzedResources().nextElement();
                    	firstLevelIdentifier = (String)secondLevelARDO.getSemanticFeature("PACKAGE");
                    	resourceToAnalyze = secondLevelChild.getParent();
                		/*Send the first level resource for analysis only once */  
                    	if(firstLevelIdentifier!=null)
                    		firstLevelIdentifier = firstLevelIdentifier.trim(); 
                    	if(map.get(firstLevelIdentifier)==null){
                    		newAnalyzedResourceCollection=resourceToAnalyze.analyzeResource(crawlerOperations, this);
                    		map.put(firstLevelIdentifier,newAnalyzedResourceCollection.getAnalyzedResources().nextElement());
                    	}
                    }
                    else
                    {	
                    	newAnalyzedResourceCollection=resourceToAnalyze.analyzeResource(crawlerOperations, this);
                    }
                }
                catch(BadResourceException bre){
                    if(resourceToAnalyze==null){
                        logger.logErr(2, bre);
                        break;
                    }
                    pAnalyzer.logAnalysisError(resourceToAnalyze.getId(), bre.getWsaaMessage(), newContext);
                    continue;
                }
                catch(Exception e){
                	if(resourceToAnalyze==null){
                		logger.logErr(2, e);
                		break;
                	}
                	String resourceId = resourceToAnalyze.getId();
                    WsaaMessage message = MsgMgr.dmh5058e(analyzedResource.getTableID()+"."+resourceId);
            		logger.log(2, message);
            	    logger.log(2, MsgMgr.dmh5034i("<Dmh>"));
            	    logger.logErr(2, e);
            		pAnalyzer.logAnalysisError(resourceId,message, newContext);
                    continue;
                }
                // Pause and stop are checked after each child, before its references or
                // descendants are written.
                pauseIfNeeded();
                if (shouldStop()){
                    return;
                }
                // Every result links from the resource being expanded, and is recorded in the map
                // under the child's ID.
                if(newAnalyzedResourceCollection!=null)
                {  
                	Enumeration newAnalyzedResourcesEnum=newAnalyzedResourceCollection.getAnalyzedResources();
                	while (newAnalyzedResourcesEnum.hasMoreElements())
                	{
                		AnalyzedResourceDO newAnalyzedResource=(AnalyzedResourceDO) newAnalyzedResourcesEnum.nextElement();
                		map.put(resourceToAnalyze.getId(),newAnalyzedResource);
                		addReference(analyzedResource, newAnalyzedResource, resourceToAnalyze);
                	}
                }
                // Second-level results link from the first-level result stored under the package
                // name, not from the resource being expanded.
                if(newAnalyzedResourceCollectionSecondLevel!=null)
                {
                	Enumeration newAnalyzedResourcesSecondLevelEnum=newAnalyzedResourceCollectionSecondLevel.getAnalyzedResources();
                	while (newAnalyzedResourcesSecondLevelEnum.hasMoreElements())
                	{
                		AnalyzedResourceDO newAnalyzedResourceSecondLevel=(AnalyzedResourceDO) newAnalyzedResourcesSecondLevelEnum.nextElement();
                		AnalyzedResourceDO ardo = (AnalyzedResourceDO)map.get(firstLevelIdentifier);
                		addReference(ardo, newAnalyzedResourceSecondLevel, secondLevelChild);
                	}
                }
                // Each child expands its own results, which allows deeper levels of additional
                // analysis.
                if(newAnalyzedResourceCollection!=null)
                   resourceToAnalyze.analyzeChildren(crawlerOperations, this, newAnalyzedResourceCollection);
                if(newAnalyzedResourceCollectionSecondLevel!=null)
                	secondLevelChild.analyzeChildren(crawlerOperations, this, newAnalyzedResourceCollectionSecondLevel);
                if (shouldStop()){
                    return;
                }
            }
        }
    }


	/**
	 * Add a reference from the resource to a newly created resource
	 * @param sourceAssetId  
	 * @param targetAssetId
	 */
	private void addReference(AnalyzedResourceDO sourceAssetId, AnalyzedResourceDO targetAssetId ,AdditionalAnalysis resourceToAnalyze )
	{
		// A configuration error only logs the failed link, so analysis goes on without that
		// reference.
		try
		{	
			RefsManager.addRef(sourceAssetId, targetAssetId, resourceToAnalyze.getSubType());
		}
		catch (com.ibm.assetlocator.util.ConfigException e)
		{
			String resourceToAnalyzeId = resourceToAnalyze.getId();
            WsaaMessage message = MsgMgr.dmh5130e(
                "["+sourceAssetId.getTableID()+"]"+sourceAssetId.getId(),
                "["+targetAssetId.getTableID()+"]"+resourceToAnalyzeId);
			logger.log(2, message);
			logger.log(2, MsgMgr.dmh5058e(sourceAssetId.getTableID()+"."+resourceToAnalyzeId));
		    logger.log(2, MsgMgr.dmh5034i("Dmh"));
		    logger.logErr(2, e);
		}
	}
    
    
    
    
    /**
     * Removes the activity-log entry for the resource's physical ID. Persistency or
     * missing-context errors are logged and not passed on.
     */
    private void clearAnalysisStatus(String resourceID, AnalysisContext context){
      try{
        IDsMapping mapping = (IDsMapping) context.getContextSure("DESCRIPTOERS_IDS"); 
        Integer physicalID = mapping.getResourceID(resourceID);
        ActivityLogDO.deleteInstance(physicalID);
      }
      catch(PersistencyHelperException e){
        logger.logErr(2, e);
      }
      catch(AnalysisContextExistenceException e){
        logger.logErr(2, e);
      }
    }
    
 
  
    /**
     * If the analyzer name is mapped to analyzer class name, it is used, otherwise, as convention, the name is built for it: com.ibm.assetlocator.analyzer.
     * @param analyzerType
     * @return
     */
    Analyzer getAnalyzerForType(String analyzerType)
	{
      // A cached analyzer is reset before reuse; a newly built one is not. A type missing from the
      // configuration gives null. Otherwise the class named in the AnalyzerInfo, or the
      // conventional name from typeToAnalyzer, is built with a constructor that takes an
      // AnalyzerDescriptor, and the AnalyzerInfo is passed as that argument.
      Analyzer selectedAnalyzer=(Analyzer) analyzerCache.get(analyzerType);
      if (selectedAnalyzer==null)
      {
        AnalyzerInfo ai=(AnalyzerInfo) analyzers.get(analyzerType);
       
        // Meaning that the analyzer type was not mapped
        if (ai == null)
        	return null;
       	
       	
        String analyzerClassName = ai.getImplementingClass();
       
        if (null == analyzerClassName)
        	analyzerClassName = typeToAnalyzer(analyzerType);
        
        try 
        {
        	// The AnalyzerDescriptor class is loaded once and kept in the static field for later
        	// calls.
        	Class[] argClasses = {analyzerDescriptorClass == null ?(analyzerDescriptorClass = loadClass("com.ibm.assetlocator.analyzer.AnalyzerDescriptor")) : analyzerDescriptorClass};
        	Object[] args = {ai};
        	selectedAnalyzer = (Analyzer)ReflectionUtil.createObject(analyzerClassName, argClasses, args);
        	analyzerCache.put(analyzerType, selectedAnalyzer);
        	
        }    
        catch (AssetLocatorException e)
        {
        	
        	// A failed construction is not cached, so every call tries again. The error is logged
        	// only the first time for each type, because unfoundAnalyzers remembers it.
        	selectedAnalyzer = null;
        	// Log the error with the analyzer type only once
        	if ((String)unfoundAnalyzers.get(analyzerType) == null)
        	{
        		unfoundAnalyzers.put(analyzerType, "");
        		logger.log(2,MsgMgr.dmh5133e(analyzerType));
        		logger.logErr(2, e);
        	}
        }
      }
      else{
        selectedAnalyzer.resetState();
      }
      
      return selectedAnalyzer;
	}    
 
    /**
     * Get the AnalyzerInfo for an analyzer type
     * @param analyzerType
     * @return
     */
    public AnalyzerInfo getAnalyzerInfo(String analyzerType)
    {
        return  (AnalyzerInfo) analyzers.get(analyzerType);
    }

        
    /**
     * Get the names of all analyzers
     * @return
     */
    public Enumeration getAnalyzersName()
    {
        // Keys come in Hashtable order, not in configured order.
        return analyzers.keys();
    }

    /**
     * Returns list of AnalyzerInfo objects.
     * @return
     */
    public Enumeration getAnalyzersInfo()
    {
        return analyzers.elements();
    }

 
 
    public Vector getAnalyzerTypesForExtension(String extension)
    {
    	return typeResolver.getAnalyzerTypesForExtension(extension);
    }
 
	/**
		Get all analyzers that handle given content type 
	**/
    public List getAnalyzerInfosForExtension(String extension)
    {
		// Keeps the order from the TypeResolver. A type that is not configured adds a null entry.
		Enumeration i = typeResolver.getAnalyzerTypesForExtension(extension).elements();
		List infos = new LinkedList();		
		while (i.hasMoreElements())
			infos.add(this.getAnalyzerInfo((String)i.nextElement()));
			
		return(infos);
    }
 
    // Check which handlers can handle the given resource
	private Vector getHandlers(FileDescriptor resource)
	{
		return typeResolver.getHandlers(resource);
	}

	public void updateResourceMapping()
	{
		typeResolver.updateResourceMapping();
	}
	
	/**
	 * Get the logger object
	 * @return
	 */
	public Logger getLogger(){
		return LoggerMgr.getMainLogger();
	}
	
	/**
	 * Remove a resource from the db by physical id
	 * 
	 * @param physicalId resource physical id
	 * @param type resource type
	 * @throws AssetLocatorException
	 */
	public void deleteResourceDynasty(Integer physicalId, String type) throws AssetLocatorException {
		
		// For each analyzer type registered for the content type, finds that analyzer's table and
		// deletes every asset whose PHYSICAL_ID matches, together with its descendants. A type
		// whose analyzer cannot be built is logged and skipped. Any exception while getting the
		// analyzer is wrapped in an AssetLocatorException.
		Vector possibleAnalyzers = typeResolver.getAnalyzerTypesForExtension(type);
		Enumeration i = possibleAnalyzers.elements();
		String analyzerName = null;
		
		while (i.hasMoreElements()) {
			analyzerName = (String)i.nextElement();
			Analyzer analyzer = null;
			
			try {
				analyzer = this.getAnalyzerForType(analyzerName);
				
				if (analyzer == null) {
					logger.log(2, MsgMgr.dmh5183e(type));
					continue;
				}	
				
			} catch (Exception e) {
				throw new AssetLocatorException(e);
			}
			
			DbTable table = analyzer.getAnalyzerDescriptor().getAnalyzerTable();
			short tableID = TablesManager.getKeyForTable(table.getName());
			AssertUtil.doAssert(tableID > 0, "tableID<=0"); 

			Iterator idsIt = getLogicalIDs(table, physicalId);
			
			while (idsIt.hasNext()) {
				// Only ASSET_ID is selected, so each row is an Object[] whose first element is the
				// logical ID.
				Integer logicalID = (Integer) ((Object[])idsIt.next())[0];	
				AssertUtil.doAssert(logicalID.intValue() > 0);
				
				// delete from all tables (recursively) all ref and assets with parent' asset_id.
				deleteRecurseChildren(table, tableID, logicalID);

			}
		}
	}

	/**
	 * Delete all child table records of the asset recursively.
	 * 
	 * @param table db table object
	 * @param tableId table id for references
	 * @param assetID asset id
	 * 
	 */
    private void deleteRecurseChildren(DbTable table, short tableId, Integer assetID) throws PersistencyHelperException, ConfigException
    {
        // Depth first: every child, given as a [table key, asset id] row, is deleted before the
        // references, URL, servlet and filter mappings, asset entry and table row of its parent.
        List children=RefsManager.getChildren(new Short(tableId), assetID);
        Iterator it=children.iterator();
        while (it.hasNext())
        {
            Object[] child=(Object[])it.next();
            
            // child[0] is a table key. It is turned into a table name and then a DbTable for the
            // recursive call.
            DbTable newTable=persistencyHelper.getTableByName(
                TablesManager.getTableForKey(((Integer)child[0]).shortValue())
            );
            
            deleteRecurseChildren(newTable, ((Integer)child[0]).shortValue(), (Integer)child[1]);
        }
        
        RefsManager.deleteRefsOfAsset(tableId, assetID);
        // T_TABLE and T_INDEX identify the asset in each of the three mapping tables, and matching
        // rows are deleted from all three.
        Map url = new HashMap();
        url.put("T_TABLE", new Short(tableId));
        url.put("T_INDEX", assetID);
        persistencyHelper.deleteRecord(persistencyHelper.getTableByName("DMH_URLMAP"), url);
        persistencyHelper.deleteRecord(persistencyHelper.getTableByName("DMH_SRVLMAP"), url);
        persistencyHelper.deleteRecord(persistencyHelper.getTableByName("DMH_FLTRMAP"), url);
        AssetsManager.deleteAsset(tableId, assetID);

        deleteFromTable(table, assetID);
    }

    /**
     * Delete item by given asset id.<br>
     * 
     * @param table db table object
     * @param id resource id
     * 
     * @throws PersistencyHelperException Thrown if persistency related error.
     */
    private static void deleteFromTable(DbTable table, Integer id)throws PersistencyHelperException {

        // Deletes every row of the table whose ASSET_ID equals the given ID.
        Map map = new HashMap();
        map.put("ASSET_ID",id);
        PersistencyHelperManager.getPersistencyHelper().deleteRecord(table, map);
    }

    /**
     * Retrieve a list of all of the logical IDs for a specified physical ID.<br>
     * 
     * @param table db table data object
     * @param physicalID physical id
     * 
     * @return All of the assets that match the specified physical ID
     * 
     * @throws PersistencyHelperException Thrown if persistency related error. 
     */
    private Iterator getLogicalIDs(DbTable table, Integer physicalID) throws PersistencyHelperException {

        Map map=new HashMap(3);
        map.put("PHYSICAL_ID",physicalID);
        // Filters the table on PHYSICAL_ID and returns only the ASSET_ID column of the matching
        // rows.
        return PersistencyHelperManager.getPersistencyHelper().getAllTableValues(map, table, new String[]{"ASSET_ID"}, true);
    }

	
	/*
	 * isDefined
	 * This method check if the analyzer is defined in AssetLocator configutation
	 */
	public boolean isDefined(String analyzerName)
	{
		// True only for types that appeared in the configured analyzer list.
		if (analyzers.get(analyzerName) != null)
			return true;
		return false;
	}


    private String typeToAnalyzer(String analyzerType)
    {
        // Builds the package from the lower-cased type and the class from the type as given. For
        // example, "Java" becomes com.ibm.assetlocator.analyzer.java.JavaAnalyzer.
        String analyzerClass="com.ibm.assetlocator.analyzer."+
        analyzerType.toLowerCase()+"."+
        analyzerType+"Analyzer";
        
        return analyzerClass;
    }

    static Class analyzerDescriptorClass;
    
    static Class loadClass(String className) 
	{
    	try 
		{
    		// A missing class is rethrown as NoClassDefFoundError. Being an Error, it is not
    		// caught by the AssetLocatorException handler in getAnalyzerForType.
    		return Class.forName(className);
    	}
    	catch (ClassNotFoundException e) 
		{
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }
}
