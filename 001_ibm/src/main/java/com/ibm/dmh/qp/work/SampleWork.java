package com.ibm.dmh.qp.work;

import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.qp.AbstractWork;
import com.ibm.dmh.util.MutableBoolean;

/**
 * Simple example of a task.  
 */
public class SampleWork extends AbstractWork {
	private int loopNTimes;
	public String someResults;
    private transient Logger logger;
	
	
	
	public SampleWork(int loopNTimes) {
		this.loopNTimes = loopNTimes;
        // Create a flag that lets the task ignore cancel requests.
		// The flag can be retrieved in the run() method later on via getFlag()
        createFlag("IgnoreCancels", false);
        setDescription("SampleWork.  Looping this many times=["+loopNTimes+"]");
	}
	
	
	
	public void run() {
        logger = LoggerMgr.getMainLogger();
		// Get the cancel flag and the flag created in the constructor
        MutableBoolean cancelFlag = getCancelFlag();
        MutableBoolean ignoreCancelsFlag = getFlag("IgnoreCancels");

		try {
			for (int i=1; i<=loopNTimes; i++) {
				setCurrentActivity("Currently in iteration " + i + " of " + loopNTimes + ".");
                				
				// The cancel flag is checked once per iteration.
				if (cancelFlag.value) {
                    
                    if (!ignoreCancelsFlag.value) {
                    	markAborted();
                        addWarning("Work didn't finish because it was canceled.");
                        return;
                    } else {
                        // Clear cancel and keep going
                        cancelFlag.value = false;
                    }
				}
			}

            // Reached only when the loop finishes; loopNTimes zero or less gives this message at
            // once.
            addMessage("Work completed sucessfully.");
            someResults = "bla bla bla";
		} catch (Exception e) {
			// Add the exception so that it can be examined later via getExceptions().
            addException(e);
			// After an exception the work is aborted but the activity still becomes "Finished."
			markAborted();
		}
		
		setCurrentActivity("Finished.");
	}
}
