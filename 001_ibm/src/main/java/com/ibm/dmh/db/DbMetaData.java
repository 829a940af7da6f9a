/*
 * Builds an in-memory model of one schema: tables keyed by name, each holding columns, indexes,
 * triggers and a comma-separated primary-key list. The model comes either from a live connection's
 * JDBC metadata plus DB2 SYSIBM catalog queries, or from an XML file in the format saveToFile
 * writes. compareTo diffs two models in both directions and returns readable problem strings. The
 * lookup methods upper-case names and strip a leading schema qualifier, which lets DbInfo probe
 * for objects by plain name.
 */
package com.ibm.dmh.db;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Abstracts high-level information about a database.
 */
public class DbMetaData {

	/**
	 * A TreeMap, so saveToFile and compareTo walk tables in sorted name order.
	 */
	private Map		tables		= new TreeMap();
	private String	schemaName	= null;
	private String	schemaDesc	= null;

    /**
     * Construct DbMetaData from a database connection.
     */
	public DbMetaData( Connection c, String schemaName, String schemaDesc ) throws SQLException, WsaaException {
		// Upper-cased once here, so both the catalog query parameters and the prefix match in
		// getTable use the upper-case form.
		schemaName = schemaName.toUpperCase();
		this.schemaName = schemaName;
		this.schemaDesc = schemaDesc;

		ResultSet rs = null;
        Statement st = null;
        PreparedStatement ps;
        try {
            DatabaseMetaData dmd = c.getMetaData();

			//tables and columns
            rs = dmd.getColumns( null, schemaName, null, null );
			while( rs.next() ) {
				// Positions follow the DatabaseMetaData.getColumns layout: 3 TABLE_NAME, 4
				// COLUMN_NAME, 5 DATA_TYPE, 7 COLUMN_SIZE, 13 COLUMN_DEF and 18 IS_NULLABLE.
				String tableName      = rs.getString(3).toUpperCase();
				String columnName     = rs.getString(4).toUpperCase();
				int    columnType     = rs.getInt(5);
				int    columnSize     = rs.getInt(7);
                String colDefValue    = rs.getString(13);
				String canBeNullStr   = rs.getString(18);

				// Tables are created only when their first column arrives. Later index, trigger
				// and key rows must refer to a table created here.
				if( !tables.containsKey(tableName) )
					tables.put( tableName, new DbTable(tableName) );
				DbTable table = (DbTable)tables.get(tableName);

				table.addColumn( new DbColumn(table, columnName, columnType, columnSize, colDefValue, canBeNullStr) );
			}
			rs.close();

			//indexes
            ps = c.prepareStatement( "select NAME, TBNAME from SYSIBM.SYSINDEXES where TBCREATOR=? and CREATOR=?" );
            // st always points at the current statement, so the finally block closes it if a later
            // step throws.
            st = ps;
            ps.setString( 1, schemaName );
            ps.setString( 2, schemaName );
			rs = ps.executeQuery();
			while( rs.next() ) {
				// Catalog names are trimmed and upper-cased so they match the keys built from
				// getColumns.
				String tableName = rs.getString(2).trim().toUpperCase();
				String indexName = rs.getString(1).trim().toUpperCase();

				DbTable table = (DbTable)tables.get(tableName);
                // An index on a table that produced no columns aborts the whole load with a
                // WsaaException. Triggers and key columns below follow the same rule.
                if( table == null )
                    throw new WsaaException( MsgMgr.dmh7886e(indexName, tableName) );

				table.addIndex( new DbIndex(indexName) );
			}
			rs.close();
			st.close();

			//triggers
            ps = c.prepareStatement( "select NAME, TBNAME from SYSIBM.SYSTRIGGERS where SCHEMA=?" );
            st = ps;
            ps.setString( 1, schemaName );
			rs = ps.executeQuery();
			while( rs.next() ) {
				String tableName   = rs.getString(2).trim().toUpperCase();
				String triggerName = rs.getString(1).trim().toUpperCase();

				DbTable table = (DbTable)tables.get(tableName);
                if( table == null )
                    throw new WsaaException( MsgMgr.dmh7887e(triggerName, tableName) );

				table.addTrigger( new DbTrigger(triggerName) );
			}
			rs.close();
			st.close();

			//primary keys
            try {
                // Ordering by COLSEQ appends each table's key columns in key sequence.
                ps = c.prepareStatement( "select TBNAME, COLNAME from SYSIBM.SYSKEYCOLUSE where TBCREATOR=? ORDER BY TBNAME, COLSEQ" );
                st = ps;
                ps.setString( 1, schemaName );
    			rs = ps.executeQuery();
    			while( rs.next() ) {
    				String tableName   = rs.getString(1).trim().toUpperCase();
    				String columnName  = rs.getString(2).trim().toUpperCase();

    				DbTable table = (DbTable)tables.get(tableName);
                    if( table == null )
                        throw new WsaaException( MsgMgr.dmh7888e(columnName, tableName) );

    				// Builds a comma list, skipping the separator while pkColumns is still empty.
    				// For example, ID then SEQ gives "ID,SEQ".
    				table.pkColumns = new StringBuffer().append(table.pkColumns).append( table.pkColumns.equals("") ? "" : "," ).append(columnName).toString();
    			}
            } catch( SQLException e ) {
                // Error code -204 only prints a warning and leaves primary keys unset; any other
                // SQL error propagates.
                if( e.getErrorCode() == -204 )
                    System.out.println("WARNING:  Database appears to be on DB2 pre-v7.  Unable to retrieve primary key information.");
                else
                    throw e;
            }
			rs.close();
			st.close();
        } finally {
            DbAdmin.close(st, rs);
        }
	}

