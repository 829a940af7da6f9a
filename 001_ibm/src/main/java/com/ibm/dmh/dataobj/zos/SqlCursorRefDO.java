/*
 * Lazily loaded data object for one SQL cursor reference, keyed by compile unit id and cursor id.
 * load reads the cursor name and owning SQL table id from one DMH_SQL_CURSOR row. Referencing
 * statements come from the same data-use join that the column and table references use. Getters
 * query only while their field is unset (null name, negative table id), and the setters let
 * SqlTableRefDO prefill both fields so no query is needed. Failures in load are logged and
 * rethrown as DataObjectException carrying the SQL, the parameters, and any SQL code and state.
 */
package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.util.DmhException;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SqlCursorRefDO
	extends AssetDataObjectImpl
{
	/** Asset type name. */
	public static final String ASSET_TYPE_NAME = "SqlCursorRef";

	private String _sqlCursorName                 = null;
	private int    _sqlTableRefId                 = -1;
	private StatementDO[]       _statements       = null;

	public SqlCursorRefDO(DataObjectKey key)
	  throws DataObjectException
	{
		super();

		// Only the first two key parts are kept, each -1 when missing: part 1 is the compile unit
		// id and part 2 the cursor id.
		_key = new DataObjectKeyImpl(key.getIntId(1, -1), key.getIntId(2, -1));

		_type = AssetType.lookup(ASSET_TYPE_NAME);
	}

	@Override
	public String getName()
	{
		// "-" is returned when loading the name throws, so getName never fails.
		String name = "-";
		try
		{
			name = getSqlCursorName();

		}
		catch (DataObjectException doExc)
		{}
		return name;
	}
	public void load()
	  throws DataObjectException
	{
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT c.name")
		.append(", c.sql_table_id")
		.append(" FROM $(SCHEMA).DMH_SQL_CURSOR c")
		.append(" WHERE c.COMP_UNIT_ID = ?")
		.append(" AND   c.SQL_CURSOR_ID = ?");

		Object[] parms = {new Integer(getCompileUnitId())
					, new Integer(getSqlCursorId())
						};
		DmhResultSet rs = null;
		try
		{
			rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
			rs.setAutoTrim(true);
			rs.next();
			setAttributes(rs);
		}
		catch (Throwable t)
		{
			Logger l = LoggerMgr.getLogger("ImpactAnalysis");
			l.logErr(1, t);
			WsaaMessage logMsg = MsgMgr.dmh9999i("SQL with error: " + sql);
			l.log(1, logMsg);
			logMsg = MsgMgr.dmh9999i("Input Params: " + Arrays.toString(parms));
			l.log(1, logMsg);

			WsaaMessage excMsg = null;
			SQLException sqlExc = null;
			// The SQL code and state are taken from an SQLException thrown directly or wrapped as
			// the source of a DmhException; otherwise both are reported as 0.
			if (t instanceof SQLException)
			{
				sqlExc = (SQLException) t;
			}
			else if (t instanceof DmhException)
			{
				DmhException e = (DmhException) t;
				if (e.getSourceException() instanceof SQLException)
				{
					sqlExc = (SQLException)e.getSourceException();
				}
			}

			StringBuffer p = new StringBuffer();
			// Parameters are joined with no separator, so ids 42 and 7 appear as "427" in the
			// message, while the log line above shows them as [42, 7].
			for (int i = 0; i < parms.length; i ++)
			{
				p.append(String.valueOf(parms[i]));
			}
			if (sqlExc != null)
			{
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();
				excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(),
									   Integer.toString(sqlCode), sqlState);
			}
			else
			{
				excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(),
									   Integer.toString(0), Integer.toString(0));
			}

			throw new DataObjectException(excMsg, t);
		}
		finally
		{
			// The query runs inside the try, so rs is still null if it failed and must be checked
			// before closing.
			if (rs != null)
				rs.close();
		}

	}
    private void setAttributes(DmhResultSet rs)
    {
		// Both fields are overwritten, including values prefilled through the setters.
		_sqlCursorName = rs.getString("name");
		_sqlTableRefId = rs.getInt("sql_table_id");

    }
	private void loadStatements()
	  throws DataObjectException
	{
		List statementDOs = new LinkedList();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT STMT.SOURCE_LINE_NO")
		.append(", STMT.VERB_COLUMN_NO")
		.append(", STMT.MEMBER_ID")
		.append(", STMT.STMT_TYPE_ID")
		.append(" FROM $(SCHEMA).DMH_CU_DATA_USE USE")
		.append(", $(SCHEMA).DMH_CU_STMT     STMT")
		.append(" WHERE USE.COMP_UNIT_ID   = ?")
		.append(" AND USE.RELATED_ID     = ?")
		.append(" AND USE.CMPNT_TYPE_ID  = ?")
		.append(" AND USE.COMP_UNIT_ID   = STMT.COMP_UNIT_ID")
		.append(" AND USE.SOURCE_LINE_NO = STMT.SOURCE_LINE_NO")
		.append(" AND USE.VERB_COLUMN_NO = STMT.VERB_COLUMN_NO");

		// RELATED_ID is matched against the cursor id and CMPNT_TYPE_ID against the SqlCursorRef
		// asset type id.
		Object[] parms = {new Integer(getCompileUnitId()), new Integer(getSqlCursorId()), getType().getId()};
		DmhResultSet rs = null;
		try
		{
		rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
		rs.setAutoTrim(true);
		while (rs.next())
		{
			int sourceLineNo = rs.getInt("SOURCE_LINE_NO");
			int verbColumnNo = rs.getInt("VERB_COLUMN_NO");
			int memberId     = rs.getInt("MEMBER_ID");
			int stmtTypeId   = rs.getInt("STMT_TYPE_ID");

			// Statement objects are shared through the register under (compile unit, line,
			// column), and each row refreshes their member and statement type ids.
			DataObjectKey key = new DataObjectKeyImpl(getCompileUnitId(), sourceLineNo, verbColumnNo);
			StatementDO stmtDO = (StatementDO) AssetDataObjectRegister.getDataObject(AssetType.lookup("Statement"), key);
			if (stmtDO==null)
			{
				stmtDO = (StatementDO) AssetDataObjectRegister.registerDataObject(new StatementDO(key));
			}

			stmtDO.setMemberId(memberId);
			stmtDO.setStmtTypeId(stmtTypeId);


			statementDOs.add(stmtDO);
		}
		}
		finally
		{
			if (rs != null)
				rs.close();
		}
		// No matching rows give an empty array, which is cached, so the query is not repeated.
		_statements = (StatementDO[]) statementDOs.toArray(new StatementDO[0]);

	}	   
	public int getCompileUnitId()
	{
		return  _key.getIntId(1, -1);
	}
	public int getSqlCursorId()
	{
		return  _key.getIntId(2, -1);
	}
	public String getSqlCursorName()
	  throws DataObjectException
	{
		if (_sqlCursorName==null)
		{
			load();
		}
		return _sqlCursorName;
	}
	public int getSqlTableId()
	  throws DataObjectException
	{
		// A negative id, including one returned by the table itself, sends every call back to
		// load.
		if (_sqlTableRefId<0)
		{
			load();
		}
		return _sqlTableRefId;
	}

	public StatementDO[] getRelatedStatements()
	  throws DataObjectException
	{
		if (_statements == null)
		{
			loadStatements();
		}

		return _statements;
	}
	/**
	 * Called by SqlTableRefDO when it lists the cursors of a table, so later getName calls need no
	 * query.
	 */
	public void setSqlCursorName(String name)
	{
		_sqlCursorName = name;
	}
	public void setSqlTableId(int id)
	{
		_sqlTableRefId = id;
	}
}
