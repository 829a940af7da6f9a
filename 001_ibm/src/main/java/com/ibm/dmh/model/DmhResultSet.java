package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhIManagedResource;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhString;
import com.ibm.dmh.util.DmhThreadInfo;
import com.ibm.dmh.util.DmhThreadResourceManager;
import com.ibm.dmh.util.DmhVariableTokenizer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An instance of this class is the result set that is returned from
 * DmhDatabase.executeQuery().  To read thru the resultset, here is
 * typical usage:
 * 
 * <pre><small>
 * DmhResultSet rs = DmhDatabase.executeQuery(sql);
 * while (rs.next()) {
 *    name = rs.getString("LAST_NAME");
 *    id = rs.getInt(1);
 *    DMH.println("name=", name, "id=", id);
 * }
 * rs.close();
 * </small></pre>
 */
public class DmhResultSet implements DmhIManagedResource {

   static final String copyright = "Licensed Material - Property of Acme" +
      "\n5655-D92" +
      "\n(C) Copyright Acme Corp. 2000, 2001" +
      "\nThe source code for this program is not published or otherwise" +
      "\ndivested of its trade secrets, irrespective of what has been" +
      "\ndeposited with the U.S. Copyright Office.";

   /**
    * The thread info is taken from the thread that creates the result set, and next() checks
    * cancellation against it.
    */
   DmhThreadInfo threadInfo   = DmhThreadInfo.currentThreadInfo();
   ResultSet rs;
   Statement stmt;
   String sql;

   /**
    * Values of 1 or less are treated as page 1 by processPage().
    */
   int firstPage   = 1;        // which page to start processing from (by default, always 1)
   int pageSize    = -1;       // how many rows to process each time processPage() is called
   /**
    * -1 means the row count has not been computed yet.
    */
   int rows        = -1;
   String rowCountQuery = null;  // if the user wants to provide the query for counting rows

   // cursor state
   boolean isBeforeFirst   = true;
   boolean isAfterLast     = true;
   int currentRow          = 0;

   // support for nested queries
   String nestedSQL;  // contains host var markers $(KEY1) and/or $(KEY2)
   PreparedStatement nestedStmt;  // contains host var markers
   HashMap hostVars  = null;    // key=marker, value=HostVarInfo
   DmhResultSet outerRS = null;  // if this is within a nested query, this points to the ResultSet for the outer query

   boolean isAutoTrim   = false;

   // cached upper-case column names
   List columnNames = new ArrayList();

   DmhResultSet(Statement stmt, ResultSet rs, String sql) {
      this.rs  = rs;
      this.sql = sql;
      this.stmt= stmt;

      // Registering with the thread resource manager lets the framework call releaseResources(),
      // which closes this result set, if the program does not.
      DmhThreadResourceManager.registerResource(this);

      if (DmhLog.isEnabled) DmhLog.write("DmhResultSet() rs="+(rs==null?"<none>":""+rs.hashCode())+" sql="+sql);
   }
 
   DmhResultSet(Statement stmt, ResultSet rs, String sql, DmhResultSet outerRS) {
      this(stmt, rs, sql);
      // A non-null outerRS is what marks this result set as nested.
      this.outerRS = outerRS;

      DmhThreadResourceManager.registerResource(this);

      if (DmhLog.isEnabled) DmhLog.write("DmhResultSet() outerRS="+outerRS);
   }

   ResultSet getResultSet() {
      return rs;
   }

   public void setAutoTrim(boolean isAutoTrim) {
      this.isAutoTrim = isAutoTrim;
   }

   public boolean isAutoTrim() {
      return isAutoTrim;
   }

   String trimStringValue(String value) {
      if (isAutoTrim() && value != null)
         value = value.trim();
      return value;
   }

   Object trimObjectValue(Object value) {
      // Only String values are trimmed. Other objects are returned unchanged.
      if (value instanceof String)
         return trimStringValue((String)value);
      return value;
   }

   private ResultSetMetaData getMetaDataPvt() {
      try {
         return rs.getMetaData();
      } catch (Exception e) {
         throw new DmhException(e);
      }
   }

