/*
 * Adds COBOL program columns, such as AUTHOR, PROGRAM_ID and CPY_MODULES, to the shared analyzer
 * columns; the spelling EXEC_STATMENT is the literal column text.
 */
package com.ibm.assetlocator.tables.analyzers;

public interface CobolTable extends AnalyzersCommonTable {
	 String AUTHOR="AUTHOR";
	 String INSTALLATION="INSTALLATION";
	 String FILES="FILES";
	 String SOURCE_COMPUTER="SOURCE_COMPUTER";
	 String OBJECT_COMPUTER="OBJECT_COMPUTER";
	 String VARIABLES="VARIABLES";
	 String PROCEDURES="PROCEDURES";
	 String CPY_MODULES="CPY_MODULES";
	 String PROGRAM_TYPE="PROGRAM_TYPE";	
	 String PROGRAM_ID="PROGRAM_ID";
	 String EXEC_STATMENT="EXEC_STATMENT";
}
