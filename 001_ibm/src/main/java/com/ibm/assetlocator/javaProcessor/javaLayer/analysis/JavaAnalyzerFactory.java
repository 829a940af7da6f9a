package com.ibm.assetlocator.javaProcessor.javaLayer.analysis;

import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation.JanJavaAnalyzer;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation.JavaProcessorConfiguration;
import com.ibm.assetlocator.util.ConfigException;

/**
 *
 * The factory for JavaAnalyzers.  This factory determines the
 * particular kind of JavaAnalyzer that is used.
 */
public class JavaAnalyzerFactory {

    /**
     * Create a JavaAnalyzer, making sure the Java processor
     * configuration has been loaded first.
     * 
     * @return the newly created analyzer.
     * @throws ConfigException
     */
    public static JavaAnalyzer createAnalyzer()
    throws ConfigException {
        // The constructor loads the configuration only once, so this is cheap after the first
        // load. If the static initializer's load failed, it retries here and surfaces the failure
        // as a ConfigException.
        new JavaProcessorConfiguration();
        return new JanJavaAnalyzer();
    }

}