   public ResultSetMetaData getMetaData() {
      // Metadata is refused for a nested result set and for a result set that drives a nested
      // query. Internal code uses getMetaDataPvt, which skips these checks.
      if (isNested()) throw new DmhException("Cannot get metadata for a nested query");
      if (nestedSQL != null) throw new DmhException("Cannot get metadata for a query that has a nested query");
      try {
         return rs.getMetaData();
      } catch (Exception e) {
         throw new DmhException(e);
      }
   }

   public Object getObject(int columnIndex) {
      try {
         return trimObjectValue(rs.getObject(columnIndex));
      } catch (Exception e) {
         throw new DmhException("An error occurred in DmhResultSet.getObject("+columnIndex+")", e);
      }
   }

   public Object getObject(String columnName) {
      try {
         return trimObjectValue(rs.getObject(columnName));
      } catch (Exception e) {
         throw new DmhException("An error occurred in DmhResultSet.getObject(\""+columnName+"\")", e);
      }
   }

   public String getString(int columnIndex) {
      try {
         return trimStringValue(rs.getString(columnIndex));
      } catch (Exception e) {
         throw new DmhException("An error occurred in DmhResultSet.getString("+columnIndex+")", e);
      }
   }

   public String getString(String columnName) {
      try {
         return trimStringValue(rs.getString(columnName));
      } catch (Exception e) {
         throw new DmhException("An error occurred in DmhResultSet.getString(\""+columnName+"\")", e);
      }
   }

   public int getInt(int columnIndex) {
      try {
         return rs.getInt(columnIndex);
      } catch (Exception e) {
         throw new DmhException("An error occurred in DmhResultSet.getInt("+columnIndex+")", e);
      }
   }

   public int getInt(String columnName) {
      try {
         return rs.getInt(columnName);
      } catch (Exception e) {
         throw new DmhException("An error occurred in DmhResultSet.getInt(\""+columnName+"\")", e);
      }
   }

   public Timestamp getTimestamp(int columnIndex) {
      try {
         return rs.getTimestamp(columnIndex);
      } catch (Exception e) {
         throw new DmhException("An error occurred in DmhResultSet.getTimestamp("+columnIndex+")", e);
      }
   }

   public Timestamp getTimestamp(String columnName) {
      try {
         return rs.getTimestamp(columnName);
      } catch (Exception e) {
         throw new DmhException("An error occurred in DmhResultSet.getTimestamp(\""+columnName+"\")", e);
      }
   }

   /**
    * If a row was found, returns true.  Otherwise, returns false to indicate
    * that the end of the resultset has been reached.
    */
   public boolean next() {
      // check for cancellation every 50 rows
      if ((currentRow % 50) == 0) threadInfo.checkIfCanceled();

      try {
         boolean result = rs.next();

         // keep track of the cursor position
         isBeforeFirst   = false;
         isAfterLast     = false;
         if (result == false) {
            isAfterLast = true;
            // currentRow is reset, so getRow() reports 0 once the end has been reached.
            currentRow = 0;
         } else {
            currentRow++;
         }
         return result;
      } catch (Exception e) {
         throw new DmhException(e);
      }
   }

   /**
    * Gets the number of columns.
    */
   public int getColumnCount() {
       // Stays -1 if the driver returns no metadata.
       int columns = -1;

       try {
         ResultSetMetaData rsm = getMetaDataPvt();
         if ( rsm != null ) {
             columns = rsm.getColumnCount();
         }

      } catch ( Exception e ) {
         throw new DmhException(e);
      }

      return columns;
     }

   public List getColumnNames() {

      // Names are read from metadata once and cached in upper case, trimmed. A DmhResultSetArray
      // never fills the list here. A result with zero columns is read again on every call.
      if ((columnNames.size() == 0) && !(this instanceof DmhResultSetArray)) {

         try {
            ResultSetMetaData rsm = getMetaDataPvt();
            int columns = rsm.getColumnCount();
            for (int i = 1; i <= columns; i++) {
               String colName = rsm.getColumnName(i);
               colName = colName.toUpperCase().trim();
               columnNames.add(colName);
            }
         }
         catch (SQLException e) {
            throw new DmhException("Getting column names from ResultSet", e);
         }
      }
      return columnNames;
   } // end of getColumnNames()


