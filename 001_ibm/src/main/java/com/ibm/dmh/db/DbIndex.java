/*
 * Carries only the name of a database index, which DbMetaData stores per table and compares by
 * name.
 */
package com.ibm.dmh.db;

public class DbIndex {

	private String	name	= null;
	
	public DbIndex( String name ) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
