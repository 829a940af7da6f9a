package com.ibm.dmh.qp;

/** Thrown when work can't be handled by a work manager.  
 */
public class WorkException extends Exception 
{
	public WorkException(String s)
	{
		super(s);
	}
	
	/**
	 * Wraps the cause so its message and stack trace are kept.
	 */
	public WorkException(Exception e)
	{
		super(e);
	}
}
