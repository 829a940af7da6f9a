package com.ibm.assetlocator.tables.crawler;

/**
 * Description of the DMH_RUNTIME_ENV table in the Content database
 */
public interface RuntimeEnvironmentTable {
	/**
	 * The table name
	 */
	public static final String RUNTIME_ENV_TABLE_NAME = "DMH_RUNTIME_ENV";
	/**
	 * The name of the runtime_env_id field
	 */
	public static final String RUNTIME_ENV_ID_FIELD = "RUNTIME_ENV_ID";
	/**
	 * The name of the NAME field
	 */
	public static final String RUNTIME_ENV_NAME_FIELD = "NAME";
	/**
	 * the name of the DESCRIPTION field
	 */
	public static final String RUNTIME_ENV_DESCRIPTION_FIELD = "DESCRIPTION";
	/**
	 * the name of the SITE_ID field
	 */
	public static final String RUNTIME_ENV_SITE_ID_FIELD = "SITE_ID";
	/**
	 * The name of the TYPE field
	 */
	public static final String RUNTIME_ENV_TYPE_FIELD = "TYPE";
	/**
	 * runtime env type: developed
	 */
	public static final int RUNTIME_ENV_TYPE_DEVELOPED = 1;
	/**
	 * runtime env type: assembled
	 */
	public static final int RUNTIME_ENV_TYPE_ASSEMBELED = 2;
}