   /**
       Get the name of the column specified by the index
    */
   public String getColumnName(int col) {
      String columnName = "";

      // Valid column numbers are 1..getColumnCount(), and each check reads the metadata.
      if (col < 1 || col > getColumnCount()) {
         throw new DmhException("Cannot get name for column " + col +
            ".  There are " + getColumnCount() + " columns in the resultset.");
      }
      columnName = (String)getColumnNames().get(col-1);
      return columnName;
   } // end of getColumnName()


   public int getColumnNumber(String colName) {
      int columnNumber = 0;
      // The lookup ignores case and surrounding blanks, and with duplicate names the first match
      // wins. indexOf returns -1 when the name is absent, so the +1 below turns a miss into 0.
      colName = colName.toUpperCase().trim();
      columnNumber = getColumnNames().indexOf(colName);
      columnNumber++;

      if (columnNumber == 0) {
         throw new DmhException("Column named " + colName + " is not in this result set");
      }
      return columnNumber;
   } // end of getColumnNumber()

   /*
    * Returns the number (1..n) of the current row, or 0 if the cursor
    * is not on a row.
    */
   public int getRow() {
      try {
         return currentRow;
      } catch (RuntimeException  e) {
         throw new DmhException(e);
      }
   }

   /** 
    * NOT INTENDED FOR USE within a DMH program.  Called by the framework.
    */
   public void releaseResources() {
      close();
   }

   private boolean isIgnoreException(Exception e) {

      boolean result = false;

      // don't throw exception if it's a ConnectionPreemptedException or StaleConnectionException
      if (e.getClass().getName().endsWith("ConnectionPreemptedException")) {
         result = true;
      } else if (e.getClass().getName().endsWith("StaleConnectionException")) {
         result = true;
      }

      return result;
   }

   /**
    * Closes this resultset and releases database and memory resources.
    * The nested statement and the statement are only closed if this is
    * the outermost resultset.
    */
   public void close() {
      
      if (DmhLog.isEnabled) DmhLog.write("DmhResultSet.close() this="+this+" rs="+(rs==null?"<none>":""+rs.hashCode())+" nestedStmt="+nestedStmt+" isNested="+isNested());

      try { if (rs != null) { rs.close();   rs = null;} }
         catch (Exception e) { if (!isIgnoreException(e)) throw new DmhException(e); }

      // A nested result set is built with the outer one's nestedStmt as its stmt, and that
      // statement is re-executed for every outer row. So only the outermost result set closes
      // nestedStmt and stmt; closing them from a nested one would break the next row's
      // executeQuery.
      try { if (!isNested() && nestedStmt != null) { nestedStmt.close(); nestedStmt = null; } } 
         catch (Exception e) { if (!isIgnoreException(e)) throw new DmhException(e);}

      try {  if (!isNested() && stmt != null) {
                  // A PreparedStatement is only dropped here, not closed. Plain statements are
                  // closed.
                  if (!(stmt instanceof PreparedStatement)) stmt.close();
                  stmt = null;
             } }
         catch (Exception e) { if (!isIgnoreException(e)) throw new DmhException(e);}

      // Deregistering here keeps the thread resource manager from closing this result set a second
      // time.
      DmhThreadResourceManager.deregisterResource(this);
   }

   /**
    * Returns true if this is a nested resultset.  That is, if there is 
    * a parent resultset that is currently being processed by a handler,
    * returns true.  Returns false if this is the outer resultset.
    */
   public boolean isNested() {
      return (outerRS != null);
   }

   /**
    * Returns the parent resultset if this is a nested resultset.  If
    * this is the outer resultset, returns null.
    */
   public DmhResultSet getOuterResultSet() {
      return outerRS;
   }

   /**
    * Starts processing rows in the resultset, calling the handler
    * for each row.  When all rows have been processed, the resultset is 
    * automatically closed and cannot be re-used.  Leaving all of the 
    * details to the resultset handler in processing rows may require
    * a little more memory and database resources, but it makes the application
    * much easier to write.  For example, it enables the use of nested queries.
    */
   public void processPage(DmhIResultRowHandler handler) {
      processPage(handler, true);
   }

