/*
 * Integer state codes for tracking which COBOL division is current and which keyword was just
 * found. Only constants are declared here.
 */
package com.ibm.assetlocator.analyzer.cobol;

final public class State {

	public static final int BEFORE_ENCOUNTERING_A_DIVISION=0;
	public static final int IN_IDENTIFICATION_DIVISION=1;
	public static final int IN_ENVIRONMENT_DIVISION=2;
	public static final int IN_DATA_DIVISION=3;
	public static final int IN_PROCEDURE_DIVISION=4;
	/**
	 * DEFAULT lies outside every division and keyword group, so it cannot collide with any of
	 * them.
	 */
	public static final int DEFAULT=99;

	/**
	 * Keyword codes start at 10, above the division codes 0 to 4, so one int can hold either kind
	 * without ambiguity.
	 */
	public static final int FOUND_SELECT=10;
	public static final int FOUND_FD=11;
	public static final int FOUND_ASSIGN=12;
	public static final int FOUND_TO=13;
	public static final int FOUND_DISK=14;

	public static final int FOUND_SOURCE_COMPUTER=20;
	public static final int FOUND_OBJECT_COMPUTER=21;

	public static final int FOUND_ID=40;
	public static final int FOUND_AUTHOR=41;
	public static final int FOUND_INSTALLATION=42;

	public static final int FOUND_COPY=50;
	public static final int FOUND_DATA=51;
	
	public static final int FOUND_CALL=60;
	public static final int FOUND_INVOKE=61;
	public static final int FOUND_FUNCTION=62;
	
	public static final int FOUND_EXEC=70;
	public static final int FOUND_SQL=71;
	public static final int FOUND_INCLUDE=72;
	
}
