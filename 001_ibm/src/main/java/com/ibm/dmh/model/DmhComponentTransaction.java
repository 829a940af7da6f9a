package com.ibm.dmh.model;

import com.ibm.dmh.graph.DmhTransactionDiagram;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhRequest;

import java.io.PrintWriter;
import java.sql.SQLException;

/**
 * The Transaction component provides a number of specialized functions,
 * over and above what DmhComponent would normally support.
 */
public abstract class DmhComponentTransaction extends DmhComponent {
    
    static final String copyright =
    "Licensed Material - Property of IBM\n" +
    "5655-D92\n" +
    "(C) Copyright IBM Corp. 2000, 2002\n" +
    "The source code for this program is not published or otherwise\n" +
    "divested of its trade secrets, irrespective of what has been\n" +
    "deposited with the U.S. Copyright Office.";

    /**
     * -1 and null mean "not loaded yet". The getters below call getInfo() while a field still
     * holds that value. A value that really is -1 or null therefore triggers getInfo() on every
     * call.
     */
    private int regionId = -1;
    private String regionName = null;
    private DmhComponentRunUnit runUnit = null;
    private int runUnitId = -1;
    private String runUnitName = null;
    
    /**
     * This is a private default constructor.  This version of 
     * the constructor should never be used!
     */
    private DmhComponentTransaction() {
        // Casting null picks the superclass constructor that takes a DmhComponentKey. The request,
        // type and key are all null here.
        super(null, null, (DmhComponentKey)null);
    }

    /**
     * Constructor for a Transaction asset
     * 
     * @param dmhRequest
     * @param cmpntType
     * @param k - composite key
     */
    public DmhComponentTransaction(DmhRequest dmhRequest, DmhComponentType cmpntType, DmhComponentKey k)  {
        super(dmhRequest, cmpntType, k);
    }

    /**
     * Constructor for a Transaction asset
     * 
     * @param dmhRequest
     * @param cmpntType
     * @param id - record ID
     */
    public DmhComponentTransaction(DmhRequest dmhRequest, DmhComponentType cmpntType, int id)  {
        super(dmhRequest, cmpntType, new DmhComponentKey(id));
    }
    
    /**
     * Constructor for a Transaction asset
     * 
     * @param dmhRequest
     * @param cmpntType
     * @param id - record ID
     * @param name
     */
    public DmhComponentTransaction(DmhRequest dmhRequest, DmhComponentType cmpntType, int id, String name)  {
        super(dmhRequest, cmpntType, new DmhComponentKey(id));
        // A name set here makes getNameFromDB() return it without querying.
        this.name = name;
    }

    /**
     * Constructor for a Transaction asset
     * 
     * @param dmhRequest
     * @param cmpntType
     * @param s - record ID
     */
    public DmhComponentTransaction(DmhRequest dmhRequest, DmhComponentType cmpntType, String s)  {
        super(dmhRequest, cmpntType, new DmhComponentKey(s));
    }
    
    /**
     * Constructor for a Transaction asset
     * 
     * @param dmhRequest
     * @param cmpntType
     * @param s - record ID
     * @param name
     */
    public DmhComponentTransaction(DmhRequest dmhRequest, DmhComponentType cmpntType, String s, String name)  {
        super(dmhRequest, cmpntType, new DmhComponentKey(s));
        this.name = name;
    }
    
    /**
     * Perform a delete to remove this component definition from the underlying database.
     * 
     */
    public void deleteComponent() {
        try {
            // The row is matched on the first key part, getId1(). The $(SCHEMA) token is passed to
            // DmhDatabase unchanged.
            String delSql = "DELETE FROM  $(SCHEMA).dmh_transaction tran WHERE tran.transaction_id = ?";
            DmhDatabase.executeReusableUpdate(delSql,
                                              new Object[] { new Integer(getKey().getId1()) });
            // Commit is reached only if the update did not throw.
            DmhDatabase.commit();
        } catch (DmhException e) {
            // Failures are rolled back and rethrown, so callers learn the delete did not
            // happen. A cause that is an SQLException is logged with its code and state.
            DmhDatabase.rollback();
            if (e.getSourceException() instanceof SQLException) {
                SQLException sqlExc = (SQLException) e.getSourceException();
                int sqlCode = sqlExc.getErrorCode();
                String sqlState = sqlExc.getSQLState();
                DmhLog.writeAlways("SQLCODE=" + sqlCode + " SQLSTATE=" + sqlState);
            } else {
                DmhLog.writeAlways("DmhComponentTransaction - delete exception", e);
            }
            throw e;
        }
    }
    