   /**
    * Starts processing rows in the resultset, calling the handler 
    * for each row.  If the second argument is true, the resultset is
    * automatically closed and can no longer be used.  When the resultset
    * is closed, any resources tied to the resultset will be deallocated.
    * To re-execute the query that generated the resultset, call
    * DmhDatabase.executeQuery() again.
    */
   public void processPage(DmhIResultRowHandler handler, boolean autoClose) {

      if (DmhLog.isEnabled) DmhLog.write("DmhResultSet.processPage() started rows="+getRowCount());

      if (handler != null) {
         boolean isOnRow = false;

         // start on the firstPage and process pageSize rows
         // (or don't process if pageSize == 0).
         if (DmhLog.isEnabled) DmhLog.write("getFirstPage="+getFirstPage());
         if (getFirstPage() <= 1)
            isOnRow = gotoPage(1);
         else
            isOnRow = gotoPage(getFirstPage());

         if (DmhLog.isEnabled) DmhLog.write("isOnRow="+isOnRow+" getFirstPage()="+getFirstPage());

         boolean done = false;
         if (isOnRow) {

            // The page test calls getRowCount(), so with pageSize >= 1 the count query runs once.
            // Example: pageSize 10 and firstPage 3 start at row 21 and process rows 21..30. Moving
            // to row 31 gives page 4 and ends the loop.
            while (!done && getPageSize() != 0 &&
                   (getPageSize() == -1 || getPageNumber() == Math.max(getFirstPage(), 1))) {

               // nested query support
               if (nestedSQL == null)  // fast path
                  handler.processRow(this);
               else
                  processRow(handler);
    
               done = !next();
               if (DmhLog.isEnabled) DmhLog.write("done="+done);
            }
         }
      }
      if (autoClose) {
         close();
      }
      if (DmhLog.isEnabled) DmhLog.write("DmhResultSet.processPage() finished");
   }

   // nested query support
   // internal method to process a row by running the nested query for it.
   // The nested statement is prepared the first time this is called.
   private void processRow(DmhIResultRowHandler handler) {

      if (DmhLog.isEnabled) DmhLog.write("DmhResultSet.processRow handler="+handler);

      ResultSet rsNested = null;
      DmhResultSet dmhrs = null;
      try {
         if (nestedStmt == null) prepareNestedStatement();

         // now see which host variables are in use and how to set them
         setHostVariableValues();

         // run the query
         rsNested = nestedStmt.executeQuery();
         dmhrs = new DmhResultSet(nestedStmt, rsNested, nestedSQL, this);
         // Presetting rows to 1 means the nested result set never runs a COUNT(*) query of its
         // own. With a page size of 1, the handler sees at most the first nested row: once the
         // cursor reaches row 2, getPageNumberForRow returns -1 (2 > 1) and the loop stops. If the
         // nested query returns no rows, the handler is not called for this outer row.
         dmhrs.rows = 1;
         dmhrs.setPageSize(1);

         // process the row
         // note that this will automatically close the rs
         dmhrs.processPage(handler);

         if (DmhLog.isEnabled) DmhLog.write("finished processPage for the single row resultset");

      } catch (DmhException e) {
         throw e;
      } catch (Exception e) {
         throw new DmhException(e);
      }

      if (DmhLog.isEnabled) DmhLog.write("processRow finished");
   }

   // a sql command may contain, $(KEY1) and/or $(KEY2) markers for host variables.
   // as the command is parsed, a list of applicable HostVarInfo objects will be accumlated
   // in the hostVars variable.
   class HostVarInfo {

      boolean isStringKey  = false;
      ArrayList positions    = new ArrayList();

      // for example, if nestedSQL contains $(KEY2), $(KEY1) and $(KEY2) in that order
      // then the positions array for the $(KEY2) HostVarInfo object will contain (1, 3)
      void addPosition(int pos) {
         positions.add(new Integer(pos));
      }

      // returns the number of parameter positions that the host variable corresponds to
      int getPositionCount() {
         return positions.size();
      }

      // returns the i'th position that the host variable corresponds to
      int getPosition(int index) {
         int result = -1;
         // Positions are 1-based JDBC parameter indexes. An index out of range returns -1.
         if (index >= 0 && index < getPositionCount()) {
            Integer value = (Integer)positions.get(index);
            result = value.intValue();
         }
         return result;
      }
   }

