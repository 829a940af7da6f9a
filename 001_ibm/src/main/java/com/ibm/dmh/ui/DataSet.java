package com.ibm.dmh.ui;

import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DataSet {

    /** How many rows should be displayed on each page? */
    public int pageSize;

    /** What "page" of data we're viewing, based on {@link #pageSize}. */
    public int pageNum;

    /** How many "pages" of data are in the resultset */
    public int numPages;

    /** Starting row number */
    public int startNum;

    /** Ending row number */
    public int endNum;

    /** How many rows are in the query. */
    public int resultSetSize = -1;

    /** Information about all SQL queries run for this dataset. */
    private SqlQueryInfoList sqlQueryInfoList = new SqlQueryInfoList();

    /** Any exception thrown while running a SQL query for this DataSet. */
    public List exceptions = new LinkedList();
    /**
     * Definition of each column within the ResultSet.  If the table returns
     * an ID column for each row, it is included as the first column.
     */
    public String[] columnNames;

    /** Prop keyed by columnNames[]. */
    public Prop[] columnProps;

    /** Map of columnName to column index */
    public Map columnNameToIndexMap = new HashMap();

    /** What columns are used to sort this dataset */
    public String[] sortTokens;

    /** Do the rows in {@link #rawTable} carry an ID in their first column? */
    public boolean hasRowIds;

    /** The raw dataset table.  Each entry is an Object[] of column values. */
    public ArrayList rawTable;

    /**
     * Display values for each row, built by {@link #postFormat}.
     * Empty entries fall back to the value from {@link #rawTable}.
     */
    public ArrayList displayTable;

    /**
     * Maps each normalised row id to its raw row array so scrollToRow can jump straight to it.
     */
    private Map rowIdMap = new HashMap();

    /** Current rowNum into the DataSet by next() */
    private int currentRowNum = -1;

    /** Columns for current row in {@link #rawTable}. */
    private Object[] currentRawRow;

    /** Columns for current row in {@link #displayTable}. */
    private Object[] currentDisplayRow;

    public AssetType assetType;

    /** which type of DataSet we are -- loose definition */
    public int type;

    /**
     * Values for type.
     */
    public static final int COUNT  = 0;
    public static final int LIST   = 1;
    public static final int GROUP  = 2;
    public static final int DETAIL = 3;

    public static SimpleDateFormat viewTimestampFormat;
    static {
        // The pattern is read once, at class load, and shared by every DataSet.
        viewTimestampFormat = new SimpleDateFormat( ConfigMgr.get("Common.UI.viewTimestampFormat") );
    }

    public DataSet() {
    }

    /**
     * Column order is: an optional Id column, then the prop columns, then the other columns.
     * columnProps runs parallel to columnNames, with null for Id and the other columns. A repeated
     * name throws.
     */
    public DataSet(AssetType at, int type, boolean rowsHaveIds,
                   Prop[] propColumns, String[] otherColumns,
                   int pageSize, int pageNum,
                   String[] sortTokens) {
        this.assetType = at;
        this.type = type;

        List nameList = new LinkedList();
        List propList = new LinkedList();

        if ( rowsHaveIds ) {
            nameList.add( "Id" );
            propList.add( null );
        }

        if ( propColumns != null ) {
            for ( int i = 0; i < propColumns.length; ++i ) {
                if ( nameList.indexOf( propColumns[i].name ) != -1 ) {
                    throw new RuntimeException("Duplicate column name encountered in DataSet:  " + propColumns[i].name);
                } else {
                    nameList.add( propColumns[i].name );
                    propList.add( propColumns[i] );
                }
            }
        }

        if ( otherColumns != null ) {
            for ( int i = 0; i < otherColumns.length; ++i ) {
                if ( nameList.indexOf( otherColumns[i] ) != -1 ) {
                    throw new RuntimeException("Duplicate column name encountered in DataSet:  " + otherColumns[i]);
                } else {
                    nameList.add( otherColumns[i] );
                    propList.add( null );
                }
            }
        }

        this.columnNames = (String[]) nameList.toArray( new String[0] );
        this.columnProps = (Prop[]) propList.toArray( new Prop[0] );

        for ( int i=0; i < columnNames.length; ++i ) {
            columnNameToIndexMap.put( columnNames[i], new Integer(i) );
        }

        this.hasRowIds = rowsHaveIds;

        this.pageSize = pageSize;

        this.pageNum = pageNum;

        this.sortTokens = sortTokens;

        // Initial capacity follows pageSize but is capped at 1000.
        this.rawTable = new ArrayList( pageSize > 1000 ? 1000 : pageSize );
    }

    /**
     * Add a row to the DataSet and make it the current row.
     */
    public void addRow(String id) {
        // A row id is required exactly when the DataSet was built with rowsHaveIds, and forbidden
        // otherwise.
        if ( (id == null && hasRowIds) || (id != null && !hasRowIds) ) {
            throw new RuntimeException("addRow(" + id + ") called on DataSet with rowsHaveIds=[" + hasRowIds + "]");
        }
        currentRawRow = new Object[ columnNames.length ];
        rawTable.add( currentRawRow );

        if ( id != null ) {
            if ( assetType != null ) {
                // The id is normalised for the asset type before it is stored and indexed.
                // scrollToRow must therefore be given the normalised form.
                id = Utils.fixIdString( id, assetType );
            }
                currentRawRow[0] = id;
            rowIdMap.put( id, currentRawRow );
        }
    }

    protected void setRowIds(String[] ids) {
        for ( int i = 0; i < ids.length; ++i ) {
            addRow( ids[i] );
        }
    }

    public boolean scrollToRow(String id) {
        currentRawRow = (Object[]) rowIdMap.get(id);
        currentDisplayRow = ( currentRawRow != null && displayTable != null ) ? (Object[]) displayTable.get( rawTable.indexOf( currentRawRow ) ) : null;
        return currentRawRow != null;
    }

    public void setField(String fieldName, Object value) throws AssetLocatorException, WsaaException {
        setField( getColumnNum( fieldName ), value );
    }

    protected void setField(int fieldNum, Object v) throws AssetLocatorException, WsaaException {

        String value = "";
        if ( v == null) {
            value = "";
        } else if (v instanceof Date) {
            synchronized (viewTimestampFormat) {
                value = viewTimestampFormat.format((Date)v);
            }
        } else if ( v instanceof String ) {
            value = (String) v;
        } else if (v instanceof Clob) {
            Reader r = null;
            try {
                Clob c = (Clob) v;
                StringBuffer sb = new StringBuffer();
                r = c.getCharacterStream();
                int read;
                while ( (read = r.read()) != -1 ) {
                    sb.append( (char) read );
                }
                value = sb.toString();
            } catch (Exception e) {
                value = e.getMessage();
            } finally {
                if ( r != null ) {
                    try {
                        r.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            value = v.toString();
        }

        // CHAR columns come back padded to their width, so they are trimmed before lookup and
        // storage.
        if ( fieldNum < columnProps.length && columnProps[fieldNum] != null && columnProps[fieldNum].dataType == Types.CHAR )  {
            value = value.trim();
        }

        // Now that we have the value, apply it to the raw table

        if ( fieldNum >= columnProps.length ) {
            throw new WsaaException(MsgMgr.dmh5338e(String.valueOf(fieldNum), StringUtils.join(columnNames,",")));
        }
        Prop p = columnProps[fieldNum];
        if ( p != null ) {
            if ( p.isSpacePadded || p.isPipeDelimited || p.isSpaceDelimited ) {
                value = value.trim();
            }
            // resolveMap is consulted after trimming, so its keys must match the trimmed value.
            if ( p.resolveMap != null && p.resolveMap.containsKey(value) ) {
                value = (String) p.resolveMap.get(value);
            }
            // A bitmap column stores the bitmap result and skips all list handling below.
            if ( p.bitMap != null ) {
                currentRawRow[fieldNum] = p.bitMap.getBitmapList( value );
                return;
            }
            if ( p.isList && currentRawRow[fieldNum] == null ) {
                currentRawRow[fieldNum] = new ArrayList();
            }
            // The delimited, ARRAY and maxQty branches append to the list already in the cell, so
            // repeated setField calls on one row accumulate values. These branches expect that
            // list to exist, which only the isList step creates.
            if ( p.isPipeDelimited ) {
                ((ArrayList) currentRawRow[fieldNum]).addAll(
                    Arrays.asList(StringUtils.split( StringUtils.strip(value,"|"),'|'))
                );
            } else if ( p.isSpaceDelimited ) {
                ((ArrayList) currentRawRow[fieldNum]).addAll(
                    Arrays.asList(StringUtils.split( value ))
                );
            } else if ( p.dataType == Types.ARRAY ) {
                // The ARRAY branch splits the original object's text, not the trimmed or resolved
                // value.
                String[] s = StringUtils.split(v.toString(),',',true);
                ((ArrayList) currentRawRow[fieldNum]).addAll(
                    Arrays.asList(s)
                );
            } else  if ( p.maxQty > 1 ) {
                ((ArrayList) currentRawRow[fieldNum]).add( value );
            } else {
                currentRawRow[fieldNum] = value;
            }
        } else {
            currentRawRow[fieldNum] = value;
        }
    }

    public int getDataSetSize() {
        return rawTable.size();
    }

    /**
     * Move to the next row in the DataSet.  If called with no rows
     * set then next() returns false and all other calls will
     * result in a NullPointerException.
     */
    public boolean next() {
        // The cursor keeps advancing past the end, so once next() returns false it keeps doing so
        // until reset().
        currentRowNum++;
        if ( currentRowNum >= rawTable.size() ) {
            return false;
        }
        currentRawRow = (Object[]) rawTable.get( currentRowNum );
        if ( displayTable != null ) {
            currentDisplayRow = (Object[]) displayTable.get( currentRowNum );
        }
        return true;
    }

    public void reset() {
        currentRowNum = -1;
        currentRawRow = null;
        currentDisplayRow = null;
    }

    /**
     * Apply the regular expressions from {@link Prop#applyREs} to the values
     * in the rawTable, then build the displayTable.
     */
    public void postFormat() throws WsaaException {

        // Step 0: Apply regular expressions from XML, to each value.
        //
        for ( int i=0; i < columnProps.length; ++i ) {
            if ( columnProps[i] != null && columnProps[i].applyREs != null ) {
                String[] applyREs = columnProps[i].applyREs;
                for ( int j=0; j < applyREs.length; ++j ) {
                    String applyRE = applyREs[j];
                    if ( applyRE.equals("") ) {
                        continue;
                    }
                    for ( int k=0; k < rawTable.size(); ++k ) {
                        Object[] row = (Object[]) rawTable.get(k);
                        if ( row[i] == null ) continue;
                        if ( row[i] instanceof ArrayList ) {
                            ArrayList l = (ArrayList) row[i];
                            for ( int x=0; x < l.size(); ++x ) {
                                l.set( x, StringUtils.applySubRE( applyRE, (String) l.get(x) ) );
                            }
                        } else {
                            row[i] = StringUtils.applySubRE( applyRE, (String) row[i] );
                        }
                    }
                }
            }
        }

        // Step 1: Create an empty displayTable row for each rawTable row.
        //
        displayTable = new ArrayList( rawTable.size() );
        for ( int i=0; i < rawTable.size(); ++i ) {
            displayTable.add( new Object[ columnNames.length ] );
        }
        // Step 2: Resolve group-by column(s)
        //
        for ( int i=0; i < columnProps.length; ++i ) {
            Prop p = columnProps[i];
            if ( p != null && p.displayMap != null ) {
                p.displayMap.resolveColumnEntries( this, i, null );
            }
        }

        // Step 3: For columns sorted by another column, sort each row's values by it.
        //
        for ( int i = 0; i < columnProps.length; ++i ) {
            Prop p = columnProps[i];
            if ( p != null && p.getSortProp() != null && p != p.getSortProp() ) {
                for ( int j = 0; j < rawTable.size(); ++j ) {
                    Object[] rawRow = (Object[]) rawTable.get( j );
                    Object[] displayRow = (Object[]) displayTable.get( j );
                    int sortCol = Arrays.asList( columnProps ).indexOf( p.getSortProp() );
                    // The sort key prefers the display value of the sort column and falls back to
                    // the raw value.
                    List sorterEntry = (List) ( displayRow[sortCol] == null ? rawRow[sortCol] : displayRow[sortCol] );
                    try {
                        ParallelQuickSort.sort( (List) rawRow[i], sorterEntry );
                        ParallelQuickSort.sort( (List) displayRow[i], sorterEntry );
                    } catch (Exception e) {
                        exceptions.add( e );
                    }
                }
            }
        }

        // Step 4: Sort the columns that are sorted by themselves,
        // after all columns depending on them are sorted.
        //
        for (int i = 0; i < columnProps.length; ++i) {
            Prop p = columnProps[i];
            if (p != null &&
                    p.getSortProp() != null &&
                    p == p.getSortProp()) {
                for (int j = 0; j < rawTable.size(); ++j) {
                    Object[] rawRow = (Object[]) rawTable.get( j );
                    Object[] displayRow = (Object[]) displayTable.get( j );
                    int sortCol = Arrays.asList( columnProps ).indexOf( p.getSortProp() );
                    List sorterEntry = (List) ( displayRow[sortCol] == null ? rawRow[sortCol] : displayRow[sortCol] );
                    try {
                        ParallelQuickSort.sort( (List) rawRow[i], sorterEntry );
                        ParallelQuickSort.sort( (List) displayRow[i], sorterEntry );
                    } catch (Exception e) {
                        exceptions.add( e );
                    }
                }
            }
        }

    }

    /** @see #getDisplayString(int) */
    public String getString(int fieldNum) {
        Object o = currentRawRow[fieldNum];
        if ( o == null ) {
            return "";
        }
        if ( o instanceof List ) {
            return StringUtils.join( ((List) o).toArray(), ',', true );
        }
        // Raw values are expected to be a String or a List; any other type fails this cast.
        return (String) o;
    }

    /** @see #getDisplayString(int) */
    public String getString(String columnName) {
        return getString( getColumnNum( columnName ) );
    }

    public boolean hasColumn( String columnName ) {
        return columnNameToIndexMap.get(columnName) != null;
    }

    /** @see #getDisplayList(int) */
    public List getList(int fieldNum) {
        Object o = currentRawRow[fieldNum];
        if ( o == null ) {
            return new ArrayList();
        }
        if ( o instanceof List ) {
            // Returns the row's own list, so changes to it change the DataSet.
            return (List) currentRawRow[fieldNum];
        }
        List l = new ArrayList(1);
        l.add( o );
        return l;
    }

    /** @see #getDisplayList(int) */
    public List getList(String columnName) {
        return getList( getColumnNum( columnName ) );
    }

    public Object getObject( String columnName ) {
        return getObject( getColumnNum( columnName ) );
    }

    public Object getObject(int fieldNum) {
        return currentRawRow[fieldNum];
    }

    public String getDisplayString(int fieldNum) {
        // Without a display row, or with an empty entry, the raw value is used.
        Object o = currentDisplayRow == null ? null : currentDisplayRow[fieldNum];
        if ( o == null ) {
            return getString( fieldNum );
        }
        if ( o instanceof List ) {
            return StringUtils.join( ((List) o).toArray(), ',', true );
        }
        return (String) o;
    }

    public String getDisplayString(String columnName) {
        return getDisplayString( getColumnNum( columnName ) );
    }

    /**
     * Return the display value of the column if one is set,
     * otherwise the raw value.
     */
    public List getDisplayList(int fieldNum) {
        Object o = currentDisplayRow == null ? null : currentDisplayRow[fieldNum];
        if ( o == null ) {
            return getList( fieldNum );
        }
        if ( o instanceof List ) {
            return (List) o;
        }
        List l = new ArrayList(1);
        l.add(o);
        return l;
    }

    public List getDisplayList(String columnName) {
        return getDisplayList( getColumnNum( columnName ) );
    }

    public void setResultSetSize( int resultSetSize ) {
        this.resultSetSize = resultSetSize;
        // pageNum is 1-based. With pageSize 20, pageNum 3 and 45 rows: numPages = 44/20+1 = 3,
        // startNum = 60-19 = 41, endNum = min(60, 45) = 45.
        numPages = resultSetSize > 0 ? ((resultSetSize-1) / pageSize) + 1 : 0;
        startNum = (pageNum*pageSize) - (pageSize-1);
        endNum = Math.min( startNum + pageSize - 1, resultSetSize );
        if ( rawTable != null ) {
            if ( rawTable.size() > resultSetSize ) {
                rawTable = new ArrayList( resultSetSize );
            }
        }
    }

    /**
     * Using the XML-defined column name, return the column index into the DataSet.
     */
    public int getColumnNum( String columnName ) {
        Integer columnNum = (Integer) columnNameToIndexMap.get( columnName );
        if ( columnNum == null ) {
            throw new RuntimeException("Column isn't defined for the DataSet:  " + columnName);
        }
        return columnNum.intValue();
    }

    /**
     * Using the XML-defined column name, return the column index into the DataSet.
     */
    public int getColumnNum( String columnName, int defaultVal ) {
        Integer columnNum = (Integer) columnNameToIndexMap.get( columnName );
        if ( columnNum == null ) {
            return defaultVal;
        }
        return columnNum.intValue();
    }

    /**
     * Stores information about the query in the object.
     */
    public void addSqlQueryInfo( SqlQueryInfo sqi ) {
        // A query's exception is also kept in exceptions so errorsOccurred() sees it.
        if ( sqi.exception != null ) {
            this.exceptions.add( sqi.exception );
        }
        sqlQueryInfoList.add( sqi );
    }

    public void addSqlQueryInfoList( SqlQueryInfoList sqil ) {
        for ( Iterator i = sqil.list.iterator(); i.hasNext(); ) {
            SqlQueryInfo sqi = (SqlQueryInfo) i.next();
            if ( sqi.exception != null ) {
                this.exceptions.add( sqi.exception );
            }
        }
        this.sqlQueryInfoList.coalesce( sqil );
    }

    /**
     * Get the complete list of queries
     * run for this <code>DataSet</code>.
     */
    public SqlQueryInfoList getSqlQueryInfoList() {
        return sqlQueryInfoList;
    }

    /**
     * Return true if an error occurred during any database
     * operation for this record/dataset.
     */
    public boolean errorsOccurred() {
        return exceptions.size() > 0 || sqlQueryInfoList.errorsOccurred;
    }

    /**
     * Return array of WsaaMessages, each of which can be attached directly
     * to a Status.
     */
    public WsaaMessage[] getErrorMsgs() {
        List l = new LinkedList();
        for ( Iterator i = exceptions.iterator(); i.hasNext(); ) {
            Exception e = (Exception) i.next();
            // Only WsaaExceptions produce messages; other exceptions still make errorsOccurred()
            // true.
            if ( e instanceof WsaaException ) {
                l.add( ((WsaaException) e).getWsaaMessage() );
            }
        }
        if ( sqlQueryInfoList.errorsOccurred ) {
            for ( Iterator it = sqlQueryInfoList.list.iterator(); it.hasNext(); ) {
                SqlQueryInfo sqi = (SqlQueryInfo) it.next();
                if ( sqi.exception != null && sqi.exception instanceof WsaaException ) {
                    l.add( ((WsaaException) sqi.exception).getWsaaMessage() );
                }
            }
        }
        return (WsaaMessage[]) l.toArray( new WsaaMessage[ l.size() ] );
    }

    /**
    * Reorder the rows of rawTable and displayTable by the values
    * of the given column.
    */
    public void orderByColumn( int columnNum ) {

        // -1 means no column, matching the default that getColumnNum(name, -1) returns for an
        // unknown name.
        if ( columnNum == -1 ) {
          return;
        }

        int tableSize = rawTable.size();

        // The row indexes are sorted by the column's raw values, then both tables are rebuilt in
        // that index order. displayTable must already exist, that is postFormat has run.
        List sorterList = new ArrayList( tableSize );
        List sortedList = new ArrayList( tableSize );
        for ( int i=0; i < tableSize; ++i ) {
            sorterList.add( ((Object[]) rawTable.get( i ))[columnNum] );
            sortedList.add( new Integer(i) );
        }

        try {
            ParallelQuickSort.sort( sortedList, sorterList );
        } catch (Exception e) {
            e.printStackTrace( System.err );
        }

        ArrayList newRawTable = new ArrayList( tableSize );
        ArrayList newDisplayTable = new ArrayList( tableSize );
        for ( int i=0; i < tableSize; ++i ) {
            int newIndex = ((Integer) sortedList.get( i )).intValue();
            newRawTable.add( rawTable.get( newIndex ) );
            newDisplayTable.add( displayTable.get( newIndex ) );
        }
        rawTable = newRawTable;
        displayTable = newDisplayTable;
    }

    /**
     * Create an xml representation of the dataset.
     */
    public String toXml(boolean includeSqlQueryInfo) {
        try {
            StringBuffer out = new StringBuffer(
                "<DataSetTable pageSize='" + pageSize +
                "' pageNum='" + pageNum +
                "' resultSetSize='" + resultSetSize +
                "'>\n"
            );

            if ( includeSqlQueryInfo ) {
                out.append( sqlQueryInfoList.toXml() );
            }

            // Iteration continues from the current cursor and leaves it past the end; call reset()
            // first to emit every row. Row numbers are 1-based.
            while ( next() ) {
                out.append( "\t<Row num='" + (currentRowNum + 1) + "'>\n" );
                for ( int i=0; i < columnNames.length; ++i ) {
                    // Column names become element names unescaped; only the values pass through
                    // toValidHtml.
                    out.append( "\t\t<" + columnNames[i] + ">" + SqlUtil.toValidHtml( getString( i ) ) + "</" + columnNames[i] + ">\n" );
                }
                out.append( "\t</Row>\n" );
            }
            out.append( "</DataSetTable>\n" );
            return out.toString();
        } catch ( Throwable t ) {
            t.printStackTrace( System.err );
            return "<Exception>" + t.getMessage() + "</Exception>";
        }
    }

}
