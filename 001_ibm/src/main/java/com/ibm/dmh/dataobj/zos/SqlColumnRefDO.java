/*
 * Lazily loaded data object for one SQL column reference, keyed by a compile unit id and a column
 * reference id. Name and DB2 column and table ids are copied by load from a temporary model
 * component. Data type and length come from that component's DB2 column through loadStorageInfo.
 * Referencing statements come from a join of data-use and statement rows. Each getter loads only
 * while its field still holds its unset marker (null or negative), so no set-up call is needed.
 * Program, DB2 column and table view objects are fetched from AssetDataObjectRegister, or
 * registered there when absent, and then cached in fields.
 */
package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhComponentSqlColumnReference;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;

import java.util.LinkedList;
import java.util.List;

public class SqlColumnRefDO
	extends AliasTypeDO
{
	/** Asset type name. */
	public static final String ASSET_TYPE_NAME = "SqlColumnRef";

	private String _sqlColRefName            = null;

	private String _dataTypeCode            = null;
	private int    _length                  = -1;

	private int 	   _sqlTableRefId    	    = -1;
	private int 	   _db2ColumnId    	        = -1;
	private int 	   _db2TableViewId  	      = -1;
	private Db2ColumnDO      _db2ColumnDO        = null;
	private Db2TableViewDO        _db2TableViewDO        = null;

	private ProgramDO	 _programDO             = null;
	private StatementDO[]       _statements            = null;

	public SqlColumnRefDO(DataObjectKey key)
	  throws DataObjectException
	{
		super();

		// Only the first two key parts are kept, each -1 when missing; getCompileUnitId reads part
		// 1 and getSqlColumnReferenceId reads part 2.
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
		// A fresh component is built on every call, and absent key parts default to 0 here rather
		// than the -1 used by the id getters.
		return new DmhComponentSqlColumnReference(null, cKey);
	}


	@Override
	public String getName()
	{
		return getSqlColumnReferenceName();
	}
	
	@Override
	public void load()
	{
		// One call fills the name and all three ids together, so whichever getter finds its field
		// unset also fills the others; data type and length are not touched.
		DmhComponentSqlColumnReference s = (DmhComponentSqlColumnReference) getDmhComponent();
		setAttributes(s);
	}

	/**
	 * The table reference id is overwritten here, so a value given earlier through
	 * setSqlTableReferenceId is replaced whenever any getter triggers load.
	 */
	private void setAttributes(DmhComponentSqlColumnReference s)
	{
		_sqlColRefName = s.getName();
		_db2ColumnId = s.getDB2ColumnId();
		_db2TableViewId = s.getDB2TableId();
		_sqlTableRefId = s.getTableId();
	}
	/**
	 * Rows of DMH_CU_DATA_USE for this compile unit, related id and asset type are joined to
	 * DMH_CU_STMT on compile unit, source line and verb column, giving one statement per use.
	 */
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

		// RELATED_ID is matched against the column reference id and CMPNT_TYPE_ID against this
		// object's asset type id, so uses recorded for other component types with the same id are
		// excluded.
		Object[] parms = {new Integer(getCompileUnitId()), new Integer(getSqlColumnReferenceId()), getType().getId()};
		DmhResultSet rs = null;
		// The query runs before the try, so a failing query throws straight out and the finally
		// block never has to close a null result set.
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

			// Statements are keyed by (compile unit, source line, verb column), reused from the
			// register when present, and their member and statement type ids are overwritten from
			// the row.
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
		// No matching rows give a zero-length array rather than null, so getRelatedStatements does
		// not query again.
		_statements = (StatementDO[]) statementDOs.toArray(new StatementDO[0]);

	}	   
	/**
	 * Both fields are always set together; without a DB2 column they become "UNKN" and 0, and 0 is
	 * not negative, so getLength treats it as loaded.
	 */
	private void loadStorageInfo()
	{
		DmhComponentSqlColumnReference s = (DmhComponentSqlColumnReference) getDmhComponent();
		if (s.getDB2Column()!=null)
		{
			_dataTypeCode = s.getDB2Column().getDataType();
			_length = s.getDB2Column().getLength();
		}
		else
		{
			_dataTypeCode = "UNKN";
			_length = 0;
		}
	}
	@Override
	public int getAliasId()
	{
		return getSqlColumnReferenceId();
	}
	@Override
	public int getCompileUnitId()
	{
		return  _key.getIntId(1, -1);
	}
	@Override
	public ProgramDO getProgramDO()
	  throws DataObjectException
	{
		return getCompileUnitDO();
	}	
	public ProgramDO getCompileUnitDO()
	  throws DataObjectException
	{
		// When the compile unit id is negative no lookup is made and null is returned, until a
		// later call finds a usable id.
		if (_programDO==null && getCompileUnitId()>=0)
		{
			DataObjectKey key = new DataObjectKeyImpl(getCompileUnitId());
			_programDO = (ProgramDO) AssetDataObjectRegister.getDataObject(AssetType.lookup("Program"), key);
			if (_programDO==null)
			{
				_programDO = (ProgramDO) AssetDataObjectRegister.registerDataObject(new ProgramDO(key));
			}
		}
		return _programDO;
	}

	/**
	 *	get the data type
	 *
	 * @return String
	 */
	public String getDataTypeCode()
	{
		if (_dataTypeCode == null)
		{
			loadStorageInfo();
		}

		// The stored code is trimmed on each call, so surrounding blanks are never returned.
		return _dataTypeCode.trim();
	}

	/**
	 *	get the DB2 Column Id
	 *
	 * @return int
	 */
	public int getDb2ColumnId()
	{
		if (_db2ColumnId < 0)
		{
			load();
		}

		return _db2ColumnId;
	}

	/**
	 *	Get a data object for the source columns DB2 column
	 *
	 * @return Db2ColumnDO
	 */
	public Db2ColumnDO getDb2ColumnDO()
	  throws DataObjectException
	{
		// Column id 0 is accepted but table view id 0 is not; the register key is (table view id,
		// column id), for example table 12 and column 0 give key (12, 0).
		if (_db2ColumnDO == null && getDb2ColumnId()>=0 && getDb2TableViewId()>0)
		{
			DataObjectKey db2colKey = new DataObjectKeyImpl(getDb2TableViewId(), getDb2ColumnId());
			_db2ColumnDO = (Db2ColumnDO) AssetDataObjectRegister.getDataObject(AssetType.lookup("Db2Column"), db2colKey);
			if (_db2ColumnDO==null)
			{
				_db2ColumnDO = (Db2ColumnDO) AssetDataObjectRegister.registerDataObject(new Db2ColumnDO(db2colKey));
			}
		}
		return _db2ColumnDO;
	}

	/**
	 *	get the DB2 table/view Id
	 *
	 * @return int
	 */
	public int getDb2TableViewId()
	{
		if (_db2TableViewId < 0)
		{
			load();
		}

		return _db2TableViewId;
	}

	/**
	 *	Get a data object for the source columns DB2 table
	 *
	 * @return Db2TableViewDO
	 */
	public Db2TableViewDO getDb2TableViewDO()
	  throws DataObjectException
	{
		if (_db2TableViewDO == null && getDb2TableViewId()>0)
		{
			DataObjectKey tabKey = new DataObjectKeyImpl(getDb2TableViewId());
			// Table views are resolved through Db2TableViewDO.getTableViewDO with a one-part key
			// instead of through the register directly.
			_db2TableViewDO = Db2TableViewDO.getTableViewDO(tabKey);
		}
		return _db2TableViewDO;
	}

	/**
	 * Get the column data length
	 *
	 * @return int
	 */
	public int getLength()
	{
		if (_length < 0)
		{
			loadStorageInfo();
		}

		return _length;
	}

	/**
	 * Get the data to code sql statements that reference this column
	 *
	 * @return StatementDO[]
	 */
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
	 * Get the id provided by the assets model for the column
	 *
	 * @return int
	 */
	public int getSqlColumnReferenceId()
	{
		return _key.getIntId(2, -1);
	}

	/**
	 * Get column name
	 *
	 * @return String
	 */
	public String getSqlColumnReferenceName()
	{
		// A null name from the model leaves the field null, so load runs again on every call.
		if (_sqlColRefName == null)
		{
			load();
		}

		return _sqlColRefName;
	}

	/**
	 * Get the id provided by the assets model for the table parent
	 *
	 * @return int
	 */
	public int getSqlTableReferenceId()
	{
		if (_sqlTableRefId < 0)
		{
			load();
		}

		return _sqlTableRefId;
	}

	/**
	 * Setting a non-negative id lets getSqlTableReferenceId skip load.
	 */
	public void setSqlTableReferenceId(int id)
	{
		_sqlTableRefId = id;
	}

}
