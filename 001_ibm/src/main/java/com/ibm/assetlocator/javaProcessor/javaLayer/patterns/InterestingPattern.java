/*
 * A searchable pattern that declares activation with analysis results, a query for candidate
 * classes and a search of one class file within a scope. Its methods throw JavaProcessorException,
 * of which NotActiveException is a nested subtype.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.patterns;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.ResultsStructure;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.toad.cfparse.ClassFile;

import java.util.Set;

public interface InterestingPattern
{
	public boolean isActive();
	public Pattern getPattern();
	
	public void activate(ResultsStructure results) throws JavaProcessorException;
	public Set getCandidateClasses() throws JavaProcessorException;
	public Set searchPattern(ClassFile classFile, Scope scope) throws JavaProcessorException;
	
	public static class NotActiveException extends JavaProcessorException{}
}
