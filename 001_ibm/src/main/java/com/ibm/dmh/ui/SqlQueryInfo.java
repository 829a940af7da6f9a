package com.ibm.dmh.ui;

import com.ibm.dmh.msg.WsaaException;

import java.sql.SQLException;

/**
 *  A class to represent information about SQL queries (time it
 *  took to run, # of rows, and if applicable, any exception that
 *  occurred
 */
public class SqlQueryInfo {
  public String queryString;
  public long executionTime;
  public long retrieveTime;
  public int numRows;
  public Throwable exception;
  
  /**
   * Times and row count stay 0 and the exception null.
   */
  public SqlQueryInfo(String queryString) {
    this.queryString = queryString;
  }
  
  
  public SqlQueryInfo(String queryString, long executionTime, 
    long retrieveTime, int numRows,  Throwable exception) {
    this.queryString = queryString;
    this.executionTime = executionTime;
    this.retrieveTime = retrieveTime;
    this.numRows = numRows;
    this.exception = exception;
    
    // Exceptions other than SQLException and WsaaException are also printed to stderr; those two
    // are only kept in the record.
    if ((exception != null) && (!(exception instanceof SQLException)) &&
      (!(exception instanceof WsaaException))){
      exception.printStackTrace(System.err);
    }
  }
}