    /**
     * Returns a list of available user actions for an individual component of this type.
     * 
     * @return list of user action names
     */
    public abstract String[] getActions();
    
    /**
     * Get the column headers and metadata expected for the 'Detail' and 'Schema' outputs for
     * the current component type
     * 
     * @return details header
     */
    public abstract String[][] getDetailsHeader();

    /**
     * Retrieve all the transaction component details.
     * 
     */
    protected abstract void getInfo();

    /**
     * Get the name of this component
     * 
     * @return component name
     */
    public String getNameFromDB() {
        // Queried once and then cached. When no row matches, "not found" is cached and returned on
        // every later call.
        if (name == null) {
            String query = 
                " SELECT tran.transaction_name" +
                " FROM $(SCHEMA).dmh_transaction tran" +
                " WHERE tran.transaction_id = ?";
            name = DmhDatabase.executeReusableQueryForSingleString(query,
                                               new Object[] { new Integer(getKey().getId1()) },
                                               "not found");
        }  
        return name;
    }
    
    /**
     * Get the identifier of the CICS or IMS region identifier for this transaction
     * 
     * @return region ID
     */
    public int getRegionId() {
        // getInfo() is expected to fill this and the other cached fields through the setters
        // below. If it leaves -1 here, every call runs it again.
        if (regionId == -1) {
            getInfo();    
        }
        return regionId;
    }

    /**
     * Get the name of the CICS or IMS region for this transaction
     * 
     * @return region name
     */
    public String getRegionName() {
        if (regionName == null) {
            getInfo();    
        }
        return regionName;
    }

    /**
     * Get a run unit component that implements this transaction.
     * 
     * @return run unit
     */
    public DmhComponentRunUnit getRunUnit() {
        // Built once from the run unit id and name, which may call getInfo(). After this runUnit
        // is never null, so callers' null checks always pass.
        if (runUnit == null) {    
           runUnit = new DmhComponentRunUnit(dmhRequest, getRunUnitId(), getRunUnitName());    
        }
        return runUnit;
    }
    
    /**
     * Get the identifier of a run unit that implements this transaction
     * 
     * @return run unit identifier
     */
    public int getRunUnitId() {
        if (runUnitId == -1) {    
            getInfo();    
        }
        return runUnitId;
    }

    /**
     * Get the name of the run unit that implements this transaction
     * 
     * @return run unit name
     */
    public String getRunUnitName() {
        if (runUnitName == null) {    
            getInfo();    
        }
        return runUnitName;
    }
    
    /**
     * Overrides the base method to do nothing for transaction summary.
     *
     * Returns zero-length String.
     * 
     */
    public String getSummaryActionLinks() {
        // The empty string means no action links are shown in a transaction summary.
        return "";
    }
    
    /**
     * Check to see if this is a CICS transaction
     * 
     * @return true if this is a CICS transaction
     */
    public boolean isCICSTransaction() {
        return (getType().getId() == DmhComponentType.ID_CICS_TRANSACTION);
    }

    /**
     * Check to see if this is an IMS transaction
     * 
     * @return true if this is an IMS transaction
     */
    public boolean isIMSTransaction() {
        return (getType().getId() == DmhComponentType.ID_IMS_TRANSACTION);
    }

    /**
     * Render the details for this component
     * 
     * @param out
     */
    public void renderDetails(PrintWriter out) {
        // Get the UOW containing this transaction and render the entry points
        // then just do user defined relationships here - no others
        if ((getRunUnit() != null) &&
            (!getRunUnit().getKey().getId().equals("0"))) {
            // Entry points are rendered only when the run unit's key id is not "0".
            getRunUnit().renderEntryPoints(out, true);
        }
        // User-defined relationships are rendered even when no entry points were.
        this.renderUserDefinedRelationships(out, true, false);
    }
    
    /**
     * Render a transaction diagram.
     * 
     * @param out - writer
     */
    public void renderDiagram(PrintWriter out) {
        // Every Throwable, including errors, is logged and swallowed, so renderDiagram never fails
        // to its caller.
        try {
            DmhTransactionDiagram txDiagram = new DmhTransactionDiagram(this);
            txDiagram.renderDiagram();
        } catch (Throwable t) {
           DmhLog.writeAlways("DmhComponentTransaction - transaction diagram exception", t);
        }
    }

