/*
 * Tracks and drives a database-backed analysis queue. It enqueues inventory requests for file
 * filters under containers, reports whether the queue is running, and launches the job that works
 * the queue. queueForAnalysis finds or creates a container through getOrCreateContainer, then
 * queueRequest splits the filter into tokens and queueRequestForSingleFilter inserts one
 * dmh_analysis_queue row per token with a built parameter string. Running state lives in the
 * integer of system attribute row 110, which statusSetRunning sets to 1 and statusSetNotRunning
 * sets to 3, each first inserting the row if absent. startQueueProcessing submits either z/OS JCL
 * through a remote request or a Windows command line, keeping any returned message in the shared
 * static lastMessage.
 */
package com.ibm.dmh.scanning;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentSite;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhMetaComponentLibrary;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.util.DmhCSVTokenizer;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhJCL;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRemoteRequest;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhString;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every member is static, so the only state shared between callers is lastMessage; many methods
 * also read the request returned by DmhRequest.currentRequest().
 */
public class ScanningMgr  {

    /**
     * getStatus returns these display strings; it never returns STATUS_ERROR, and the
     * single-letter codes are not used by the shown methods.
     */
    public static final String STATUS_COMPLETED = "Completed";
    public static final String STATUS_INCOMPLETE = "Incomplete";
    public static final String STATUS_PENDING = "Pending";
    public static final String STATUS_ERROR = "Error";
    public static final String STATUS_CODE_COMPLETED = "C";
    public static final String STATUS_CODE_INCOMPLETE = "I";
    public static final String STATUS_CODE_PENDING = "P";
    public static final String STATUS_CODE_ERROR = "E";
    /**
     * Holds the most recent remote-submit error message or the success message from
     * startQueueProcessing; it is written under the class lock but read without it, and stays null
     * until the first message is set.
     */
    private static WsaaMessage lastMessage = null;


    /**
     * A null asset is a no-op; a DataObjectException is printed and rethrown wrapped in
     * DmhException, so callers see only the unchecked type.
     */
    public static void delete(AssetDataObject asset) {
       if (asset == null)
         return;
       try {
		asset.delete();
       } catch (DataObjectException e) {
         e.printStackTrace();
         throw new DmhException("ScanningMgr.delete - unable to delete asset.", e);
       }
    }


