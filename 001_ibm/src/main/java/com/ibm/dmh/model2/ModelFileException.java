package com.ibm.dmh.model2;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.Status;

/**
 * This exception is thrown when a data model file cannot be loaded without errors.
 */

public class ModelFileException extends WsaaException
{
	/**
	 * This ModelFileException's underlying filename.
	 */
	protected String configFileName;

	/**
	 * This ModelFileException's underlying Status class.
	 */
	protected Status status;

	/**
	 * This is the most general constructor.
	 * 
	 * @param configFileName The name of the the configuration file to process.
	 * @param status Status report for this operation
	 */
	public ModelFileException(String configFileName, Status status)
	{
		// The message names only the file; the individual errors stay in status.
		super( MsgMgr.dmh5011e(configFileName) );
		this.configFileName = configFileName;
		this.status = status;
	}

	/**
	 * This overrides the default toString method and just calls status.toString().
	 * 
	 * @return toString out the status
	 */
	public String toString()
	{
		// Returns the full status report instead of the message, so printing or logging the
		// exception shows every recorded error.
		return status.toString();
	}

}
