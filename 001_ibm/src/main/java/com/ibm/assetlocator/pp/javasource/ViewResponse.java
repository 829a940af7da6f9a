package com.ibm.assetlocator.pp.javasource;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is the response from the servlet...
 * The user can back on the status and what are the return values...
 * If we stopped in the middle, this will be revealed in the status
 *
 */
public class ViewResponse implements Serializable {
	/** just in case some changes done to servlet will be revealed... */
	static final long serialVersionUID = 1234567890L;

	public static final int NOT_SET = 0;
	public static final int SUCCESS = 1;
	public static final int HAVE_MORE = 2;
	public static final int ERROR = 3;

	// properties of the ViewResponse
	private Hashtable results;
	private int status = 0;
	private int errorCode = 0;
	private String errorMessage = "";
	private int version = 0;
	
	/**
	 * Constructor
	 */
	public ViewResponse(int version){
		results = new Hashtable();
		this.version = version;
	}
	
	/**
	 * Used to set error type response
	 * @param status
	 * @param errorCode 
	 * @param errorMessage
	 */
	public void setErrorState(int status, int errorCode, String errorMessage){
		this.status = status;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
	
	public void setNotCompleted(){
		status = HAVE_MORE;
	}
	
	public void setSuccess(){
		status = SUCCESS;
	}
	
	public Hashtable getResults(){
		return results;
	}
	
	/**
	 * A result was added to the list of runtime assets
	 * @param asset
	 */
	public void addResult(RuntimeAsset asset){
		results.put(new Long(asset.getId()), asset);
	}
	
	public int size(){
		return results.size();
	}
	
	public int getStatus(){
		return status;
	}
	
	public int getVersion(){
		return version;
	}
	
	public int getErrorCode(){
		return errorCode;
	}
	
	public String getErrorMessage(){
		return errorMessage;
	}
	
	public String toString(){
	    StringBuffer sb = new StringBuffer();
	    sb.append("Version = ").append(version);
	    sb.append("\nstatus = ").append(status);
	    sb.append("\nnumber of results = ").append(results.size());
	    if (status != ERROR){
	    	for(Enumeration enumeration = results.elements();enumeration.hasMoreElements();){
	        	sb.append("\n").append(enumeration.nextElement().toString());
	        	sb.append("\n--------------------------------------");
	        }
	        sb.append("\n**************************************");
	    }else{
	    	sb.append("\nErrorCode = ").append(errorCode);
	        sb.append("\nErrorMessage = ").append(errorMessage);
	    }
		return sb.toString();
	}
	
}
