package com.ibm.dmh.qp.work;

import com.ibm.dmh.qp.AbstractWork;
import com.ibm.dmh.util.MutableBoolean;

/**
 * Example of a long running task.  Demonstrates cancellation, exception  
 * capturing and helper methods.
 */
public class LongRunningTask extends AbstractWork {
	private String message; 
	private int numIterations;
	private int delay;

	public LongRunningTask (String message, int numIterations, int delay) {
		this.message = message;
		this.numIterations = numIterations;
		this.delay = delay;
		
		// Create a couple flags used for no particular purpose.
		// The flag can be retrieved in the run() method later on via getFlag()
		createFlag("Flag1", false);
		createFlag("Flag2", false);
		createFlag("Flag3", false);
	}
	
	
	
	public void run() {
		MutableBoolean cancelFlag = getCancelFlag();
		int i, j;
		
		try {
			// With numIterations zero or less the loop never runs and the work ends without any
			// activity message per iteration.
			for (i=1; i<=numIterations; i++) {				
				setCurrentActivity(message + " [iteration " + i + " of " + numIterations + "]");
				
				// Each iteration spins 100,000,000 times before cancel is checked, so a cancel
				// request can wait a full inner loop.
				for (j=0; j<100000000; j++) {
					//	Just loop.
					//	In a real long-running task, some work would get done.
					//
					// For simplicity sake, the cancelFlag is only checked once per iteration 
					// instead of once per j loop.
				}

				// Returning here skips "Past last iteration", so the cancel message stays the
				// current activity.
				if (cancelFlag.value) {
					setCurrentActivity("Canceled while running during iteration " + i + " of " + numIterations + ".");
					addWarning("Work didn't complete because it was canceled.");
					markAborted();
					return;
				}
			}
		} catch (Exception e) {
			// Add the exception so that it can be examined later via getExceptions().
			addException(e);
			
			// Dump the stack trace to the log.  
			e.printStackTrace(System.err);
		}

		setCurrentActivity("Past last iteration");
	}
}
