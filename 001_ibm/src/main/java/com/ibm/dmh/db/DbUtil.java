package com.ibm.dmh.db;

import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.wsaa.util.ConfigMgr;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Value encoding and single-row lookups for the asset tables, on the thread connection. Table names
 * are given without schema; several values in one column are joined with the configured
 * [InternalConfiguration.SeparatingChars.VALUE_SEPARATOR_IN_DB].
 */
public class DbUtil {

	private static String separator() {
		return ConfigMgr.get("InternalConfiguration.SeparatingChars.VALUE_SEPARATOR_IN_DB", ",");
	}

	/**
	 * The value as it is stored and compared: its callers hand it to the persistency helper, which
	 * binds it as a statement parameter or doubles the quotes of the literals it writes, so it is
	 * kept as scanned (an escaped value would be stored with its doubled quotes, and escaped again in
	 * the free text made of the stored values).
	 */
	public static String encodeString( String value ) {
		return value;
	}

	/**
	 * Reverses encodeString.
	 */
	public static String decode2String( String value ) {
		return value;
	}

	public static void addValueSeparatedToField( StringBuffer field, String value ) {
		if( field.length() > 0 )
			field.append( separator() );
		field.append( value );
	}

	public static String[] getValuesSeperatedByValueSeperator( String field ) {
		if( field == null || field.length() == 0 )
			return new String[0];
		return field.split( Pattern.quote(separator()) );
	}

	/**
	 * Returns the given columns of the row with this ASSET_ID; an empty array if there is none.
	 */
	public static String[] getTableStringValue( int assetId, String table, String[] columns ) throws SQLException {
		ResultSet rs = query( "ASSET_ID=?", table, String.join(", ", columns), new Object[] { Integer.valueOf(assetId) } );
		try {
			if( !rs.next() )
				return new String[0];
			String[] values = new String[columns.length];
			for( int i = 0; i < values.length; i++ )
				values[i] = rs.getString(i+1);
			return values;
		} finally {
			DbAdmin.close(rs.getStatement(), rs);
		}
	}

	public static int getTableIntValue( Map where, String table, String column ) throws SQLException, AssetLocatorException {
		ResultSet rs = query( where, table, column );
		try {
			if( !rs.next() )
				throw new AssetLocatorException( "No row in " + table + " where " + where );
			return rs.getInt(1);
		} finally {
			DbAdmin.close(rs.getStatement(), rs);
		}
	}

	public static short getTableShortValue( Map where, String table, String column ) throws SQLException, AssetLocatorException {
		return (short)getTableIntValue( where, table, column );
	}

	/**
	 * Returns the ASSET_ID of the row whose columns have the given values.
	 */
	public static int getAssetIndex( Map where, String table ) throws SQLException, AssetLocatorException {
		return getTableIntValue( where, table, "ASSET_ID" );
	}

	public static Timestamp getServerTime() throws PersistencyHelperException {
		String sql = "select current timestamp from sysibm.sysdummy1";
		Statement st = null;
		ResultSet rs = null;
		try {
			st = DbAdmin.getStatement();
			rs = st.executeQuery( sql );
			rs.next();
			return rs.getTimestamp(1);
		} catch( SQLException e ) {
			throw new PersistencyHelperException( e, sql );
		} finally {
			DbAdmin.close(st, rs);
		}
	}

	private static ResultSet query( Map where, String table, String columns ) throws SQLException {
		StringBuffer cond = new StringBuffer();
		Object[] values = new Object[where.size()];
		int i = 0;
		for( Iterator it = where.entrySet().iterator(); it.hasNext(); i++ ) {
			Map.Entry e = (Map.Entry)it.next();
			cond.append( i > 0 ? " and " : "" ).append( e.getKey() ).append( "=?" );
			values[i] = e.getValue();
		}
		return query( cond.toString(), table, columns, values );
	}

	private static ResultSet query( String cond, String table, String columns, Object[] values ) throws SQLException {
		PreparedStatement ps = DbAdmin.getPreparedStatement( "select " + columns + " from "
				+ DbAdmin.getSchemaName() + "." + table + " where " + cond );
		try {
			for( int i = 0; i < values.length; i++ )
				ps.setObject( i+1, values[i] );
			return ps.executeQuery();
		} catch( SQLException e ) {
			DbAdmin.close(ps, null);
			throw e;
		}
	}
}
