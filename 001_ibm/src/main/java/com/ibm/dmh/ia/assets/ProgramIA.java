/*
 * Works out, for one program, which other assets an impact on it reaches, and which file assets
 * decide whether it is in scope. getImpacts walks from the program to each run unit that uses it,
 * and from each in-scope run unit to that unit's job steps and transactions. It then appends the
 * URI-map chain built by getWebServicesImpacts. getMainFileAndProgramImpacts starts from a file
 * impact instead and threads the containing file, the program's own file and finally the program
 * into one chain. Each method gathers results in a local list handed to recordImpact and returns
 * it as an array; the loops check stopRequested, so a stopped analysis returns what was gathered
 * so far.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.CicsPipelineDO;
import com.ibm.dmh.dataobj.zos.CicsUriMapDO;
import com.ibm.dmh.dataobj.zos.CicsWebServiceDO;
import com.ibm.dmh.dataobj.zos.FileDO;
import com.ibm.dmh.dataobj.zos.JobStepDO;
import com.ibm.dmh.dataobj.zos.ProgramDO;
import com.ibm.dmh.dataobj.zos.RunUnitDO;
import com.ibm.dmh.dataobj.zos.TransactionDO;
import com.ibm.dmh.ia.Impact;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactAssetImpl;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.ia.ImpactType;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ProgramIA extends ImpactAssetImpl {

    static final String copyright =
        "Licensed Material - Property of Example Vendor\n" +
        "5655-D92\n" +
        "(C) Copyright Example Vendor 2004\n" +
        "The source code for this program is not published or otherwise\n" +
        "divested of its trade secrets, irrespective of what has been\n" +
        "deposited with the U.S. Copyright Office.";

    /**
     * Builds a fresh ProgramDO for the key on each call; being static, it needs no ProgramIA
     * instance.
     */
    public static ProgramDO getDataObject(DataObjectKey key) throws DataObjectException {
        return new ProgramDO(key);
    }

    public ProgramIA(AssetDataObject dataObj, ImpactProject project) throws ImpactAnalysisException {
        super(dataObj, project);
        // the following two initializations indicate that program objects have not been
        // assessed yet for installation-specific rules regarding scope of analysis.
        _inScopeSet = false;
        _inScopeOfAnalysis = false;
    }

    /**
     * Run-unit impacts hang directly off sourceImpact, and job-step and transaction impacts hang
     * off the run-unit impact, forming a two-level chain. Their direct flag is still taken from
     * sourceImpact, not from the run-unit impact.
     */
    public Impact[] getImpacts(Impact sourceImpact) throws ImpactAnalysisException, DataObjectException {
        // The list is handed to each recordImpact call and later receives the web-service results;
        // apart from the final addAll, recordImpact is the only way entries reach it.
        List impacts = new LinkedList();
        Impact cuImpact = sourceImpact;

        // Find the impact of any run unit (CICS or Batch Job)
        RunUnitDO[] runUnits = this.getMyDataObject().getRunUnits();
        // The stop check runs before each run unit, so a stop leaves the remaining run units
        // unvisited but keeps the impacts already recorded.
        for (int i=0; i<runUnits.length && !getContextProject().getAnalysis().stopRequested(); i++) {
            RunUnitDO ruDO = runUnits[i];
            if (getContextProject().loggingOn())
                getContextProject().getAnalysis().log(new StringBuffer().append(" programIA.getImpacts:run unit for program...")
                        .append(ruDO.toString()).toString());

            ImpactAsset ruIA = getContextProject().getSpecifiedImpactAsset(ruDO);
            // The returned impact becomes the parent for the job-step and transaction impacts
            // below, and its scope decides whether those are visited at all.
            Impact ruImpact = ruIA.recordImpact(cuImpact,
                                   ImpactType.IMPACT_RU,
                                   cuImpact.isDirectImpact(), impacts);
            // Only an in-scope run unit is expanded; an out-of-scope one stays recorded, but its
            // job steps and transactions are not visited.
            if (ruImpact.inScope()) {
                // Find the impact of the jobstep (if run unit is a batch job), or
                // find the impact of the transaction that names the program (if
                // run unit is a CICS Transaction)
                JobStepDO[] batchJobSteps = ruDO.getJobSteps();
                // Both this loop and the transaction loop run for every in-scope run unit; an
                // empty array from either getter simply skips that loop.
                for (int j=0; j<batchJobSteps.length && !getContextProject().getAnalysis().stopRequested(); j++) {
                    JobStepDO jsDO = batchJobSteps[j];
                    if (getContextProject().loggingOn()) 
                        getContextProject().getAnalysis().log(new StringBuffer()
                                 .append(" programIA.getImpacts:batch job step referencing impacted cu's run unit...")
                                 .append(jsDO.toString()).toString());

                    ImpactAsset jobStepIA = getContextProject().getSpecifiedImpactAsset(jsDO);
                    // The job-step impact's return value is not kept because nothing is chained
                    // beneath it here.
                    jobStepIA.recordImpact(ruImpact, ImpactType.IMPACT_JOB,
                                    cuImpact.isDirectImpact(), impacts);
                }
                TransactionDO[] transactionDOs = ruDO.getTransactions();
                for (int j=0; j<transactionDOs.length && !getContextProject().getAnalysis().stopRequested(); j++) {
                    TransactionDO transDO = transactionDOs[j];
                    if (getContextProject().loggingOn()) 
                        getContextProject().getAnalysis().log(new StringBuffer().append(" programIA.getImpacts:transaction for cu's run unit...")
                                 .append(transDO.toString()).toString() );

                    ImpactAsset transIA = getContextProject().getSpecifiedImpactAsset(transDO);
                    transIA.recordImpact(ruImpact, ImpactType.IMPACT_TRANS,
                                    cuImpact.isDirectImpact(), impacts);
                }
            }
            else {
                if (getContextProject().loggingOn()) 
                    getContextProject().getAnalysis().log("  run unit out of scope of IA, won't analyze further here.");
            }
        }  // END getting impacts for each run unit

        // Web Services impacts
        impacts.addAll(Arrays.asList(getWebServicesImpacts(sourceImpact)));

        // Passing an empty array lets toArray allocate one of the list's size, typed Impact[], so
        // the cast holds.
        return (Impact[])impacts.toArray(new Impact[0]);
    }

    /**
     * Lazily fills the inherited _potentialScopingAssets list once, and later calls return the
     * cached contents. The result holds at most one entry, the program's own file, and is empty
     * when the program has no file or the file does not exist.
     */
    public ImpactAsset[] getPotentialScopingAssets() throws ImpactAnalysisException, DataObjectException {
        if (_potentialScopingAssets == null) {
            _potentialScopingAssets = new LinkedList();
            // Get the file/member recorded in the Program object, and send it to
            // the archive for analysis.
            FileDO fileDO = getMyDataObject().getFileDO();
            if (fileDO != null && fileDO.exists()) {
                if (getContextProject().loggingOn()) 
                    getContextProject().getAnalysis().log(new StringBuffer()
                            .append("  programIA.getPotentialScopingAssets:  file for: ")
                            .append(this).toString());
                // The cast requires the project to map a FileDO to a FileIA; any other asset type
                // would throw ClassCastException.
                FileIA fileIA = (FileIA) getContextProject().getSpecifiedImpactAsset(fileDO);
                _potentialScopingAssets.add(fileIA);
            }
        }
        return (ImpactAsset[]) _potentialScopingAssets.toArray(new ImpactAsset[0]);
    }

    /**
     * Builds the chain of related file, then the program's own file if it differs, then this
     * program, and returns only the impacts recorded along it. A null relatedFileIA gives an empty
     * array. Each step first checks hasTargetAssetInParentImpacts, so an asset already in the
     * parent chain is not recorded again and the chain cannot loop back on itself.
     */
    Impact[] getMainFileAndProgramImpacts(Impact sourceImpact, FileIA relatedFileIA) 
                                      throws ImpactAnalysisException, DataObjectException {
        List impacts = new LinkedList();
        // Stays equal to sourceImpact unless the containing file is newly recorded, so later links
        // fall back to the source impact.
        Impact relatedFileImpact = sourceImpact;

        // Get primary file-member to main
        if (relatedFileIA != null) {
            // Record the containing file
            Impact.ImpactInfo impactInfo =
                new Impact.ImpactInfo(relatedFileIA, sourceImpact, ImpactType.REF_IMPACTED_CMPNT,
                                      sourceImpact.isDirectImpact());
            // When the file already sits in the parent chain, nothing is recorded and
            // relatedFileImpact remains sourceImpact.
            if (!impactInfo.hasTargetAssetInParentImpacts()) {
                if (getContextProject().loggingOn()) 
                    getContextProject().getAnalysis().log(new StringBuffer()
                            .append(" ProgramIA.getMainFileAndProgramImpacts containing file/member...")
                            .append(relatedFileIA.toString()).toString());
                relatedFileImpact = relatedFileIA.recordImpact(impactInfo, impacts);
            }
        }
        // Get file-member on program object, and create its impact in the chain
        if (relatedFileIA != null) {
            ProgramDO compileUnitDO = this.getMyDataObject();
            FileDO relatedFileDO = (FileDO) relatedFileIA.getDataObject();
            // Defaults to sourceImpact, which is what remains when the ids differ and the program
            // has no file id above zero.
            Impact fileImpactForProgram = sourceImpact;

            // If the source of the impact, FileIA, is the same as the file
            // recorded on the impacted CU, then choose that impact to associate
            // to the program, rather than some other file-member.
            if (compileUnitDO.getFileId() == relatedFileDO.getFileId()) {
                // Example: with related file id 7 and program file id 7, the program hangs off
                // file 7's impact. With program file id 9, file 9 is recorded under file 7's
                // impact and the program under file 9's.
                fileImpactForProgram = relatedFileImpact;
            }
            else if (compileUnitDO.getFileId() > 0) {
                // Reached only when the program's file id is positive and differs from the related
                // file's; the program's own file is then inserted between the related file and the
                // program.
                FileDO cusFileDO = compileUnitDO.getFileDO();
                ImpactAsset cusFileIA = getContextProject().getSpecifiedImpactAsset(cusFileDO);

                Impact.ImpactInfo impactInfo =
                    new Impact.ImpactInfo(cusFileIA, relatedFileImpact, ImpactType.REF_IMPACTED_CMPNT,
                                          sourceImpact.isDirectImpact());
                if (!impactInfo.hasTargetAssetInParentImpacts()) {
                    if (getContextProject().loggingOn())
                        getContextProject().getAnalysis().log(new StringBuffer()
                                .append(" ProgramIA.getMainFileAndProgramImpacts: file/member for program...")
                                .append(cusFileDO.toString()).toString());
                    // This cast again requires the project to return a FileIA for a FileDO.
                    fileImpactForProgram = ((FileIA) cusFileIA).recordImpact(impactInfo, impacts);
                }
                else {
                    // If the program's file is already among the parent impacts, the program hangs
                    // directly off the related file's impact instead.
                    fileImpactForProgram = relatedFileImpact;
                }
            }
            // Now put the main program asset into the impact chain
            if (fileImpactForProgram != null) {
                // The enclosing null check covers a null return from recordImpact. Otherwise the
                // program is recorded under whichever file impact was chosen above.
                Impact.ImpactInfo impactInfo =
                    new Impact.ImpactInfo(this, fileImpactForProgram,
                                          ImpactType.PROGRAM_CONTAINING_IMPACTED_DATA_ELEMENT,
                                          sourceImpact.isDirectImpact());
                if (!impactInfo.hasTargetAssetInParentImpacts()) {
                    if (getContextProject().loggingOn())
                        getContextProject().getAnalysis().log(new StringBuffer()
                                .append(" ProgramIA.getMainFileAndProgramImpacts: program (itself)...")
                                .append(compileUnitDO.toString()).toString());
                    this.recordImpact(impactInfo, impacts);
                }
            }
        }
        return (Impact[]) impacts.toArray(new Impact[0]);
    }


    /**
     * For each URI map that names this program, records the map under srcImpact. Under the map's
     * impact it then records the map's online region, pipeline and web service, each only when its
     * id is above zero. The region's direct flag comes from the map impact, while the pipeline and
     * web service take theirs from srcImpact.
     */
    protected Impact[] getWebServicesImpacts(Impact srcImpact) throws DataObjectException, ImpactAnalysisException {
        List impacts = new LinkedList();
        if (getContextProject().loggingOn()) 
            getContextProject().getAnalysis().log(new StringBuffer()
                    .append(" ProgramIA.getWebServicesImpacts: srcImpact").append(srcImpact)
                    .toString());
        // Web Services:  Get the URI Mappings that name the program.  These
        //  identify Online Region and Pipeline objects.
        if (getContextProject().loggingOn()) 
            getContextProject().getAnalysis().log(new StringBuffer().append(" ")
                    .append(String.valueOf(this.getMyDataObject().getURIMapDOs().length))
                    .append(" URI maps name this program")
                    .toString() );
        // Fetched again here; the logging block above calls getURIMapDOs separately only to count
        // the maps.
        CicsUriMapDO[] uriMapDOs = this.getMyDataObject().getURIMapDOs();
        for (int i=0; i<uriMapDOs.length && !getContextProject().getAnalysis().stopRequested(); i++) {
            CicsUriMapDO uriMapDO = uriMapDOs[i];
            if (getContextProject().loggingOn())
                getContextProject().getAnalysis().log(new StringBuffer()
                        .append(" URI map that names impacted program...")
                        .append(uriMapDO.toString()).toString());

            ImpactAsset uriMapIA = getContextProject().getSpecifiedImpactAsset(uriMapDO);

            // The map's impact is the parent for the region, pipeline and web-service impacts
            // recorded below.
            Impact uriMapImpact =  uriMapIA.recordImpact(srcImpact,
                                   ImpactType.REF_IMPACTED_CMPNT,
                                   srcImpact.isDirectImpact(), impacts);

            // Now analyze the URI map's associated CICS objects
            if (uriMapDO.getOnlineRegionId() > 0) {
                if (getContextProject().loggingOn()) 
                    getContextProject().getAnalysis().log(" URIMap's CICS online region...") ;
                ImpactAsset regIA = getContextProject().getSpecifiedImpactAsset(uriMapDO.getCicsOnlineRegionDO());
                regIA.recordImpact(uriMapImpact, ImpactType.REF_IMPACTED_CMPNT,
                                        uriMapImpact.isDirectImpact(), impacts);
            }
            // A positive pipeline id means the map has a pipeline object to fetch; zero or below
            // skips it.
            if (uriMapDO.getPipelineId() > 0) {
                CicsPipelineDO pipelineDO = uriMapDO.getPipelineDO();
                if (getContextProject().loggingOn()) 
                   getContextProject().getAnalysis().log(
                        new StringBuffer().append(" URI map's pipeline...")
                        .append(pipelineDO.toString())
                        .toString());
                ImpactAsset pipelineIA = getContextProject().getSpecifiedImpactAsset(pipelineDO);
                pipelineIA.recordImpact(uriMapImpact, ImpactType.REF_IMPACTED_CMPNT,
                                  srcImpact.isDirectImpact(), impacts);
                //  TODO Handle the artifacts of the pipeline (handlers and interceptors)
                //  by checking for databinding structs accessed.
                //  by interrogating the WSDL structs for fields exposed.
            }
            // Same test for the web service: only a positive id leads to fetching and recording
            // it.
            if (uriMapDO.getWebServiceId() > 0) {
                CicsWebServiceDO webServiceDO = uriMapDO.getWebServiceDO();
                if (getContextProject().loggingOn()) 
                    getContextProject().getAnalysis().log(new StringBuffer()
                            .append(" URI map's WebService...").append(webServiceDO.toString())
                            .toString());
                ImpactAsset webServiceIA = getContextProject().getSpecifiedImpactAsset(webServiceDO);
                webServiceIA.recordImpact(uriMapImpact, ImpactType.REF_IMPACTED_CMPNT,
                                  srcImpact.isDirectImpact(), impacts);
            }
        }

        return (Impact[])impacts.toArray(new Impact[0]);
    }

    /**
     * Narrows the inherited data object to ProgramDO; the cast holds only when the asset was built
     * from a ProgramDO.
     */
    private ProgramDO getMyDataObject() { return (ProgramDO) this.getDataObject(); }

}
