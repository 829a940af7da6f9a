package com.ibm.dmh.ia;

import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.qp.AbstractWork;
import com.ibm.dmh.qp.WorkStatus;
import com.ibm.dmh.ui.CachedCountService;
import com.ibm.dmh.util.DmhThreadInfo;
import com.ibm.dmh.util.DmhThreadResourceManager;
import com.ibm.wsaa.util.ConfigMgr;

/**
 * One queued impact analysis run for a project, carried out on a worker thread by run.
 */
public class ImpactAnalysis extends AbstractWork {


	static final String copyright = "Licensed Material - Property of Example Company\n5655-D92\n(C) Copyright Example Company 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";
	

	/**
	 * Transient, so run reloads the project by id when it is null.
	 */
	private transient ImpactProject _project = null;
	private int _projectId;
	private String _userid;
	private String _password;
	private boolean _sqlTimingEnabled;
	private boolean _sqlTracingEnabled;
	private boolean _recordStmtImpacts;
	private int _levelsRequested;
	private int _traceDirection;
	/**
	 * Set only in run, so the log methods need run to have started first.
	 */
	private transient Logger _logger;



	/**
	 * Constructor
	 *
	 */
	public ImpactAnalysis( int projectId, int levelsRequested, boolean recordStmtImpacts, int traceDirection) {
		
		_projectId = projectId;
		_project = ImpactMngr.getProject( projectId);	
		_project.setAnalysis(this);
		
		// keep the caller's credentials and SQL settings for the worker thread
		DmhThreadInfo ti = DmhThreadInfo.currentThreadInfo();
		_userid = ti.getUserid();
		_password = ti.getPassword();
		_sqlTimingEnabled = ti.isSqlTimingEnabled();
        _sqlTracingEnabled = ti.isSqlTracingEnabled();
		_levelsRequested = levelsRequested;
		_recordStmtImpacts = recordStmtImpacts;
		_traceDirection = traceDirection;
	
		// Interrupt is a soft stop, separate from the cancel flag. See stopRequested and
		// hardStopRequested.
		createFlag( "Interrupt", false);
			
		try {
		 	setDescription(_project.getName());
		} catch (Exception e) {
			e.printStackTrace( System.err);
			LoggerMgr.getLogger(ImpactAnalysisConsts.IA_LOG_NAME).logErr( 1, e);
		}	
	} //end constructor
	
	/**
	 * 1 is forward, 2 is backward, and any other value means both directions.
	 */
	public boolean tracingForward(){
		return _traceDirection == 1;
	}
	public boolean tracingBackward(){
		return _traceDirection == 2;
	}
	public boolean tracingBoth(){
		return !(_traceDirection == 1 || _traceDirection == 2);
	}


	public boolean isStarted() { return getStatus() == WorkStatus.STARTED; }
	public boolean isQueued() { return getStatus() == WorkStatus.UNKNOWN || getStatus() == WorkStatus.ACCEPTED; }
	public boolean isAborted() { return getStatus() == WorkStatus.ABORTED; }
		

	public void log( WsaaMessage logEntry)
	{
		_logger.log(3, logEntry);
		// Messages with severity 1 or higher are also posted as warnings on the work.
		if ( logEntry.getSeverity() >= 1) addWarning(logEntry.getTitle().toString());
	}

	public void log(String logEntry){
		_logger.log(3, logEntry);
	}

	public void run()
	{
		_logger = LoggerMgr.getLogger(ImpactAnalysisConsts.IA_LOG_NAME);
		Logger fl = LoggerMgr.getLogger(ImpactAnalysisConsts.IA_FRAMEWORK_LOG_NAME);
	
	
		try
		{
			if(_project == null) _project = ImpactMngr.getProject(_projectId);

			// Registered again because the project may have been reloaded above.
			_project.setAnalysis(this);

            
			DmhThreadInfo thisThreadInfo = DmhThreadInfo.currentThreadInfo();
			thisThreadInfo.setUserid(_userid, _password);
			thisThreadInfo.setSqlTimingEnabled(_sqlTimingEnabled);
            thisThreadInfo.setSqlTracingEnabled(_sqlTracingEnabled);
			

			// Count caching is off while the analysis runs; the finally block turns it back on
			// even after a failure.
			CachedCountService.stopCaching();
            
			fl.log(2,"ImpactAnalysis.run start: ".concat(_project.toString()));
			_project.analyze();			
		}
		catch (Exception e)
        {
        
			_logger.logErr( 1, 
					new WsaaException( MsgMgr.dmh5307e( e.getMessage(), _project.getId()+""), e));
			addException(e);
            markAborted();
         
        }   
		finally
		{
			CachedCountService.startCaching();
		
		 	log("Done with ImpactAnalysis for project ".concat(_project.toString()));
			fl.log(2,"ImpactAnalysis.run done: releasing resources ".concat(_project.toString()));
			// Releases the resources this worker thread holds, on every exit path.
			DmhThreadResourceManager.releaseResources();
		} 

	}
	
	/**
	 * Checks if stop was requested.
	 * Abstract Base Class's convenience method for checking to see if the stop function was requested.
	 * @return True if stop was requested
	 */
	public boolean stopRequested() {
		// True for either a cancel or an Interrupt. hardStopRequested checks only the cancel.
		return getCancelFlag().value || getFlag("Interrupt").value;
	}
	
    /**
     * Checks if a cancel (hard stop) was requested.
     * @return True if the work was cancelled
     */
    public boolean hardStopRequested()
    {
        return getCancelFlag().value;
    }
    
	/**
	 * Turns off the stop request for this work.  Useful if a work needs to
	 * continue doing things that it needs to do before ending (like cleaning up which
	 * it didn't finish because of a stop request).
	 */
	protected void unStop() { getFlag("Interrupt").value = false; }

	
	
	


	public void postAsWarning(String msg)  { addWarning(msg); }
	public void postAsStatus(String msg)   { addMessage(msg); }
	public void postAsActivity(String msg) { setCurrentActivity(msg); }


	/**
	 * tells whether verbose impact analysis logging is on.
	 */
	public boolean iaLoggingOn() {
		// False before run has set the logger.
		if(_logger != null && _logger.isLogged( 3) ) return true;
		return false;
	}

	/**
	 * return the project, WARNING make copy before changing anything in the returned object
	 */
	ImpactProject getProject() { return _project; }
	public boolean recordStmtImpacts(){ return _recordStmtImpacts; }
	
	/**
	 * return the number of levels for the analysis
	 */
	public int levelsRequested() { return _levelsRequested; }
	
	public void setLevelsRequested(int levels){  _levelsRequested = levels; }
	
	public String getUserid(){
		return _userid;
	}
	/**
	 * get a string with info to access url for work details.
	 */
	public String getUrlInfo()
	{
		// For project 42 this gives the servlet URL, then "?pagetype=details&cmpntType=", the
		// Project type, then "&key=42".
		StringBuffer info = new StringBuffer();
		info.append(ConfigMgr.get("Urls.WsaaServlet", ""))
		.append("?pagetype=details&cmpntType=")
		.append(AssetType.lookup("Project", AssetType.UNKNOWN_TYPE))
		.append("&key=")
		.append(_projectId);
		return info.toString();
	}
	
}
