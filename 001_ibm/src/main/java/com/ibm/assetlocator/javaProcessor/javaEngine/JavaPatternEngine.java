package com.ibm.assetlocator.javaProcessor.javaEngine;

import com.ibm.assetlocator.javaProcessor.AbstractEngine;
import com.ibm.assetlocator.javaProcessor.Engine;
import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.BridgeManager;
import com.ibm.assetlocator.javaProcessor.bridge.javaBridge.JavaServerBridge;
import com.ibm.assetlocator.javaProcessor.engine.PatternsConfig;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.javaProcessor.engine.scopesGenerator.ScopesGenerator;
import com.ibm.assetlocator.javaProcessor.javaLayer.PatternsDetector;
import com.ibm.assetlocator.javaProcessor.javaLayer.PatternsDetectorFactory;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.pp.javaProcessor.bridge.ScopeGeneratorFactory;
import com.ibm.dmh.msg.MsgMgr;

import java.io.InputStream;

/**
 * Main Java PatternEngine. It implements the Engine interface and acts as entry
 * point for the Java Invocations Patterns Detection process.
 *
 *
 * @see PatternsDetector
 */
public class JavaPatternEngine extends AbstractEngine implements Engine {

    /**
     * Checked only before each unit and before each scope. A search already under way finishes its
     * current scope before the engine notices the stop.
     */
    private volatile boolean shouldStop = false;
    private static final String CONFIG_PATH = "data";

    /**
     * Searches for interesting patterns in the given serverBridge, by utilizing the patterns
     * in the given configuration file.
     * <br><br/>
     * It calls:
     * <ol>
     *      <li>the {@link PatternsDetector#searchPatterns searchPatterns} method of the PatternDetector</li>
     *      <li>the reportStatistics method of the results bridge</li>.
     *
     * @param bridgeManager the {@link BridgeManager} that orchestrates the interaction
     * between server's input resources and internal resources.
     * @param patternsConfigurationSource the patterns configuration input streams.
     * @throws JavaProcessorException
     */
    public void run(BridgeManager bridgeManager, InputStream[] patternsConfigurationSource)
            throws JavaProcessorException {
        // Cleared at the start of each run, so a stop() from an earlier run, or one issued before
        // run() is called, does not end this run.
        shouldStop = false;
        startEngine();

        Services services = new Services.ServicesImpl(bridgeManager);
        // The constructor parses and validates every stream, resolving the DTD relative to
        // Pattern.class and "data". A bad file fails here, before any unit is analyzed.
        PatternsConfig patternsConfig = new PatternsConfigImpl(Pattern.class, CONFIG_PATH , patternsConfigurationSource);
        // Must be set before analyzeInstances, which reads the configuration through services.
        services.setPatternsConfig(patternsConfig);

        // process server's instances
        PatternsDetector.Statistics statistics = analyzeInstances(bridgeManager, services);

        // report statistics
        bridgeManager.getResultsBridge().reportStatistics(statistics);

        // Statistics and completion are reported after a stop as well, since analyzeInstances then
        // returns normally.
        bridgeManager.getResultsBridge().patternDetectorFinished();
        endEngine();
    }

    /* (non-Javadoc)
     * @see com.ibm.assetlocator.javaProcessor.Engine#stop()
     */
    public void stop() throws JavaProcessorException {
        shouldStop = true;
        System.out.println("stopping");
    }

    /* (non-Javadoc)
     * @see com.ibm.assetlocator.javaProcessor.Engine#getName()
     */
    public String getName() {
        return "JavaEngine";
    }


    /**
     * The workhorse method of the class, goes iteratively through all the AnalyzableUnitBridges and
     * analyzes them.
     */
    private PatternsDetector.Statistics analyzeInstances(BridgeManager bridge, Services services)
            throws JavaProcessorException {

        BridgeManager.AnalyzableUnitsIterator analyzableUnits = bridge.getAnalyzableUnits();
        if (analyzableUnits == null) {
            // A null iterator is an error, while an empty one just yields empty statistics.
            throw new JavaProcessorException(MsgMgr.dmh7280e());
        }

        // One detector for all units, so its statistics accumulate across every unit.
        PatternsDetector javaDetector = PatternsDetectorFactory.createDetector();

        while (analyzableUnits.hasNext()) {
            JavaServerBridge server = null;
            try {
                if (shouldStop) {
                    logger.log(3, MsgMgr.dmh7281i());
                    // Stopping returns the statistics collected so far instead of throwing.
                    return javaDetector.getStatistics();
                }

                server = (JavaServerBridge)analyzableUnits.nextAnalyzableUnit();
                // One results collector per unit, shared by all of that unit's scopes.
                PatternsDetector.ResultsCollector resultCollector = new ResultsCollectorImpl(server, services, bridge.getResultsBridge());
                ScopesGenerator scopeGen = ScopeGeneratorFactory.createScopeGenerator(server, services);
                ScopesGenerator.ScopesIterator scopesIterator = scopeGen.generateScopes();
                while (scopesIterator.hasNext()) {
                    if (shouldStop) {
                        logger.log(3, MsgMgr.dmh7281i());
                        return javaDetector.getStatistics();
                    }
                    Scope vicinity = scopesIterator.nextScope();
                    // The interesting patterns are built on the first call and cached, so asking
                    // again for every scope does not re-read the XML.
                    javaDetector.searchPatterns(vicinity, services.getPatternsConfig().getJavaInterestingPatterns(), resultCollector);
                }
            }
            catch (JavaProcessorException e) {
                // A failure in one unit is logged and the loop goes on with the next unit.
                logger.log(1, MsgMgr.dmh7082e(server.toString()));
                bridge.getLogger().logErr(1, e);
            }
        }

        return javaDetector.getStatistics();
    }

}