    /**
     * The running check comes first, so a running queue reports Incomplete even while pending rows
     * exist; only when it is not running does the pending-row count choose between Pending and
     * Completed.
     */
    public static String getStatus() {
    	String queueProcessingStatus = null;
    	
    	if (isQueueRunning()) {
    		queueProcessingStatus = ScanningMgr.STATUS_INCOMPLETE;
    	} else {
    		if (hasPendingAnalysisRequests()) {
    			queueProcessingStatus = ScanningMgr.STATUS_PENDING;
    		} else {
    			queueProcessingStatus = ScanningMgr.STATUS_COMPLETED;
    		}
    	}
    	return queueProcessingStatus;	
    }

    
    /**
     * Only the value 1 counts as running; 2, 3, the default 0 returned when no row matches, and
     * any other value all yield false.
     */
    private static boolean isQueueRunning() { 
    	boolean isRunning = false;
    	String sql = "SELECT sys_int_attr FROM $(SCHEMA).dmh_system_attr WHERE sys_attr_id = 110";
    	int pendingAttr = DmhDatabase.querySingleInt(sql, 0);
      	switch (pendingAttr) {
      		case 1:	// running
      			isRunning = true;
      			break;
      		case 2:
      		case 3:	// not running
      		case 0: // not found
    		default:
      			isRunning = false;
      	}
    	return isRunning;
    }

    
    /**
     * Only rows whose analysis type is one of these six codes count; type 10, which
     * queueRequestForSingleFilter inserts, is among them, so requests queued here show as pending.
     */
    private static boolean hasPendingAnalysisRequests() {
    	boolean hasPending = false;
    	String sql = "SELECT COUNT(*) FROM $(SCHEMA).dmh_analysis_queue WHERE analysis_type_cd IN(?, ?, ?, ?, ?, ?)";
    	Object[] parms = new Object[] {
    	    new Integer(2), 
    	    new Integer(4), 
    	    new Integer(8), 
    	    new Integer(11), 
    	    new Integer(10), 
    	    new Integer(17)
    	};
    	int pendingRecords = DmhDatabase.executeReusableQueryForSingleInt(sql, parms);
      	if (pendingRecords > 0) {	
      		hasPending = true;
      	} else {
      		hasPending = false;
      	}
    	return hasPending;
    }
    
    
    /**
     * set the scanning completed status in the dmh database
     */
    public static void statusSetNotRunning() {
    	// The row must exist first, otherwise the UPDATE would match nothing and the status would
    	// silently stay unset.
    	ScanningMgr.statusEnsureQueueRecordIsThere();
    	try {
    		String sql = "UPDATE $(SCHEMA).dmh_system_attr set SYS_INT_ATTR = 3 WHERE sys_attr_id = 110";
    		DmhDatabase.executeUpdate(sql);
    		DmhDatabase.commit();
    	} catch (Exception e) {
    		DmhLog.writeAlways("ScanningMgr.reset: Reset scanning status failed", e);
    		e.printStackTrace();
    		DmhDatabase.rollback();
    	}
    }	
    
    
    /**
     * set the scanning running status in the dmh database
     */
    public static void statusSetRunning() {
    	ScanningMgr.statusEnsureQueueRecordIsThere();
      	try {
            String sql = "UPDATE $(SCHEMA).dmh_system_attr set SYS_INT_ATTR = 1 WHERE sys_attr_id = 110";
            DmhDatabase.executeUpdate(sql);
            DmhDatabase.commit();
     	} catch (Exception e) {
            DmhLog.writeAlways("scanSetRunning: DB set status as running MVS post processing status failed", e);
            e.printStackTrace();
            DmhDatabase.rollback();
    	}
    }

    /**
     * A failed count query is swallowed and leaves count at 0, so an insert is tried anyway; the
     * new row starts at 3, the not-running value, and an insert failure is only logged and rolled
     * back.
     */
    private static void statusEnsureQueueRecordIsThere()
    {
    	int count = 0;
    	try {
    		String queueStatusRecordCount = "select count(*) from $(SCHEMA).dmh_system_attr WHERE sys_attr_id = 110";
    		count = DmhDatabase.querySingleInt(queueStatusRecordCount);
    	} catch (DmhException e) {
    	}
    	if (count == 0) {
    		try {
    			String queueStatusRecordInsert = "Insert into $(SCHEMA).dmh_system_attr(SYS_ATTR_ID,SYS_INT_ATTR,SYS_CHAR_ATTR,UPDATE_TIMESTAMP) " +
    			"values(110,3, 'Inserted by ScanningMgr', current timestamp)";
    			DmhDatabase.executeUpdate(queueStatusRecordInsert);
    			DmhDatabase.commit();
    		} catch (DmhException e) {
    			DmhDatabase.rollback();
                DmhLog.writeAlways("Scanning.Mgr.makeSureQueueStstusRecordIsThere unable to insert queue status record into ", e);
    		} 

    	}
    }
    
    /**
     * Returns true whenever it returns at all; a negative container id or any failure while
     * queuing surfaces as a DmhException instead of false.
     */
    public static boolean queueForAnalysis(String containerName, String fileName, String cnrType) {
        boolean requestAccepted = true;
        
        // get the container
        int containerId = getOrCreateContainer(containerName,cnrType );
        if(containerId < 0){
			throw new DmhException("ScanningMgr.queueForAnalysis(" + 
					containerName + ", " +
					fileName + ", " +
					cnrType + ") - unable to find or create a container."
			        );
        }
        
        // queue the request for inventory
        queueRequest(containerId, fileName);

        return requestAccepted;
    }
    
    
    /**
     * The MVS value keeps its trailing space as written; it is used unchanged as a container type
     * in the template lookups and in container creation.
     */
    protected static String getDefaultContainerType() {
    	String containerType = "NTFS";
		if(currentRequest().isPostProcessingOnMVS()){
			containerType = "PDS ";
		}
		return containerType;
    }

