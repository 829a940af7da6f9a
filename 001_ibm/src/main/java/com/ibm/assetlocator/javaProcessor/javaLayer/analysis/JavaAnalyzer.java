package com.ibm.assetlocator.javaProcessor.javaLayer.analysis;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.ResultsStructure;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;

/**
 * 
 * Any class that implements this interface is capable of analyzing a scope.
 */
public interface JavaAnalyzer {
    
    /**
     * Analyze the scope and create a results structure which is used to
     * create assets and their relationships.
     * 
     * @param scope the scope to be analyzed.
     * @return a results structure.
     * @throws JavaProcessorException
     */
    public ResultsStructure analyzeScope(Scope scope)
    throws JavaProcessorException;

}
