package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.AssetLocatorApplication;
import com.ibm.assetlocator.IScanRootQueueManager;
import com.ibm.assetlocator.ScanRootQueueManager;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.persistency.PersistencyFilter;
import com.ibm.assetlocator.persistency.PersistencyFilterException;
import com.ibm.assetlocator.persistency.PersistencyFilterUnit;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.svg.CModel;
import com.ibm.assetlocator.svg.IAGraphGenerator;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.TablesInitializer;
import com.ibm.assetlocator.tables.crawler.CrawlRootTable;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.Util;
import com.ibm.dmh.CommonInitializer;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbMetaData;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.ui.CachedCountService;
import com.ibm.dmh.ui.UiConfig;
import com.ibm.dmh.util.MutableBoolean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * This manager activates the different post processors to execute per incremental scan root
 * 
 */

public final class PostProcessorManager {

	private List mLinksToDelete = new ArrayList(); 
	private Map mPpInfo2ppObjForIncremental = new HashMap(); 
	private List mIncrementalPpsToRun = null; 

	private Map mPpInfo2ppObjForNonIncremental = new HashMap(); 
	private List mNonIncrementalPpsToRun = null; 

	private static boolean sHasNonIncrementalScannerPP; 
	
	public static final String SERVLET_PP = "servlet";
	public static final String CRAWLER_PP = "crawler";
	public static final String E2E_PP = "e2e";

	private static PostProcessorManager sPPManager = null;

	//only used to provide access to language specific messages
	private static ResourceBundle rb = ResourceBundle.getBundle("com.ibm.assetlocator.pp.LocalStrings");
	private static final String i18n_Post_processing_stopped = rb.getString("Post_processing_stopped");
	private static final String i18n_Post_processing_complete = rb.getString("Post_processing_complete");
	
	private String mRuntime;

	/** postProcessors information object */
	private PostProcessorsInfo ppInfo;

    private PersistencyHelper persistencyHelper = null;

    /** logger for the post processor manager */
    static Logger logger = null;

    public static final int STATUS_RUNNING = 1;

    public static final int STATUS_STOPPED = 2;

    public static final int STATUS_STOPPING = 3;

    public static int currentStatus = PostProcessorManager.STATUS_STOPPED;

    private DbTable refsTable;
    private DbTable contTable;
    private DbTable hierTable;
    private DbTable transTable;
	
	/**
	 * Constructor 
	 *
	 * @param runtime disribution name
	 */
	private PostProcessorManager(String runtime) throws AssetLocatorException{
		mRuntime = runtime;

		logger = LoggerMgr.getMainLogger();

		try {
			persistencyHelper = PersistencyHelperManager.getPersistencyHelper();
            persistencyHelper.reset();
        } catch (Exception e) {
            logger.logErr(1, e.toString(), e);
			throw new AssetLocatorException(MsgMgr.dmh5162e(), e);
        }

        DbMetaData mdata = DbAdmin.getMetaData();

        refsTable = mdata.getTable("DMH_LINKS_R");
        contTable = mdata.getTable("DMH_LINKS_C");
        hierTable = mdata.getTable("DMH_LINKS_H");
        transTable = mdata.getTable("DMH_LINKS_TC");

		//create ordered lists of postProcessorInfo
		ppInfo = new PostProcessorsInfo();

		try {
			mIncrementalPpsToRun = ppInfo.getPPtoRun(mRuntime, true);
			mNonIncrementalPpsToRun = ppInfo.getPPtoRun(mRuntime, false);
	
		} catch (Exception e) {
			logger.logErr(1, e.toString(), e);
			throw new AssetLocatorException(MsgMgr.dmh5162e(), e);
		}

		List allPPs = new LinkedList();
		allPPs.addAll(mIncrementalPpsToRun);
		allPPs.addAll(mNonIncrementalPpsToRun);

		// This first pass gathers the handled link types of the incremental and the
		// non-incremental post processors together into mLinksToDelete, and its map is thrown
		// away. So the per-scan-root delete also clears link types that only non-incremental post
		// processors produce.
		initPPsObject(allPPs, new HashMap(), mLinksToDelete);
		// The next two passes fill one map per kind and throw away their link lists. A post
		// processor that cannot be built or loaded is left out of the map.
		initPPsObject(mIncrementalPpsToRun, mPpInfo2ppObjForIncremental, new ArrayList());
		initPPsObject(mNonIncrementalPpsToRun, mPpInfo2ppObjForNonIncremental, new ArrayList());


		// This static flag is taken from the first instance built. getPostProcessorManager keeps
		// that instance, so later runtimes never change it.
		sHasNonIncrementalScannerPP = (mNonIncrementalPpsToRun.size() > 0);		
	}