    public static int getContainerId(String name) {
		return getContainerId(name, getDefaultContainerType());    	
    }
    
	/**
	 * Resolves the container under the default site, the lowest site id, from the library lookup;
	 * getOrCreateContainer treats -1 from it as not found.
	 */
	public static int getContainerId(String name, String cnrType) {
		return getContainerId(getDefaultSiteId(), name, cnrType);
    }

	public static int getContainerId(int siteId, String name, String cnrType) {
    	return DmhMetaComponentLibrary.getContainerId(siteId, name, cnrType);
    }

    
	protected static int getOrCreateContainer(String name) {
		return getOrCreateContainer(name, getDefaultContainerType());
        }
        
    protected static int getOrCreateContainer(String name, String cnrType) {
        return getOrCreateContainer(getDefaultSiteId(), name, cnrType);
    }
        
    /**
     * A null type, or one with no template row (the lookup yields the empty default), falls back
     * to the default type; for example "XYZ" becomes "NTFS" off MVS. A resource manager id of 0
     * from the template falls back to the lowest configured one, and a missing container is
     * created with parent 0.
     */
    protected static int getOrCreateContainer(int siteId, String name, String cnrType) {
    	String sql = "SELECT cont_type_name FROM ${tschema}.dmh_cont_template WHERE container_type = ?";
		String cnrTypeName = null;
		if (cnrType != null) {
	    	cnrTypeName = DmhDatabase.executeReusableQueryForSingleString(sql, new Object[]{ cnrType }, "");
		}
		if (StringUtils.isEmpty(cnrTypeName)) {
		    // assume an invalid/unrecognized value passed in; use the default rather than fail
			cnrType = getDefaultContainerType();
    	}
	    	
		// Normalization takes the type, so it must run after the type has been validated or
		// replaced.
		name = DmhMetaComponentLibrary.getNormalizedName(name, cnrType);
    	sql = "SELECT resource_mngr_id FROM ${tschema}.dmh_cont_template WHERE container_type = ?";
    	int resMgrId = DmhDatabase.executeReusableQueryForSingleInt(sql, new Object[]{ cnrType }, 0);
    	resMgrId = resMgrId != 0 ? resMgrId : getDefaultResourceManagerId();
    			
    	int containerId = getContainerId(siteId, name, cnrType);
		if (containerId == -1) {
			int parentId = 0;
			containerId = DmhMetaComponentLibrary.create(siteId, name, cnrType, resMgrId, parentId);
		}
        return containerId;
    }
        
    
    /**
     * The default site is the first row by ascending site_id.
     */
    public static int getDefaultSiteId() {
    	String sql = "SELECT site_id FROM $(SCHEMA).dmh_site ORDER BY site_id";
    	return DmhDatabase.querySingleInt(sql);
    }
    
    
    public static String getDefaultSiteName() {
		DmhComponent dmhSite = new DmhComponentSite(currentRequest(), getDefaultSiteId());
    	return dmhSite.getName();
    }
    
    
    /**
     * The default resource manager is the row with the lowest resource_mngr_id.
     */
    public static int getDefaultResourceManagerId() {
    	String sql = "select resource_mngr_id from $(SCHEMA).dmh_resource_mngr order by resource_mngr_id";
    	return DmhDatabase.querySingleInt(sql);
    }
    
    
    public static String getDefaultResourceManagerTypeName() {
    	return DmhMetaComponentLibrary.getResourceManagerType(getDefaultResourceManagerId());
    }

    
    /**
     * Queues with application 0, no timestamp and no subdirectory scan, resolving the default site
     * name and resource manager type on each call.
     */
    protected static void queueRequest(int containerId, String fileName) {
        int defaultApplicationId = 0;
        String timestamp = null;
		String siteName = getDefaultSiteName();
		String resourceManagerTypeName = getDefaultResourceManagerTypeName();
        boolean scanDirs = false;
	    queueRequest(containerId, defaultApplicationId, fileName, siteName, resourceManagerTypeName, timestamp, scanDirs);
	}
	
    
	/**
	 * A null or empty filter still queues exactly one entry. Otherwise newlines and carriage
	 * returns become spaces, the text is tokenized on commas and spaces, and each non-empty token
	 * gets its own queue row, so "A*, B*" queues two requests.
	 */
	public static void queueRequest(int containerId, int applId, String fileFilter, String siteName, String resourceManagerTypeName, String timestamp, boolean scanDirs) {
        if (fileFilter == null || fileFilter.length() == 0) {
            queueRequestForSingleFilter(containerId, applId, fileFilter, siteName, resourceManagerTypeName, timestamp, scanDirs); 
        } else {
            // If multiple quoted values are supplied, break them apart and create a queue entry for each token 
            fileFilter = DmhString.replace(fileFilter, "\n", " ");
            fileFilter = DmhString.replace(fileFilter, "\r", " ");
            DmhCSVTokenizer tokens = new DmhCSVTokenizer(fileFilter, DmhCSVTokenizer.COMMAS_AND_SPACES);
            Iterator i = tokens.getTokens().iterator();
            while (i.hasNext()) {
                String filter = (String)i.next();
                if (filter != null && filter.length() > 0) {
                    // A token that still holds a space or comma but no double quote is wrapped via
                    // quoteAndJoin with a double-quote character, so the MF= value keeps it as one
                    // filter.
                    if (filter.indexOf('"') < 0) {
                        if (filter.indexOf(' ') >= 0 || filter.indexOf(',') >= 0) {
                            List thisFilter = new ArrayList();
                            thisFilter.add(filter);
                            filter = StringUtils.quoteAndJoin(thisFilter.iterator(), '"', "");                        
                        }
                    }
    
                    queueRequestForSingleFilter(containerId, applId, filter, siteName, resourceManagerTypeName, timestamp, scanDirs);
                }
            }
        }
    }
    
    
    /**
     * Example: filter "A*", site "S1", manager type "XX", applId 5, no timestamp, scanDirs false
     * gives "MF=A* SITE=S1 XX 5 SUBDIR=N"; with type "CM" the application id is left out, giving
     * "MF=A* SITE=S1 CM SUBDIR=N".
     */
    protected static void queueRequestForSingleFilter(int containerId, int applId, String fileFilter, String siteName, String resourceManagerTypeName, String timestamp, boolean scanDirs) {
    	// for SUBDIR, specify Y or N
        StringBuffer analysisParms = new StringBuffer();
    	analysisParms.append("MF=");
    	if (!StringUtils.isEmpty(fileFilter)) {
    	    analysisParms.append(fileFilter);
    	}
    	analysisParms.append(" SITE=");
    	analysisParms.append(siteName);
    	// resourceManagerTypeName must be non-null, as equals is called on it directly.
    	boolean isChangeManResourceManager = resourceManagerTypeName.equals("CM");
    	analysisParms.append(" ");
    	analysisParms.append(resourceManagerTypeName);
    	if (!isChangeManResourceManager && applId != 0) {
    		analysisParms.append(" ");
    		analysisParms.append(applId);
    	}
    	if (!StringUtils.isEmpty(timestamp)) {
    		analysisParms.append(" TS=");
    		analysisParms.append(timestamp);
    	}
    	if (scanDirs) {
    		analysisParms.append(" SUBDIR=Y");
    	} else {
    		analysisParms.append(" SUBDIR=N");
    	}

    	// For the "CM" manager type the row refers to the application id with the application
    	// component type; for any other type it refers to the container as a library.
    	int cmpntId = isChangeManResourceManager ? applId : containerId;
    	int cmpntTypeId = isChangeManResourceManager ? DmhComponentType.ID_APPLICATION : DmhComponentType.ID_LIBRARY;
    	String sql = "INSERT INTO $(SCHEMA).dmh_analysis_queue" +
    			"(related_id_1, " +
    			"related_id_2, " +
    			"analysis_type_cd, " +
    			"cmpnt_type_id_1, " +
    			"cmpnt_type_id_2, " +
    			"create_timestamp, " +
    			"create_tool_id, " +
    			"create_user_id, " +
    			"analysis_parms" +
    			") VALUES(?, " +
    			"0, " +
                "?, " +
                "?, " +
    			"0, " +
    			"CURRENT TIMESTAMP, " +
    			"?, " +
    			"SUBSTR(USER, 1, 8), " +
    			"?" +
    			")";
    		
    	// Retry the insert on a duplicate record violation (up to 10 tries)
        int tryCount = 0;
    	// Each pass rolls back on failure before deciding; a retry re-runs the same insert with
    	// CURRENT TIMESTAMP evaluated again.
    	boolean done = false;
    	while (!done) {
            tryCount++;
            done = true;
            try {
        		Object[] parms = new Object[] {
            	    	new Integer(cmpntId), 
        	    	new Integer(10), 
        	    	new Integer(cmpntTypeId), 
        	    	new Integer(1000001), 
        	    	analysisParms.toString(), 
            	};
        		DmhDatabase.executeReusableUpdate(sql, parms);
        		DmhDatabase.commit();
            } catch (DmhException e) {
    			DmhDatabase.rollback();
                // A failure whose source is not an SQLException is rethrown unchanged without
                // logging; SQL failures are always logged with their code, state and attempt
                // number.
                if (e.getSourceException() instanceof SQLException) {
        		    SQLException sqlExc = (SQLException)e.getSourceException(); 
        		    int sqlCode = sqlExc.getErrorCode();
        		    String sqlState = sqlExc.getSQLState();
        		    String messageText = "ScanningMgr.queueRequest - queuing a component." +
            				"  cmpntId=" + cmpntId + 
                            " cmpntTypeId=" + cmpntTypeId +
                            "  SQL=" + sql +
                            "; SQLCODE=" + sqlCode + 
                            " SQLSTATE=" + sqlState +
                            " tryCount=" + tryCount;
            		DmhLog.writeAlways(messageText, e);
            		// tryCount < 10 lets attempts 1 through 9 retry on -803, so at most ten
            		// inserts run; the tenth duplicate, or any other SQL code, is wrapped and
            		// thrown.
            		if (sqlCode == -803 && tryCount < 10) {
            		    done = false;
            		} else {
            	        throw new DmhException(messageText, e);
            		}
                } else {
                    throw e;
                }
            } 
    	}
    }

    
    /**Dispatch a job from command line interface using the default JCL cards.
     */
    public static boolean startQueueProcessing() {
    	String jclCards = null;
    	return startQueueProcessing(jclCards);
    }


