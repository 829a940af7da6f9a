/*
 * Runs the distributed runtime postprocessing as a background work item. It pauses count caching,
 * sets the postprocessor status to 1, and reinitializes the tables and the crawl root cache. It
 * then alternates incremental and non-incremental postprocessor passes until no postprocessor
 * activates or cancel is requested. Finally it rebuilds the C model, reruns the property queries
 * and reinitializes the graph generator. The four work callbacks record this process's state in
 * ProcessMgr under PROC_DISTRT_PP.
 */
package com.ibm.dmh.qp.work;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.pp.PostProcessorManager;
import com.ibm.assetlocator.svg.CModel;
import com.ibm.assetlocator.svg.IAGraphGenerator;
import com.ibm.assetlocator.tablemanagers.TablesInitializer;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.qp.AbstractWork;
import com.ibm.dmh.ui.CachedCountService;
import com.ibm.dmh.ui.PropMap;
import com.ibm.dmh.util.MutableBoolean;

public class DistRuntimePP extends AbstractWork {
	public void run() {
		setCurrentActivity("Distributed runtime postprocessing started");

        CachedCountService.stopCaching();
	    try {
	        MutableBoolean cancelFlag = getCancelFlag();
	
	        PostProcessorManager.currentStatus = 1;
	        
	        TablesInitializer.initialize();
	
	        CrawlRootResourceDO.flushCrawlRootCach();
		
	        PostProcessorManager ppm = PostProcessorManager.getPostProcessorManager("servlet");
	
			// Starts true so the loop makes at least one pass unless cancel is already set.
			boolean ppWasActivated = true;
			
			/* 
			 * Keep looping until no postprocessor was activated or the work is canceled
			 */	
			while (ppWasActivated && !cancelFlag.value) {
				// Non-incremental postprocessors run only after a pass that activated something,
				// so an idle pass ends the loop without them.
				ppWasActivated = ppm.invokeAllIncrementalPostProcessorsInServer(cancelFlag);
			
				if (ppWasActivated) {
					ppm.invokeAllNonIncrementalPP(cancelFlag);
				}
			}
        
			// Reinit the c model
			CModel.init();
	        
	        PropMap.rerunAllQueries();
	
			IAGraphGenerator.init();
	
			// Cancel is checked only after the rebuild steps, so the models are rebuilt even when
			// the loop ended by cancel.
			if (cancelFlag.value) {
	            markAborted();
	        }
        } catch (Throwable e) {
            addException(e);
        } finally {
			DbAdmin.closeThreadConnection();
		}
		
        PostProcessorManager.currentStatus = 2;
        CachedCountService.startCaching();

		setCurrentActivity("");
	}



	public void workAccepted() {
		ProcessMgr.setState(ProcessMgr.PROC_DISTRT_PP, ProcessMgr.STATE_PENDING);
	}



	public void workRejected() {
		ProcessMgr.setState(ProcessMgr.PROC_DISTRT_PP, ProcessMgr.STATE_NOT_RUNNING);
	}



	public void workStarted() {
		ProcessMgr.setState(ProcessMgr.PROC_DISTRT_PP, ProcessMgr.STATE_RUNNING);
	}



	public void workCompleted() {
		ProcessMgr.setState(ProcessMgr.PROC_DISTRT_PP, ProcessMgr.STATE_NOT_RUNNING);
	}
}
