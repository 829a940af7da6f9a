package com.ibm.dmh.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Metadata for one table: its columns in catalog order (numbered from 1), indexes, triggers and
 * primary key column names (comma-separated, "" when unknown).
 */
public class DbTable {

	private String	name;

	String	pkColumns	= "";
	Map		columns		= new LinkedHashMap();
	Map		indexes		= new LinkedHashMap();
	Map		triggers	= new LinkedHashMap();

	public DbTable( String name ) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addColumn( DbColumn column ) {
		columns.put( column.getName(), column );
	}

	public void addIndex( DbIndex index ) {
		indexes.put( index.getName(), index );
	}

	public void addTrigger( DbTrigger trigger ) {
		triggers.put( trigger.getName(), trigger );
	}

	public DbColumn getColumn( String name ) {
		return (DbColumn)columns.get( name.toUpperCase() );
	}

	/**
	 * @param i column number, from 1 through getNumColumns()
	 */
	public DbColumn getColumn( int i ) {
		return (DbColumn)new ArrayList(columns.values()).get( i-1 );
	}

	public Collection getColumns() {
		return columns.values();
	}

	public int getNumColumns() {
		return columns.size();
	}

	public DbIndex getIndex( String name ) {
		return (DbIndex)indexes.get( name.toUpperCase() );
	}

	public DbTrigger getTrigger( String name ) {
		return (DbTrigger)triggers.get( name.toUpperCase() );
	}
}
