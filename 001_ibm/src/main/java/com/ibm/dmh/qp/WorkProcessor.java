package com.ibm.dmh.qp;

import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.util.MutableBoolean;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * <p>
 * WorkProcessor Class. 
 * </p>
 */

public class WorkProcessor {
	// This map stores key: workManagerName, value IWorkManager
	static public Map workManagers = new HashMap();
	
	// These maps store key: workId, value: AbstractWork, and 
	//  key: workName, value: AbstractWork
	// So if user passes in workId we can look up AbstractWork and 
	// we can look up previous work object by name
	private static SortedMap workIdMap =
		Collections.synchronizedSortedMap(new TreeMap());
	/**
	 * Holds at most one work object per name, the latest one not REJECTED.
	 */
	private static SortedMap workNameMap =
		Collections.synchronizedSortedMap(new TreeMap());

	// In order to avoid storing all complete jobs in the maps forever,
	// we clean them up every N calls
	private static int cleanUpAfterNCalls = 100;

	private static Logger logger = LoggerMgr.getMainLogger();

	// Init flag set after init() is complete
	private static boolean isInitialized = false;

	// addWork throws this exception if it isn't null
	public static WsaaException initException = null;

	// Only call shutdown once, ignore other calls
	private static boolean shutdownCalled = false;

	// This is a simple non-recycling ID unique all jobs
	private static int nextWorkUID = 1;

	// Initialize when class is loaded for just this VM only
	static {
		// Runs once, when the class is loaded.
		initialize();
	}

	/**
	 * Initialize the WorkProcessor and the work managers it uses.
	 * This static method only initializes the WorkProcessor and work managers 
	 * the first time its called for a given VM.  Subsequent calls are ignored. 
	 * Any problem encountered is caught, logged and stored in initException.
	 */
	private synchronized static void initialize() {
		if(isInitialized) return;

		try {
			// test for AsynchBeans in classpath, if useAB=true and not found, we use the backup
			boolean useAB = ConfigMgr.getBoolean("WorkProcessor.useAsynchBeansIfPresent");
			
			// Get list of work managers
			String wmNames[] = StringUtils.split(ConfigMgr.get("WorkProcessor.workManagers"), ',');
			String wmName = null;

			// Class.forName throws when the AsynchBeans classes are absent; the catch logs it and
			// that name falls back to a backup manager below.
			if(useAB) {
				for(int i=0; i<wmNames.length; i++) {
					wmName = wmNames[i];
					try {
						Class.forName("com.ibm.websphere.asynchbeans.WorkManager");
						String jndi = ConfigMgr.get("WorkProcessor.AsynchBeanWorkManagerJNDIs." + wmName);
						workManagers.put( wmName, new AsynchBeanWorkManager(jndi) );
					} catch (Exception cnfe) {
						logger.logErr(1, "WARNING:  AsynchBean work manager lookup failed for wm=[" + wmName + "].  Backup work manager will be used.");
					}
				}
			}

			// Create backup work managers if they weren't initialized above
			for(int i=0; i<wmNames.length; i++) {
				wmName = wmNames[i];

				// Skips names that already got an AsynchBean manager above.
				if(!workManagers.containsKey(wmName)) {
					workManagers.put(wmName, new BackupWorkManager(
						ConfigMgr.getInt("WorkProcessor.Backup_" + wmName + ".threadPoolSize"),
						ConfigMgr.getInt("WorkProcessor.Backup_" + wmName + ".queueSize"),
						ConfigMgr.getInt("WorkProcessor.Backup_" + wmName + ".threadPriority")));
				}
			}
			
			// Initialize work rules
			WorkRules.init();

			int numRead = 0;
			String shutdownPersistFile =
				ConfigMgr.get("WorkProcessor.shutdownPersistFile");

			// Load list of incomplete work units from file
			File persistCache = new File(shutdownPersistFile);
			ObjectInputStream ois = null;
			if (persistCache.exists()) {
				try {
					ois = new ObjectInputStream(new FileInputStream(persistCache));
					LinkedList list = (LinkedList) ois.readObject();

					for (Iterator i = list.iterator(); i.hasNext();) {
						AbstractWork w = (AbstractWork) i.next();

						// Previously running jobs are ACCEPTED again under RESTART_REQUEUE, otherwise INDETERMINATE
						if (w.status == WorkStatus.STARTED)
							w.status = (w.workRules.persistRestartAction == WorkRules.RESTART_REQUEUE ? WorkStatus.ACCEPTED : WorkStatus.INDETERMINATE);

						// Keeps newly issued IDs above every restored one; a restored workId of 41
						// makes the next new ID at least 42.
						nextWorkUID = Math.max(nextWorkUID, w.workId + 1);
						numRead++;

						// Restored work keeps its persisted ID, name and rules; this goes straight
						// to the private overload, so no rules lookup or initException check
						// happens. Work restored as INDETERMINATE is mapped but never started,
						// because only UNKNOWN or ACCEPTED work is started.
						addWork(w);
					}
				} catch (Exception e) {
					LoggerMgr.getMainLogger().logErr(1, "Error occurred while trying to reload persisted work objects in ["
						+ shutdownPersistFile + "]", e);
				} finally {
					try { if (ois != null) ois.close(); } catch (IOException ioe) {}
				}

				// Delete the persist file once it has been read
				persistCache.delete();
			}

			logger.log(1, "Read [" + numRead + "] work entries from [" + shutdownPersistFile + "].");

		} catch (Throwable e) {
			initException =
				new WsaaException(
					"Unexpected exception in WorkProcessor.init(). ",
					e);
			logger.logErr(1, "Exception occurred in WorkProcessor.initialize()", e);
		}

		// Ensure flag set so this is never run again
		isInitialized = true;
	}