   private void prepareNestedStatement() throws SQLException {

      if (nestedStmt == null) {
         if (DmhLog.isEnabled) DmhLog.write("First time called, so we must prepare the nestedSQL");

         // first figure out which key variables are used in the nested query
         defineHostVariables();

         String sql = null;
         sql = DmhDatabase.replaceVariables(nestedSQL);

         // allow $(KEY) to mean $(KEY1)
         sql = com.ibm.dmh.util.DmhString.replace(sql, "$(KEY)", "$(KEY1)");

         DmhVariableTokenizer tokenizer = new DmhVariableTokenizer(sql);
         int position = 0;
         String key  = null;
         String token= null;
         // Each variable token becomes one JDBC parameter, numbered 1..n in text order, which
         // matches the order of the '?' markers produced below. A token whose name is not $(KEYn)
         // for an outer column n throws.
         while (tokenizer.hasNextToken()) {
            if (tokenizer.isVariableToken()) {
               key = tokenizer.getVariableToken();
               position++;
               HostVarInfo info = (HostVarInfo)hostVars.get(key);
               if (info != null)
                  info.addPosition(position);
               else
                  throw new IllegalStateException("A nested query uses host var "+key+
                        " but the outer query has only "+hostVars.size()+
                        " columns.  nestedSQL="+sql);

            } else {
               token = tokenizer.nextToken();
            }
         }

         if (threadInfo.isSqlTracingEnabled()) {
            DmhDatabase.writeDebugIntoPage(threadInfo, "nestedSQL: ", sql);
         }

         // replace the host var markers with question marks
         for (int c=0; c<hostVars.size(); c++) {
            sql = com.ibm.dmh.util.DmhString.replace(sql, "$(KEY"+(c+1)+")", "?");
         }

         if (DmhLog.isEnabled) DmhLog.write("nestedSQL before substituting vars="+nestedSQL);
         if (DmhLog.isEnabled) DmhLog.write("nestedSQL after substituting vars="+sql);
         
         // now prepare the nested statement
         nestedStmt = getConnection().prepareStatement(sql);

         if (DmhLog.isEnabled) DmhLog.write("Prepared nestedSQL.  id count="+hostVars.size()+" stmt="+nestedStmt);

      }
   }

   // a sql command may contain, $(KEY1) and/or $(KEY2) markers for host variables.
   // as the command is parsed, a list of applicable HostVarInfo objects will be accumlated
   // in the hostVars variable.
   private void defineHostVariables() throws SQLException {

      if (hostVars == null) {
         ResultSetMetaData rsm  = getMetaDataPvt();
         hostVars = new HashMap();
         if (rsm != null) {
            int type = 0;
   
            for (int c=0; c<rsm.getColumnCount(); c++) {
               type = rsm.getColumnType(c+1);
               HostVarInfo info  = new HostVarInfo();
               // Only INTEGER, SMALLINT and BIGINT columns are bound with setLong. Every other
               // type, including DECIMAL, is bound as a String.
               if (type == Types.INTEGER || type == Types.SMALLINT || type == Types.BIGINT)
                  info.isStringKey = false;
               else
                  info.isStringKey = true;
               StringBuffer key  = new StringBuffer();
               key.append("$(KEY").append(c+1).append(")");
               hostVars.put(key.toString(), info);
            }
         }
      }
   }

