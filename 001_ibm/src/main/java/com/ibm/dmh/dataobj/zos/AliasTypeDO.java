package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.dataobj.DmhDataObject;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** Abstract zOS asset DataObject whose appearance signifies an "alias"
  * for the real asset.
**/
public abstract class AliasTypeDO extends AssetDataObjectImpl
{
    // There are a series of similar sets of statements for each member:
    //   I modify stmts and data objects modified
    //   Data object modifning me
    //   Data object I reference
    //
    // This essentially gives you impact and reconstruction
    //
    // Use the above sets to drive retrieval of stmts in context


    //------------------
    // Data Type Values
    //------------------
    /** -------- Alphanumeric Literal ids -------- **/
    public static final String DATA_TYPE_ALPHA_NUM       = "CHAR";

    /** -------- Numeric Literl Ids -------- **/
    public static final String DATA_TYPE_NUM             = "NUMB";

    /** -------- Structured Type Ids -------- **/
    public static final String DATA_TYPE_GROUP           = "GRP";
    public static final String DATA_TYPE_FILE            = "FD";
    public static final String DATA_TYPE_SORT_FILE       = "SORT";
    public static final String DATA_TYPE_REPORT          = "RD";

    /** -------- Special Structures -------- **/
    public static final String DATA_TYPE_POINTER         = "PTR";

    /** -------- Unknwon Type Id -------- **/
    public static final String DATA_TYPE_UNKNOWN         = "UNKN";

    /**
     * Each _dos map holds a data object mapped to a List of StatementDO. Each _stmts map holds a
     * StatementDO mapped to a List of data objects. The paired maps are filled together by
     * loadStmts. null means not loaded yet.
     */
    private Map _dosIModify        = null;
    private Map _dosThatModifyMe   = null;
    private Map _dosIReference     = null;

    private Map _stmtsThatModifyMe = null;
    private Map _stmtsWhereIModify = null;
    private Map _stmtsWhereIReference = null;

    /*
     * Load statements & the data objects that modify we where the data object statements
     * are modifying or referencing me.
    **/
    private void loadGetStmts() throws DataObjectException
    {
        _dosThatModifyMe = new HashMap();
        _stmtsThatModifyMe = new HashMap();

        // The flag pair T/F selects uses where this alias is modified and the other alias is not,
        // so this fills the data objects that modify me. The order must match the five
        // placeholders in loadStmts.
        Object[] parms = new Object[]{
                                       new Integer(getCompileUnitId())
                                     , this.getType().id
                                     , new Integer(getAliasId()) // alias id
                                     , new String("T")   // make sure we find the statements
                                                         //                          where I am modified
                                     , new String("F")
                                  };

        loadStmts(_dosThatModifyMe, _stmtsThatModifyMe, parms);
    }

    /*
     * Load statements that reference other data objects where my statements
     * are also referencing those data objects.
    **/
    private void loadRefsStmts() throws DataObjectException
    {
        _dosIReference = new HashMap();
        _stmtsWhereIReference = new HashMap();

        // F/F selects uses where neither side is modified, so the pair is only referenced together
        // in the same expression.
        Object[] parms = new Object[]{
                                       new Integer(getCompileUnitId())
                                     , this.getType().id
                                     , new Integer(getAliasId()) // alias id
                                     , new String("F")
                                     , new String("F")
                                  };

        loadStmts(_dosIReference, _stmtsWhereIReference, parms);
    }

    /*
     * Load statements check for data objects that are being modified where my statements
     * are also referencing those data objects.
    **/
    private void loadSetStmts() throws DataObjectException
    {
        _dosIModify = new HashMap();
        _stmtsWhereIModify = new HashMap();

        Object[] parms = new Object[]{
                                       new Integer(getCompileUnitId())
                                     , this.getType().id
                                     , new Integer(getAliasId()) // alias id
                                     , new String("F")
                                     , new String("T")   // make sure we find the statements
                                                         //                          where the related alias is modified
                                  };

        loadStmts(_dosIModify, _stmtsWhereIModify, parms);
    }