	/**
	 * <p>Adds a unit of work to the WorkProcessor, returning the work ID 
	 * that was assigned to this work.  An exception is thrown if no 
	 * WorkRules are defined for this work name.
	 * <p>
	 * Note that work can still not execute immediately depending on the specified queue 
	 * throttling rules.  This is an asynchronous call; after completing the call, 
	 * work may or may not have started. The status of the work is indicated immediately 
	 * in the method response.
	 *</p> 
	 *
	 * @param  workName the name of the work, used to look up its WorkRules
	 * @param  work an AbstractWork object with some defined behavior
	 * @param  userId the userId the work is running under
	 * @param  password the password for this userId
	 * @param  workListener the listener for this work
	 *
	 * @return workUID a unique ID for this work
	 */
	public static int addWork(
		String workName,
		AbstractWork work,
		String userId,
		String password,
		IWorkListener workListener) throws WsaaException {
		if (initException != null)
			throw initException;

		WorkRules rules = WorkRules.getWorkRules(workName);

		if (rules == null)
			throw new WsaaException(MsgMgr.dmh7901e(workName));

		return addWork(workName, work, userId, password, rules, workListener);
	}

	/**
	 * <p>Adds a unit of work to the WorkProcessor with no work listener callback.  Returns the work ID 
	 * that was assigned to this work.  An exception is thrown if no 
	 * WorkRules are defined for this work name.
	 * <p>
	 * Note that work can still not execute immediately depending on the specified queue 
	 * throttling rules.  This is an asynchronous call; after completing the call, 
	 * work may or may not have started. The status of the work is indicated immediately 
	 * in the method response.
	 *</p> 
	 *
	 * @param  workName the name of the work, used to look up its WorkRules
	 * @param  work an AbstractWork object with some defined behavior
	 * @param  userId the userId the work is running under
	 * @param  password the password for this userId
	 *
	 * @return workUID a unique ID for this work
	 */
	public static int addWork(
		String workName,
		AbstractWork work,
		String userId,
		String password) throws WsaaException {
		return addWork(workName, work, userId, password, null);
	}

	private static int addWork(
		String workName,
		AbstractWork work,
		String userId,
		String password,
		WorkRules rules,
		IWorkListener workListener) {
		work.setWorkManagerFields(
			workName,
			userId,
			password,
			rules,
			getWorkUID(),
			0,
			false,
			workListener);

		return addWork(work);
	}

