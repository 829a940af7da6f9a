/*
 * Gives bridge classes a table name, looked up by key, without its schema prefix.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee;

import com.ibm.assetlocator.tablemanagers.TablesManager;

public abstract class BaseImpl {

	public static String getTableNoSchema(short tableId) {
		String tableName= TablesManager.getTableForKey(tableId);
		int indx= tableName.indexOf(".");
		// Cuts at the first dot, so "A.B.C" yields "B.C".
		if (indx != -1) {
			return tableName.substring(indx+1);		
		}
		return tableName;
	}

	
}
