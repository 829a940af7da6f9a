package com.ibm.dmh.qp;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;

import edu.emory.mathcs.backport.java.util.concurrent.BlockingQueue;
import edu.emory.mathcs.backport.java.util.concurrent.LinkedBlockingQueue;
import edu.emory.mathcs.backport.java.util.concurrent.RejectedExecutionException;
import edu.emory.mathcs.backport.java.util.concurrent.ThreadFactory;
import edu.emory.mathcs.backport.java.util.concurrent.ThreadPoolExecutor;
import edu.emory.mathcs.backport.java.util.concurrent.TimeUnit;

/** Work manager backed by a local thread pool.
 */
public class BackupWorkManager
implements IWorkManager
{

	LinkedBlockingQueue queue;
	ThreadPoolExecutor tpExecutor;
	
	
	/** Constructor of backup work manager. 
	* @param threadPoolSize number of threads.
	* @param queueSize the number of items to buffer.  Tasks waiting in the queue
	* are submitted work waiting for a free thread.
	* @param threadPriority the priority of the worker threads.  
	*/
	public BackupWorkManager(int threadPoolSize, int queueSize, int threadPriority)
	{
		// queueSize is the queue capacity. Once the queue is full and every thread is busy,
		// execute throws and the work is marked rejected.
		queue = new LinkedBlockingQueue(queueSize);
		
		// Create the Executor by passing it a factory for our threads.
		tpExecutor = new WsaaThreadPoolExecutor(threadPoolSize, queue, 
			threadPriority);
	}
	
	/** Puts the AbstractWork in the pool, or marks it rejected if the pool
	 * won't take it.
	 */
	public void startWork(AbstractWork w) throws WorkException
	{
		try {
			w.changeStatus(WorkStatus.ACCEPTED);
			tpExecutor.execute(w);
		}
		// RejectExecutionException does implement graceful rejection
		catch (RejectedExecutionException e) {
			w.changeStatus(WorkStatus.REJECTED);
			w.addException(e);
		}
	}
	
	
	public void shutdown()
	{
		LoggerMgr.getMainLogger().log(1, 
			new StringBuffer().append("BackupWorkManager[").
				append(this).append("].shutdown() called.").toString());

		tpExecutor.shutdown();
	}
	
	/** Removes a work from the pool unless it is running, and tells the
	 * work it was rejected.
	 */
	public void remove(AbstractWork w)
	{
		synchronized (w) {
			if (w.status != WorkStatus.STARTED) {
				// This takes the work out of the queue if it is still waiting there, so no thread
				// picks it up.
				tpExecutor.remove(w);
				w.changeStatus(WorkStatus.REJECTED);
			}
		}
	}
	
	/** A ThreadPoolExecutor that updates the status of the work before
	* and after it runs. */ 
	private class WsaaThreadPoolExecutor extends ThreadPoolExecutor
	{
		/** @param threadPoolSize the fixed number of worker threads.
		* @param queue the queue holding work waiting for a thread.
		* @param threadPriority the priority of the worker threads.
		*/
		public WsaaThreadPoolExecutor(int threadPoolSize, BlockingQueue queue,
			int threadPriority)
		{
			// Core and maximum size are equal, so the 60 second keep-alive never retires threads.
			super(threadPoolSize, threadPoolSize, 60, TimeUnit.SECONDS, queue,
				new WsaaThreadFactory(threadPriority));
		}

		/** Before running, binds the DB user of the Work to the thread and
		* updates the status to RUNNING, unless the work was rejected.
		*/
		protected void beforeExecute(Thread t, Runnable r)
		{
			super.beforeExecute(t, r);
			AbstractWork w = (AbstractWork)r;
			synchronized (w) {
				if (w.status != WorkStatus.REJECTED) {
					// The DB user is bound before the running status, so listeners and run() already
					// see it on this thread.
					DbAdmin.setThreadUser(w.dbUser, w.dbPw);
					w.changeStatus(WorkStatus.STARTED);
				}
			}
		}

		/** Marks the work completed and transfers any abnormal termination
		 * throwable to the AbstractWork.
		 */
		protected void afterExecute(Runnable r, Throwable t)
		{
			super.afterExecute(r,t);
			AbstractWork w = (AbstractWork)r;
			
			// If hes not already marked as ABORTED, mark done.
			if (w.status != WorkStatus.ABORTED) {
				// Work marked aborted during run keeps that status.
				w.changeStatus(WorkStatus.COMPLETED);
			}
			if (t != null) {
				// t is non-null only when a throwable escaped run().
				w.addException(t);
			}
		}
	}
	

	/** Creates the worker threads with the configured priority.
	 */
	private class WsaaThreadFactory implements ThreadFactory
	{
		private int threadPriority;
		
		public WsaaThreadFactory(int threadPriority)
		{
			this.threadPriority = threadPriority;
		}
		public Thread newThread(Runnable r)
		{
			Thread t = new Thread(r);
			t.setPriority(threadPriority);
			return t;
		}
	}

}
