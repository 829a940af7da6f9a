/*
 * Runs the JAN analysis over a scope and wraps what it produces in a results structure.
 * analyzeScope drops exports whose class files are absent, renders the scope as JAN configuration
 * text through JanConfigurationHandler, and builds JANConfiguration options from the processor
 * configuration. It then registers a ResultsCollector as the progress watcher, sends JAN's logging
 * to a file in the configured log directory, and runs Analyze. The collector gathers the graphs
 * from JAN's progress events during the run. The hierarchy graph is attached only after the run,
 * so the collector is complete once it is wrapped in JanResultsStructure.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.JavaAnalyzer;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.results.HierarchyGraph;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.results.HierarchyGraphFactory;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.results.JanResultsStructure;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.ResultsStructure;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.toad.jan.construction.Analyze;
import com.ibm.toad.jan.construction.JANConfiguration;
import com.ibm.toad.jan.construction.JANExceptions;
import com.ibm.toad.jan.construction.ProgressMonitor;
import com.ibm.toad.jan.construction.builders.JavaInfoBuilder;
import com.ibm.toad.jan.coreapi.CG;
import com.ibm.toad.jan.coreapi.EHG;
import com.ibm.toad.jan.coreapi.RG;
import com.ibm.toad.utils.FileLogger;
import com.ibm.toad.utils.Log;
import com.ibm.toad.utils.MultiLevelLog;
import com.ibm.toad.utils.Strings;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 *
 * The analyzer capability built on JAN.
 */

public class JanJavaAnalyzer implements JavaAnalyzer {

    /** 
     * Create a results structure by analyzing a scope.
     * 
     * @param scope the scope to be analyzed.
     * @return the results structure created by JAN, or null if there
     *         were no class files to process.
     * @throws JavaProcessorException
     */
    public ResultsStructure analyzeScope(Scope scope)
    throws JavaProcessorException {
    
        // A null scope fails this precondition before any work starts.
        AssertUtil.pre(scope != null);

        // Remove exports for class files that don't exist
        scope.removeNonExistingExports();

        // Build the JAN configuration
        String config = JanConfigurationHandler.createConfiguration(scope);

        // The generated configuration text is written at level 3 to the main logger through
        // JanLogger.
        JavaProcessorConfiguration.logConfig(config);

        // Options are resolved before the run, so a configured construction name that matches no
        // public static int field of JANConfiguration stops here, before JAN starts.
        JANConfiguration janConfig = getJanCofig();

        ResultsCollector rc = new ResultsCollector();
        // The watcher must be registered before Analyze.run, because the graphs arrive only as
        // events during the run. The watcher is static on ProgressMonitor, so each call replaces
        // the previous collector.
        ProgressMonitor.setWatcher(rc);

        Log.Logger janLogger = null;
        String logDir = ConfigMgr.get("Common.logDir");
        // With no log directory configured, no analysis runs and the exception carries no message.
        if (logDir == null) {
            throw new JavaProcessorException();
        }
        try {
            // Reset JAN's loggers before adding our own file logger
            MultiLevelLog.setLoggers(null);
            Log.loggers = null;
            janLogger = new FileLogger(
                logDir + File.separator + "janInternalLog.log", true, true);		
            Log.addLogger(janLogger);
            // MultiLevelLog is given the same logger list as Log, so output from both goes to
            // janInternalLog.log.
            MultiLevelLog.setLoggers(Log.loggers);
        } catch (IOException e) {
            throw new JavaProcessorException(e);
        }

        try {
            Analyze.run(config, null, janConfig, null, null);
        } catch (JANExceptions.NoClassFilesToProcessFound ncfe) {
            // janLogger is non-null here because the try above either assigned it or threw. A null
            // result tells callers there was nothing to analyze.
            janLogger.println(ncfe.toString());
            return null;
        } catch (JANExceptions.MissingClasses e) {
            // The missing class names are gathered by walking JAN's head/tail list into one
            // space-separated string; classes A then B give "A B ". That string is logged at level
            // 2 with the configuration and carried in the exception.
            StringBuffer sb = new StringBuffer();
             Strings.List curr = e.classes;
             while (curr != null) {
                 sb.append(curr.head).append(" ");
                 curr = curr.tail;
             }
             LoggerMgr.getMainLogger().log(2,
                config + "\n" + sb.toString());
             throw new JavaProcessorException(MsgMgr.dmh7332e(sb.toString()));
        } catch (Exception e) {
            // Any other failure is logged with the configuration text and rethrown, wrapped with
            // the scope's description.
            LoggerMgr.getMainLogger().logErr(2, config, e);
            throw new JavaProcessorException(MsgMgr.dmh7331e(scope.toString()), e);
        }

        // The hierarchy graph is built from the scope rather than taken from JAN events, which
        // makes setHG the only way that field gets filled.
        HierarchyGraph hg = HierarchyGraphFactory.buildHG(scope);
        rc.setHG(hg);
        return new JanResultsStructure(rc, scope);
    }

