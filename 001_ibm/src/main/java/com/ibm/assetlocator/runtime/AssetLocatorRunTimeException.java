package com.ibm.assetlocator.runtime;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A checked exception that carries an error code, a message, a location and an optional wrapped
 * cause; getMessage joins the first three into one bracketed text.
 */
public class AssetLocatorRunTimeException extends java.lang.Exception {

	String errorCode="";
	String errorMsg="";
	String location="";
	/**
	 * The cause is kept in this field, not passed to super, so getCause() stays null.
	 */
	Throwable innerException=null;
	
	public AssetLocatorRunTimeException(String errorCode, String errorMsg,String location){
		super(errorMsg);
		this.errorCode  = errorCode;
		this.errorMsg   = errorMsg;
		this.location   = location;
	}

	public AssetLocatorRunTimeException(String errorCode, String errorMsg,String location, Throwable innerException){
		super(errorMsg);
		this.errorCode  = errorCode;
		this.errorMsg   = errorMsg;
		this.location   = location;
		this.innerException	= innerException;
	}
	

	public AssetLocatorRunTimeException (){
		super ();
	}
	
	public void printStackTrace(PrintWriter ps){	
		// When a wrapped cause is set, its trace is printed instead of this exception's own.
		if(null!=innerException){
			innerException.printStackTrace(ps);
		}
		else{
			super.printStackTrace(ps);
		}
	}

	public  void printStackTrace(PrintStream ps){	
		if(null!=innerException){
			innerException.printStackTrace(ps);
		}
		else{
			super.printStackTrace(ps);
		}
	}

	public String getMessage(){
		// With code E1, message Bad and location X, this gives the servlet prefix followed by
		// "[Error code: E1, Error msg: Bad, Location: X]".
		StringBuffer msg=new StringBuffer("Exception occurred during initialization of servlet: ")
			.append("[Error code: ")
			.append(this.errorCode)
			.append(", ")
			.append("Error msg: ")
			.append(this.errorMsg)
			.append(", ")
			.append("Location: ")
			.append(this.location)
			.append("]");

		return msg.toString();
	}
}
