package com.ibm.assetlocator.persistency.dbExecutor;

/**
 * Empty base type for executors that run plain JDBC statements, such as SQLExecutor.
 */
public abstract class StatementExecutor extends DBExecutor {
}
