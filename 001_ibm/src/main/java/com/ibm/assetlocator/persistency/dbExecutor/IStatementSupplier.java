/*
 * Hands out and closes prepared statements keyed by a table object, renders them as SQL text, and
 * resets.
 */
package com.ibm.assetlocator.persistency.dbExecutor;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface IStatementSupplier {

	public PreparedStatement getStatement(Object pTable) throws SQLException;

	public String getStatementAsString(Object pTable);

	public void reset();

	public void closeStatement(Object pTable);
}