	/**
	 * Construct from a stored file (not an XSD by the way).
	 */
	public DbMetaData( File metaDataFile, String schemaName ) throws ParserConfigurationException, FactoryConfigurationError, FileNotFoundException, SAXException, IOException,WsaaException {
		// The schema name is kept as given here, not upper-cased as in the connection constructor.
		this.schemaName = schemaName;
	
		//parse XML file
		DocumentBuilderFactory dbf     = DocumentBuilderFactory.newInstance();
		// The parser rejects any document containing a DOCTYPE declaration.
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder        builder = dbf.newDocumentBuilder();
		Element                root    = (builder.parse(new InputSource(new FileReader(metaDataFile)))).getDocumentElement();
	
		schemaDesc = root.getAttribute("desc");
	
		//create table entries
		Element        tableElement;
		NodeList       nl  = root.getElementsByTagName("Table");
		for (int i = 0; i < nl.getLength(); i++) {
			//get next table element
			tableElement = (Element)nl.item(i);
	
			String tableName = tableElement.getAttribute("name"); 
			String pk        = tableElement.getAttribute("pk");
	
			//create table entry
			DbTable table = new DbTable(tableName);
			table.pkColumns = pk;
			// Keyed exactly as written in the file. Because getTable upper-cases its lookup key,
			// table names in the file must already be upper-case to be found.
			tables.put( tableName, table );

			NodeList nl2 = tableElement.getElementsByTagName("Column");
			for( int j = 0; j < nl2.getLength(); j++ ) {
				Element   x      = (Element)nl2.item(j);
				// Type and size go through Integer.parseInt, which throws NumberFormatException if
				// either attribute is missing or not numeric. The null default and nullability
				// give defaultValue null and allowNull false.
				DbColumn  column = new DbColumn( table, x.getAttribute("name"), Integer.parseInt(x.getAttribute("type")), Integer.parseInt(x.getAttribute("size")), null, null );
		
				table.addColumn( column );
			}

			nl2 = tableElement.getElementsByTagName("Index");
			for( int j = 0; j < nl2.getLength(); j++ ) {
				Element   x     = (Element)nl2.item(j);
				DbIndex   index = new DbIndex( x.getAttribute("name") );
	
				table.addIndex( index );
			}

			nl2 = tableElement.getElementsByTagName("Trigger");
			for( int j = 0; j < nl2.getLength(); j++ ) {
				Element   x         = (Element)nl2.item(j);
				DbTrigger trigger   = new DbTrigger( x.getAttribute("name") );
		
				table.addTrigger( trigger );
			}
		}
	}
	
