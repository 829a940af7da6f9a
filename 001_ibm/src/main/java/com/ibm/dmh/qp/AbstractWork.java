package com.ibm.dmh.qp;

import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.util.MutableBoolean;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/** Base class that actual Work should extend. 
 * Properties of this class can be set through member variables
 * and get/set methods.
 */
public abstract class AbstractWork 
	implements Runnable, Serializable, Cloneable
{
	/** The work name */
	String workName;
	/** How the processor of the work should operate */
	WorkRules workRules;
	// user/pw of web client.  May be null.
	String submitUser;
	String submitPw;
	// user/pw to assign to this << Thread >> with the DB.  May be null.
	String dbUser;
	String dbPw;
	int workId;
	/** The status of this Work - WorkStatus.x */
	int status;
	/** Set when the work has been canceled. */
	MutableBoolean cancelFlag;	
	IWorkListener workListener;
	
	/** Timestamp of last state change - created, running, success
	 * rejected, etc. */
	Date updateTimestamp;
	Date startTime;
	Date endTime;
	
	/** Small text description provided by subclass */
	String description;
	
	/** Text description of activity the work is doing */
	String currentActivity;

	/** Does the work; called by the work manager in whatever
	 * thread it decides. 
	 */
	public abstract void run();
	
	/** Called after this work has been completed, if a subclass
	 * needs to do something.
	 */
	public void release()
	{
	}

	/** Called after the status has been changed to accepted. */
	public void workAccepted()
	{
	}
	
	/** Called after the status has been changed to rejected. */
	public void workRejected()
	{
	}
	
	/** Called after the status has been changed to running. */
	public void workStarted()
	{
	}
	
	/** Called after the status has been changed to completed. */
	public void workCompleted()
	{
	}
	
	/** The map of FlagName to Flag. */
	private SortedMap workFlags = Collections.synchronizedSortedMap(new TreeMap());
	
	/** List of info messages */
	private List messages = Collections.synchronizedList(new LinkedList());
	/** List of warnings */
	private List warnings = Collections.synchronizedList(new LinkedList());
	/** List of Throwables */
	private List exceptions = Collections.synchronizedList(new LinkedList());
	

	/** Sets the fields managed by the work manager. */
	void setWorkManagerFields(String workName, String submitUser,
		String submitPw, WorkRules workRules, int 
		workId, int status, boolean isCanceled, IWorkListener listener)
	{
		// workRules must not be null, because its dbAuth is read below. DBAUTH_NONE clears the DB
		// user, DBAUTH_REQUEST copies the submit user and password, and DBAUTH_INIT reads them
		// from the config. Any other value leaves dbUser and dbPw as they were.
		this.workRules = workRules;
		this.workName = workName;
		this.workId = workId;
		this.status = status;
		// A new MutableBoolean is made on every call, so a flag obtained earlier from
		// getCancelFlag no longer follows this work.
		this.cancelFlag = new MutableBoolean(isCanceled);
		this.workListener = listener;
		this.submitUser = submitUser;
		this.submitPw = submitPw;
		
        // Setup the thread-bound user info as requested via workRules.
        switch (workRules.dbAuth) {
        	// no user
        	case WorkRules.DBAUTH_NONE:
        			dbUser = null;
        			dbPw = null;
        		break;
        		
        	// user provided at web screen (may be null)
        	case WorkRules.DBAUTH_REQUEST:
        			dbUser = submitUser;
        			dbPw = submitPw;
        		break;
        	// user found in config file
        	case WorkRules.DBAUTH_INIT:
        			dbUser = ConfigMgr.get("Common.Database.username");
        			dbPw = ConfigMgr.get("Common.Database.password");
		 		break;
		 	
        }
	}

	/** Called by WorkManager to change the Status of this Work, and 
	 * calls WorkListener methods appropriate for the new Status. */
	void changeStatus(int newStatus)
	{
        // The timestamp is set first, so deleteAfter counts from the latest change. The subclass
        // hook runs before the listener, and the delete check runs last. ABORTED and other values
        // get no hook or listener call, but still update the timestamp and may delete.
        status = newStatus;
		updateTimestamp = new Date(); // now
		
        // Let WorkListener know what happened with the submitted work.
        // NOTE: 'l' is the WorkListener.
        IWorkListener l = workListener;
        
        // Call the AbstractWork methods.  We call methods first, then the listener.
        switch (newStatus) {
            case WorkStatus.ACCEPTED:
	                workAccepted();
            	break;
            case WorkStatus.REJECTED:
	                workRejected();
	            	break;
            case WorkStatus.STARTED:
	                workStarted();
            		// This is set after workStarted returns, so the hook sees the previous start
            		// time, or null on the first run.
            		startTime = new Date();
            	break;
            case WorkStatus.COMPLETED:
	                workCompleted();
            		endTime = new Date();
            	break;
        }
            	
        if (l != null) {
        	switch (newStatus) {
	            case WorkStatus.ACCEPTED:
		                l.workAccepted(this);
	            	break;
	            case WorkStatus.REJECTED:
			                l.workRejected(this);
	            	break;
	            case WorkStatus.STARTED:
			                l.workStarted(this);
	            	break;
	            case WorkStatus.COMPLETED:
			                l.workCompleted(this);
	            	break;
        	}
        }

	    // Delete if we were told to.
        if (Arrays.binarySearch(workRules.deleteIfStateIn, newStatus) >= 0) {
           	// Arrays.binarySearch needs deleteIfStateIn sorted ascending; an unsorted array can
           	// miss a match. Deletion happens after the listener has been told.
           	WorkProcessor.deleteWork(this);
        }
	}
	


	/** Returns the flag marking this work as canceled. */	
	public MutableBoolean getCancelFlag()
	{
		// This is null until setWorkManagerFields has run.
		return cancelFlag;
	}
	
	
	/** Return the flag object of a particular name, or null. */
	protected MutableBoolean getFlag(String flagName)
	{
		WorkFlag wf = (WorkFlag)workFlags.get(flagName);
		return (wf==null) ? null : wf.isSet; 
	}
	
	/** Create a flag of a particular name, with the given initial value */
	protected void createFlag(String flagName, boolean initIsSet)
	{
		// A name that already exists replaces the earlier flag. The name is also used as the
		// label.
		workFlags.put(flagName, new WorkFlag(flagName, flagName, initIsSet));
	}

	/** Get all WorkFlag objects */
	public WorkFlag[] getFlags()
	{
		// Returns a copy in ascending flag-name order; later changes to the map don't show in it.
		return (WorkFlag[])workFlags.values().toArray(new WorkFlag[workFlags.size()]);
	}

	/** Adds a line into the messages buffer
	 * @param msg the message.  MsgMgr methods can be used.
	 */
	public void addMessage(String msg)
	{
		messages.add(msg);
	}
	
	public String[] getMessages()
	{
		// Returns a copy in the order the messages were added.
		return (String[])messages.toArray(new String[messages.size()]);
	}

	/** Adds a line into the warning buffer
	 * @param msg the warning.
	 */
	public void addWarning(String msg)
	{
		warnings.add(msg);
	}
	
	/** Adds an exception into the exception buffer
	 * @param t the exception.
	 */
	public void addException(Throwable t)
	{
		exceptions.add(t);
	}

	public Throwable[] getExceptions()
	{
		return (Throwable[])exceptions.toArray(new Throwable[exceptions.size()]);
	}
	
	public String[] getWarnings()
	{
		return (String[])warnings.toArray(new String[warnings.size()]);
	}
	

	/** Marks the status of this work as aborted. */
	public void markAborted()
	{
		// ABORTED calls no hook or listener method. Both work managers keep it instead of
		// overwriting it with completed.
		changeStatus(WorkStatus.ABORTED);
	}

	
	public int getStatus()
	{
		return status;
	}
	
	public String getStatusText()
	{
		return WorkStatus.getLocalizedStatusText(status);
	}

	protected boolean statusIsIn(int[] s)
	{
		return WorkStatus.statusIsIn(status, s);
	}
	
	public int getWorkId()
	{
		return workId;
	}
	
	/** Gets the date after which we should automatically be deleted, or
	 * null if this work shouldn't be deleted. */
	public Date deleteAfter()
	{
		// Dont delete active work!!
		if (statusIsIn(new int[]{WorkStatus.COMPLETED, WorkStatus.REJECTED, WorkStatus.ABORTED, WorkStatus.INDETERMINATE})) {

			// If hes been canceled, and the rules say delete canceled work
			if (cancelFlag.value && workRules.deleteIfCanceled) {
				// Only COMPLETED, REJECTED, ABORTED and INDETERMINATE count as finished; any other
				// status returns null.
				// Canceled work whose rules ask for it is due at once.
				return new Date();
			}
			
			if (workRules.deleteAfter != Long.MAX_VALUE) {
	      		// deleteAfter is an offset in milliseconds from the last status change, and
	      		// Long.MAX_VALUE means never. For example, 3600000 and a last change at T give T
	      		// plus one hour.
	      		return new Date(workRules.deleteAfter + updateTimestamp.getTime());
			}
		}
      return null;
	}


	/** Mark that the Work is doing a particular activity. */
	protected void setCurrentActivity(String currentActivity)
	{
		this.currentActivity = currentActivity;
		Logger l = LoggerMgr.getMainLogger();
		// The text is only built when level 2 is logged. For example, work "scan" doing "parse"
		// logs "[QP:scan]-parse".
		if (l.isLogged(2)) {
			l.log(2, new StringBuffer().append("[QP:").
				append(workName).append("]").append("-").
				append(currentActivity).toString());
		}
	}
	
	public String getCurrentActivity()
	{
		return currentActivity;
	}
	
	/** Sets a string identifying how this work was submitted.
	 * Subclasses can also override getDescription() instead.
	 */
	public void setDescription(String s)
	{
		this.description = s;
	}

	public String getDescription()
	{
		return description;
	}
	


	/** @return the placeholder text "$X{RealUrl}", which is substituted
	 * with the url to submit this work again.
	 */
	public String getUrlInfo()
	{
		return "$X{RealUrl}";
	}
	

	/** Get when this work finished */
	public Date getEndTime()
	{
		return endTime;
	}
	
	/** Get when this work started */
	public Date getStartTime()
	{
		return startTime;
	}

	/** Get when this work was last updated */
	public Date getUpdateTimestamp()
	{
		return updateTimestamp;
	}

	
	/** Get the user submitting the work */
	public String getSubmitUser()
	{
		return submitUser;
	}

	/** Get the user that will be assigned to the DB thread running this AbstractWork.
	 * This could be null, the submitUser, or a configured user. 
	 */
	public String getDbUser()
	{
	    return dbUser;
	}

	/** Get the name of the work */ 
	public String getWorkName()
	{
		return workName;
	}
	
	/** Get the work rules */
	public WorkRules getWorkRules()
	{
		return workRules;
	}
	
	/** Implements Cloneable compatible for shallow clone */
	public Object clone() throws CloneNotSupportedException
	{
		// The clone shares the cancel flag, work flags, message lists and listener with the
		// original.
		return super.clone();
	}
}
