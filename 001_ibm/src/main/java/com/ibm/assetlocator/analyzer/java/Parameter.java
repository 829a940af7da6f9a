package com.ibm.assetlocator.analyzer.java;

/**
 * A method parameter, printed as in a Java signature: "type name".
 */
public class Parameter {

	private String type;
	private String name;

	public Parameter(String type, String name) {
		this.type = type;
		this.name = name;
	}

	public String toString() {
		return type + " " + name;
	}
}