   // sets the host variables of the nested statement from the columns
   // of the current row of this resultset.
   private void setHostVariableValues() throws SQLException {

      if (hostVars != null) {
         StringBuffer debugText  = null;

         if (DmhLog.isEnabled || threadInfo.isSqlTracingEnabled()) {
            debugText  = new StringBuffer();
            debugText.append("Set ").append(hostVars.size()).append(" host variables. ");
         }

         for (int hvIdx=1; hvIdx <= hostVars.size(); hvIdx++) {

            String key  = "$(KEY"+hvIdx+")";
            HostVarInfo info  = (HostVarInfo)hostVars.get(key);
            // The value goes through getString, so it is trimmed when auto trim is on. For a
            // numeric key, a null value makes Long.parseLong throw NumberFormatException, which
            // processRow wraps in a DmhException.
            String keyVal= this.getString(hvIdx);

            if (debugText != null) {
               debugText.append(key).append("=").append(keyVal);
               if (hvIdx < hostVars.size()) debugText.append(", ");
            }

            long numKey = 0;
            if (info.isStringKey == false) numKey = Long.parseLong(keyVal);

            // A column that the nested query never references has no positions and is not bound.
            for (int p=0; p < info.getPositionCount(); p++) {
               int position = info.getPosition(p);

               if (info.isStringKey)
                  nestedStmt.setString(position, keyVal);
               else
                  nestedStmt.setLong(position,numKey);
            }
         }

         if (DmhLog.isEnabled) DmhLog.write(debugText.toString());
         if (threadInfo.isSqlTracingEnabled()) {
            DmhDatabase.writeDebugIntoPage(threadInfo, debugText.toString());
         }
      }
   }

   Connection getConnection() {
     return DmhDatabase.getConnectionForThread();
   }

   /**
    * Returns true if the next row to be processed is for the
    * specified page.
    */
   boolean gotoPage(int pageNumber) {

      // if pageSize is -1 then all rows are on a page
      boolean validRow = false;
      try {
         if (this.getPageSize() == -1) {
            // With all rows on one page, the cursor moves only if it has not started yet. On a
            // cursor that has already started, this returns false, so nothing more is processed.
            if (isBeforeFirst)
               validRow = next();
         } else {

            // Example: page 3 with a page size of 10 starts at row (3-1)*10+1 = 21.
            int row = ((pageNumber-1) * getPageSize()) + 1;

            if (DmhLog.isEnabled) DmhLog.write("gotoPage="+pageNumber+" row="+row+" isBeforeFirst="+isBeforeFirst+" isAfterLast="+isAfterLast);

            if (isBeforeFirst) {
               validRow = next();
            } else if (!isAfterLast) {
               validRow = true;
            }

            // The cursor only moves forward. If it is already past the page's first row, it stays
            // where it is. For example, after page 1 leaves the cursor on row 11, setFirstPage(2)
            // with processPage(handler, false) continues with rows 11..20.
            for (; validRow && getRow() < row; validRow = next()) ;

            if (DmhLog.isEnabled) DmhLog.write(" after gotoPage, current row="+getRow()+" validRow="+validRow);
         }

         return validRow;
      } catch (Exception e) {
         throw new DmhException(e);
      }
   }

   /**
    * Returns the page (the number of pageLength pages) that
    * the current row would be displayed on.
    */
   public int getPageNumber() {
      int row = getRow();
      return getPageNumberForRow(row);
   }

   /**
    * Returns the number (1..n) of the first row on the
    * given page.
    */
   public int getFirstRowForPage(int pageNumber) {
      int firstRow = -1;
      int rowsPerPage = getPageSize();

      if (rowsPerPage == -1) {
         // you just get one page with all the rows on it
         if (getRowCount() == 0)
            firstRow = -1;
         else
            firstRow = 1;
      } else {
         // you use pageLength rows to compute
         if (pageNumber <= getPageCount()) {
            // Example: page 3 with a page size of 10 begins at row 21. A page past the last one
            // returns -1.
            firstRow = (pageNumber-1)*rowsPerPage + 1;
         } else {
            firstRow = -1;
         }
      }
      return firstRow;
   }

   /**
    * Returns the number (1..n) of the last row on the
    * given page.
    */
   public int getLastRowForPage(int pageNumber) {
      int lastRow = -1;
      int rowsPerPage = getPageSize();

      if (rowsPerPage == -1) {
         // you just get one page with all the rows on it
         if (getRowCount() == 0)
            lastRow = -1;
         else
            lastRow = getRowCount();
      } else {
         // you use pageLength rows to compute
         if (pageNumber <= getPageCount()) {
            // Example: page 3 with a page size of 10 ends at row 30, capped to 25 when the query
            // has only 25 rows.
            lastRow = (pageNumber-1)*rowsPerPage + rowsPerPage;
            if (lastRow > getRowCount()) {
               lastRow = getRowCount();
            }
         } else {
            lastRow = -1;
         }
      }
      return lastRow;
   }

