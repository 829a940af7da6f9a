/*
 * Names the DMH_BYTECODE_CLASS table, the same text as Tables.CLASSFILE, along with its columns
 * and the int codes for the kind of class.
 */
package com.ibm.assetlocator.tables.analyzers;

public interface ByteCodeClassTable extends AnalyzersCommonTable,J2eeTables {
	/**
	 * Codes for the column ACTUAL_CLASS_TYPE are class 0, interface 1 and abstract class 2; note
	 * that the constant CLASS_TYPE is the int 0, while the column text "CLASS_TYPE" is
	 * ACTUAL_CLASS_TYPE.
	 */
	int CLASS_TYPE=0;
	int INTERFACE_TYPE=1;
	int ABSTRACT_CLASS_TYPE=2;
	String TABLE_NAME = "DMH_BYTECODE_CLASS";
	String SUPER_CLASS = "SUPER_CLASS";
	String SOURCE_NAME = "SOURCE_NAME";
	String ACTUAL_CLASS_TYPE = "CLASS_TYPE";
	String FULL_NAME = "FULL_NAME";
	String INTERFACE="INTERFACE";
	String CLASS_ACCESS="CLASS_ACCESS";
	String PACKAGE="PACKAGE";
	String Analyzer_Name = "ClassFile";
}
