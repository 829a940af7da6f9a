package com.ibm.assetlocator.persistency.dbExecutor;

import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class contains the code that's shard in various types of sql execution.
 * 
 */
public abstract class DBExecutor {
	/** The last exception generated */
   protected SQLException mLastException = null;

   // This will hold all pre execution code
   // It is a place holder for code to allow it to sync, before any database work will be done
   public abstract void preExecutionSettings() throws PersistencyHelperException;
   
   //This method will actually execute the code
   public abstract List execute() throws SQLException, PersistencyHelperException;

   /**
    * This method should set the last exception generated
    * @param pSqlException The exception that need to be saved.
    */
   public void setLastException(SQLException pSqlException) {
      mLastException = pSqlException;
   }
   
   /**
    * This method should output the exception and perform the appropriate clean up.
    * @param pException The Exception to be handed.
    * @throws PersistencyHelperException The exception if nessary
    */
   public abstract void handleException(Exception pException) throws PersistencyHelperException;
   
   /**
    * This method should return the values of the just executed query. If not required keep it null.
    * @return The values of the executed query.
    */
   public List handleSuccess() {
      return null;
   }
   
   /**
    * This method should handle a case where we in ran in a total failure.
    * @param pRetryCount The number of retries already performed by the generator
    * @throws PersistencyHelperException The exception if nessary
    * @throws SQLException The exeption in sql
    */
   public abstract void handleTotalFailure(int pRetryCount) throws PersistencyHelperException, SQLException;
   
   /**
    * Builds "SELECT a,b FROM schema.table WHERE x = ? AND y LIKE ?". For example, columns {A,B},
    * whereColumns [X,Y] and whereMap X=5, Y="ab%" give "SELECT A,B FROM <schema>.T WHERE X = ?
    * AND Y LIKE ? ". Placeholders follow the order of whereColumns, so values must be bound in
    * that same order. An empty whereColumns adds no WHERE clause.
    */
   protected String createSelectPreparedStatementString(DbTable table, List whereColumns, Map whereMap,
	         String[] columns, boolean useEquals) {
	      StringBuffer sqlString = new StringBuffer();
	      boolean firstTime = true;
	      sqlString.append("SELECT ");
	      for (int i = 0; i < columns.length; i++) {
	         if (!firstTime) {
	            sqlString.append(",");
	         } else {
	            firstTime = false;
	         }
	         sqlString.append(columns[i]);
	      }
	      sqlString.append(" FROM " + DbAdmin.getSchemaName() + "." + table.getName());
	      firstTime = true;
	      Iterator it = whereColumns.iterator();
	      while (it.hasNext()) {
	         String column = (String) it.next();
	         if (firstTime) {
	            sqlString.append(" WHERE ");
	            sqlString.append(column);
	            firstTime = false;
	         } else {
	            sqlString.append(" AND " + column);
	         }
	         // LIKE is used only for String or PathAccess values, and only when useEquals is
	         // false. Every other type, and a null value, gets "=".
	         if (shouldUseLike(whereMap.get(column))  && !useEquals) {
	            sqlString.append(" LIKE ? ");
	         } else {
	            sqlString.append(" = ? ");
	         }
	      }
	      return sqlString.toString();
	   }
   
   private boolean instanceLikeString(Object o) {
	      return o instanceof String || o instanceof PathAccess;
	   }
   
   private boolean shouldUseLike(Object o) {
	      return instanceLikeString(o);
	   }

	   /**
	    * Returns one Object[] per row, in column order, and reads the result set to its end
	    * without closing it. An empty result set gives an empty list.
	    */
	   protected List extractValuesFromResultSet(ResultSet rs) throws SQLException {
	      int count = rs.getMetaData().getColumnCount();
	      List returnedValues = new Vector();
	      while (rs.next()) {
	         Object[] tableValues = new Object[count];
	         for (int index = 0; index < count; index++) {
	            // A CLOB column is read whole, and a null or empty CLOB becomes "", so a CLOB
	            // column never yields null. The length is cast to int.
	            if (rs.getMetaData().getColumnType(index + 1) == Types.CLOB) {
	               Clob clob = rs.getClob(index + 1);
	               tableValues[index] = clob == null || clob.length() == 0 ? "" : clob.getSubString(1, (int) clob
	                     .length());
	            } else {
	               tableValues[index] = rs.getObject(index + 1);
	               // String values are trimmed, so padded CHAR values come back without
	               // surrounding blanks.
	               if (tableValues[index] instanceof String) {
	                  tableValues[index] = ((String) tableValues[index]).trim();
	               } else if (tableValues[index] instanceof Clob) {
	                  Clob clob = (Clob) tableValues[index];
	                  tableValues[index] = clob.getSubString(1, (int) clob.length());
	               }
	            }
	         }
	         returnedValues.add(tableValues);
	      }
	      return returnedValues;
	   }
   
   /**
    * This method should be called to get the appropriate PersistencyHelperException.
    * @param pException the original exception
    * @return the exception
    * @throws PersistencyHelperException 
    */
   public abstract PersistencyHelperException getPersistencyHelperException(Exception pException) throws PersistencyHelperException;
   
	/**
	 * This method should be called to handle a connection exception.
	 * 
	 * @param pSqlException
	 */
	public abstract void handleConnectionException(SQLException pSqlException);

	/**
	 * This method should be called to handle a non connection exception.
	 * 
	 * @param pSqlException
	 */
	public abstract void handleRegularException(SQLException pSqlException);
}
