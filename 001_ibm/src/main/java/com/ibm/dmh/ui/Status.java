package com.ibm.dmh.ui;

import com.ibm.assetlocator.util.Util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 *  Objects of this class are used to accumulate errors or exceptions.
 */
public class Status {

	private LinkedList errorMsgs = new LinkedList();
	private LinkedList exceptions = new LinkedList();
	private String processName;
	
	
	/**
	 *  @param  processName to show in the errorMsg
	 */
	public Status(String processName) {
		this.processName = processName;
	}

	
	/**
	 *  Add an error message to the list
	 *  @param  location of the error for informational purposes
	 *  @param  errorMsg of the error
	 */
	public void addErrorMsg(String location, String errorMsg) {
		// A null location leaves the message unprefixed; location "load" and message "bad" are
		// stored as "load-bad".
		errorMsgs.add((location == null ? "" : location + "-") + errorMsg);
	}
	

	/**
	 *  Add all errorMsgs in the passed in Collection to the list
	 *  @param  location of the error for informational purposes
	 *  @param  errorMsgs list to add
	 */
	public void addErrorMsgs(String location, Collection errorMsgs) {
		Iterator i = errorMsgs.iterator();
		while (i.hasNext()) {
			// Elements are joined by string concatenation, so an element that is not a String is
			// stored as its toString text.
			this.errorMsgs.add((location == null ? "" : location + "-") + i.next());	
		}
	}
	

	/**
	 *  Add an error message to the list as well as saving the exception.
	 *  
	 *  @param  location of the error for informational purposes
	 *  @param  errorMsg of the error
	 *  @param  e Exception to add
	 */
	public void addException(String location, String errorMsg, Exception e) {
		// The exception is dereferenced in both branches, so e must not be null.
		if (errorMsg == null) {
			errorMsg = "Exception of type [" + e.getClass().getName() + "] encountered:  " + e.getMessage();
		} else {
			errorMsg += "  Exception=[" + e.getClass().getName() + ", " + e.getMessage() + "]";
		}
		errorMsgs.add((location == null ? "" : location + "-") + errorMsg);
		// Each exception is paired with a message, so the exception count never exceeds the
		// message count.
		exceptions.add(e);
	}
	
	
	/**
	 *  @return true if errors occurred
	 */
	public boolean errorsOccurred() {
		// Only messages are counted; addException always adds a message, so recorded exceptions
		// are counted too.
		if (errorMsgs.size() > 0)
			return true;
		else
			return false;
	}
	
	
	/** Returns a String containing all errors in a formatted fashion:
	 *  <pre>
	 *  Process 'processName' status:  3 errors occurred:
	 *  #1 of 3:  error message #1
	 *  #2 of 3:  error message #2
	 *  #3 of 3:  error message #3
	 *  ...
	 *  </pre>
	 *  followed by the stack traces of the first 5 exceptions.
	 */
	public String toString() {
		// An empty status returns a one-line summary and skips the exception section.
		if (errorMsgs.size() == 0)
			return "Process '" + processName + "' status:  No errors";
		
		//  error msgs
		StringBuffer sb = new StringBuffer("Process '" + processName + "' status:  " + errorMsgs.size() + " errors occurred:\n");
		int numErrors = errorMsgs.size();
		for (int i=0; i < numErrors; i++) {
			sb.append("#" + (i+1) + " of " + numErrors + ":  " + errorMsgs.get(i) + "\n");
		}
		
		//  and exceptions
		int numExceptions = exceptions.size();
		// With 7 exceptions this prints "7 exceptions occurred..showing the first 5 stack traces
		// only." followed by 5 traces.
		sb.append(numExceptions + " exceptions occurred." 
				+ (numExceptions > 5 ? "..showing the first 5 stack traces only.\n" : ""));
		for (int i=0; i < numExceptions && i < 5; i++) {
			sb.append(Util.getStackTrace((Exception)exceptions.get(i)) + "\n");
		}
		
		return sb.toString();
	}
}