	/**
	 * Save to a file (not an XSD by the way).
	 */
	public void saveToFile( File metaDataFile ) throws IOException {
		// Parent directories are created only when the file does not exist yet. FileWriter then
		// replaces any existing content.
		if( !metaDataFile.exists() ) {
			File parent = metaDataFile.getParentFile();
			if( parent != null )
				parent.mkdirs();
		}
		
		PrintWriter out = new PrintWriter(new FileWriter(metaDataFile));

		//write top section
		out.println( new StringBuffer().append("<DbMetaData desc='").append(StringUtils.toValidXmlAttr(schemaDesc)).append("'>").toString() );

		//write all tables and columns
		Iterator		i      = tables.keySet().iterator();
		String			tableName;
		DbTable			table;
		DbColumn		column;
		String			columnName;
        String          indexName;
        String          triggerName;
		Iterator		j;
		
		while( i.hasNext() ) {
			tableName = (String)i.next();
			table = (DbTable)tables.get(tableName);
	
			out.println( new StringBuffer().append("\t<Table name='").append(tableName).append("' pk='").append(table.pkColumns).append("'>").toString() );
	
			for( j = table.columns.keySet().iterator(); j.hasNext(); ) {
				columnName = (String)j.next();
				column = (DbColumn)table.columns.get(columnName);

				out.println( new StringBuffer().append("\t\t<Column name='").append(columnName).append("' type='").append(column.getType()).append("' size='").append(column.getSize()).append("'/>").toString() );
			}
	
			for( j = table.indexes.keySet().iterator(); j.hasNext(); ) {
				indexName    = (String)j.next();
				out.println( new StringBuffer().append("\t\t<Index name='").append(indexName).append("'/>").toString() );
			}
	
			for( j = table.triggers.keySet().iterator(); j.hasNext(); ) {
				triggerName    = (String)j.next();
				out.println( new StringBuffer().append("\t\t<Trigger name='").append(triggerName).append("'/>").toString() );
			}
	
			out.println( "\t</Table>" );
		}
	
		//write bottom section
		out.println( "</DbMetaData>" );
	
		//close file
		out.flush();
		out.close();
	}

