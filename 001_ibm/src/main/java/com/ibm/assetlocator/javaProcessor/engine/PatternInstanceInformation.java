/*
 * Wraps one found pattern and exposes its name, containing class and XML form; getXml passes the
 * same document as both owner and parent to the pattern and turns any failure into a
 * JavaProcessorException.
 */
package com.ibm.assetlocator.javaProcessor.engine;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.FoundPatternInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Contain information about some instance of one of
 * the interesting patterns.
 */
public class PatternInstanceInformation {

	private FoundPatternInfo pattern;
	
	public PatternInstanceInformation( FoundPatternInfo pattern ){
		this.pattern = pattern;		
	}
		
	public Element getXml( Document doc, int id ) throws JavaProcessorException{
		try{
			return pattern.getXml( doc, doc, id ); 
		}
		catch( Exception e ){
			throw new JavaProcessorException( e );
		}
	}
	
	public String getPatternType(){
		return pattern.getName();		
	}
			
	public String getContainingClass(){
		return pattern.getClassName();
	}	
	
}
