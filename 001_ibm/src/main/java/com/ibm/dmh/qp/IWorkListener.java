package com.ibm.dmh.qp;

/** Listener for status changes of work: accepted, rejected,
* started running or finished.
*/
public interface IWorkListener
{
	/** Called when work has been accepted for processing */
	public void workAccepted(AbstractWork aw);
	
	/** Called when work has been rejected.  This can happen 
	 * if a pool manager gets overloaded, or the async bean
	 * manager has a problem. */
	public void workRejected(AbstractWork aw);
	
	/** Called when work has started executing. */
	public void workStarted(AbstractWork aw);
	
	/** Called after work has completed execution. */
	public void workCompleted(AbstractWork aw);
}