    /**Dispatch a job from command line interface.
     * @param jclCards - JCL stmts to be added ahead of JCL procedure in zOS batch job.
     */
    public static boolean startQueueProcessing(String jclCards) {
	// True only when submitJob reports success, in which case the success message replaces
	// lastMessage; on false, lastMessage holds whatever submitJob stored, which may date from an
	// earlier call.
	boolean submitted = false;
	if (submitJob(jclCards, currentRequest())) {
            submitted = true;
	    setLastMessage(MsgMgr.dmh5169i());
        }
        return submitted;
    }

    
    private static DmhRequest currentRequest() {
    	return DmhRequest.currentRequest();
    }

    
    /**Submit a job to process the DMH queue. False indicates infrastructural errors.
     * @param jclCards - JCL stmts to be added ahead of JCL procedure in zOS batch job.
     * @param dmhRequest - the request supplying debug switches and connection details.
     */
    public static boolean submitJob(String jclCards, DmhRequest dmhRequest) {
    	// Debug flags come from URL parameters D, L, Q and S: a positive D adds a bare -D, the
    	// others add their level, so D=1 and L=3 give " -D -L3"; zero or negative values add
    	// nothing.
    	boolean result = false;
      	StringBuffer debugInfo = new StringBuffer();
      	debugInfo.append("");
      	int d = dmhRequest.getUrlParameterInt("D");
      	int l = dmhRequest.getUrlParameterInt("L");
      	int q = dmhRequest.getUrlParameterInt("Q");
      	int s = dmhRequest.getUrlParameterInt("S");
      	if (d > 0) { debugInfo.append(" -D"); }
      	if (l > 0) { debugInfo.append(" -L").append(l); }
      	if (q > 0) { debugInfo.append(" -Q").append(q); }
      	if (s > 0) { debugInfo.append(" -S").append(s); }
      	// On MVS, the job uses the DMHQUEUE procedure with the supplied JOB card or the default
      	// when empty, and passes the debug flags as variable DBG6000.
      	if (dmhRequest.isPostProcessingOnMVS()) {
    	    	DmhJCL jcl = new DmhJCL("/lib/DMHQUEUE");
    	    	if (StringUtils.isEmpty(jclCards)) {
    	    	    jcl.useDefaultJOBCard();
    	    	} else {
    	    	    jcl.setJOBCard(jclCards);
    	    	}
    	    	jcl.useDefaultJOBLIB();
    	    	jcl.useDefaultJCLLIB();
	    	jcl.addVariable("DBG6000", debugInfo.toString()); 
    		DmhRemoteRequest remoteRequest = new DmhRemoteRequest();
    		remoteRequest.setRemoteRequest("submitJCL");
    		remoteRequest.addQueryItem("JCL", jcl.toString());
    		WsaaMessage msg = remoteRequest.getResponseMessage();
    		// Success requires no response message and a Submitted node equal to 1; a returned
    		// message is stored in lastMessage and yields false.
    		if (msg == null) {
    			result = remoteRequest.nodeInt("Submitted", 0) == 1;
    		} else {
    	    		result = false;
    			setLastMessage(msg);
    		}
      	}
      	else {
    		// Off MVS this branch either returns true or throws a DmhException wrapping any
    		// failure, so false here comes only from the MVS path.
    		try {
        		StringBuffer command = new StringBuffer();
    
      		    String hlq = dmhRequest.getWSAAHomeDirectory();
      		    String binDir = hlq + File.separator + "bin";
      		    String database = ConfigMgr.get("Common.Database.name");
      		    String userid = dmhRequest.getUserId();
      		    String password = dmhRequest.getPassword();
      		    dmhRequest.getDBSchemaName();
      		    
          		String logDir = new File(ConfigMgr.get("Common.logDir"), "DMH6000_1.log").getCanonicalPath();
        		StringBuffer logInfo = new StringBuffer();
        		// Standard error goes to the DMH6000_1.log file in the configured log directory,
        		// and standard output is merged into it.
        		logInfo.append(" ").append(" 2>\"").append(logDir).append("\" 1>&2");

        		command.append("DMH6000Run");
    	    	command.append(" ").append(database);
    		command.append(" ").append(userid);
    	    	command.append(" ").append(password);
        		command.append(" ").append(binDir).append("\\");
        		command.append(debugInfo.toString());
        		command.append(logInfo.toString());

    		    String windowTitle = DmhMessageText.getText("inventoryBean_window_title_inventory");
    		    // The prefix is inserted at position 0 after the body is built, so the minimized
    		    // start window runs the whole command from the bin directory inside one quoted cmd
    		    // /c; the closing quote is appended next.
    		    command.insert(0, "cmd /c start \"" + windowTitle + "\" /MIN /D\"" + binDir + "\" cmd /c \"");
    		    command.append("\"");
    		    
        		if (DmhLog.isEnabled) {
        			// keep the password out of the log
        			String loggedCommand = (password == null || password.length() == 0)
        					? command.toString()
        					: DmhString.replace(command.toString(), password, "********");
        			DmhLog.writeAlways("Execute command: " + loggedCommand);
        		}
        		
        		Process p = Runtime.getRuntime().exec(command.toString());
        		
        		// waitFor blocks until the "DMH6000Run.bat" has launched.
        		p.waitFor();		       
        		// The process streams are closed after waitFor so their handles are released.
        		p.getInputStream().close();
        		p.getOutputStream().close();
        		p.getErrorStream().close();

        		result = true;
        	} catch (Exception e) {
        		throw new DmhException("Executing Inventory command on NT", e);
        	}
      }

      return result;
    }

    /**
     * Returns null until a message has been stored.
     */
    public static WsaaMessage getLastMessage() {
    	return lastMessage;
    }
    private static synchronized void setLastMessage(WsaaMessage message) {
    	lastMessage = message;
    }
}
