package com.ibm.assetlocator.util;

/**
 * CronException signals a cron error.
 *
 */
public class CronException extends Exception{
	
	/**
	 * constructor which receives a detailed message
	 *  
	 * @param msg a detailed message
	 */
    public CronException(String msg){
        // This is a checked exception that carries only a message, with no cause.
        super(msg);
    }
    
}
