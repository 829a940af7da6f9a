/*
 * Runs end-to-end postprocessing as a work item, wrapped like the distributed runtime run. Count
 * caching pauses and the postprocessor status is 1 while End2EndPP works with this work object.
 * The tables are reinitialized first only when Common.isDistEnabled is true. The graph generator
 * is reinitialized afterwards, then the status returns to 2 and caching restarts. The callbacks
 * track PROC_E2E_PP, and getUrlInfo builds a list-view link for the results.
 */
package com.ibm.dmh.qp.work;

import com.ibm.assetlocator.pp.PostProcessorManager;
import com.ibm.assetlocator.pp.e2e.End2EndPP;
import com.ibm.assetlocator.svg.IAGraphGenerator;
import com.ibm.assetlocator.tablemanagers.TablesInitializer;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.qp.AbstractWork;
import com.ibm.dmh.ui.CachedCountService;
import com.ibm.dmh.util.MutableBoolean;
import com.ibm.wsaa.util.ConfigMgr;

public class E2ePP extends AbstractWork {
	public void run() {
		setCurrentActivity("End-to-end postprocessing started");
		
		CachedCountService.stopCaching();
        try {
            MutableBoolean cancelFlag = getCancelFlag();

            PostProcessorManager.currentStatus = 1;

            // Reinitialize the tables when running in dist mode
			if (ConfigMgr.getBoolean("Common.isDistEnabled")) {
			    TablesInitializer.initialize();
			}
			
		    End2EndPP e2epp = new End2EndPP(this);
		    e2epp.doPostProcessing(null);
		    
		    IAGraphGenerator.init();
	
			// Cancel is examined only after postprocessing and the graph reinit have returned.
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
		ProcessMgr.setState(ProcessMgr.PROC_E2E_PP, ProcessMgr.STATE_PENDING);
	}



	public void workRejected() {
		ProcessMgr.setState(ProcessMgr.PROC_E2E_PP, ProcessMgr.STATE_NOT_RUNNING);
	}



	public void workStarted() {
		ProcessMgr.setState(ProcessMgr.PROC_E2E_PP, ProcessMgr.STATE_RUNNING);
	}
	

	
	public void workCompleted() {
		ProcessMgr.setState(ProcessMgr.PROC_E2E_PP, ProcessMgr.STATE_NOT_RUNNING);
	}
	
	
	
	/**
	 * Joins the Urls.DistServlet setting, or an empty string when it is unset, with
	 * "?SQL=ListView&Name=" and the lookup of the UserRelationship asset type, which falls back to
	 * UNKNOWN_TYPE.
	 */
	public String getUrlInfo () {
		StringBuffer info = new StringBuffer();
		
		info.append(ConfigMgr.get("Urls.DistServlet", "")).append("?SQL=ListView&Name=") 
				.append(AssetType.lookup("UserRelationship", AssetType.UNKNOWN_TYPE));
		
		return info.toString(); 
	}
}
