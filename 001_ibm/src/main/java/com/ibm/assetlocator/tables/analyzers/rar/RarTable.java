/*
 * Holds the rar table's name and its description, vendor, version, class and support column names
 * as string constants, together with int codes, while inheriting further column names from
 * AnalyzersCommonTable and J2eeTables.
 */
package com.ibm.assetlocator.tables.analyzers.rar;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;
import com.ibm.assetlocator.tables.analyzers.J2eeTables;

public interface RarTable extends AnalyzersCommonTable, J2eeTables {
	public final static String RAR_TABLE_NAME = "DMH_RAR";
	public final static String DESCRIPTION = "DESCRIPTION";
	public final static String VENDOR = "VENDOR";
	public final static String SPEC_VERSION = "SPEC_VERSION";
	public final static String VERSION = "VERSION";
	public final static String EIS_TYPE = "EIS_TYPE";
	public final static String IS_LICENSE = "IS_LICENSE";
	/**
	 * The license codes start at 1, so 1 means required and 2 means not required, and a zero
	 * matches neither code.
	 */
	public final static int LICENSE_REQUIRED = 1;
	public final static int LICENSE_NOT_REQUIRED = 2;
	public final static String MANAGED_CONNECTION_FACTORY_CLASS = "MNG_CON_FACT";
	public final static String CONNECTION_FACTORY_INTERFACE_CLASS = "CON_FACT_ITFC";
	public final static String CONNECTION_FACTORY_IMPLEMENTATION_CLASS = "CON_FACT_IMPL";
	public final static String CONNECTION_INTERFACE_CLASS = "CON_ITFC";
	public final static String CONNECTION_IMPLEMENTATION_CLASS = "CON_IMPL";
	public final static String TRANSACTION_SUPPORT = "TRANSACTION_SUPP";
	public final static String REAUTHENTICATION_SUPPORT = "REAUTH_SUPP";
	/**
	 * TRUE and FALSE are ints holding the same 1 and 2 as the license codes, so zero again matches
	 * neither value.
	 */
	public final static int TRUE = 0x1;
	public final static int FALSE = 0x2;

}