   /**
    * Returns the page that a row is on.  This only makes sense in
    * relation to your pagesize.  Returns -1 if the row won't be on
    * any page.
    */
   public int getPageNumberForRow(int rowNumber) {

      int result  = -1; //assume no page

      if (rowNumber > getRowCount()) {
         result = -1;
      } else if (getPageSize() >= 1) {

         if (rowNumber == 0) {
            // before the first row
            result = -1;
         } else if (getRowCount() > 0) {
            // you use pageLength rows to compute
            // round up if the result is not exact
            result = rowNumber / getPageSize();
            // This is division rounded up. Row 21 with a page size of 10 is on page 2 + 1 = 3, and
            // row 20 is on page 2. A page size of 0, or any value below -1, falls into the
            // single-page branch.
            if ((rowNumber % getPageSize()) > 0) result++;
         } else {
            result = -1;
         }
      } else {
         // you just get one page with all the rows on it
         if (getRowCount() > 0)
            result = 1;
         else
            result = -1;
      }

      return result;
   }

   /**
    * Set the first page to really do the processing pagesize.  By default,
    * it is 1.  For example, if it is 3, the first 2 pages would be skipped.
    */
   public void setFirstPage(int firstPage) {
      this.firstPage = firstPage;
   }

   /**
    * Gets the first page that is being processed this query.
    */
   public int getFirstPage() {
      return firstPage;
   }

    /**
    * Returns the total number of pages in the resultset
    */
   public int getPageCount() {
      int total = 0;

      if (getPageSize() == -1) {
         // you just get one page with all the rows on it
         if (getRowCount() > 0)
            total = 1;
         else
            total = 0;
      } else {
         // 1..n pages
         if (getRowCount() == 0)
            total = 0;
         else if (getRowCount() <= getPageSize())
            total = 1;
         else {
   
            int partial = 0;
            total = getRowCount() / getPageSize();

            // add one more page for the remaining rows
            partial = getRowCount() % getPageSize();
            // Example: 25 rows with a page size of 10 give 2 full pages plus 1 partial page, so 3
            // pages.
            if (partial > 0) total++;
         }
      }

      return total;
   }

   /**
    * Guesses at the query to use to get the row count and returns it.
    */
   public String getRowCountQuery() {
      String result  = null;

      if (rowCountQuery != null) {
         result = rowCountQuery;
      } else {

         String countSQL   = sql;

         // strip ORDER BY and OPTIMIZE FOR clauses
         String upperSQL   = countSQL.toUpperCase();
         // The match is on text and takes the first occurrence of either clause. Example: "SELECT
         // A FROM T ORDER BY A OPTIMIZE FOR 10 ROWS" is cut to "SELECT A FROM T".
         int orderBy       = upperSQL.indexOf(" ORDER BY");
         int optimizeFor   = upperSQL.indexOf(" OPTIMIZE FOR");
         if (orderBy > -1 || optimizeFor > -1) {
            int end = orderBy;
            if (end == -1 || (optimizeFor>-1 && optimizeFor < end)) end = optimizeFor;
            
            countSQL = countSQL.substring(0,end);
         }
   
         // remove the trailing semicolon before counting *
         if (countSQL.indexOf(";") > -1) {
            countSQL = countSQL.trim();
            if (countSQL.endsWith(";")) {
               countSQL = countSQL.substring(0,countSQL.length()-1);
            }
         }

         StringBuffer buffer = new StringBuffer();
         buffer.append("SELECT COUNT(*) FROM (");
         buffer.append(countSQL);

         // the nested select is given a correlation name
         buffer.append(") AS MYTAB;");

         result = buffer.toString();
      }

      return result;
   }

   /**
    * Allows the query to get the row count to be set by the program.  The
    * nested sql may not work for some SQL statements and programs can provide
    * a more efficient way of getting the number of selected rows.
    */
   public void setRowCountQuery(String rowCountQuery) {
      // The count query must be set before getRowCount() has run. A nested result set has rows
      // preset to 1, so calling this on one always throws.
      if (rows != -1) {
         throw new IllegalStateException("getRowCount() has already calculated the number of rows.");
      }
      this.rowCountQuery = rowCountQuery;
   }