    /**
     * Collects the results of an analysis performed by JAN.
     */
    public class ResultsCollector implements ProgressMonitor.Watcher {

        RG referenceGraph;
        HierarchyGraph hierarchyGraph; // the JavaProcessor-specific HG
        JavaInfoBuilder javaInfoBuilder;
        EHG extendedHierarchyGraph;
        CG callGraph;

        Logger logger = LoggerMgr.getMainLogger();

        /**
         * A Done event supplies the reference, extended hierarchy and call graphs, and
         * DoneProcessingAllClassFiles supplies the info builder. Message, mini-message and notice
         * events are logged at level 3, and other events are ignored. Each getter returns null
         * until its event has arrived.
         */
        public void receive(ProgressMonitor.Event e) {
            if (e instanceof ProgressMonitor.Done) {
                ProgressMonitor.Done doneEvent = (ProgressMonitor.Done)e;
                referenceGraph = doneEvent.rg;
                extendedHierarchyGraph = doneEvent.ehg;
                callGraph = doneEvent.cg;

            } else if (e instanceof ProgressMonitor.DoneProcessingAllClassFiles) {
                ProgressMonitor.DoneProcessingAllClassFiles doneEvent = (ProgressMonitor.DoneProcessingAllClassFiles)e;
                javaInfoBuilder = doneEvent.jib;

            } else if (e instanceof ProgressMonitor.Msg) {
                logger.log(3, e.toString());
            } else if (e instanceof ProgressMonitor.MiniMsg) {
                logger.log(3, e.toString());
            } else if (e instanceof ProgressMonitor.Notice) {
                logger.log(3, e.toString());
            }
        }

        public void setHG(HierarchyGraph hg) {
            this.hierarchyGraph = hg;
        }

        public RG getRG() {
            return referenceGraph;
        }

        public HierarchyGraph getHG() {
            return hierarchyGraph;
        }

        public CG getCG() {
            return callGraph;
        }

        public EHG getEHG() {
            return extendedHierarchyGraph;
        }

        public JavaInfoBuilder getJavaInfoBuilder() {
            return javaInfoBuilder;
        }

    }

    // Handles JAN-specific configuration
    private JANConfiguration getJanCofig()
    throws JavaProcessorException {
        JANConfiguration janConfig = new JANConfiguration();
        // These zero defaults never reach janConfig, because any failure in the reflective block
        // throws instead.
        int hgConstruction = 0;
        int cgConstruction = 0;
        try {
            // The configured values name constants of JANConfiguration,
            // which are looked up reflectively.
            Field hgField = (janConfigurationClass == null ?
                    (janConfigurationClass =
                    class$("com.ibm.toad.jan.construction.JANConfiguration")) :
                    janConfigurationClass).getField(JavaProcessorConfiguration.getJanStringValue("hgConstruction"));
            Field cgField = (janConfigurationClass == null ?
                    (janConfigurationClass =
                    class$("com.ibm.toad.jan.construction.JANConfiguration")) :
                    janConfigurationClass).getField(JavaProcessorConfiguration.getJanStringValue("cgConstruction"));
            // getInt(null) reads the value of a static field. A field that is not static, or not
            // an int, throws and is reported as dmh7330e.
            hgConstruction = hgField.getInt(null);
            cgConstruction = cgField.getInt(null);
            janConfig.hgConstruction = hgConstruction; 
            janConfig.cgConstruction = cgConstruction;
        } catch (Exception e) {
            throw new JavaProcessorException(MsgMgr.dmh7330e(), e);
        }
        // The boolean options are read outside the try, so their lookup failures propagate
        // directly as getJanBooleanValue's own JavaProcessorException.
        janConfig.eagerEHG = JavaProcessorConfiguration.getJanBooleanValue("eagerEHG");
        janConfig.noCG = JavaProcessorConfiguration.getJanBooleanValue("noCG");
        janConfig.noDynLoadResolution = JavaProcessorConfiguration.getJanBooleanValue("noDynLoadResolution");
        return janConfig;
    }
    
    /**
     * Holds the JANConfiguration Class, loaded on first use by class$ and shared by all instances.
     */
    static Class janConfigurationClass;
    
    /**
     * A ClassNotFoundException becomes NoClassDefFoundError, an Error, so the catch of Exception
     * in getJanCofig does not intercept it.
     */
    static Class class$(String className) {
    	try { return Class.forName(className); }
    	catch (ClassNotFoundException e)
    	{ throw new NoClassDefFoundError(e.getMessage()); }
    }
}