	/**
	 * Compare this DbMetaData to another DbMetaData.  Returns an array of Strings describing each difference.
	 */
	public String[] compareTo( DbMetaData dmd ) {
		// dmd is the reference model and this object is the actual one, hence messages of the form
		// "should be X but is Y". The first pass reports items missing from this model and any
		// mismatches. The second pass reports extras.
		List 			problems = new LinkedList();
		Iterator		i;
		Iterator		j;
		DbTable			thisTable;
		DbTable			compTable;
		DbColumn		thisColumn;
		DbColumn		compColumn;
        DbIndex 		thisIndex;
        DbTrigger       thisTrigger;
        String			tableName;
		String			columnName;
		String  		indexName;
        String          triggerName;

		//look for tables defined in comparison 
		for( i=dmd.tables.keySet().iterator(); i.hasNext(); ) {
			tableName = (String)i.next();
			thisTable = getTable(tableName);
			compTable = dmd.getTable(tableName);
			// When a table is missing, its column, index and trigger checks are skipped.
			if( thisTable == null ) {
				problems.add( new StringBuffer().append("Database is missing table '").append(tableName).append("'.").toString() );
				continue;
			}

			// Key lists are compared as exact strings, so "ID,SEQ" and "SEQ,ID" count as
			// different.
			if( !thisTable.pkColumns.equals(compTable.pkColumns) ) {
				problems.add( new StringBuffer().append("Table '").append(tableName).append("' primary key columns should be '").append(compTable.pkColumns).append("' but is '").append(thisTable.pkColumns).append("'").toString() );
			}

			//look for columns defined in comparison 
			for( j=compTable.columns.keySet().iterator(); j.hasNext(); ) {
				columnName = (String)j.next();
				thisColumn = thisTable.getColumn(columnName);
				compColumn = compTable.getColumn(columnName);
				if( thisColumn == null ) {
					problems.add( new StringBuffer().append("Database is missing column '").append(columnName).append("' in table '").append(tableName).append("'").toString() );
					continue;
				}

				// Both type and size must match. Type mismatches are reported only in this first
				// pass, while the second pass checks presence alone.
				if( thisColumn.getType()!=compColumn.getType() || thisColumn.getSize()!=compColumn.getSize() ) {
					problems.add( new StringBuffer().append("Column type should be '").append(getTypeString(compColumn)).append("' but is '").append(getTypeString(thisColumn)).append("' for column '").append(columnName).append("' in table '").append(tableName).append("'.").toString() );
				}
			}

			//look for indexes defined in comparison 
			for( j=compTable.indexes.keySet().iterator(); j.hasNext(); ) {
				indexName = (String)j.next();
				thisIndex = thisTable.getIndex(indexName);
				if( thisIndex == null ) {
					problems.add( new StringBuffer().append("Database is missing index '").append(indexName).append("' in table '").append(tableName).append("'").toString() );
					continue;
				}
			}
	
			//look for triggers defined in comparison 
			for( j=compTable.triggers.keySet().iterator(); j.hasNext(); ) {
				triggerName   = (String)j.next();
				thisTrigger   = thisTable.getTrigger(triggerName);
				if( thisTrigger == null ) {
					problems.add( new StringBuffer().append("Database is missing trigger '").append(triggerName).append("' in table '").append(tableName).append("'").toString() );
					continue;
				}
			}
		}
	
		//look for tables defined here
		for( i=tables.keySet().iterator(); i.hasNext(); ) {
			tableName = (String)i.next();
			thisTable = getTable(tableName);
			compTable = dmd.getTable(tableName);
			// When a table is extra, its sub-checks are skipped, mirroring the first pass.
			if( compTable == null ) {
				problems.add( new StringBuffer().append("Database has extra table '").append(tableName).append("'.").toString() );
				continue;
			}
	
			//look for columns defined here
			for( j=thisTable.columns.keySet().iterator(); j.hasNext(); ) {
				columnName = (String)j.next();
				compColumn = compTable.getColumn(columnName);
				if( compColumn == null ) {
					problems.add( new StringBuffer().append("Database has extra column '").append(columnName).append("' in table '").append(tableName).append("'").toString() );
					continue;
				}
			}

			//look for indexes defined here
			for( j=thisTable.indexes.keySet().iterator(); j.hasNext(); ) {
				indexName = (String)j.next();
				thisIndex = compTable.getIndex(indexName);
				if( thisIndex == null ) {
					problems.add( new StringBuffer().append("Database has extra index '").append(indexName).append("' in table '").append(tableName).append("'").toString() );
					continue;
				}
			}
	
			//look for triggers defined here
			for( j=thisTable.triggers.keySet().iterator(); j.hasNext(); ) {
				triggerName = (String)j.next();
				thisTrigger = compTable.getTrigger(triggerName);
				if( thisTrigger == null ) {
					problems.add( new StringBuffer().append("Database has extra trigger '").append(triggerName).append("' in table '").append(tableName).append("'").toString() );
					continue;
				}
			}
		}
	
		//all done
		return (String[])problems.toArray(new String[problems.size()]);
	}