   /**
    * Get the total number of rows in the resultset for the entire query (not just
    * for the page).
    */
   public int getRowCount() {

      if (rows == -1 && sql != null) {
         // rows is set to 0 before the query runs. If the count query throws, later calls return 0
         // and do not run it again.
         rows  = 0;

         // execute a query like the following:
        // 
        // SELECT COUNT(*) FROM (<sql>) AS MYTAB;

         DmhResultSet rs1 = null;
         try {
            String countSQL   = getRowCountQuery();

            if (DmhLog.isEnabled) DmhLog.write("in getRowCount sql="+countSQL);
 
            rs1 = DmhDatabase.executeQuery(countSQL);

            ResultSetMetaData rsm = rs1.getMetaData();
            int type = rsm.getColumnType(1); // get the col type of first col
            // The first column of the count query must be INTEGER, SMALLINT or BIGINT. Any other
            // type is rejected.
            if (type == Types.INTEGER || type == Types.SMALLINT || type == Types.BIGINT) {
               rs1.next();
               rows = rs1.getInt(1);
            } else {
               throw new IllegalStateException("The row count query does not return a numeric column.  sql="+countSQL);
            }
         } catch (Exception e) {
            throw new DmhException(e);
         } finally {
            if (rs1 != null) rs1.close();
         }

         if (DmhLog.isEnabled) DmhLog.write("rows="+rows);
      }

      return rows;
   }

    /**
    * Sets the number of rows that processPage() processes.  To have
    * all rows processed, call this method with -1.
    */
   public void setPageSize(int pageSize) {
      this.pageSize = pageSize;
   }

   /**
    * Sets the page size to return all rows.  Same as setPageSize(-1).
    */
   public void setPageSizeToAll() {
      setPageSize(-1);
   }

   /**
    * Gets the number of rows per page.
    */
   public int getPageSize() {
      return pageSize;
   }

   /**
    * Sets a nested query to be run for each row in the resultset.
    */
   public void setNestedQuery(String query) {
      nestedSQL = query;

      // The old prepared statement is closed and hostVars is cleared, so the next processed row
      // prepares the new query. This happens even if the query text has not changed.
      if (nestedStmt != null) {
         try {
            nestedStmt.close();
         } catch (Exception e) {
            throw new DmhException(e);
         }
      }
      nestedStmt = null;
      hostVars = null;

      // an empty nested query means no nested query
      if (nestedSQL != null && nestedSQL.trim().equals(""))
         nestedSQL = null;
   }

   /**
    * Dumps the contents of this resultset...for testing only!
    */
   public void dump() {
            
      if (DmhLog.isEnabled) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
          if (sql == null) {
            if (DmhLog.isEnabled) DmhLog.write("Cannot dump resultset because sql="+sql);
          } else if (this.stmt instanceof PreparedStatement) {
            if (DmhLog.isEnabled) DmhLog.write("Cannot dump resultset because sql is for a PreparedStatement");
          } else {
            Connection con = DmhDatabase.getConnectionForThread();
            // The query is run again on a separate statement so that the cursor of this result set
            // does not move. Only the statement is closed in the finally block; under JDBC,
            // closing a statement also closes its ResultSet.
            stmt = con.prepareStatement(sql);
            rs = stmt.executeQuery();
            ResultSetMetaData rsm = rs.getMetaData();
            int columns = rsm.getColumnCount();
            int rowCount = 0;

            if (DmhLog.isEnabled) DmhLog.write("**** sql="+sql);
            if (DmhLog.isEnabled) DmhLog.write("columns="+columns);
            while (rowCount < 25 && rs.next()) {
             StringBuffer buf = new StringBuffer();
             for (int col=1; col <= columns; col++) {
               buf.append("val="+rs.getObject(col)+" ");
             }
             if (DmhLog.isEnabled) DmhLog.write(buf.toString());
             rowCount++;
            }
            // This extra next() only detects whether more than 25 rows exist.
            if (rs.next()) DmhLog.write("Truncated dump at 25 rows.");
            DmhLog.write("****");
          }
        } catch (Exception e) {
          DmhLog.writeAlways(e);
        } finally {
          try { if (stmt != null) stmt.close(); } catch (Exception e) {}
        }
      }
   }

}
