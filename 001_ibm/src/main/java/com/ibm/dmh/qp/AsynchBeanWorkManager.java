package com.ibm.dmh.qp;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.websphere.asynchbeans.Work;
import com.ibm.websphere.asynchbeans.WorkEvent;
import com.ibm.websphere.asynchbeans.WorkListener;
import com.ibm.websphere.asynchbeans.WorkManager;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/** A wrapper for the real AsynchBeans WorkManager, looked up by its JNDI name. 
 * This class implements the IWorkManager interface which provides a standard
 * way of starting Work.
 */
public class AsynchBeanWorkManager implements IWorkManager
{
	/** The "real" WorkManager provided by WAS */
	private WorkManager abWorkManager;
	
	/** Looks up the WAS AsynchBeans WorkManager supplying the JNDI name of 
	 * the WM instance.  The JNDI instance looks like:<br>
	 * <pre>wm/default</pre>
	 * @param jndiName JNDI name to WM instance. 
	 */
	public AsynchBeanWorkManager(String jndiName)
		throws WorkException
	{
		try {
			InitialContext ic = new InitialContext();
			try {
				// Any lookup failure becomes a WorkException naming the JNDI name. The outer catch
				// only covers creating the InitialContext.
				abWorkManager = (WorkManager)ic.lookup(jndiName);
			} catch (Exception e) {
				throw new WorkException("WSAA:  Couldn't find ["+jndiName+"].");
			}
		} catch (NamingException e) {
			throw new WorkException(e);
		}
	}
	

	/** Use the real AsynchBeans WorkManager.  For every Work
	 * that we start, ABWorkWrapper wraps it with a Work class, and
	 * implements callback methods so we can update the local work
	 * with status changes propagated from AsynchBeans.
	 */
	public void startWork(AbstractWork w)
		throws WorkException
	{
		try {
			ABWorkWrapper abww = new ABWorkWrapper(w);
			// The wrapper is passed both as the Work and as its listener, so the AsynchBeans
			// callbacks update w. Long.MAX_VALUE is the longest start timeout.
			abWorkManager.startWork(abww, Long.MAX_VALUE, abww);
		} catch (com.ibm.websphere.asynchbeans.WorkException e) {
			e.printStackTrace(System.err);
			throw new WorkException(e);
		}
	}

	
	/** Marks the work as rejected unless it is running. */
	public void remove(AbstractWork w)
	{
		// If we're 'running' then dont attempt to interrupt thread.
		synchronized (w) {
			if (w.status != WorkStatus.STARTED) {
				// Running work is left alone. Other work is marked rejected, which makes run() and
				// workStarted skip it.
				w.changeStatus(WorkStatus.REJECTED);
			}
		}
	}

	/** Theres no explicit method to shutdown or destroy an AsynchBeans
	 * WorkManager instance, so we do nothing. */
	public void shutdown()
	{
	}
	
	/** Wraps the real work, and implements the AsynchBeans callbacks workAccepted(),
	 * workRejected(), workStarted(), workCompleted() to know which state the work
	 * switches to.
	 */
	private class ABWorkWrapper implements Work, WorkListener
	{
		private AbstractWork w;
		
		public ABWorkWrapper(AbstractWork w)
		{
			this.w = w;
		}
		
		public void release()
		{
			try {
				// Throwables are kept on the work instead of going back to the container.
				w.release();
			} catch (Throwable t) {
				w.addException(t);
			}
		}
	
		/** Runs the work as the DB user, unless it has already been rejected
		 * while waiting for a thread. */
		public void run()
		{
			try {
				// Rejected work is not run. The DB user is bound to this thread before run(), so
				// database calls made in run use it.
				if (w.status != WorkStatus.REJECTED) {
					DbAdmin.setThreadUser(w.dbUser, w.dbPw);
					w.run();
				}
			} catch (Throwable t) {
				w.addException(t);
			}
		}

		public void workAccepted(WorkEvent we)
		{
			w.changeStatus(WorkStatus.ACCEPTED);
			Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
			if (fl.isLogged(3)) {
				fl.log(3, MsgMgr.dmh9999i(" AsynchBeanWorkManager.ABWorkWrapper.workAccepted on "+Thread.currentThread().toString()));
			}
		}
		
		public void workRejected(WorkEvent we)
		{
			w.changeStatus(WorkStatus.REJECTED);
			Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
			if (fl.isLogged(3)) {
				fl.log(3, MsgMgr.dmh9999i(" AsynchBeanWorkManager.ABWorkWrapper.workRejected on "+Thread.currentThread().toString()));
			}
		}

		public void workStarted(WorkEvent we)
		{
			Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
			// Work rejected while it waited is not moved to running.
			synchronized (w) {
				if (w.status != WorkStatus.REJECTED) {
					w.changeStatus(WorkStatus.STARTED);
					if (fl.isLogged(3)) {
						fl.log(3, MsgMgr.dmh9999i(" AsynchBeanWorkManager.ABWorkWrapper.workStarted on "+Thread.currentThread().toString()));
					}
				} else {
					if (fl.isLogged(3)) {
						fl.log(3, MsgMgr.dmh9999i(" AsynchBeanWorkManager.ABWorkWrapper.workStarted but already REJECTED on "+Thread.currentThread().toString()));
					}
				}
			}
		}

		public void workCompleted(WorkEvent we)
		{
			Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
			// Aborted and rejected statuses are kept; the log text says REJECTED for both.
			if ((w.status != WorkStatus.ABORTED) && (w.status != WorkStatus.REJECTED)) {
				w.changeStatus(WorkStatus.COMPLETED);
				if (fl.isLogged(3)) {
					fl.log(3, MsgMgr.dmh9999i(" AsynchBeanWorkManager.ABWorkWrapper.workCompleted on "+Thread.currentThread().toString()));
				}
			} else {
				if (fl.isLogged(3)) {
					fl.log(3, MsgMgr.dmh9999i(" AsynchBeanWorkManager.ABWorkWrapper.workCompleted but already REJECTED on "+Thread.currentThread().toString()));
				}
			}
		}
	}

}
