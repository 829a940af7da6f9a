/*
 * Checked exception whose message names the language that has no definition.
 */
package com.ibm.etools.codehighlighter;

public class LanguageNotFoundException extends Exception {
	String language;

	public LanguageNotFoundException(String language) {
		this.language = language;
	}
	
	public String getMessage() {
		return "Could not find definition for language [" + language + "]";
	}
}