    /*
     * Generic method to load the statements based on the set input Object arry. Since the Set, Get and Reference
     * SQL is identical except for the SQL params.
     * This method retrieve and sets the statements for each getter or setter requested and sets them as 
     * needed. Rather than create mulitiple identical methods just different params, I wrote one to execute 
     * the appropriate SQL. Just need to remember that in order for this to work correctly you have to 
     * pass in the correct order.
     *
     * The params order:
     *			0 - the compile unit id
     *			1 - the variable type ID
     *			2 - the alias id
     *			3 - use1.MODIFIED_FLAG
     *			4 - use2.MODIFIED_FLAG
    **/
    private void loadStmts(Map dosMap, Map stmtsMap, Object[] parms) throws DataObjectException
    {
        // Self-join of DMH_CU_DATA_USE: use1 is this alias, and use2 is any other alias in the
        // same compile unit, source line, verb column and expression number. stmt supplies the
        // type of the statement at that position.
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT use2.CMPNT_TYPE_ID")
           .append(", use2.RELATED_ID")
           .append(", stmt.STMT_TYPE_ID")
           .append(", use2.MEMBER_ID")
           .append(", stmt.SOURCE_LINE_NO")
           .append(", stmt.VERB_COLUMN_NO")
           .append(" FROM $(SCHEMA).DMH_CU_DATA_USE use1")
           .append(", $(SCHEMA).DMH_CU_DATA_USE use2")
           .append(", $(SCHEMA).DMH_CU_STMT stmt")
           .append(" WHERE use1.COMP_UNIT_ID = ?") // comp unit id
           .append(" AND use1.CMPNT_TYPE_ID  = ?") // alias type id (abstract method)
           .append(" AND use1.RELATED_ID     = ?") // alias id (abstract method)
           .append(" AND use1.MODIFIED_FLAG  = ?")
           .append(" AND use2.COMP_UNIT_ID   =  use1.COMP_UNIT_ID")
           .append(" AND use2.RELATED_ID     <> use1.RELATED_ID")
           .append(" AND use2.SOURCE_LINE_NO =  use1.SOURCE_LINE_NO")
           .append(" AND use2.VERB_COLUMN_NO =  use1.VERB_COLUMN_NO")
           .append(" AND use2.MODIFIED_FLAG  =  ?")
           .append(" AND use2.EXPRESSION_NO  =  use1.EXPRESSION_NO")
           .append(" AND stmt.COMP_UNIT_ID   = use1.COMP_UNIT_ID")
           .append(" AND stmt.SOURCE_LINE_NO = use1.SOURCE_LINE_NO")
           .append(" AND stmt.VERB_COLUMN_NO = use1.VERB_COLUMN_NO");

        DmhResultSet rs = null;
        try
        {
            // Placeholders are bound from parms in order: compile unit, type id, alias id, use1
            // flag, use2 flag.
            rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
            rs.setAutoTrim(true);

            Integer relAliasType = null;
            Integer relAliasId = null;
            Integer stmtTypeId = null;
            Integer relAliasMemberId = null;
            Integer srcLineNo = null;
            Integer verbColNo = null;

            // Each row links one statement to one related data object and is recorded in both
            // directions: statement to object in stmtsMap, and object to statement in dosMap.
            while (rs.next())
            {
                // Get the data from the resultset
                relAliasType     = rs.getInt("CMPNT_TYPE_ID");
                relAliasId       = rs.getInt("RELATED_ID");
                stmtTypeId       = rs.getInt("STMT_TYPE_ID");
                relAliasMemberId = rs.getInt("MEMBER_ID");
                srcLineNo        = rs.getInt("SOURCE_LINE_NO");
                verbColNo        = rs.getInt("VERB_COLUMN_NO");

                // Filter out the statement types listed below.
                if (stmtTypeId == StatementDO.STMT_TYPE_COBOL_CALL
                    || stmtTypeId == StatementDO.STMT_TYPE_COBOL_CANCEL
                    || stmtTypeId == StatementDO.STMT_TYPE_COBOL_CLOSE
                    || stmtTypeId == StatementDO.STMT_TYPE_COBOL_COMMIT
                    || stmtTypeId == StatementDO.STMT_TYPE_COBOL_DELETE
                    || stmtTypeId == StatementDO.STMT_TYPE_COBOL_DISPLAY
                    || stmtTypeId == StatementDO.STMT_TYPE_COBOL_ENTRY
                    || stmtTypeId == StatementDO.STMT_TYPE_COBOL_GOTO
                    || stmtTypeId == StatementDO.STMT_TYPE_COBOL_MERGE
                    || stmtTypeId == StatementDO.STMT_TYPE_COBOL_OPEN
                    || stmtTypeId == StatementDO.STMT_TYPE_COBOL_SORT
                    || stmtTypeId == StatementDO.STMT_TYPE_COBOL_START
                    || stmtTypeId == StatementDO.STMT_TYPE_COBOL_UNLOCK)
                    continue;

                // This is the statement we will add the data objects to
                StatementDO stmt = null;

                // Search all the current statements we have to see if this one already exists
                Iterator statementsI = stmtsMap.keySet().iterator();

                // This is the list of data objects associated with the statement we will add to
                List statementsDOs = null;

                // Check and see if the statement already exists, if not create a new one.
                while (statementsDOs == null && statementsI.hasNext())
                {
                    StatementDO thisStmt = (StatementDO)statementsI.next();
                    // An existing entry matches only when source line, verb column and statement
                    // type all agree, so one position can appear under two statement types.
                    if (thisStmt.getSourceLine() == srcLineNo.intValue() &&
                        thisStmt.getVerbColumn() == verbColNo.intValue() &&
                        thisStmt.getStmtTypeId() == stmtTypeId.intValue())
                    {
                        statementsDOs = (List)stmtsMap.get(thisStmt);
                        stmt          = thisStmt;
                    }
                }

                if (stmt == null || statementsDOs == null)
                {
                    // The register key has no statement type, so the same registered StatementDO
                    // can be returned for different types at one position. Its type and member id
                    // are then set from this row.
                    DataObjectKey stmtKey = new DataObjectKeyImpl(getCompileUnitId(), srcLineNo.intValue(), verbColNo.intValue());
                    stmt = (StatementDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("Statement"), stmtKey);
                    if(stmt == null)
                    {
                        stmt = (StatementDO)AssetDataObjectRegister.registerDataObject(new StatementDO(stmtKey));
                    }
                    stmt.setStmtTypeId(stmtTypeId.intValue());
                    stmt.setMemberId(relAliasMemberId.intValue());
                    statementsDOs = new LinkedList();
                    stmtsMap.put(stmt, statementsDOs);
                }


                // Now that we have the data for this memeber, we have to see if we already have similiar data in our set
                // For methods that return a set of data objects, we is a reference to this data object where this data object
                // is modifiying/modified we want to collect and collapse in to one unique set.
                DataObjectKey testKey = null;
                DmhDataObject testDO = null;

                // If the alias type is a data element (i.e. global data) then...
                if (relAliasType.intValue() == AssetType.lookup("DataElement").id.intValue())
                {
                    // The key is the compile unit and data element.
                    testKey = new DataObjectKeyImpl(getCompileUnitId(), relAliasId.intValue());
                    // Data elements are keyed by compile unit plus id, so the same id in another
                    // compile unit is a different object.
                    testDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("DataElement"), testKey);
                    // If the data element data object isn't created yet, make one
                    if(testDO == null)
                    {
                        testDO = AssetDataObjectRegister.registerDataObject(new DataElementDO(testKey));
                    }
                }
                // If the alias type is a literal then...
                else if (relAliasType.intValue() == AssetType.lookup("Literal").id.intValue())
                {
                    // the id of the literal is unique, so that is all we need for the data object key.
                    testKey = new DataObjectKeyImpl(relAliasId.intValue());
                    // A literal id is unique on its own, so the key carries no compile unit.
                    testDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("Literal"), testKey);
                    if(testDO == null)
                    {
                        testDO = AssetDataObjectRegister.registerDataObject(new LiteralDO(testKey));
                    }
                }
                // If the alias is a sql column reference then...
                else if (relAliasType.intValue() == AssetType.lookup("SqlColumnRef").id.intValue())
                {
                    // create the key
                    testKey = new DataObjectKeyImpl(getCompileUnitId(), relAliasId.intValue());
                    // SQL column refs are keyed like data elements, by compile unit plus id.
                    testDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("SqlColumnRef"), testKey);
                    // if the data object does not exist, create one
                    if(testDO == null)
                    {
                        testDO = AssetDataObjectRegister.registerDataObject(new SqlColumnRefDO(testKey));
                    }
                }

