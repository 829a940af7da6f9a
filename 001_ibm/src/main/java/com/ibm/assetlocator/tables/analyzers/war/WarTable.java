/*
 * Groups string constants by topic: basic properties, resource and environment entries, EJB
 * references, and tag libraries with file details, plus everything inherited from
 * AnalyzersCommonTable and J2eeTables.
 */
package com.ibm.assetlocator.tables.analyzers.war;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;
import com.ibm.assetlocator.tables.analyzers.J2eeTables;

public interface WarTable extends AnalyzersCommonTable, J2eeTables
{
	/**
	 * Unlike most tables here, this interface declares no table-name constant of its own.
	 */
	public final String NAME_FIELD = "NAME";
	public final String DESCRIPTION = "DESCRIPTION";
	public final String DISTRIBUTABLE = "DISTRIBUTABLE";
	public final String WELCOME_FILES = "WELCOME_FILES";
	public final String ERROR_PAGES_PATH = "ERROR_PAGES_PATH";

	public final String RESOURCE_REF_NAME = "RESOURCE_REF_NAME";
	public final String RESOURCE_REF_TYPE = "RESOURCE_REF_TYPE";
	/**
	 * The value is the plural "ENV_ENTRY_NAMES", which differs from the "ENV_ENTRY_NAME" column in
	 * WarEnvEntriesTable.
	 */
	public final String ENV_ENTRY_NAMES = "ENV_ENTRY_NAMES";
	public final String ENV_ENTRY_VALUE = "ENV_ENTRY_VALUE";

	/**
	 * These five constants cover the name, home, remote, type and link of an EJB reference.
	 */
	public final String EJB_REF_NAME = "EJB_REF_NAME";
	public final String EJB_REF_HOME = "EJB_REF_HOME";
	public final String EJB_REF_REMOTE = "EJB_REF_REMOTE";
	public final String EJB_REF_TYPE = "EJB_REF_TYPE";
	public final String EJB_REF_LINK = "EJB_REF_LINK";

	public final String TAGLIBS = "TAGLIBS";
	public final String FILENAME = "FILENAME";
	public final String CONTEXT_ROOT_FIELD = "CONTEXT_ROOT";
}
