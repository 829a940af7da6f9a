package com.ibm.assetlocator.tables.crawler;

/**
 * Description of the DMH_RE_DAT table in the Content database
 */
public interface RuntimeEnvironmentDataTable {
	/**
	 * The name of the table
	 */
	public static final String RUNTIME_ENV_DATA_TABLE_NAME = "DMH_RE_DAT";
	/**
	 * The name of the runtime_env_id field 
	 */
	public static final String RUNTIME_ENV_INDEX_FIELD = "RUNTIME_ENV_ID";
	/**
	 * The name of the field field
	 */
	public static final String RUNTIME_ENV_DATA_FILED_FIELD = "FIELD";
	/**
	 * The name of the IDX field
	 */
	public static final String RUNTIME_ENV_DATA_INDEX_FIELD = "IDX";
	/**
	 * the name of the data field
	 */
	public static final String RUNTIME_ENV_DATA_DATA_FIELD = "DATA";
	/**
	 * a field name value for the classpath field
	 */
	public static final String RUNTIME_ENV_DATA_CLASSPATH = "classpath";
	/**
	 * a field name value for the ejbDelegationMode field
	 */
	public static final String RUNTIME_ENV_DATA_EJB_DELEG_MODE = "ejbDelegationMode";
	/**
	 * a filed name value for the warDelegationMode field
	 */
	public static final String RUNTIME_ENV_DATA_WAR_DELEG_MODE = "warDelegationMode";
	/**
	 * a filed name value for the visibility field
	 */
	public static final String RUNTIME_ENV_DATA_VISIBILITY = "visibility";
}