                // Rows whose related type is not handled above have no data object to record.
                if (testDO == null)
                    continue;

                // This will become our data object that we will attach to our statements
                DmhDataObject asset = null;

                // Search all the current data objects we have to see if this one already exists
                Iterator dataObjectI = dosMap.keySet().iterator();

                // This is list of statements that must be updated with the matching data objects.
                List dosStatements = null;

                // Search all data objects and pull out the data object and statements for update.
                while (dosStatements == null && dataObjectI.hasNext())
                {
                    DmhDataObject thisDO = (DmhDataObject)dataObjectI.next();
                    // Keys are matched with equals() one by one rather than by map lookup, so the
                    // result depends only on DmhDataObject.equals.
                    if (thisDO.equals(testDO))
                    {
                        dosStatements = (List)dosMap.get(thisDO);
                        asset         = thisDO;
                    }
                }

                // If we don't have our data sets create a new data object set.
                if (asset == null || dosStatements == null)
                {
                    // Both lists are appended once per row, so the maps mirror each other: a
                    // statement lists an object as often as that object lists the statement.
                    asset         = testDO;
                    dosStatements = new LinkedList();
                    dosMap.put(asset, dosStatements);
                }

                // Add the data object to the statement's list.
                statementsDOs.add(asset);

                // Add the statement to the data object's list.
                dosStatements.add(stmt);
            }
        }
        catch (Throwable t)
        {
            Logger l;
            l = LoggerMgr.getLogger("ImpactAnalysis");

            // The error, the SQL text and the parameters are logged before the rollback and
            // rethrow, so the failing query is on record even if the caller drops the exception.
            l.logErr(1, t);

            WsaaMessage logMsg;

            logMsg = MsgMgr.dmh9999i("SQL with error: " + sql);
            l.log(1, logMsg);

            logMsg = MsgMgr.dmh9999i("Input Params: " + Arrays.asList(parms));
            l.log(1, logMsg);

            // Rolls back the current unit of work before the failure is reported.
            DmhDatabase.rollback();

            WsaaMessage excMsg = null;
            SQLException sqlExc = null;
            // An SQLException may arrive directly or wrapped as the source of a DmhException. Both
            // forms are unwrapped so its code and state reach the message.
            if (t instanceof java.sql.SQLException)
            {
                sqlExc = (java.sql.SQLException)t;
            }
            else if (t instanceof DmhException)
            {
                DmhException e = (DmhException)t;
                if (e.getSourceException() instanceof java.sql.SQLException)
                {
                    sqlExc = (java.sql.SQLException)e.getSourceException();
                }
            }

            StringBuffer p = new StringBuffer();
            // Parameter values are joined with no separator. For example, 12, 7, 3, "T", "F"
            // become "1273TF".
            for (int i=0; i< parms.length; i++)
            {
                p.append(String.valueOf(parms[i]));
            }

            if (sqlExc != null)
            {
                int sqlCode = sqlExc.getErrorCode();
                String sqlState = sqlExc.getSQLState();
                excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(), Integer.toString(sqlCode), sqlState);
            }
            else  // Other than SQLException causing the problem
            {
                // With no SQLException behind the failure, the code and state are reported as 0.
                excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(), Integer.toString(0), Integer.toString(0));
            }

            // The original Throwable is kept as the cause.
            throw new DataObjectException(excMsg, t);
        }
        finally
        {
            // Runs on success and on failure, so the result set is always released.
            if (rs != null)
            {
                rs.close();                                              // Release result set
            }
        }
    }

    // Return the id of this kind of variable
    public abstract int getAliasId();
    /**
     * Used as the first query parameter and as part of the keys of statements and data elements.
     */
    public abstract int getCompileUnitId();

    /**
     * The program (compile unit) this alias is declared in.
     */
    public abstract ProgramDO getProgramDO() throws DataObjectException;

    /**
     * @return Collection of DmhDataObjects who are modified by me
    **/
    public Collection getDOsIModify() throws DataObjectException
    {
        // Load it the first time needed
        if(_dosIModify == null)
        {
            // Loaded once on first use. Later calls return the cached result.
            loadSetStmts();
        }

        // just return the keys, as which statements are a different kettle of fish
        return _dosIModify.keySet();
    }

    /**
     * @return Collection of DmhDataObjects who are referenced by me
    **/
    public Collection getDOsIReference() throws DataObjectException
    {
        // Load it the first time needed
        if(_dosIReference == null)
        {
            loadRefsStmts();
        }

        // just return the keys, as which statements are a different kettle of fish
        return _dosIReference.keySet();
    }

    /**
     * @return Collection of DmhDataObjects who are modifying me
    **/
    public Collection getDOsThatModifyMe() throws DataObjectException
    {
        // Load it the first time needed
        if(_dosThatModifyMe == null)
        {
            loadGetStmts();
        }

        // just return the keys, as which statements are a different kettle of fish
        return _dosThatModifyMe.keySet();
    }

    public StatementDO[] getStmtsWhereIModify(DmhDataObject modifiedDO) throws DataObjectException
    {
        // this is a kinda ugly way to do this, but I can't base equality soley on the alias key, because that asset may be
        // in several types of alias assets and need to return the appropriate value based on the underlying type

        Iterator dosIModifyIt = this.getDOsIModify().iterator();

        List stmts = null;

        while (dosIModifyIt.hasNext() && stmts == null)
        {
            DmhDataObject doIModify = (DmhDataObject)dosIModifyIt.next();
            if (doIModify.equals(modifiedDO))
            {
                stmts = (List)_dosIModify.get(doIModify);
            }
        }

        if (stmts == null)
        {
            stmts = new LinkedList();
        }

        // toArray fills a new array each call, but the StatementDO elements are the shared
        // registered objects.
        return (StatementDO[])stmts.toArray(new StatementDO[0]);
    }

    /**
     * Returns the statements where modifyingDO modifies me, or an empty array when it does not.
     */
    public StatementDO[] getStmtsThatModifyMeWith(DmhDataObject modifyingDO) throws DataObjectException
    {
        // this is a kinda ugly way to do this, but I can't base equality soley on the alias key, because that asset may be
        // in several types of alias assets and need to return the appropriate value based on the underlying type

        Iterator dosThatModifyMeIt = this.getDOsThatModifyMe().iterator();

        List stmts = null;

        while (dosThatModifyMeIt.hasNext() && stmts == null)
        {
            DmhDataObject doThatModifiesMe = (DmhDataObject)dosThatModifyMeIt.next();
            if (doThatModifiesMe.equals(modifyingDO))
            {
                stmts = (List)_dosThatModifyMe.get(doThatModifiesMe);
            }
        }

        if (stmts == null)
        {
            stmts = new LinkedList();
        }

        return (StatementDO[])stmts.toArray(new StatementDO[0]);
    }

    public StatementDO[] getStmtsWhereImRefdWith(DmhDataObject refdDO) throws DataObjectException
    {
        // this is a kinda ugly way to do this, but I can't base equality soley on the alias key, because that asset may be
        // in several types of alias assets and need to return the appropriate value based on the underlying type

        Iterator dosThatRefMeIt = this.getDOsIReference().iterator();

        List stmts = null;

        while (dosThatRefMeIt.hasNext() && stmts == null)
        {
            DmhDataObject doThatRefsMe = (DmhDataObject)dosThatRefMeIt.next();
            if (doThatRefsMe.equals(refdDO))
            {
                stmts = (List)_dosIReference.get(doThatRefsMe);
            }
        }

        if (stmts == null)
        {
            stmts = new LinkedList();
        }

        return (StatementDO[])stmts.toArray(new StatementDO[0]);
    }

}
