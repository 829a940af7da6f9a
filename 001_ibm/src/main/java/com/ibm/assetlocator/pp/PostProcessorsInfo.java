/*
 * Loads the post-processor definitions when constructed and keeps the active ones both by name and
 * in phase order. It then answers which of them to run for a runtime location and run mode.
 * Loading reads each numbered phase section, then resolves every post-processor's dependency names
 * against the configured analyzers and the other active post-processors. This sets the flags that
 * PostProcessorInfo.shouldRun reads. getPPtoRun only filters and does not consult those flags.
 */
package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.wsaa.util.ConfigMgr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

final class PostProcessorsInfo {
    private static final String ppConfigFile = "InternalConfiguration"; //ConfigMgr's configuration file name

    private Map postProcessors = new HashMap();
    /**
     * Active post-processors in ascending phase number, which is the order getPPtoRun returns them
     * in.
     */
    private List ppOrder = new LinkedList();

    PostProcessorsInfo() throws ConfigException {
        loadConfiguration();
    }

    /**
     * Returns a new list, possibly empty, in phase order: for example, location "crawler" with
     * incremental false keeps only crawler entries configured as non-incremental.
     */
    List getPPtoRun(String location, boolean incremental) throws ConfigException {
        PostProcessorInfo ppi;
        List ppTorun = new LinkedList();

        validateLocation(location);
        
        for (Iterator it = ppOrder.iterator(); it.hasNext();) {
            ppi = (PostProcessorInfo) it.next();

            if ((ppi.runtimeEnv.equals (location)) &&
                (ppi.incremental   == incremental)) {
                ppTorun.add(ppi);
            }
        }
        return ppTorun;
    }

    //read the postProcessors configuration and load it into memory (structures)
    private void loadConfiguration() throws ConfigException {
        String name;
        String sectionName, active;
        PostProcessorInfo ppi;

        // Phases are numbered from 1 up to this count inclusive; a non-numeric value makes
        // parseInt throw NumberFormatException.
        int numOfDefinedPP = Integer.parseInt(ConfigMgr.get(ppConfigFile + ".PostProcessors.numOfProcessors"));
        for (int i = 1; i <= numOfDefinedPP; i++) {
            // For i = 2 this builds "InternalConfiguration.PostProcessor_Phase2", the prefix of
            // every key read for that phase.
            sectionName = new StringBuffer().append(ppConfigFile + ".PostProcessor_Phase").append(Integer.toString(i)).toString();
            
            try {
                // The result is ignored; the call only checks that the section exists, and any
                // failure stops loading with a ConfigException naming the phase number.
                ConfigMgr.getSection(sectionName);
            } catch (Exception e) {
                throw new ConfigException(MsgMgr.dmh7664e(Integer.toString(i)));
            }

            name = ConfigMgr.get(new StringBuffer().append(sectionName).append(".name").toString());
            ppi = new PostProcessorInfo(name);

            active = ConfigMgr.get(new StringBuffer().append(sectionName).append(".active").toString());
            // Only the exact string "true" activates an entry; an inactive one is logged and kept
            // out of both collections, so others that depend on it see it as missing.
            if (!active.equals("true")) {
                PostProcessorManager.logger.log(1, MsgMgr.dmh7663i(name));
            } else {
                postProcessors.put(name, ppi);
                ppOrder.add(ppi);
                ppi.className = ConfigMgr.get(new StringBuffer().append(sectionName).append(".class").toString());
                ppi.runtimeEnv = ConfigMgr.get(new StringBuffer().append(sectionName).append(".runtime").toString());
                // Boolean.valueOf is true only for "true" in any letter case; every other value
                // means non-incremental.
                ppi.incremental = Boolean.valueOf(ConfigMgr.get(new StringBuffer().append(sectionName).append(".incremental").toString())).booleanValue();
//              extract relevant configured analyzers and pp names
                ppi.dependentAnalyzers = ConfigMgr.get(new StringBuffer().append(sectionName).append(".dependentAnalyzers").toString());
                ppi.dependentPPNames = ConfigMgr.get(new StringBuffer().append(sectionName).append(".dependentPostProcessors").toString());

            }
        }
                
        // Runs after the loop, so a dependency may name a post-processor from a later phase.
        validateDependencies();
    }

//  verifies that the analyzers and post processors each post processor depends on are configured
    private void validateDependencies() throws ConfigException {
        AnalyzerManager analyzerManager;
        PostProcessorInfo ppi;

        try {
            analyzerManager = AnalyzerManager.getSingleton();
        } 
        catch (PersistencyHelperException e) {
            throw new ConfigException(e);
        }
        
        for (Iterator it = postProcessors.values().iterator(); it.hasNext();) {

            String analyzerName, rppName;        
            StringTokenizer myStk;
            PostProcessorInfo rPpi;

            ppi = (PostProcessorInfo) it.next();

//          validation of analyzers        
            ppi.dependentAnalyzersExist = true;
            // Dependency lists are whitespace-separated names; one unknown analyzer is enough to
            // clear the flag, and each one is logged.
            myStk = new StringTokenizer(ppi.dependentAnalyzers);
            while (myStk.hasMoreTokens()) {
                analyzerName = myStk.nextToken();
                if (!analyzerManager.isDefined(analyzerName)) {
                    PostProcessorManager.logger.log(2, 
                                        MsgMgr.dmh7662w(analyzerName, ppi.name));
                    ppi.dependentAnalyzersExist = false;
                }
            }
//          validation of relevant pp
            ppi.dependentPPExist = true;
            myStk = new StringTokenizer(ppi.dependentPPNames);
            while (myStk.hasMoreTokens()) {
                rppName = myStk.nextToken();
                // Only active post-processors can be found; a missing name is logged and clears
                // the flag.
                rPpi = (PostProcessorInfo) postProcessors.get(rppName);
                if (rPpi == null) {
                    PostProcessorManager.logger.log(2, 
                                        MsgMgr.dmh7661w(rppName, ppi.name));
                    ppi.dependentPPExist = false;
                }
                ppi.dependentPPs.add(rPpi);
            }
        } 
    }

    private void validateLocation(String location) throws ConfigException {
        // Only "servlet" and "crawler" pass, compared case-sensitively.
        if ((!location.equals("servlet")) &&
            (!location.equals("crawler"))) {
            throw new ConfigException(MsgMgr.dmh7665e());
        }
    }
}
