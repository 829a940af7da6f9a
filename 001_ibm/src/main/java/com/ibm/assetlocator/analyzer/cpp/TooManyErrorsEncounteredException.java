package com.ibm.assetlocator.analyzer.cpp;

/**
 * This exception is thrown when too many
 * errors were encountered by a parser.
 */
public class TooManyErrorsEncounteredException extends RuntimeException {
	
	/**
	 * Unchecked, so callers need not declare or catch it.
	 */
	public TooManyErrorsEncounteredException() {
		super();
	}
	
	public TooManyErrorsEncounteredException(String message) {
		super(message);
	}
}
