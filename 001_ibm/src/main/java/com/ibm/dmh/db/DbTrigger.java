package com.ibm.dmh.db;

/**
 * Trigger identified only by its name.
 */
public class DbTrigger {

	private String	name	= null;

	public DbTrigger( String name ) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
