/*
 * Lazily loaded data object for one SQL table reference in a compile unit, keyed by compile unit
 * id and table reference id. Its name comes from a temporary model component. Cursors declared on
 * the table and statements that reference it come from direct queries, each cached as an array
 * after first use. Cursor, statement and program objects are reused from AssetDataObjectRegister
 * when present and registered otherwise. Cursors get their name and table id prefilled, so their
 * own getters need not query DMH_SQL_CURSOR again.
 */
package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhComponentSqlTableReference;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;

import java.util.LinkedList;
import java.util.List;

public class SqlTableRefDO
	extends AssetDataObjectImpl
{
	/** Asset type name. */
	public static final String ASSET_TYPE_NAME = "SqlTableRef";

	private String _sqlTableName                 = null;
	private StatementDO[]       _statements       = null;
    private SqlCursorRefDO[] _sqlCursorRefs          = null;
	private ProgramDO	 _programDO             = null;

	public SqlTableRefDO(DataObjectKey key)
	  throws DataObjectException
	{
		super();

		// Only the first two key parts are kept, each -1 when missing; part 2 is the SQL table id
		// used by both queries.
		_key = new DataObjectKeyImpl(key.getIntId(1, -1), key.getIntId(2, -1));

		_type = AssetType.lookup(ASSET_TYPE_NAME);
	}

	@Override
	public DmhComponent getDmhComponent()
	{
		/*
		 * Construct temporary Model DmhComponent object to help resolve its properties.
		 */
		DmhComponentKey cKey = new DmhComponentKey(getKey().getIntId(1, 0), getKey().getIntId(2, 0));
		// Absent key parts default to 0 here, unlike the -1 used by the id getters; a new
		// component is built on each call.
		return new DmhComponentSqlTableReference(null, cKey);
	}


	@Override
	public String getName()
	{
		return getSqlTableName();
	}
	
	@Override
	public void load()
	{
		// Only the name is filled; cursors and statements load separately on demand.
		DmhComponentSqlTableReference s = (DmhComponentSqlTableReference) getDmhComponent();
		setAttributes(s);
	}

	private void setAttributes(DmhComponentSqlTableReference s)
	{
		_sqlTableName = s.getName();
	}
	/**
	 * Selects the cursors in this compile unit whose SQL_TABLE_ID equals this table reference id.
	 */
	private void loadSqlCursors()
	  throws DataObjectException
	{
		List cursorDOs = new LinkedList();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT SQL_CURSOR_ID")
		.append(", NAME")
		.append(" FROM $(SCHEMA).DMH_SQL_CURSOR")
		.append(" WHERE COMP_UNIT_ID = ?")
		.append(" AND SQL_TABLE_ID = ?");

		Object[] parms = {new Integer(getCompileUnitId()), new Integer(getSqlTableId())
						};
		DmhResultSet rs = null;
		rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
		try
		{
		rs.setAutoTrim(true);
		while (rs.next())
		{
			int sqlCursorId = rs.getInt("SQL_CURSOR_ID");
			String name = rs.getString("NAME");
			// The key layout (compile unit, cursor id) matches the layout SqlCursorRefDO keeps
			// from its own key.
			DataObjectKey key = new DataObjectKeyImpl(getCompileUnitId(), sqlCursorId);
			SqlCursorRefDO cursorDO = (SqlCursorRefDO) AssetDataObjectRegister.getDataObject(AssetType.lookup(SqlCursorRefDO.ASSET_TYPE_NAME), key);
			if (cursorDO==null)
			{
				cursorDO = (SqlCursorRefDO) AssetDataObjectRegister.registerDataObject(new SqlCursorRefDO(key));
			}
			// Prefilling the name and table id overwrites any values already cached on a shared
			// cursor object and spares it a later load query.
			cursorDO.setSqlCursorName(name);
			cursorDO.setSqlTableId(getSqlTableId());

			cursorDOs.add(cursorDO);
		}
		}
		finally
		{
			rs.close();
		}
		// An empty result is cached as a zero-length array, so the cursor query runs once.
		_sqlCursorRefs = (SqlCursorRefDO[]) cursorDOs.toArray(new SqlCursorRefDO[0]);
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

		// RELATED_ID is matched against the table reference id and CMPNT_TYPE_ID against the
		// SqlTableRef asset type id.
		Object[] parms = {new Integer(getCompileUnitId()), new Integer(getSqlTableId()), getType().getId()};
		DmhResultSet rs = null;
		rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
		try
		{
		rs.setAutoTrim(true);
		while (rs.next())
		{
			int sourceLineNo = rs.getInt("SOURCE_LINE_NO");
			int verbColumnNo = rs.getInt("VERB_COLUMN_NO");
			int memberId     = rs.getInt("MEMBER_ID");
			int stmtTypeId   = rs.getInt("STMT_TYPE_ID");

			// Statements are keyed by (compile unit, source line, verb column) and shared through
			// the register; each row refreshes their member and statement type ids.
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
			rs.close();
		}
		_statements = (StatementDO[]) statementDOs.toArray(new StatementDO[0]);

	}	   
	public int getCompileUnitId()
	{
		return  _key.getIntId(1, -1);
	}
	public ProgramDO getProgramDO()
	  throws DataObjectException
	{
		// The program is resolved once under a one-part compile unit key, either fetched or newly
		// registered, and then cached.
		if (_programDO==null)
		{
			DataObjectKey cuKey = new DataObjectKeyImpl(getCompileUnitId());
			_programDO = (ProgramDO) AssetDataObjectRegister.getDataObject(AssetType.lookup("Program"), cuKey);
			if (_programDO==null)
			{
				_programDO = (ProgramDO) AssetDataObjectRegister.registerDataObject(new ProgramDO(cuKey));
			}
		}
		return _programDO;
	}
	public int getSqlTableId()
	{
		return  _key.getIntId(2, -1);
	}
	public String getSqlTableName()
	{
		// A null name from the model leaves the field null, so load repeats on each call.
		if (_sqlTableName==null)
		{
			load();
		}
		return _sqlTableName;
	}
	public SqlCursorRefDO[] getSqlCursorRefs()
	  throws DataObjectException
	{
		if  (_sqlCursorRefs == null)
			loadSqlCursors();
		return _sqlCursorRefs;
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
}
