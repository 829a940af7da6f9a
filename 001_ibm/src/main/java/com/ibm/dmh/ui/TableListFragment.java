package com.ibm.dmh.ui;

import com.ibm.wsaa.util.StringUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *  Holds the tables, table aliases and where conditions of a query fragment.
 */	
class TableListFragment {
	/** hold all tables */
	public List tables = new LinkedList();
	/**
	 * Parallel to tables: addTable appends to both lists, so index i of one matches index i of the
	 * other.
	 */
	public List tableAliases = new LinkedList();
	/** array of non-join where conditions */
	public String[] nonJoinWheres = new String[0];
	/** array of tables */
	public String[] tablesArray = null;
	/** hold all where conditions */
	public List allWheres = new LinkedList();
	
	
	/** Create an empty TableListFragment */
	public TableListFragment() {
	}
	
	/** Create a TableListFragment */
	public TableListFragment(String[] tables, String[] tableAliases, 
			String[] joinWheres, String[] nonJoinWheres) {
		
	}

	public void addAdditionalTables(String[] tables, String[] joinWheresForAdditionalTables) {

	}
	
	/** Method to determine if this list of tables is equivalent to the one contained by this fragment.
	 *  Currently this simply messures that the tables are the same and in the same order and non-join where conditions
	 *  are exactly the same.
	 * 
	 *  @param  tables list of tables
	 *  @param  nonJoinWheres array of nonJoinWheres
	 *  @return true if equivalent
	 */
	public boolean isCompatible(String[] tables, String[] nonJoinWheres) {
		//  check tables
		Iterator i = this.tables.iterator();
		int index = 0;
		// Names are compared pairwise in order, up to the shorter of the two lists.
		while (i.hasNext() && tables.length > index) {
			String myTableName = (String)i.next();
			String newTableName = tables[index];
			if (!myTableName.equals(newTableName)) {
				return false;
			}
			index++;
		}
		
		//  check wheres
		return Arrays.equals(this.nonJoinWheres, nonJoinWheres);
	}
	
	
	/**
	 *  Add where clause
	 * 
	 *  @param  whereClause to add
	 *  @param  aliasMap aliases to insert into the where clause, may be null
	 */
	public void addWhereClause(String whereClause, Map aliasMap) {

		if (aliasMap != null) {
    		// Aliases are inserted first so the self-comparison and duplicate checks below work on
    		// the aliased text.
    		whereClause = com.ibm.dmh.ui.SqlUtil.insertAliases(whereClause, aliasMap);
		}

		//  skip conditions whose left and right sides are identical
		String[] leftRight = StringUtils.split(whereClause, '=');
		// Drops conditions like "A.X=A.X" when the split yields exactly two equal parts; any other
		// number of parts keeps the condition.
		if (leftRight.length == 2 && leftRight[0].equals(leftRight[1])) {
			return;
		}

		// Exact-text duplicates are ignored, and first-added order is kept.
		if (!allWheres.contains(whereClause)) {
			allWheres.add(whereClause);
		}
	}
	
	
	/**
	 *  Add table to list
	 * 
	 *  @param  tableName to add
	 *  @param  tableAlias to add
	 */
	public void addTable(String tableName, String tableAlias) {
		tables.add(tableName);
		tableAliases.add(tableAlias);
	}
	


}