    /**
     * Set the region identifier - used for caching purposes from DB access
     * 
     * @param regionId
     */
    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }
    
    /**
     * Set the region name - used for caching purposes from DB access
     * 
     * @param regionName
     */
    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    /**
     * Set the run unit id - used for caching purposes from DB access
     * 
     * @param runUnitId
     */
    public void setRunUnitId(int runUnitId) {
        this.runUnitId = runUnitId;
    }

    /**
     * Set the run unit name - used for caching purposes from DB access
     * 
     * @param runUnitName
     */
    public void setRunUnitName(String runUnitName) {
        this.runUnitName = runUnitName;
    }

    /**
     * Get the component/assets related to this one though the specified relationship name
     *  
     * @param relationshipName - the related Asset's role with respect to this Asset
     * @return the related assets - can be an array of size 0, or null for an unknown relationship.
     */
    public DmhComponent[] getRelatedComponentsComponentSpecific(String relationshipName) {
        DmhComponent[] cmpts = null;
        // Names are matched case-insensitively. Any other name leaves cmpts null, which tells an
        // unknown relationship apart from an empty result. A null name throws
        // NullPointerException.
        if (relationshipName.equalsIgnoreCase("RunUnit")) {
            cmpts = getRunUnits();
        }else if (relationshipName.equalsIgnoreCase("Program")) {
            cmpts = getPrograms();
        }
        return cmpts;
    }
    /**
     * get the run unit assets that this transaction relates to
     *  
     * @return returns a array of components representing the related run units
     */
    private DmhComponent[] getRunUnits() {
        // A null scope asks for all related run units.
        DmhResultSet rs = getMetaForRunUnits().getResultsScoped(dmhRequest, null); // all related components
        // The array is sized by row count. The loop stops at whichever of rows or slots runs out
        // first, so slots not filled stay null.
        DmhComponentRunUnit[] cmpnts = new DmhComponentRunUnit[rs.getRowCount()];
        for (int i=0; rs.next() && i<cmpnts.length; i++) {
            int id = rs.getInt("RUN_UNIT_ID");
            cmpnts[i] = new DmhComponentRunUnit(dmhRequest, new DmhComponentKey(id));
        }
        return cmpnts;
    }

    /**
     * generate the meta data for component, including sql modifiers for scoping which components are selected
     *  
     */
    private DmhMetaComponentRunUnit getMetaForRunUnits() {
        // This becomes derived table t in the run unit query's FROM list. The leading comma and
        // the "and" that starts sqlWhere assume the base query already has a table and a WHERE
        // clause. DISTINCT lists each run unit once.
        String sqlTable = 
            ", (SELECT DISTINCT run_unit_id " +
            "FROM $(SCHEMA).DMH_TRANSACTION " +
            "    WHERE TRANSACTION_ID = " + getKey() + " ) t ";
        String sqlWhere=
            " and t.run_unit_id = ru.run_unit_id ";
        // Only the table and where parts are given; the first and last parts are empty.
        DmhSqlQuery mod = new DmhSqlQuery("",sqlTable,sqlWhere,"");
        DmhMetaComponentRunUnit ru = new DmhMetaComponentRunUnit();
        ru.setQueryModifier(mod);
        return ru;
    }

    /**
     * get the program assets contained in the run unit of this transaction
     */
    private DmhComponent[] getPrograms() {
        DmhComponentProgram[] pgm = null;
        // A null scope asks for all related programs.
        DmhResultSet rs = getMetaForPrograms().getResultsScoped(dmhRequest,null);
        // Sized by row count, like getRunUnits(). Slots the loop does not reach stay null.
        pgm= new DmhComponentProgram[rs.getRowCount()];
        for (int i=0; rs.next() && i<pgm.length; i++) {
                pgm[i] = new DmhComponentProgram(dmhRequest, new
                DmhComponentKey(rs.getInt("COMP_UNIT_ID")));
        }
        return pgm;
    }
        
    /**
     * Builds program metadata scoped to the compilation units reached through this transaction's
     * run unit content rows.
     */
    private DmhMetaComponentProgram getMetaForPrograms() {
        // The join goes transaction to run unit to run unit content. DISTINCT lists a program
        // once, even when it appears in several content rows.
        String sqlTable =
            ", (SELECT DISTINCT target_cu_id " +
            "FROM $(SCHEMA).dmh_run_unit_cntnt c " +
            "                                   , $(SCHEMA).dmh_transaction t " +
            "    WHERE t.transaction_id = " + getKey()+ " " +
            "         and t.run_unit_id = c.run_unit_id )" + " ruc ";
        // The leading "and" assumes the base program query already has a WHERE clause.
        String sqlWhere =
            " and ruc.target_cu_id = cu.comp_unit_id ";
        DmhSqlQuery mod = new DmhSqlQuery("",sqlTable,sqlWhere,"");
        DmhMetaComponentProgram mc = new DmhMetaComponentProgram();
        mc.setQueryModifier(mod);
        return mc; 
    }    
}