    /**
     * threadedPostProcessor - protect against exceptions in main thread and manage threading
     * 
     * @param runtime distribution name
     * @param waitForThread boolean value to indicate if the method used by the thread to wait until
     * complete
     */
    public static synchronized boolean threadedPostProcessor(final String runtime,
            boolean waitForThread) {

        if (runtime.equals(E2E_PP) || runtime.equals(SERVLET_PP)) {
            throw new RuntimeException(
                    "Invalid call to PostProcessorManager.threadedPostProcessor(runtime="
                            + runtime + ").  The WorkProcessor must be used.");
        }

        // Only a STOPPED status lets a new run start, so a run that is still STOPPING also
        // refuses. Callers get false and no thread is started.
        if (PostProcessorManager.currentStatus != PostProcessorManager.STATUS_STOPPED) {
            return false;
        }
        PostProcessorManager.currentStatus = PostProcessorManager.STATUS_RUNNING;
        logger = LoggerMgr.getMainLogger();

        logger.log(1, "startPostProcessor(" + runtime + ") called.");

        Thread cron = new Thread(new Runnable() {
            public void run() {

                logger.log(2, "PostProcessor thread starting.");

                CachedCountService.stopCaching();

                try {
                    TablesInitializer.initialize();

                    if (!runtime.equals(E2E_PP)) { // skip PP stages in E2E
                        // before start the pps , delete all the crawl_root from the cache, so each
                        // object
                        // would be recreated from db with fresh values (it could have been changed
                        // by the crawler)
                        CrawlRootResourceDO.flushCrawlRootCach();

                        // the following loop will run the incremental PP for all scan roots in the
                        // server; iterations continue until an iteration runs no PP, i.e. until
                        // all scan roots had the incremental PP executed for them
                        PostProcessorManager ppm = PostProcessorManager.getPostProcessorManager(runtime);
                        boolean ppWasActivated = true;
                        // Each pass drains the post-processing queue. A pass that found at least
                        // one scan root is followed by the non-incremental run and then another
                        // pass, and the loop ends on the first pass that finds the queue empty.
                        while (ppWasActivated) {
                            ppWasActivated = ppm.invokeAllIncrementalPostProcessorsInServer(null);
    
                            // after all SR were finish running we can run the non incremental one
                            if(ppWasActivated){
                            	ppm.invokeAllNonIncrementalPP(null);
                            }
                        }

                        // re-read the graph from the DB
                        if (runtime.equals(SERVLET_PP)) {
                            CModel.init();

                            // Perform pre-initialization for UI tables.
                            UiConfig.init(true);
                            IAGraphGenerator.init();
                        }
                    }
                } catch (Throwable e) { // protect against exceptions in main thread
                    logger.logErr(1, "Exception thrown in " + runtime
                            + " post processor:  " + "type=[" + e.getClass().getName()
                            + "], message=[" + e.getLocalizedMessage() + "]", e);
                } finally {

                    // The thread's connection is closed even when a Throwable was caught above.
                    DbAdmin.closeThreadConnection();
                }

                // These steps run after any caught failure as well, so caching resumes and the
                // status always returns to STOPPED.
                CachedCountService.startCaching();

                PostProcessorManager.currentStatus = PostProcessorManager.STATUS_STOPPED;

                logger.log(2, "PostProcessor thread exiting.");
            }

        });

        cron.start();
        if (waitForThread) {
            try {
                // Polls the shared status once a second. An interrupt ends the wait early, and
                // true is still returned.
                while (PostProcessorManager.currentStatus != PostProcessorManager.STATUS_STOPPED) {
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {

            }
        }

        return true;
    }

	/**
	 * Run all Incremental Post Processors for all non failed scan roots in server after they were not 
	 * ran before
	 * 
	 */
	public boolean invokeAllIncrementalPostProcessorsInServer(MutableBoolean cancelFlag) throws PersistencyHelperException {

		boolean ppWasActivated = false;

		IScanRootQueueManager queueManager = ScanRootQueueManager.getInstance();
		CrawlRootResourceDO crawlRootResourceDo;
		while (true) {
			if (currentStatus == STATUS_STOPPING) {
				return ppWasActivated;
			}
			crawlRootResourceDo = queueManager.getNextScanRootForPP();

			// A null means the queue is empty. The result reports whether this call handled any
			// scan root at all.
			if (crawlRootResourceDo == null) {
				return ppWasActivated;
			}
			//FIXME: need cancelFlag
			invokeAllIncrementalPostProcessorsForScanRoot(crawlRootResourceDo);
			ppWasActivated = true;
			// The scan root leaves the queue after its run whether the post processors succeeded
			// or not. If the run throws, the scan root stays queued.
			queueManager.removeFromPPQueueByID(crawlRootResourceDo.getId());			
		}
	}

	/**
	 * do the Incremental PP for the give SR, this will be call by the scanner as soon as a scan root
	 * was scanned
	 * 
	 * @param crawlRoot
	 */
	public static void doScannerIncrementalPPforScanRoot(CrawlRootResourceDO crawlRoot) {
		final String runtime = CRAWLER_PP;
        // The status is set here without the class lock that threadedPostProcessor and
        // abortPostProcessor hold.
        PostProcessorManager.currentStatus = PostProcessorManager.STATUS_RUNNING;
		try{
			PostProcessorManager ppm = PostProcessorManager.getPostProcessorManager(runtime);
			// run the incremental postprocessors on the data just scanned
			ppm.invokeAllIncrementalPostProcessorsForScanRoot(crawlRoot);
		} catch(AssetLocatorException e){
			logger.logErr(1, MsgMgr.dmh5415e(e.getClass().getName(), e.getLocalizedMessage()).toTextString(), e);
		}
		PostProcessorManager.currentStatus = PostProcessorManager.STATUS_STOPPED;
	}

	/**
     * getPostProcessorManager 
	 * 
	 * @param runtime post processor timming
	 * @return Post Processor Manager
	 */

	public static  PostProcessorManager getPostProcessorManager(String runtime) throws AssetLocatorException{
		// The runtime only matters on the first call. Every later call returns the same instance,
		// whatever runtime it passes.
		if( sPPManager == null){
			sPPManager = new PostProcessorManager(runtime);
		} 
		return sPPManager;
	}

	/**
	 * do the NON Incremental PP after all scanner for scan roots finish running
	 */
	public static void doScannerNonIncrementalPP() {
		PostProcessorManager.currentStatus = PostProcessorManager.STATUS_RUNNING;
		try{
			PostProcessorManager ppm = PostProcessorManager.getPostProcessorManager(CRAWLER_PP);
			// run non incremental PP
			ppm.invokeAllNonIncrementalPP(null);
		} catch(AssetLocatorException e){
			logger.logErr(1, MsgMgr.dmh5415e(e.getClass().getName(), e.getLocalizedMessage()).toTextString(), e);
			return;
		} finally {
			PostProcessorManager.currentStatus = PostProcessorManager.STATUS_STOPPED;
		}
	}

	/**
	 * Aborts Post-Processor that is currently running,
	 * at the next possible opportunity.
	 */
	public static synchronized void abortPostProcessor() {
		PostProcessorManager.currentStatus = PostProcessorManager.STATUS_STOPPING;
	}
	
    public static synchronized int getPostProcessorStatus() {
        return PostProcessorManager.currentStatus;
    }
	    
	/**
	 * Run the Post Processors for this crawlRoot
	 * 
	 * @param crawlRoot
	 */
	private boolean invokeAllIncrementalPostProcessorsForScanRoot(CrawlRootResourceDO crawlRoot) throws PersistencyHelperException {

		boolean changed = false;
		boolean res = false;

		// Links of the handled types are cleared before any post processor runs. If the delete
		// fails, nothing runs, the status is left as it was and false is returned. An empty type
		// list skips the database entirely.
		if (deleteLinks(mLinksToDelete, crawlRoot)){

			// post processing is skipped for scan roots with status 13 or 15
			if ((crawlRoot.getStatus() != CrawlRootTable.CRAWL_ROOT_STATUS_SCAN_FAILED) &&
					(crawlRoot.getStatus() != CrawlRootTable.CRAWL_ROOT_STATUS_PP_FAILED)){
				logger.log(2, "");
				logger.log(2, MsgMgr.dmh7626i(crawlRoot.getName()));
				if(mRuntime.trim().equals(SERVLET_PP)){
					// In the servlet runtime, status 5 is stored before the run and 6 after a full
					// success.
					crawlRoot.setStatus(CrawlRootTable.CRAWL_ROOT_STATUS_POSTPROCESSING);
					try{
						crawlRoot.update();
					} catch(Exception e){
						logger.logErr(1, e);
						// If that status cannot be stored, no post processor runs, although the
						// links have already been deleted.
						return changed;
					}
				}
				try {
					res = runPPsForCrawlRoot(mIncrementalPpsToRun, mPpInfo2ppObjForIncremental, crawlRoot);
				} catch (PersistencyHelperException phe) {
					throw phe;
				}
				if (res) {
					if(mRuntime.trim().equals(SERVLET_PP)){
						crawlRoot.setStatus(CrawlRootTable.CRAWL_ROOT_STATUS_FINISHED);
						try{
							crawlRoot.update();
						} catch(Exception e){
							logger.logErr(1, e);
						}
					}
				} else{
					// On failure or a stop request, status 15 is set for the servlet runtime and
					// 13 for the crawler runtime, and that status is stored.
					if(mRuntime.trim().equals(SERVLET_PP)){
						crawlRoot.setStatus(CrawlRootTable.CRAWL_ROOT_STATUS_PP_FAILED);						
					}else if(mRuntime.trim().equals(CRAWLER_PP)){
						crawlRoot.setStatus(CrawlRootTable.CRAWL_ROOT_STATUS_SCAN_FAILED);
					}
					try{
						crawlRoot.update();
					} catch(Exception e){
						logger.logErr(1, e);
					}
				}
			}
			changed = true;
		}
		return changed;
	}

	/**
	 * run all the non incremental PP
	 * 
	 * @throws PersistencyHelperException
	 */
	public void invokeAllNonIncrementalPP(MutableBoolean cancelFlag) throws PersistencyHelperException {
		logger.log(1, MsgMgr.dmh5346i());
		int changedCrawlRootsCount = 0;
		try {
			//FIXME need cancelFlag
			runAllNonIncrementalPPs(mNonIncrementalPpsToRun, mPpInfo2ppObjForNonIncremental);
			// A crawler run that ends because the application asked to stop logs "stopped" rather
			// than "complete".
			if (CRAWLER_PP.equals(mRuntime) && AssetLocatorApplication.getInstance().shouldStop()) {
				logger.log(1, i18n_Post_processing_stopped + ".");
			} else {
				logger.log(1, i18n_Post_processing_complete + ".");
			}
		} catch (PersistencyHelperException phe) {
			throw phe;
		}
	}

	/**
	 * Print a number of records in various link tables.
	 *
	 * @param message message to log
	 */
	private void logLinksCount(String message) {
		// A count that was not reached stays -1 in the log line when an earlier count throws.
		int countRefs = -1;
		int countCont = -1;
		int countHier = -1;
		int countTC = -1;

		try {
			countRefs = persistencyHelper.countRecords(null, refsTable, true);
			countCont = persistencyHelper.countRecords(null, contTable, true);
			countHier = persistencyHelper.countRecords(null, hierTable, true);
			countTC = persistencyHelper.countRecords(null, transTable, true);
		} catch (PersistencyHelperException e) {
			logger.logErr(1, e);
		}

		logger.log(2, message +
				": " +
				countRefs +
				" refs, " +
				countCont +
				" containments, " +
				countHier +
				" hierarchy, " +
				countTC +
				" transitive closure");
	}
	
	/**
	 * Construct instances of Post Processors and fill the following structures :
	 * 
	 * + a Map between PP info objects and PP instances + a List of links that handle by all PPs
	 * in ppInfo2ppObj and out ppToLinksToDelete
	 * 
	 * 
	 * @param ppsToRun
	 * @param ppInfo2ppObj
	 * @param linksToDeleteList
	 * @return false when status is changed to stop
	 */
	private synchronized boolean initPPsObject(List ppsToRun, Map ppInfo2ppObj, List linksToDeleteList) {

		Iterator it = ppsToRun.iterator();

		// run through all ordered postProcessors
		while (it.hasNext()) {
			// A stop request ends the build early, leaving the map and link list only partly
			// filled.
			if (currentStatus == STATUS_STOPPING) {
				return false;
			}

			PostProcessorInfo ppi = (PostProcessorInfo) it.next();

			Class ppClass = null;
			String className = ppi.className;
			PostProcessor ppObj = null;

			try {
				ppClass = Class.forName(className);
				ppObj = (PostProcessor) ppClass.newInstance();
				// An incremental post processor that does not support incremental runs is left out
				// of the map, and its link types are not added.
				if (ppi.incremental && !ppObj.supportIncremental()){
					logger.log(1, MsgMgr.dmh7624e(ppi.name));
					continue;
				}
				ppInfo2ppObj.put(ppi, ppObj);
			} catch (Throwable e) {
				logger.log(1, MsgMgr.dmh5137e(ppi.name));
				logger.logErr(1, e);
				continue;
			}
			// Only post processors that were built add link types, and the same type may be added
			// more than once.
			linksToDeleteList.addAll(ppObj.getHandledLinks());			
		}
		return true;
	}

	/**
	 * Deletes records in the links tables for the particular given crawl root. Only links with type
	 * in the linksToDeleteList are deleted.
	 * 
	 * @param linksToDeleteList
	 *            the list of link types to delete
	 * @param crawlRoot
	 *            the crawl root to delete links for
	 * @return whether the deletion was successful
	 */
	
    private boolean deleteLinks(List linksToDeleteList, CrawlRootResourceDO crawlRoot) {
        // With no link types the IN list would be empty, so the delete is skipped and counted as
        // success.
        if (linksToDeleteList.size() == 0) {
            return true;
        } else if (crawlRoot == null) {
            return false;
        }

		try{
			logLinksCount("Before Delete Links");

			AssetType ats[] = AssetType.getAll();

			/* delete cont - all dynamic types */
			for(int i = 0; i< ats.length; i++){
				// The unfound-target table is named with the schema prefix, so this comparison
				// must be made with that prefix too.
				if (AssetType.isValidDistributeAssetType(ats[i].getName()) &&
					!(ats[i].mainTable.equalsIgnoreCase(new StringBuffer().append(DbAdmin.getSchemaName()).append(".").append("DMH_UNFOUND_TARGET").toString()))) {
					// Container assets join straight to DMH_CONTAINER. All other assets reach
					// their container through DMH_FILE and DMH_FILE_TO_CONT.
					boolean  isContainer = ats[i].physicalTable.equalsIgnoreCase("DMH_CONTAINER");

					StringBuffer firstHalf = new StringBuffer();
					firstHalf.append("DELETE FROM ").append(DbAdmin.getSchemaName()).append(".");

					StringBuffer constantPart = new StringBuffer();
					constantPart.append(" WHERE (");

					StringBuffer exists = new StringBuffer();
					exists.append(" IN (SELECT DISTINCT X.ASSET_ID FROM ").append(ats[i].mainTable).append(" X,");
					if(!isContainer){
						exists.append(DbAdmin.getSchemaName()).append(".DMH_FILE T1,").append(DbAdmin.getSchemaName()).append(".DMH_FILE_TO_CONT T2,");						
					}				
					exists.append(DbAdmin.getSchemaName()).append(".DMH_CONTAINER T3 ");
					if( isContainer){
						exists.append("WHERE (X.PHYSICAL_ID=T3.CONTAINER_ID AND T3.CRAWL_ROOT_ID=");
					} else{
						exists.append("WHERE (X.PHYSICAL_ID=T1.FILE_ID AND T1.FILE_ID=T2.FILE_ID AND T2.CONTAINER_ID=T3.CONTAINER_ID AND T3.CRAWL_ROOT_ID=");
					}
					exists.append(crawlRoot.getId()).append("))");
					StringBuffer middleOR = new StringBuffer();
					middleOR.append(" OR ");		

					StringBuffer extraConstraints = new StringBuffer();
					extraConstraints.append(" AND TYPE in (").append(Util.getCollectionAsString(linksToDeleteList, ", ")).append(") ");

					// Deletes a containment link when its source or its target belongs to this
					// scan root for this asset type, limited to the handled TYPE values.
					persistencyHelper.execSQL(firstHalf.toString() + "DMH_LINKS_C" + constantPart.toString() + RefsManager.getContainmentTable().getSourceTableColName() + "=" + ats[i].getId() + 
							" AND " + RefsManager.getContainmentTable().getSourceIdColName() + exists.toString() + middleOR.toString() +
							RefsManager.getContainmentTable().getTargetTableColName() + "=" + ats[i].getId() + " AND " +
							RefsManager.getContainmentTable().getTargetIdColName() + exists.toString() + ")" + extraConstraints.toString());					
					// Each statement is committed on its own. A later failure rolls back only the
					// work not yet committed, and earlier asset types stay deleted.
					DbAdmin.doCommit();
				}
			}//for - cont

			/* delete hier - all dynamic types */
			for(int i = 0; i< ats.length; i++){
				if (AssetType.isValidDistributeAssetType(ats[i].getName()) &&
					!(ats[i].mainTable.equalsIgnoreCase(new StringBuffer().append(DbAdmin.getSchemaName()).append(".").append("DMH_UNFOUND_TARGET").toString()))) {
					boolean  isContainer = ats[i].physicalTable.equalsIgnoreCase("DMH_CONTAINER");

					StringBuffer firstHalf = new StringBuffer();
					firstHalf.append("DELETE FROM ").append(DbAdmin.getSchemaName()).append(".");

					StringBuffer constantPart = new StringBuffer();
					constantPart.append(" WHERE (");

					StringBuffer exists = new StringBuffer();
					exists.append(" IN (SELECT DISTINCT X.ASSET_ID FROM ").append(ats[i].mainTable).append(" X,");
					if(!isContainer){
						exists.append(DbAdmin.getSchemaName()).append(".DMH_FILE T1,").append(DbAdmin.getSchemaName()).append(".DMH_FILE_TO_CONT T2,");						
					}				
					exists.append(DbAdmin.getSchemaName()).append(".DMH_CONTAINER T3 ");
					if( isContainer){
						exists.append("WHERE (X.PHYSICAL_ID=T3.CONTAINER_ID AND T3.CRAWL_ROOT_ID=");
					} else{
						exists.append("WHERE (X.PHYSICAL_ID=T1.FILE_ID AND T1.FILE_ID=T2.FILE_ID AND T2.CONTAINER_ID=T3.CONTAINER_ID AND T3.CRAWL_ROOT_ID=");
					}
					exists.append(crawlRoot.getId()).append("))");
					StringBuffer middleOR = new StringBuffer();
					middleOR.append(" OR ");		

					StringBuffer extraConstraints = new StringBuffer();
					extraConstraints.append(" AND TYPE in (").append(Util.getCollectionAsString(linksToDeleteList, ", ")).append(") ");

					persistencyHelper.execSQL(firstHalf.toString() + "DMH_LINKS_H" + constantPart.toString() + RefsManager.getHierarchyTable().getSourceTableColName() + "=" + ats[i].getId() + 
							" AND " + RefsManager.getHierarchyTable().getSourceIdColName() + exists.toString() + middleOR.toString() +
							RefsManager.getHierarchyTable().getTargetTableColName() + "=" + ats[i].getId() + " AND " +
							RefsManager.getHierarchyTable().getTargetIdColName() + exists.toString() + ")" + extraConstraints.toString());					
					DbAdmin.doCommit();
				}
			}//for - hier


			/* delete refs - all dynamic types*/
			for(int i = 0; i< ats.length; i++){
				if (AssetType.isValidDistributeAssetType(ats[i].getName()) &&
					!(ats[i].mainTable.equalsIgnoreCase(new StringBuffer().append(DbAdmin.getSchemaName()).append(".").append("DMH_UNFOUND_TARGET").toString()))) {
					boolean  isContainer = ats[i].physicalTable.equalsIgnoreCase("DMH_CONTAINER");

					StringBuffer firstHalf = new StringBuffer();
					firstHalf.append("DELETE FROM ").append(DbAdmin.getSchemaName()).append(".");

					StringBuffer constantPart = new StringBuffer();
					constantPart.append(" WHERE (");

					StringBuffer exists = new StringBuffer();
					exists.append(" IN (SELECT DISTINCT X.ASSET_ID FROM ").append(ats[i].mainTable).append(" X,");
					if(!isContainer){
						exists.append(DbAdmin.getSchemaName()).append(".DMH_FILE T1,").append(DbAdmin.getSchemaName()).append(".DMH_FILE_TO_CONT T2,");						
					}				
					exists.append(DbAdmin.getSchemaName()).append(".DMH_CONTAINER T3 ");
					if( isContainer){
						exists.append("WHERE (X.PHYSICAL_ID=T3.CONTAINER_ID AND T3.CRAWL_ROOT_ID=");
					} else{
						exists.append("WHERE (X.PHYSICAL_ID=T1.FILE_ID AND T1.FILE_ID=T2.FILE_ID AND T2.CONTAINER_ID=T3.CONTAINER_ID AND T3.CRAWL_ROOT_ID=");
					}
					exists.append(crawlRoot.getId()).append("))");
					StringBuffer middleOR = new StringBuffer();
					middleOR.append(" OR ");		

					StringBuffer extraConstraints = new StringBuffer();
					extraConstraints.append(" AND TYPE in (").append(Util.getCollectionAsString(linksToDeleteList, ", ")).append(") ");

					persistencyHelper.execSQL(firstHalf.toString() + "DMH_LINKS_R" + constantPart.toString() + RefsManager.getReferencesTable().getSourceTableColName() + "=" + ats[i].getId() + 
							" AND " + RefsManager.getReferencesTable().getSourceIdColName() + exists.toString() + middleOR.toString() +
							RefsManager.getReferencesTable().getTargetTableColName() + "=" + ats[i].getId() + " AND " +
							RefsManager.getReferencesTable().getTargetIdColName() + exists.toString() + ")" + extraConstraints.toString());		
					DbAdmin.doCommit();
				}
			}//for - refs		

			logLinksCount("After Delete Links");

			return true;			

		}catch(Exception e){
			logger.log(1, MsgMgr.dmh5161e());
			logger.logErr(1, e);
			try {
				DbAdmin.doRollback();
			} catch (SQLException sqle) { }
			return false;
		}
	}


	/**
	 * Run the post processors from ppsToRun for given scan root.
	 * 
	 * @param ppsToRun
	 *            the list of post processors to run
	 * @param ppInfo2ppObj
	 *            a hashmap from post processor info to post processor java runnable
	 * @param crawlRoot
	 *            the crawl root will be post-processed
	 * @return true if all post processors ran sucessfully, else false
	 */
	private boolean runPPsForCrawlRoot(List ppsToRun, Map ppInfo2ppObj,
			CrawlRootResourceDO crawlRoot) throws PersistencyHelperException {
		boolean success = true;
		Iterator it = ppsToRun.iterator();

		//run through all ordered postProcessors
		while(it.hasNext()){
			//test for stop request

			if (currentStatus == STATUS_STOPPING){
				// A stop request ends the run as a failure, so the caller marks the scan root 13
				// or 15.
				return false;
			}

			PostProcessorInfo ppi = (PostProcessorInfo) it.next();
			// skip this PP if it should not run
			if(!ppi.shouldRun()){
				logger.log(1, MsgMgr.dmh7659w(ppi.name));
				continue;
			}
			
			if(CRAWLER_PP.equals(mRuntime)){
				if(AssetLocatorApplication.getInstance().shouldPause()) {
					try { synchronized (this) { wait(); } } catch ( InterruptedException unused ) {}
				}
				if(AssetLocatorApplication.getInstance().shouldStop()) {
					abortPostProcessor();
					success = false;
					break;
				}	
			}
			
			try{
				ppi.succeeded = false;
				PostProcessor pp = (PostProcessor) (ppInfo2ppObj.get(ppi));
				// A post processor missing from the map is skipped without counting as a failure,
				// and its succeeded flag stays false.
				if(pp == null) continue;
				logger.log(1, MsgMgr.dmh5341i(ppi.name));
				pp.doPostProcessing(crawlRoot);
				// Committing after each post processor keeps its work if a later one fails.
				DbAdmin.doCommit();
				ppi.succeeded = true;
			}
			catch(PersistencyHelperException phe){
				logger.log(1, MsgMgr.dmh5139e(ppi.name));
				logger.logErr(1, phe);
				success = false;
				// A persistence failure stops the remaining post processors and propagates. Any
				// other failure is logged and the loop moves on to the next one.
				throw phe;
			}
			catch (Throwable e) {
				logger.log(1, MsgMgr.dmh5139e(ppi.name));
				logger.logErr(1, e);
				success = false;
			}
			logLinksCount("After PP " + ppi.name);
		}//while loop
		return success;
	}

	/**
	 * Run all of the given post processors
	 * 
	 * @param ppsToRun -
	 *            the list of post processor info models
	 * @param ppInfo2ppObj -
	 *            the map from post processor info to post processor objects
	 */



	private void runAllNonIncrementalPPs(List ppsToRun, Map ppInfo2ppObj)
			throws PersistencyHelperException {
		// With no non-incremental post processors nothing is deleted and nothing runs.
		if (ppsToRun.size() == 0) return;

		if (currentStatus == STATUS_STOPPING){
			return;
		}

		logger.log(2, "");
		logger.log(2, MsgMgr.dmh7623i());

		//delete all links handled by the post processors
		List linksToDelete = new LinkedList();

		Iterator it = ppsToRun.iterator();
		while(it.hasNext()){
			boolean debugVal = false; 
			PostProcessorInfo ppi = (PostProcessorInfo) it.next();
			if(debugVal) 
				throw new PersistencyHelperException(new Exception("debug exception"));
			PostProcessor pp = (PostProcessor) ppInfo2ppObj.get(ppi);
			if (pp == null) continue;
			linksToDelete.addAll(pp.getHandledLinks());
		}

		// Unlike the per-scan-root delete, this filter has no scan root condition. Every row of
		// these types is removed from all three link tables.
		PersistencyFilterUnit pfu = new PersistencyFilterUnit("TYPE", "IN", linksToDelete);
		PersistencyFilter pf = new PersistencyFilter(null);
		if(pfu.isReal()){
			try {
				pf.add(pfu);
				logLinksCount("Before Delete non incremental PP");

				// Containment, hierarchy and reference rows are deleted in that order, each
				// committed before the next.
				persistencyHelper.deleteRecords(persistencyHelper.getTableByName("DMH_LINKS_C"), pf);
				DbAdmin.doCommit();
				persistencyHelper.deleteRecords(persistencyHelper.getTableByName("DMH_LINKS_H"), pf);
				DbAdmin.doCommit();
				persistencyHelper.deleteRecords(persistencyHelper.getTableByName("DMH_LINKS_R"), pf);
				DbAdmin.doCommit();

				logLinksCount("After Delete non incremental PP");

			}
			catch (PersistencyHelperException e1) {
				logger.logErr(1, e1);
				throw e1;
			}
			catch (PersistencyFilterException e1) {
				logger.logErr(1, e1);
				return;
			} catch (SQLException e) {
				logger.logErr(1, e);
				throw new PersistencyHelperException(e);
				
			}

		}

		//run pps
		it = ppsToRun.iterator();
		while(it.hasNext()){
			
			if(CRAWLER_PP.equals(mRuntime)){	
				if(AssetLocatorApplication.getInstance().shouldStop()) {
					abortPostProcessor();
					break;
				}
			}
			
			try{
				PostProcessorInfo ppi = (PostProcessorInfo) it.next();
				logger.log(1, MsgMgr.dmh5341i(ppi.name));
				PostProcessor pp = (PostProcessor) ppInfo2ppObj.get(ppi);
				if (pp == null) continue;
				pp.doPostProcessing(null);
				logLinksCount("After PP" + ppi.name);
			}
			catch(PersistencyHelperException phe){
				throw phe;
			}
			catch (AssetLocatorException e) {
				logger.logErr(1, e);
			}
		}//while loop
	}

	public static void main(String[] args) throws Exception {

		String mode = "servlet";
		if (args.length != 0) {
			mode = args[0];
		}

		CommonInitializer.init(null, "Console");
		TablesInitializer.initialize();
	}

	
	/**
	 * Returns whether there is a non-incremental post-processor among the post-processors
	 * of the manager's runtime.
	 * 
	 * Note that this is computed when the manager is constructed.
	 * 
	 * @return true if <code>PostProcessorManager</code> has at its disposal
	 * the means to perform the non-incremental post-processor.
	 * 
	 */
	public static boolean hasNonIncrementalScannerPP() {
		// This is false until the manager has been constructed.
		return sHasNonIncrementalScannerPP;
	}
	
}
