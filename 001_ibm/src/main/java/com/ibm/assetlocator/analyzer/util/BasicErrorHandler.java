package com.ibm.assetlocator.analyzer.util;

import org.xml.sax.ErrorHandler;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * a Basic SAX Error handler that counts the number of errors
 *
 * @stereotype utility
 */

public class BasicErrorHandler extends HandlerBase implements ErrorHandler {
	
	/* the counter */	
	protected int numOfErrors;

	/* the basic constructor, set counter to 0 */
	public BasicErrorHandler() {
		super();
		this.numOfErrors = 0;
	}

	/* get the current errors count */
	public int getErrorsNum() {
		return numOfErrors;
	}	

	/* Ignore warnings */
	public void warning(SAXParseException ex) {}

	/* count the error and go on */
	public void error (SAXParseException ex) {
		// Recoverable errors are only counted, so parsing goes on and callers check getErrorsNum
		// afterwards.
		++numOfErrors;
	}

	/* count the fatal error and rethrow it */
	public void fatalError(SAXParseException ex) throws SAXException {
		// Counted before rethrowing, so the total includes the error that stopped the parse.
		++numOfErrors;
		throw ex;
	}

}
