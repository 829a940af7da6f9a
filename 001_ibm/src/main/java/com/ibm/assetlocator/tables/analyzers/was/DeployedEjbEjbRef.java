/*
 * Adds only a table name; REF_NAME and JNDI_NAME come from JNDIRefTable.
 */
package com.ibm.assetlocator.tables.analyzers.was;

public interface DeployedEjbEjbRef extends JNDIRefTable
{
	public final String TABLE_NAME = "DMH_DPL_EJB_EJBREF";
}
