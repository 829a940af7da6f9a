package com.ibm.dmh.qp;

/** Make available a startWork() method. 
 */
public interface IWorkManager 
{
	public void startWork(AbstractWork aw)
		throws WorkException;

	/**
	 * Both implementations leave running work untouched and mark other work rejected.
	 */
	public abstract void remove(AbstractWork w);

	public void shutdown();
}
