/*
 * Carries an impact on one job step to the step's own file, its batch job and the batch job's
 * file. getImpacts first resolves each related asset only when its ID is positive. It then records
 * impacts so that at most one of the two files is hit. The step's file is recorded directly when
 * it differs from the batch job's file; otherwise the batch job's file is recorded through the
 * batch job's impact.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.BatchJobDO;
import com.ibm.dmh.dataobj.zos.FileDO;
import com.ibm.dmh.dataobj.zos.JobStepDO;
import com.ibm.dmh.ia.Impact;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactAssetImpl;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.ia.ImpactType;

import java.util.LinkedList;
import java.util.List;

/**
 * Impact asset for job step. This instance pertains to a single step and the
 * particular data object is a data object for that step.
 * 
 */
public class JobStepIA extends ImpactAssetImpl {
	
    /** copyright statement */
    static final String copyright = "Licensed Material - Property of Example Vendor\n5655-D92\n(C) Copyright Example Vendor Corp. 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

    public static JobStepDO getDataObject(DataObjectKey key)
        throws DataObjectException {
        JobStepDO aDO = new JobStepDO(key);
    	
        return aDO;
    }
    
    public JobStepIA(AssetDataObject dataObj, ImpactProject project)
    	throws ImpactAnalysisException {
    	super(dataObj, project);
   }

    //----------------------------------------------------------------------
    //  Override from ImpactAssetImpl target.
    //----------------------------------------------------------------------
    /**
     * Administer the given impact on the JobStep that this asset represents.
     */
    public Impact[] getImpacts(Impact sourceImpact)
            throws DataObjectException, ImpactAnalysisException {
        // Each recordImpact call below receives this list, and the list is returned as an array,
        // so its contents come only from those calls.
        List<Impact> impacts = new LinkedList<Impact>();

        // propagate impacts to the job step.
        Impact jobStepImpact = sourceImpact;
        
        // directly referenced file/member	
        ImpactAsset jobStepsProcFileIA = null;
        // An ID of zero or less means no file is linked, so no lookup is made and the asset stays
        // null.
        if (getMyDataObject().getFileId() > 0) {
            // resolve any directly referenced file	
            FileDO jobStepFileDO = getMyDataObject().getFile();
            jobStepsProcFileIA = getContextProject().getSpecifiedImpactAsset(jobStepFileDO);
        }
        
        // batch job associated to this step
        ImpactAsset batchJobIA = null;
        ImpactAsset bjsFileIA = null;
        if (getMyDataObject().getBatchJobId() > 0) {
            // resolve its batch job
            BatchJobDO batchJobDO = getMyDataObject().getBatchJob();
            batchJobIA = getContextProject().getSpecifiedImpactAsset(batchJobDO);
            
            // file associated to this batch job
            if (batchJobDO.getFileId() > 0) {
                FileDO bjsFileDO = batchJobDO.getFile();
                bjsFileIA = getContextProject().getSpecifiedImpactAsset(bjsFileDO);
            }      
        }
        
        // For example, if the step's file is 7 and the batch job's file is 9, they are different
        // data objects, so file 7 is recorded here and file 9 is skipped below. If both were 7,
        // this block is skipped and the batch job path records the file instead.
        if (jobStepsProcFileIA != null
        	&& (bjsFileIA == null 
        		|| ! jobStepsProcFileIA.getDataObject().equals(bjsFileIA.getDataObject()))) {
       		if (getContextProject().loggingOn()) {
       			getContextProject().getAnalysis().log(new StringBuffer(" file/member for job step's proc...")
       				.append(jobStepsProcFileIA.toString()).toString());
       		}
            jobStepsProcFileIA.recordImpact(jobStepImpact,
              ImpactType.REF_IMPACTED_CMPNT, jobStepImpact.isDirectImpact(), impacts);
        }
        if (batchJobIA != null) {
       		if (getContextProject().loggingOn()) {
       			getContextProject().getAnalysis().log(new StringBuffer(" job step's batch job...")
       				.append(batchJobIA.toString()).toString());
       		}
            // The impact returned here becomes the source for the batch job's file, so that file
            // is linked to the batch job rather than to the step.
            Impact batchJobsImpact = batchJobIA.recordImpact(jobStepImpact,
                    ImpactType.REF_IMPACTED_CMPNT,
                    jobStepImpact.isDirectImpact(), impacts);
            
            // Mirrors the earlier test: this runs only when the step had no file or the two files
            // are equal data objects.
            if (bjsFileIA != null 
            	&& (jobStepsProcFileIA == null
            		|| bjsFileIA.getDataObject().equals(jobStepsProcFileIA.getDataObject()))) {
        		if (getContextProject().loggingOn()) {
        			getContextProject().getAnalysis().log(new StringBuffer(" file/member for batch job...")
        				.append(bjsFileIA.toString()).toString());
        		}
                // The direct flag still comes from the step's impact, not from batchJobsImpact.
                bjsFileIA.recordImpact(batchJobsImpact,
                		ImpactType.REF_IMPACTED_CMPNT,
                		jobStepImpact.isDirectImpact(), impacts);
            }
        } 
        
        return impacts.toArray(new Impact[0]);
    }

    /**
     * Casts without a check, so a data object that is not a JobStepDO fails here.
     */
    private JobStepDO getMyDataObject() {
        return (JobStepDO) getDataObject();
    }

}