	public DbTable getTable( String name ) {
		// For example, with schema "DMH", "dmh.dmh_site" is looked up as "DMH_SITE". The name must
		// be non-null.
		name = name.toUpperCase();
		if( name.startsWith(new StringBuffer().append(schemaName).append(".").toString()) )
			name = name.substring( name.indexOf('.')+1 );
		return (DbTable)tables.get( name.toUpperCase() );
	}

	/**
	 * Get table names and values
	 */
	public Map getTableMap() {
		// Returns the live map itself, so any change through it alters this model.
		return tables;
	}

	public DbColumn getColumn( String tableName, String columnName ) {
		DbTable t = getTable( tableName );
		if( t == null )
			return null;
		// Returns null both for an unknown table and an unknown column; the column name is
		// upper-cased before lookup.
		return (DbColumn)t.columns.get( columnName.toUpperCase() );
	}

	public DbIndex getIndex( String tableName, String indexName ) {
		DbTable t = getTable( tableName );
		if( t == null )
			return null;
		return (DbIndex)t.indexes.get( indexName.toUpperCase() );
	}

	public DbTrigger getTrigger( String tableName, String triggerName ) {
		DbTable t = getTable( tableName );
		if( t == null )
			return null;
		return (DbTrigger)t.triggers.get( triggerName.toUpperCase() );
	}

	/**
	 * Get column names and values for a given table
	 */
	public Map getColumnMap( String tableName ) {
		DbTable t = getTable( tableName );
		if( t == null )
			return null;
		// Returns the table's live column map, or null when the table is unknown.
		return t.columns;
	}
	
	/**
	 * Get human-readable string describing type of column
	 */
	public static String getTypeString( DbColumn c ) {
		// Size is shown only for length-bearing types; for example, VARCHAR of size 128 gives
		// "VARCHAR(128)". Unlisted codes fall through to "UNKNOWN(size)".
		switch( c.getType() ) {
			case Types.BIGINT:{
				return "BIGINT";
			}
			case Types.BINARY:{
				return new StringBuffer().append("BINARY(").append(c.getSize()).append(")").toString();
			}
			case Types.BLOB:{
				return new StringBuffer().append("BLOB(").append(c.getSize()).append(")").toString();
			}
			case Types.CHAR:{
				return new StringBuffer().append("CHAR(").append(c.getSize()).append(")").toString();
			}
			case Types.CLOB:{
				return new StringBuffer().append("CLOB(").append(c.getSize()).append(")").toString();
			}
			case Types.DATE:{
				return "DATE";
			}
			case Types.DECIMAL:{
				return "DECIMAL";
			}
			case Types.DOUBLE:{
				return "DOUBLE";
			}
			case Types.FLOAT:{
				return "FLOAT";
			}
			case Types.INTEGER:{
				return "INTEGER";
			}
			case Types.LONGVARBINARY:{
				return new StringBuffer().append("LONGVARBINARY(").append(c.getSize()).append(")").toString();
			}
			case Types.LONGVARCHAR:{
				return new StringBuffer().append("LONGVARCHAR(").append(c.getSize()).append(")").toString();
			}
			case Types.REAL:{
				return "REAL";
			}
			case Types.SMALLINT:{
				return "SMALLINT";
			}
			case Types.TIME:{
				return "TIME";
			}
			case Types.TIMESTAMP:{
				return "TIMESTAMP";
			}
			case Types.TINYINT:{
				return "TINYINT";
			}
			case Types.VARBINARY:{
				return new StringBuffer().append("VARBINARY(").append(c.getSize()).append(")").toString();
			}
			case Types.VARCHAR:{
				return new StringBuffer().append("VARCHAR(").append(c.getSize()).append(")").toString();
			}
		}
		return new StringBuffer().append("UNKNOWN(").append(c.getSize()).append(")").toString();
	}
}