	/**
	 * <p>Retrieve and remove the specified unit of work from the queue;
	 * returns null if work object not found or is still on the queue.</p>
	 */
	public static AbstractWork popWorkUnit(int workUID) {
		AbstractWork workUnit = (AbstractWork) workIdMap.get(new Integer(workUID));

		// If work not found, return null
		if (workUnit == null)
			return null;

		// If work is still on queue, return null
		if (workUnit.statusIsIn(new int[] { WorkStatus.ACCEPTED, WorkStatus.STARTED }))
			return null;

		// Finally, delete it and return it
		deleteWork(workUnit);

		return workUnit;
	}

	/**
	 * <p>Retrieve the specified unit of work; returns null if work object not found.  
	 * Use this method to programmatically check on the result of some work.</p>
	 */
	public static AbstractWork peekWorkUnit(int workUID) {
		return (AbstractWork)workIdMap.get(new Integer(workUID));
	}

	/**
	 * <p>Retrieve current status of a unit of work by ID; returns -1 if work object not found.</p>
	 */
	public static int getStatus(int workUID) {
		AbstractWork w = (AbstractWork)workIdMap.get(new Integer(workUID));
		// -1 means unknown ID, and is never a real status.
		return (w==null ? -1 : w.status);
	}

	/**
	 * <p>Retrieve the work ID of the work object registered under a given work name.
	 * Returns -1 if no work object of that name is found.</p>
	 */
	public static int getWorkId(String workName) {
		AbstractWork w = (AbstractWork)workNameMap.get(workName);
		return (w==null ? -1 : w.workId);
	}

	/**
	 * <p>Method to view all work currently submitted to the WorkProcessor.
	 * <p> 
	 */
	public static AbstractWork[] viewWorkUnitsInQueue() {
		// First, remove old (complete) jobs from the id and name maps
		cleanUpMaps();

		// Copy work to array to detach it from queue so it can be safely iterated on
		ArrayList a = new ArrayList();
		// Holds the map's lock while copying, as iteration over a synchronized map's view
		// requires.
		synchronized(workIdMap) {
			for(Iterator i=workIdMap.values().iterator(); i.hasNext();) {
				a.add(i.next());
			}
		}

		return (AbstractWork[])a.toArray(new AbstractWork[a.size()]);
	}
	
	/**
	 * <p>Cancels work enqueued with WorkProcessor.  Returns true if work was canceled, or
	 * false if this work wasn't canceled because it was not enqueued or running, or was already canceled.</p>
	 */
	public static boolean cancelWork(AbstractWork w) {
		if(w == null) return false;

		WorkRules rules = w.workRules;

		// If work is running or enqueued and not already cancelled, tag it as cancelled
		if(w.statusIsIn(new int[]{ WorkStatus.ACCEPTED, WorkStatus.STARTED })
		   && w.cancelFlag.value == false)
		{
			// The flag is set before removal from the manager, so running work can see it and
			// stop.
			w.cancelFlag.value = true;
			getWorkManager(rules.workManager).remove(w);

			// deleteWork removes the work only if it is already REJECTED, COMPLETED, ABORTED or
			// INDETERMINATE.
			if (rules.deleteIfCanceled) {
				deleteWork(w);
			}
			return true;
		}

		return false;
	}

