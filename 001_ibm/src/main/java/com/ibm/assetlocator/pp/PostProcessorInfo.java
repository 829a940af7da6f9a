/*
 * Holds one post-processor's configuration and run state, and decides whether it may run: every
 * analyzer and post-processor it names must have been found, and every post-processor it depends
 * on must have succeeded.
 */
package com.ibm.assetlocator.pp;

import com.ibm.dmh.msg.MsgMgr;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

final class PostProcessorInfo {
    String name = null;
    String className = null;
    String runtimeEnv = null;
    boolean incremental = false;
    List dependentPPs;
    boolean dependentAnalyzersExist = false;
    boolean dependentPPExist = false;
    boolean succeeded = false;
//    for set up
    String dependentAnalyzers;
    String dependentPPNames; 


    PostProcessorInfo(String name) {
        this.name = name;
        dependentPPs = new LinkedList();    	
    }

    /**
     * The && short-circuits, so when a named dependency was missing and a null entry was added to
     * dependentPPs, the loop that reads succeeded is never reached.
     */
    boolean shouldRun() {
        return dependentAnalyzersExist && dependentPPExist && 
               depPPsSucceeded();
    }
    
    private boolean depPPsSucceeded() {
        PostProcessorInfo depPP;
        for (Iterator iter = dependentPPs.iterator(); iter.hasNext();) {
            depPP = (PostProcessorInfo)iter.next();
            if (! depPP.succeeded) {
                PostProcessorManager.logger.log(2, MsgMgr.dmh7660w(depPP.name,
                                                              this.name));
                return false;
            }            
        }    
        return true;
    }
}
