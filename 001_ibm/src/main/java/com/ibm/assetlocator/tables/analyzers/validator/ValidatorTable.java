/*
 * Declares a table-name constant and two column constants, and merges in the constants of
 * AnalyzersCommonTable and J2eeTables.
 */
package com.ibm.assetlocator.tables.analyzers.validator;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;
import com.ibm.assetlocator.tables.analyzers.J2eeTables;

public interface ValidatorTable extends AnalyzersCommonTable, J2eeTables
{
	public final String VALIDATOR_TABLE_NAME = "DMH_TAGLIB_VLDTR";
	/**
	 * If either superinterface also declares NAME, unqualified uses through this type will not
	 * compile.
	 */
	public final String NAME = "NAME";
	public final String DESCRIPTION = "DESCRIPTION";
}