	/**
	 * <p> Shutdown the WorkProcessor and work managers.  Work marked for persistence
	 * is written to the shutdown persist file, then each work manager is shut down.  
	 * </p>
	 * <p>Only the first method call for a given VM will have any effect.
	 * </p><p> (So generally, you call this method only at VM shutdown time.)</p>
	 */
	public synchronized static void shutdown() throws Exception {
		// Only the first call has any effect; later calls return at once.
		if(shutdownCalled)
			return;
		else
			shutdownCalled = true;

		// Get shutdown persist file name from config
		String persistFile = ConfigMgr.get("WorkProcessor.shutdownPersistFile");
		File f = new File(persistFile);

		// If cache file exists, delete it; always do a fresh write
		if(f.exists()) f.delete();
		
		// If file parent directory doesnt already exist, attempt to create it
		File parentDir = f.getParentFile();
		if(parentDir != null && !parentDir.exists()) parentDir.mkdirs();

		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f));

		List persistedWork = new LinkedList();

		// Stream out all work currently in queues that
		// 1) is marked persistOnShutdown
		// 2) has a status in one of the values in the persistIfStateIn array
		int numWritten = 0;
		// Iterating a synchronized map's view needs the map's own lock held, or concurrent puts
		// can break the iteration.
		synchronized(workIdMap) {
			Iterator i = workIdMap.values().iterator();
			while(i.hasNext()) {
				AbstractWork w = (AbstractWork)i.next();
				WorkRules wr = w.workRules;
	
				// The copy is taken before the cancel flag is set on the original.
				if(wr.persistOnShutdown && w.statusIsIn(wr.persistIfStateIn)) {
					// Clone, we dont know if it'll be stopped or possibly restarted
					AbstractWork copy = (AbstractWork)w.clone();

					// Set the cancel flag; if possible work will honor this and stop itself
					if(wr.cancelOnShutdown && w.status == WorkStatus.STARTED)
						w.cancelFlag.value = true;
	
					try {
						oos.writeObject(copy);
						persistedWork.add(copy);
						numWritten++;
					} catch(Exception e) {
						logger.logErr(1, "Could not persist work object [" + w.workName + "]", e);
					}
				}
			}
		}

		// Rewrite the file with the whole list of persisted work, which is what initialize() reads back
		try {
			// Reopening the FileOutputStream truncates the file, so it ends up holding only the
			// single LinkedList that initialize() reads back.
			oos.close();
			oos = new ObjectOutputStream(new FileOutputStream(f));
			oos.writeObject(persistedWork);
			logger.log(1, "Wrote [" + numWritten + "] work entries to [" + persistFile + "].");
		} catch(Exception e) {
			logger.logErr(1, "Could not persist work object list.", e);
		} finally {
			oos.close();
		}

		logger.log(1, "Shutting down work managers.");
		for(Iterator i=workManagers.values().iterator(); i.hasNext();) {
			((IWorkManager)i.next()).shutdown();
		}
		// After this no manager is found, so later added work is REJECTED with an exception.
		workManagers.clear();
	}

	/**
	 * <p>
	 * Deletes the specified work object so it can no longer be retrieved.  A work object is only
	 * deleted if its status is REJECTED, COMPLETED, ABORTED or INDETERMINATE.
	 * Returns true if work was deleted or false if work was not deleted 
	 * (because it was not complete or work object not found). 
	 *</p> 
	 *
	 * @param  w a fully-configured AbstractWork object
	 */
	public static boolean deleteWork(AbstractWork w) {
		if(w == null) return false;

		if(w.statusIsIn(new int[]{ WorkStatus.REJECTED, WorkStatus.COMPLETED, WorkStatus.ABORTED, WorkStatus.INDETERMINATE })) {
			workIdMap.remove(new Integer(w.workId));
			// Removes the name entry only if it still points to this object, because newer work
			// with the same name may have replaced it.
			synchronized (workNameMap) {
				if(w.workName!=null && workNameMap.get(w.workName)==w)
					workNameMap.remove(w.workName);
			}

			return true;
		}

		return false;
	}

	public static void setFlag(int workUID, String flagName) {
		AbstractWork w = (AbstractWork)workIdMap.get(new Integer(workUID));
	
		if(w != null) {
			MutableBoolean b = w.getFlag(flagName);
			if(b != null)
				b.value = true;
		}
	}

	private static int addWork(AbstractWork w) {
		WorkRules wr = w.workRules;
		IWorkManager mgr = getWorkManager(wr.workManager);
		// Work with no manager is never put in the maps, so its ID gives null from peekWorkUnit
		// and -1 from getStatus.
		if (mgr == null) {
			w.addException(new WorkException("WorkManager for queue [" + wr.workManager +"] not found."));
			w.changeStatus(WorkStatus.REJECTED);
			return w.workId;
		}

		// Cleanup expired work units every cleanUpAfterNCalls
		if(w.workId % cleanUpAfterNCalls == 0) cleanUpMaps();

		/*
		 * Evaluate duplicate-name rules when work with this name is still
		 * enqueued or running and not cancelled.
		 */
		synchronized (workNameMap) {
		boolean addWorkToMapFlag = true;
		if(w.workName != null && workNameMap.containsKey(w.workName)) {
			AbstractWork existingWork = (AbstractWork) workNameMap.get(w.workName);

			// Only live work counts as a duplicate: enqueued or running and not already cancelled.
			if (existingWork.statusIsIn(new int[] { WorkStatus.ACCEPTED, WorkStatus.STARTED })
				&& existingWork.cancelFlag.value != true)
			{
				// With DUP_REQUEUE the old work is only flagged; the new work goes on to replace
				// it in the name map.
				if (wr.dupAction == WorkRules.DUP_REQUEUE) {
					// Cancel previously running job so new one can run in its place
					existingWork.cancelFlag.value = true;

					existingWork.addException(
						new WorkException(
							"Work object with same name was readded to queue with dupFlag set to [DUP_REQUEUE].  Name=["
								+ existingWork.workName
								+ "], Old ID=["
								+ existingWork.workId
								+ "], New ID=["
								+ w.workId
								+ "]"));
				} else if (wr.dupAction == WorkRules.DUP_REJECT) {
					// Keep the rejected job in the maps unless REJECTED is in deleteIfStateIn
					addWorkToMapFlag = Arrays.binarySearch(wr.deleteIfStateIn, WorkStatus.REJECTED) < 0;

					// Set new job to REJECTED and add exception recording this
					w.changeStatus(WorkStatus.REJECTED);
					w.addException(
						new WorkException(
							"Work object with same name is already on the queue and in the accepted state, and dupFlag was set to [DUP_REJECT].  Name=["
								+ existingWork.workName
								+ "], ID=["
								+ existingWork.workId
								+ "]"));
				}// otherwise the old work is left alone
			}
		}
		
		if (addWorkToMapFlag) {
			// Store in the maps for later retrieval first
			workIdMap.put(new Integer(w.workId), w);
			// REJECTED work never replaces the name entry, so a rejected duplicate leaves the
			// live work registered under that name.
			if (w.workName != null && (w.status != WorkStatus.REJECTED)) {
				workNameMap.put(w.workName, w);
			}

			try {    			    			
			    // Only UNKNOWN or ACCEPTED work is started; work already REJECTED is mapped but never
			    // handed to the manager.
			    if(w.statusIsIn(new int[]{WorkStatus.ACCEPTED, WorkStatus.UNKNOWN}))
			        mgr.startWork(w);
			} catch(WorkException e) {
				w.changeStatus(WorkStatus.REJECTED);
				w.addException(e);
			}
		}
		}
		
		return w.workId;
	}

	/**
	 * Synchronized so concurrent callers never get the same ID.
	 */
	private synchronized static int getWorkUID() {
		return nextWorkUID++;
	}

	private static void cleanUpMaps() {
		long now = (new Date()).getTime();

		List expiredWork = new LinkedList();
		List expiredNames = new LinkedList();

		// Build up a list of work IDs that are old enough to be deleted
		synchronized (workIdMap) {
			for (Iterator i = workIdMap.values().iterator(); i.hasNext();) {
				AbstractWork w = (AbstractWork) i.next();

				Date d = w.deleteAfter();
				// A null deleteAfter means the work never expires here.
				if ((d != null) && (d.getTime() < now)) {
					expiredWork.add(new Integer(w.workId));
					if (w.workName != null)
						expiredNames.add(w);
				}
			}
		}

		// Remove all work IDs identified as expired from hash map
		workIdMap.keySet().removeAll(expiredWork);
		synchronized (workNameMap) {
			for (Iterator i = expiredNames.iterator(); i.hasNext();) {
				AbstractWork w = (AbstractWork) i.next();
				if (workNameMap.get(w.workName) == w)
					workNameMap.remove(w.workName);
			}
		}
	}

	private static IWorkManager getWorkManager(String queueName) {
		return (IWorkManager) workManagers.get(queueName);
	}

	
}
