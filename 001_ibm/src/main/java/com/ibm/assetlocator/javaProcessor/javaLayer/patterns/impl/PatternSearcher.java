package com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.toad.cfparse.ClassFile;

import java.util.Set;

/**
 * used for searching a java Pattern.
 */
public interface PatternSearcher {

    /**
     * Returns the matches to the pattern in the class.
     *
     * @param cf         java class file that is searched for matches.
     * @param scope      the java scope object.
     * @return the set of methods in the class that contains invocations
     *         which match the pattern.
     * @throws JavaProcessorException if a java pattern related error occurred
     */
    public Set searchPatternInClass(ClassFile cf, Scope scope)
      throws JavaProcessorException;
}
