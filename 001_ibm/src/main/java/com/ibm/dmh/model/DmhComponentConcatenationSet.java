package com.ibm.dmh.model;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.msg.WsaaRuntimeException;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.wizard.DmhInventoryWizard;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 *
 *  Concatenation Set Component
 */
public class DmhComponentConcatenationSet extends DmhComponent
{
    /**
     * Compared case-insensitively in addOrRemoveContainer.
     */
    public static final String ACTION_ADD    = "add";
    public static final String ACTION_REMOVE = "remove";

    static final String copyright =
        "Licensed Material - Property of IBM\n" +
        "5655-D92\n" +
        "(C) Copyright IBM Corp. 2000, 2001\n" +
        "The source code for this program is not published or otherwise\n" +
        "divested of its trade secrets, irrespective of what has been\n" +
        "deposited with the U.S. Copyright Office.";

/**
 * Return the string of technology attribute types for concatenation set.
 * @return String
 */
private static String getAttrTypeIdList()
{
    // These attribute types are the ones used for assignments to non-member components. The list
    // is shared by delete, the delete confirmation, usage lookups and the where-used queries. It
    // is returned without parentheses.
    StringBuffer typeIds = new StringBuffer();
    typeIds.append(DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_ASM).append(", ")
           .append(DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_COB).append(", ")
           .append(DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_JCL).append(", ")
           .append(DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_PLI).append(", ")
           .append(DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_SQL);
    return (typeIds.toString());
}

/**
 * Deletes the assignment of a concatenation set to a component without committing.
 * @return true = a row was deleted
 */
private static boolean deleteAssignment(int cmpntTypeId, int cmpntId, int language) throws DmhException
{
    if (cmpntTypeId == DmhComponentType.ID_MEMBER)
        return DmhDatabase.executeReusableUpdate("DELETE FROM $(SCHEMA).dmh_mem_num_attr WHERE member_id = ? AND ATTR_TYPE_ID = ?",
                   new Object[] { new Integer(cmpntId), new Integer(language == DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_SQL ? DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_SQL_CONCAT : DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_CONCAT) }) > 0;
    return DmhDatabase.executeReusableUpdate("DELETE FROM $(SCHEMA).dmh_num_property WHERE cmpnt_type_id = ? AND related_id_1 = ? " +
               "AND related_id_2 = 0 AND related_id_3 = 0 AND attr_type_id = ?",
               new Object[] { new Integer(cmpntTypeId), new Integer(cmpntId), new Integer(language) }) > 0;
}

/**
 * Unassigns a concatenation set from a component.
 * @param  cmpntTypeId  type of component
 * @param  cmpntId      id of component
 * @param  language     language concatenation set can be used
 * @return              true = unassigned
 */
public static boolean unassignFromComponent(int cmpntTypeId, int cmpntId, int language)
{
    if (DmhLog.isEnabled)
        DmhLog.write("DmhComponentConcatenationSet unassignFromComponent() called");

    boolean updated = false;

    String sql = null;
    Object[] parms = null;
    DmhRequest.currentRequest();

    try {
        int rowsAffected;
        // Members keep their assignment in dmh_mem_num_attr, all other components in dmh_num_property.
        if (cmpntTypeId == DmhComponentType.ID_MEMBER)
        {
            if (DmhLog.isEnabled)
                DmhLog.write("The component is a Member");

            // Language 126 selects member attribute type 127, and any other language selects 73.
            // For example, language 0 (from assignToMember) deletes the type 73 row.
            int concatType = (language == DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_SQL ? DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_SQL_CONCAT : DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_CONCAT);

            parms = new Object[] { new Integer(cmpntId),
                                   new Integer(concatType) };

            sql = "DELETE FROM $(SCHEMA).dmh_mem_num_attr " +
                  "WHERE member_id = ? " +
                  "AND ATTR_TYPE_ID = ?";

            rowsAffected = DmhDatabase.executeReusableUpdate(sql, parms);
            if (rowsAffected > 0)
                updated = true;
        }
        else
        {
            if (DmhLog.isEnabled)
                DmhLog.write("The component is NOT a Member");

            // For non-member components the language value itself is the attr_type_id. The matched
            // row must also have related_id_2 and related_id_3 equal to 0.
            int typeId = language;

            parms = new Object[] { new Integer(cmpntTypeId),
                                   new Integer(cmpntId),
                                   new Integer(typeId ) };

            sql = "DELETE FROM $(SCHEMA).dmh_num_property " +
                  "WHERE cmpnt_type_id = ? " +
                  "AND related_id_1 = ? " +
                  "AND related_id_2 = 0 " +
                  "AND related_id_3 = 0 " +
                  "AND attr_type_id = ?";

            rowsAffected = DmhDatabase.executeReusableUpdate(sql, parms);
            if (rowsAffected > 0)
                updated = true;
        }

        // Commits only when a row was deleted, since otherwise there is nothing to commit. On a
        // DmhException the work is rolled back and false is returned. The exception is not
        // rethrown, and only SQL causes are logged.
        if (updated)
            DmhDatabase.commit();
    }
    catch (DmhException e)
    {
        DmhDatabase.rollback();

        // Log the failing statement if it was a SQL error.
        if (e.getSourceException() instanceof SQLException)
        {
            SQLException  sqlExc   = (SQLException)e.getSourceException();
            int           sqlCode  = sqlExc.getErrorCode();
            String        sqlState = sqlExc.getSQLState();

            // sql holds the statement that was built last, which is the one that failed.
            DmhLog.writeAlways("Unassigning concat set from component.  SQL="+sql);
            DmhLog.writeAlways("SQLCODE=" + sqlCode + " SQLSTATE=" + sqlState, e);
        }
    }

    return( updated );
}

/**
 * These fields are lazily loaded. null or -1 means not yet read from the database.
 */
private String deleteConfirmationText = null;
private int libraryCount = -1;
private String updateTimestamp = null;
private String updateUser = null;

/**
 * Constructor to use when object has not been retrieved
 */
// Not to be used; components need a valid request.
private DmhComponentConcatenationSet()
{
    super(null, null, (DmhComponentKey)null);
}
/**
 * Constructor
 * @param  key  the unique key of the component
 * @param  dmhRequest Current Request
 */
public DmhComponentConcatenationSet(DmhRequest dmhRequest, DmhComponentKey key)
{
    super(dmhRequest, DmhComponentType.CONCATENATION_SET, key);
}
/**
 * Constructor that automatically sets the component key id1.
 * @param  dmhRequest Current Request
 * @param  id    the unique key id1 of the component
 */
public DmhComponentConcatenationSet(DmhRequest dmhRequest, int id)
{
    super(dmhRequest, DmhComponentType.CONCATENATION_SET, new DmhComponentKey(id));
}
/**
 * Constructor that automatically sets the component key value.
 * @param  dmhRequest Current Request
 * @param  keyVal    the unique key value of the component
 */
public DmhComponentConcatenationSet(DmhRequest dmhRequest, String keyVal)
{
    super(dmhRequest, DmhComponentType.CONCATENATION_SET, new DmhComponentKey(keyVal));
}
/**
 * Constructor that automatically sets the component and the name.
 * @param  dmhRequest Current Request
 * @param  keyVal    the unique key value of the component
 * @param  newName   name to use
 */
public DmhComponentConcatenationSet(DmhRequest dmhRequest, String keyVal, String newName)
{
    super(dmhRequest, DmhComponentType.CONCATENATION_SET, new DmhComponentKey(keyVal));
    // A preset name stops getNameFromDB from querying.
    this.name = newName;
}
/**
 * Add a Component as a container of this concat set.
 * @param   container   container component to add to this containing concat set
 */
public void addContainer(DmhComponentLibrary container)
{
    // Containers are identified by key id1.
    addOrRemoveContainer(ACTION_ADD, container.getKey().getId1());
}
/**
 * Add a Component as a container of this concat set.
 * @param   containerId   container component id to add to this containing concat set
 */
public void addContainer(int containerId)
{
    addOrRemoveContainer(ACTION_ADD, containerId);
}
/**
 * Add or remove a DmhComponent as a container of this concat set
 * @param  action       ACTION_ADD or ACTION_REMOVE
 * @param  containerId  container cmpnt id to add to this containing concat set
 */
private void addOrRemoveContainer(String action, int containerId)
{
    /* **************************************** */
    /* C O N C R E T E   C O N T A I N E R      */
    /* **************************************** */
    DmhComponentConcatenationSet concatSet;

    concatSet = this;

    // Nothing to do without a container
    if (containerId != 0)
    {
        String sql = null;
        int rowsAffected = 0;

        // The match is case-insensitive, and every action other than "add" is treated as a remove.
        if (action.equalsIgnoreCase(ACTION_ADD))
        {
            sql = "SELECT count(*) FROM $(SCHEMA).dmh_libincl_concat " +
                  "WHERE concat_set_id = ? " +
                  "AND library_id = ?";

            // Adding is idempotent. A library already in this set is left alone, and its sequence
            // is kept.
            int count = DmhDatabase.executeReusableQueryForSingleInt(sql, new Object[] {new Integer(concatSet.getKey().getId1()), new Integer(containerId)});

            if (count == 0)
            {
                // Find the container's resource type.
                // Check that it is a SQL compatible container if the concat set is used for SQL
                sql = "SELECT resource_type " +
                      "FROM $(SCHEMA).dmh_container cnr " +
                      "JOIN $(SCHEMA).dmh_resource_mngr rm ON rm.resource_mngr_id = cnr.resource_mngr_id " +
                      "WHERE cnr.container_id = ?";

                // If no row is found the type defaults to "", and then the container is skipped
                // without an error.
                String type = DmhDatabase.executeReusableQueryForSingleString(sql, new Object[] { new Integer(containerId) }, "");

                type = type.trim();

                // Only containers with a resource type are added.
                if (type.length() > 0)
                {
                    // Check if valid for SQL assignment
                    boolean isCnrValidForSQL = ((type.equals("PDS")) ||
                                                (type.equals("NTFS")));

                    // See if the concat set is assigned to at least one member as SQL concat
                    sql = "SELECT 1 " +
                          "FROM SYSIBM.SYSDUMMY1 " +
                          "WHERE EXISTS (SELECT 1 " +
                                        "FROM $(SCHEMA).dmh_mem_num_attr attr " +
                                        "WHERE attr.attr_type_id = ? " +
                                        "AND attr.attr_num_value = ?)";

                    // Attribute type 127 in dmh_mem_num_attr is the member SQL assignment, which
                    // getUsageTypeList also labels as SQL.
                    Object[] parms = new Object[] { new Integer(DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_SQL_CONCAT),
                                                    new Integer(this.getKey().getId1())
                                                  };

                    // The EXISTS query gives 1 or no row, and no row is read as the default 0.
                    count = DmhDatabase.executeReusableQueryForSingleInt(sql, parms, 0);

                    // If already assigned, don't allow a container that is not SQL compatible
                    if (count > 0 && ! isCnrValidForSQL)
                    {
                        sql = "SELECT container_name " +
                              "FROM $(SCHEMA).dmh_container " +
                              "WHERE container_id = ?";

                        String cnrName = DmhDatabase.executeReusableQueryForSingleString(sql, new Object[] { new Integer(containerId) }, "");

                        WsaaMessage errorMsg = MsgMgr.dmh5465e(cnrName);
                        throw( new WsaaRuntimeException(errorMsg) );
                    }

                    // Same check for assignments to other components
                    sql = "SELECT 1 " +
                          "FROM SYSIBM.SYSDUMMY1 " +
                          "WHERE EXISTS (SELECT 1 " +
                                        "FROM $(SCHEMA).dmh_num_property attr " +
                                        "WHERE attr.attr_type_id = ? " +
                                        "AND attr.num_value = ?)";

                    // Attribute type 126 in dmh_num_property is the SQL assignment for components
                    // that are not members.
                    parms = new Object[] { new Integer(DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_SQL),
                                           new Integer(this.getKey().getId1())
                                         };

                    count = DmhDatabase.executeReusableQueryForSingleInt(sql, parms, 0);

                    // If already assigned, don't allow a container that is not SQL compatible
                    if (count > 0 && ! isCnrValidForSQL)
                    {
                        sql = "SELECT container_name " +
                              "FROM $(SCHEMA).dmh_container " +
                              "WHERE container_id = ?";

                        String cnrName = DmhDatabase.executeReusableQueryForSingleString(sql, new Object[] { new Integer(containerId) }, "");

                        WsaaMessage errorMsg = MsgMgr.dmh5466e(cnrName);
                        throw( new WsaaRuntimeException(errorMsg) );
                    }

                    // New concatenation container needs the next available sequence number
                    int sequence = DmhDatabase.querySingleInt("SELECT MAX(sequence)+1 " +
                                                              "FROM $(SCHEMA).dmh_libincl_concat " +
                                                              "WHERE concat_set_id = " + concatSet.getKey().toString());

                    sql = "INSERT INTO $(SCHEMA).dmh_libincl_concat(concat_set_id, library_id, sequence) " +
                          "VALUES(?, ?, ?)";

                    rowsAffected = DmhDatabase.executeReusableUpdate(sql, new Object[]{ new Integer(concatSet.getKey().getId1()),
                                                                                        new Integer(containerId),
                                                                                        new Integer(sequence)
                                                                                      } );
                    // This is the only commit on the add path, because the checks above write
                    // nothing.
                    DmhDatabase.commit();
                }
            }
        }
        else
        {
            sql = "DELETE FROM $(SCHEMA).dmh_libincl_concat " +
                  "WHERE concat_set_id = ? " +
                  "AND library_id = ?";

            // The delete runs and commits even when the library is not in the set. In that case
            // zero rows are affected.
            rowsAffected = DmhDatabase.executeReusableUpdate(sql, new Object[]{ new Integer(concatSet.getKey().getId1()), new Integer(containerId) });
            DmhDatabase.commit();
        }
    }
}

/**
 * Assign the concatenation set to a component.
 * @param cmpntTypeId Type ID for the component
 * @param cmpntId ID for the component
 * @param language Component language
 * @return   boolean  true if updated
 */
public boolean assignToComponent(int cmpntTypeId, int cmpntId, int language)
{
    if (DmhLog.isEnabled)
        DmhLog.write("DmhComponentConcatenationSet assignToComponent() called");

    // Create number property to assign the Concatenation Set to the component
    boolean updated = false;

    String sql = null;
    Object[] parms = null;

    try
    {
        int concatId = getKey().getId1();

        int rowsAffected;

        // Members keep their assignment in dmh_mem_num_attr, all other components in dmh_num_property.
        if (cmpntTypeId == DmhComponentType.ID_MEMBER)
        {
            if (DmhLog.isEnabled)
                DmhLog.write("The component is a Member");

            // Remove any existing assignment first.
            updated = deleteAssignment( cmpntTypeId,  cmpntId,  language);

            // Insert the new assignment.
            if (concatId != 0)
            {
                // Must stay in step with unassignFromComponent, so that the row deleted above is
                // of the same attribute type as the row inserted here.
                int concatType = (language == DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_SQL ? DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_SQL_CONCAT : DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_CONCAT);

                parms = new Object[] { new Integer(cmpntId),
                                       new Integer(concatType),
                                       new Integer(concatId),
                                       new Integer(DmhModel.CREATE_TOOL_ID) };

                sql = "INSERT INTO $(SCHEMA).dmh_mem_num_attr(member_id, attr_type_id, attr_num_value, create_tool_id) " +
                      "VALUES(?, ?, ?, ?)";

                rowsAffected = DmhDatabase.executeReusableUpdate(sql, parms);
                // Set whatever rowsAffected is. Any DmhException from the insert skips this line
                // and lands in the catch block.
                updated = true;
            }
        }
        else
        {
           if (DmhLog.isEnabled)
                DmhLog.write("The component is NOT a Member");

            // Non-members store the language as attr_type_id, matching the delete in
            // unassignFromComponent.
            int typeId = language;

            // Remove any existing assignment first.
            updated = deleteAssignment( cmpntTypeId,  cmpntId,  language);

            // Insert the new assignment.
            if (concatId != 0)
            {
                parms = new Object[] { new Integer(cmpntTypeId),
                                       new Integer(cmpntId),
                                       new Integer(typeId),
                                       new Integer(concatId),
                                       new Integer(DmhModel.CREATE_TOOL_ID) };

                sql = "INSERT INTO $(SCHEMA).dmh_num_property(cmpnt_type_id, related_id_1, attr_type_id, num_value, create_tool_id) " +
                      "VALUES(?, ?, ?, ?, ?)";

                rowsAffected = DmhDatabase.executeReusableUpdate(sql, parms);
                updated = true;
            }
        }

        if (updated)
            DmhDatabase.commit();
    }
    catch (DmhException e)
    {
        DmhDatabase.rollback();
        updated = false;

        // Log the failing statement if it was a SQL error.
        if (e.getSourceException() instanceof SQLException)
        {
            SQLException  sqlExc   = (SQLException)e.getSourceException();
            int           sqlCode  = sqlExc.getErrorCode();
            String        sqlState = sqlExc.getSQLState();

            DmhLog.writeAlways("Assigning concat set to component.  SQL="+sql);
            DmhLog.writeAlways("SQLCODE=" + sqlCode + " SQLSTATE=" + sqlState, e);
        }
    }

    return (updated);
}
/**
 * Assign the concatenation set to a component.
 * @param cmpntTypeId Type ID for the component
 * @param cmpntId ID for the component
 * @return   boolean  true if updated
 */
public boolean assignToMember(int cmpntTypeId, int cmpntId)
{
    if (DmhLog.isEnabled)
        DmhLog.write("DmhComponentConcatenationSet assignToMember() called");

    // Language 0 is never 126, so for a member (type 9) this writes attribute type 73. Any other
    // cmpntTypeId passed here is stored with attr_type_id 0.
    return assignToComponent(cmpntTypeId,cmpntId,0);
}
/**
 * Deletes this component.
 */
public void deleteComponent()
{
    String delSql = null;
    int rowsAffected = 0;

    try
    {
        // All four deletes share one commit. The rows that reference the set go first and the set
        // row in dmh_include_concat goes last. A DmhException rolls back all four and is logged
        // and rethrown, so the caller learns that the delete failed.
        delSql = "DELETE FROM " +
                  " $(SCHEMA).dmh_num_property " +
                  "  WHERE num_value = " + getKey().toString() + " " +
                  " and attr_type_id IN(" + getAttrTypeIdList() + ") ";
        rowsAffected = DmhDatabase.executeUpdate(delSql);

         delSql = "DELETE FROM " +
                  " $(SCHEMA).dmh_mem_num_attr " +
                  "  WHERE attr_num_value = " + getKey().toString() + " " +
                  " and attr_type_id IN (" + DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_CONCAT + ", " + DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_SQL_CONCAT + ")";
        rowsAffected = DmhDatabase.executeUpdate(delSql);

        delSql = "DELETE FROM " +
                  " $(SCHEMA).dmh_libincl_concat " +
                  "  WHERE concat_set_id = " + getKey().toString();
        rowsAffected = DmhDatabase.executeUpdate(delSql);

        delSql = "DELETE FROM " +
                 " $(SCHEMA).dmh_include_concat " +
                 "  WHERE concat_set_id = " + getKey().toString();
        rowsAffected = DmhDatabase.executeUpdate(delSql);

        DmhDatabase.commit();
    }
    catch (DmhException e)
    {
        DmhDatabase.rollback();

        // Log the failing statement if it was a SQL error.
        if (e.getSourceException() instanceof SQLException)
        {
            SQLException  sqlExc   = (SQLException)e.getSourceException();
            int           sqlCode  = sqlExc.getErrorCode();
            String        sqlState = sqlExc.getSQLState();

            DmhLog.writeAlways("Deleting concatenation set. SQL="+delSql);
            DmhLog.writeAlways("SQLCODE=" + sqlCode + " SQLSTATE=" + sqlState, e);
        }
        throw e;
    }
}
/**
 * Return a string array with the list of actions which are available for this component.
 *
 * <b>Overrides getActions in superclass DmhComponent</b>
 *
 * @return String[]   Array of actions for this component
 */
public String[] getActions()
{
    // Non-administrators get an empty array, never null.
    String[] actions = new String[0];

    int index = 0;

    // See if any actions are available
    if (dmhRequest.isUserAdministrator())
    {
        // Only update if administrator
        actions = new String[1];
        actions[index++] = DmhInventoryWizard.getUpdateConcatLink(this,
                                                                  DmhMessageText.getText("componentConcatenationSet_update"),
                                                                  "updateConcat_"+this.getType().toString()+"_"+this.getKey().toString()
                                                                 );
    }
    return( actions );
}
/**
 * Get the confirmation text to be displayed when the Component is deleted.
 * <p>
 * Utilization count includes:
 * <ol>
 * <li>Attribute assigned to component
 * <li>Attribute assigned to member
 * </ol>
 * @return String   confirmation text, or <code>null</code> if no confirmation needed
 */
public String getDeleteConfirmationText()
{
    // Confirmation state 2 skips the check. A computed text is cached, but when the set is unused
    // the text stays null and the queries run again on every call.
    if (getDeleteConfirmationState() != CONFIRM_DONE && deleteConfirmationText == null)
    {
        int total = 0;
        String sql = null;

        // Check how many components this concat set is assigned to
        if (total == 0)
        {
            sql = "SELECT count(*) " +
                  "FROM $(SCHEMA).dmh_num_property " +
                  "WHERE num_value = " + this.getKey().toString() +
                  " and attr_type_id IN(" + getAttrTypeIdList() + ")";

            total += DmhDatabase.querySingleInt(sql);
        }

        // Check how many members this concat set is assigned to
        if (total == 0)
        {
            sql = "SELECT count(*) " +
                  "FROM $(SCHEMA).dmh_mem_num_attr " +
                  "WHERE attr_num_value = " + this.getKey().toString() +
                  " and attr_type_id IN ("  + DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_CONCAT +
                  ", "+ DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_SQL_CONCAT + ")";

            total += DmhDatabase.querySingleInt(sql);
        }

        // Returns null when no component or member uses the set, which means no confirmation is
        // needed.
        if (total > 0)
        {
            // If it is used by anything, then a message is needed.
            deleteConfirmationText = DmhMessageText.getText("componentConcatenationSet_confirm_delete", getName());
        }
    }
    return deleteConfirmationText;
}
/**
 * @return    String[][]    header text lines
 *
 * @see com.ibm.dmh.model.DmhComponent#getDetailsHeader()
 */
public String[][] getDetailsHeader()
{
    // Two rows of label and value: the type and name, then the creation timestamp and user.
    // getUpdateTimestamp may trigger getInfo.
    String[][] header = new String[2][2];

    int index = 0;
    header[index][0] = DmhMessageText.getText("component_colon",this.getType().getDescription(dmhRequest).trim());
    header[index++][1] = getName();

    header[index][0] = DmhMessageText.getText("component_databasecreate");
    header[index++][1] = DmhMessageText.getText("component_databasecreatedata",this.getUpdateTimestamp(),this.getUpdateUser());

    return header;
}
/**
 * Get all information about the Concatenation Set from its component
 */
private void getInfo()
{
    String query =
        "SELECT " +
        "  cs.concat_set_name " +
        ", cs.create_user_id " +
        ", date(cs.create_timestamp) as cd " +
        ", time(cs.create_timestamp) as ct " +
        "FROM " +
        "  $(SCHEMA).dmh_include_concat cs " +
        "WHERE " +
        " cs.concat_set_id = ?";

    DmhResultSet rs = null;
    try
    {
        rs = DmhDatabase.executeReusableQuery(query, this.getKey().getId1());
        rs.setAutoTrim(true);
        // If no row is found, the fields stay null, so every later getter calls getInfo and
        // queries again.
        if (rs.next())
            setFromDetailsQueryResults(rs);
    }
    finally
    {
        if (rs != null)
            rs.close();
    }
}
/**
 * Get the number of libraries included in this Concatenation Set
 * @return int
 */
public int getLibraryCount()
{
    // -1 means not yet loaded. Once loaded, the count is kept for the object's lifetime and is not
    // reset by addContainer or removeContainer.
    if (libraryCount == -1)
    {
        String query =
            "SELECT count(*) " +
            "FROM $(SCHEMA).dmh_libincl_concat l " +
            "WHERE l.concat_set_id = ?";

        libraryCount = DmhDatabase.executeReusableQueryForSingleInt(query, new Object[] { new Integer(getKey().getId1())});
    }
    return libraryCount;
}
/**
 * Get the name of the component from the database.
 * @return the name of the component
 */
public String getNameFromDB()
{
    // A name set by a constructor skips the query, and then updateUser and updateTimestamp load on
    // their own when first asked for.
    if (name == null)
        getInfo();
    return name;
}

/**
 * Returns the HTML to show the possible actions that a user could take with this component in the
 *  Summary tab.
 * @return                   HTML to show in the table cell to denote further action.
 */
public String getSummaryActionLinks()
{
    StringBuffer links = new StringBuffer(128);
    boolean   isAny  = false;

    String    deleteLink = getDeleteLink();
    if (deleteLink != null)
    {
        if (isAny)
            links.append(", ");
        links.append(deleteLink);

        // Something was written.
        isAny = true;
    }

    // If there is nothing hanging off of this object in terms of functions,
    // then this needs a space so that the cell actually gets drawn.
    links.append("&nbsp;");

    return( links.toString() );
}
/**
 * Get the date of the last update to the component associated with this Concatenation Set
 * @return String
 */
public String getUpdateTimestamp()
{
    if (updateTimestamp == null)
        getInfo();
    return updateTimestamp;
}
/**
 * Get the user of the last update to the component associated with this Concatenation Set
 * @return String
 */
public String getUpdateUser()
{
    if (updateUser == null)
        getInfo();
    return updateUser;
}
/**
 * Remove a Component as a container of this concat set.
 * @param  container      container component to remove from this containing concat set
 */
public void removeContainer(DmhComponentLibrary container)
{
    addOrRemoveContainer(ACTION_REMOVE, container.getKey().getId1());
}
/**
 * Remove a Component as a container of this concat set.
 * @param  containerId      container component id to remove from this containing concat set
 */
public void removeContainer(int containerId)
{
    addOrRemoveContainer(ACTION_REMOVE, containerId);
}
/**
 * Render the details for this component as the content part of the details screen.
 * Append contents to the given PrintWriter.
 *
 * <b>Overrides renderDetails in superclass DmhComponent</b>
 *
 * @param  out            Writer to write HTML to
 */
public void renderDetails(PrintWriter out)
{
    renderLibraries(out);
    renderWhereUsed(out);

    // No other relationships
    renderUserDefinedRelationships(out, true, false);
}
/**
 * Get a list of library components representing the containers
 *         of this concatenation set, in sequence order.  If there are none,
 *         the list will be non-null, but the size() will be 0.
 * @return List
 */
public List getContainers()
{
    /* **************************************** */
    /* C O N T A I N I N G   C O M P O N E N T  */
    /* **************************************** */
    List list = new ArrayList();
    DmhResultSet  rs = null;
    try
    {
        // Execute the query to get information on all of the matching components
        DmhSqlQuery mod = new DmhSqlQuery("",  // addColumnList,
                                           ", $(SCHEMA).dmh_libincl_concat lic ", // addFromClause,
                                           " and lic.concat_set_id = " + this.getKey().getId() + " and lic.library_id = lib.container_id ", // wherePredicate,
                                           "",
                                           " lic.sequence "
                                          );
        DmhMetaComponentLibrary mc = new DmhMetaComponentLibrary();
        mc.setQueryModifier(mod);
        rs = mc.getResultsScoped(dmhRequest, null);

        // Accumulate IDs as components into the CNR list
        while (rs.next())
        {
            int cnrId = rs.getInt("container_id");
            // Each entry is built from its id alone, so no name is preset.
            DmhComponentLibrary cnr = new DmhComponentLibrary(dmhRequest, cnrId);
            list.add(cnr);
        }
        return list;
    }
    finally
    {
        if (rs != null)
            rs.close();
    }
}
/**
 * Render the Library XREF area on the summary screen.
 * Append contents to the given PrintWriter.
 * @param out Destination for output
 */
private void renderLibraries(PrintWriter out)
{

    /* ************************************ */
    /* C O N T A I N I N G   C O M P O N E N T  */
    /* ************************************ */
    DmhSqlQuery mod = new DmhSqlQuery(", lib.container_name" +
                                       ", VALUE(lt.description, lib.container_type_cd) AS container_type" +
                                       ", site.site_id, site.name AS site_name",
                                       " LEFT OUTER JOIN $(SCHEMA).dmh_library_type lt ON lt.library_type_cd = lib.container_type_cd" +
                                       " JOIN $(SCHEMA).dmh_site site ON site.site_id = lib.site_id"+
                                       ", $(SCHEMA).dmh_libincl_concat lic ",
                                       " and lic.concat_set_id = " + this.getKey().getId() + " and lic.library_id = lib.container_id ", // wherePredicate,
                                       "",
                                       " lic.sequence "
                                      );

    DmhView.withBgColor("");

    // Define the meta data for library which this is included in
    DmhMetaComponentLibrary mc = new DmhMetaComponentLibrary();
    mc.setQueryModifier(mod);

    DmhResultSet      rs      = null;
    DmhResultSetArray rsa     = null;

    try
    {
        rs = mc.getResultsScoped(dmhRequest, null);

        // Wrap results in a scrollable array
        rsa = DmhResultSetArray.create(rs);
        DmhComponentLibrary cnr;
        DmhComponentSite    site;
        while (rsa.next())
        {
            // Construct components and set links for columns
            cnr  = new   DmhComponentLibrary(dmhRequest, rsa.getInt("container_id"), rsa.getString("container_name"));
            // The plain names are replaced with links in place. This is why the cursor has to be
            // reset with beforeFirst before the table is rendered.
            rsa. setString("container_name", cnr.getDetailsLink());

            site = new   DmhComponentSite (dmhRequest, rsa.getInt("site_id")     , rsa.getString("site_name"));
            rsa. setString("site_name", site.getDetailsLink());
        }
        rsa.beforeFirst();

        // Render table...
        DmhViewGenericTable tbl = new DmhViewGenericTable(dmhRequest, rsa);
        // The heading numbers follow the column order produced by the columns added in mod.
        // Changing that list means changing these indexes.
        tbl.hideColumnWithHeading("CONTAINER_ID");
        tbl.setHeading(2, DmhComponentType.LIBRARY.getDescription(dmhRequest));
        tbl.setHeading(3, DmhMessageText.getText("metaComponent_type"));
        tbl.hideColumnWithHeading("SITE_ID");
        tbl.setHeading(5, DmhComponentType.SITE.getDescription(dmhRequest));
        tbl.setTitleText(DmhMessageText.getText("componentConcatenationSet_using_libraries"));
        tbl.setRenderMessageNotFound(true);
        tbl.render(out);

        // Show a break line if the table was empty
        if (tbl.wasEmpty())
            out.println("<p>");

    }
    finally
    {
        if (rs != null)
            rs.close();
        if (rsa != null)
            rsa.close();
    }
}

/**
 * Render the Used By area
 * @param out Destination for output
 */
private void renderWhereUsed(PrintWriter out)
{
    int totalUsageCount = 0;

    /* ****************************************************************** */
    /* S I T E     L E V E L     C O N C A T  S E T   U S A G E          */
    /* ****************************************************************** */

    // Produce the string for usage types
    StringBuffer buffer = new StringBuffer();
    // For example, this gives "(120, 121, 122, 123, 126)", which is used by the site, application
    // and container subqueries.
    buffer.append("(").append(getAttrTypeIdList()).append(")");

    // Site usage
    DmhView.withBgColor("");

    // Query modifier
    DmhSqlQuery mods = new DmhSqlQuery(", site.name AS site_name, site.description, VALUE(site.http_ip_name, '') AS http_ip_name, VALUE(site.ffs_ip_name, '') AS ffs_ip_name",
                                    "",
                                   " and site.site_id in (select related_id_1 from $(SCHEMA).dmh_num_property where cmpnt_type_id = 25 and num_value = " + this.getKey().getId() + " and attr_type_id in " + buffer.toString() + ")",
                                   "",
                                   ""
                                  );

    // Define the meta data for sites
    DmhMetaComponentSite mcs = new DmhMetaComponentSite();
    mcs.setQueryModifier(mods);

    /* ************************************************************** */
    /* A P P L I C A T I O N     L E V E L     U S A G E              */
    /* ************************************************************** */

    // Define a searching scope that will populate the xref table for applications usage
    DmhSqlQuery moda = new DmhSqlQuery( ", appl.name, appl.description",
                                        "",
                                       " and appl.application_id in (select related_id_1 from $(SCHEMA).dmh_num_property where cmpnt_type_id = 26 and num_value = " + this.getKey().getId() + " and attr_type_id in " + buffer.toString() + ")",
                                       "",
                                       "");

    // Define the meta data for applications which this is included in
    DmhMetaComponentApplication mca = new DmhMetaComponentApplication();
    mca.setQueryModifier(moda);

    /* **************************************** */
    /* C O N T A I N E R      U S A G E         */
    /* **************************************** */
    DmhSqlQuery modl = new DmhSqlQuery(", lib.container_name" +
                                       ", VALUE(lt.description, lib.container_type_cd) AS container_type" +
                                       ", site.site_id, site.name AS site_name",
                                       " LEFT OUTER JOIN $(SCHEMA).dmh_library_type lt ON lt.library_type_cd = lib.container_type_cd" +
                                       " JOIN $(SCHEMA).dmh_site site ON site.site_id = lib.site_id",
                                       " and lib.container_id in (select related_id_1 from $(SCHEMA).dmh_num_property where cmpnt_type_id = 23 and num_value = " + this.getKey().getId() + " and attr_type_id in " + buffer.toString() + ")",
                                       "",
                                       ""
                                      );
    // Define the meta data for containers which this is included in
    DmhMetaComponentLibrary mcl = new DmhMetaComponentLibrary();
    mcl.setQueryModifier(modl);

    DmhResultSet      rs      = null;
    DmhResultSetArray rsa     = null;

    /* ************************************************************** */
    /* M E M B E R     L E V E L     U S A G E                        */
    /* ************************************************************** */

    // Member usage
    DmhSqlQuery modm = new DmhSqlQuery(", language_cd, file_type_cd, analysis_status_cd",
                                        ", $(SCHEMA).dmh_mem_num_attr attr ",
                                       " AND mem.file_id = attr.member_id AND attr.attr_num_value = " + this.getKey().getId() + " AND attr.attr_type_id IN(" + DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_CONCAT + ", " + DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_SQL_CONCAT + ") ",
                                       "",
                                       ""
                                      );
    // A member can hold both a 73 and a 127 row for the same set. DISTINCT keeps that member from
    // being listed twice.
    modm.setDistinctRequested(true);
    DmhMetaComponentMember mcm = new DmhMetaComponentMember();
    mcm.setQueryModifier(modm);

    /* ****************************************************************** */
    // S I T E    for loop
    /* ****************************************************************** */

    // Count the usage for the sites, applications and containers
    totalUsageCount += mcs.getScopedCountInt(                          dmhRequest.getScope());
    totalUsageCount += mca.getScopedCountInt(                          dmhRequest.getScope());
    totalUsageCount += mcl.getScopedCountInt(                          dmhRequest.getScope());

    try
    {
        rs = mcs.getResultsScoped(dmhRequest, null);

        // Wrap results in a scrollable array
        rsa = DmhResultSetArray.create(rs);

        // Insert a blank column to show used by category
        rsa.insertColumn(2, "usage");

        // Add usage column around sites
        DmhComponentSite site;
        while (rsa.next())
        {
            // Construct and set links for columns
            site = new DmhComponentSite(dmhRequest, rsa.getInt("site_id"), rsa.getString("site_name"));
            rsa.setString("site_name", site.getDetailsLink());
            rsa.setString("usage", getUsageTypeList(site));
        }
        // Escape the text columns for display
        rsa.toXMLSafeString("ffs_ip_name");
        rsa.toXMLSafeString("http_ip_name");
        rsa.toXMLSafeString("description");

        // Move cursor back for display
        rsa.beforeFirst();

        // Render table...
        DmhViewGenericTable tbl = new DmhViewGenericTable(dmhRequest, rsa);
        tbl.hideColumnWithHeading("SITE_ID");
        tbl.setHeading(2, DmhComponentType.SITE.getDescription(dmhRequest));
        tbl.setHeading(3, DmhMessageText.getText("component_tab_usage"));
        tbl.setHeading(4, DmhMessageText.getText("metaComponent_description"));
        tbl.setHeading(5, DmhMessageText.getText("metaComponent_httpaddress"));  // This must align to query
        tbl.setHeading(6, DmhMessageText.getText("metaComponent_ffsaddress"));   // This must align to query
        tbl.setColumnWrapped(3, true);
        tbl.setTitleText(DmhMessageText.getText("componentConcatenationSet_usedAsDefaultForSites"));
        tbl.setRenderMessageNotFound(true);
        tbl.render(out);

        // Show a break line if the table was empty
        if (tbl.wasEmpty())
            out.println("<br>");
    }
    finally
    {
        if (rs != null)
            rs.close();
        if (rsa != null)
            rsa.close();
    }

    /* ****************************************************************** */
    // A P P L I C A T I O N    for loop
    /* ****************************************************************** */

    try
    {
        rs = mca.getResultsScoped(dmhRequest, null);

        // Wrap results in a scrollable array
        rsa = DmhResultSetArray.create(rs);

        // Insert a blank column to show used by category
        rsa.insertColumn(2, "usage");

        // Add usage column around applications
        while (rsa.next())
        {
            // Construct and set links for columns
            DmhComponentApplication app = new DmhComponentApplication(dmhRequest, rsa.getString("application_id"), rsa.getString("upper_short_name"));
            // The short name becomes a link, and name and description are escaped below.
            rsa.setString("upper_short_name", app.getDetailsLink());
            rsa.setString("usage", getUsageTypeList(app));
        }
        rsa.toXMLSafeString("name");
        rsa.toXMLSafeString("description");

        // Move cursor back for display
        rsa.beforeFirst();

        // Render table...
        DmhViewGenericTable tbl = new DmhViewGenericTable(dmhRequest, rsa);
        tbl.hideColumnWithHeading("APPLICATION_ID");
        tbl.setHeading(2, DmhComponentType.APPLICATION.getDescription(dmhRequest));
        tbl.setHeading(3, DmhMessageText.getText("component_tab_usage"));
        tbl.setHeading(4, DmhMessageText.getText("metaComponent_name"));  // This must align to query
        tbl.setHeading(5, DmhMessageText.getText("metaComponent_description"));   // This must align to query
        tbl.setColumnWrapped(4, true);
        tbl.setTitleText(DmhMessageText.getText("componentConcatenationSet_usedAsDefaultForApplications"));
        tbl.setRenderMessageNotFound(true);
        tbl.render(out);

        // Show a break line if the table was empty
        if (tbl.wasEmpty())
            out.println("<br>");
    }
    finally
    {
        if (rs != null)
            rs.close();
        if (rsa != null)
            rsa.close();
    }


    /* ****************************************************************** */
    // C O N T A I N E R    for loop
    /* ****************************************************************** */
    try
    {
        rs = mcl.getResultsScoped(dmhRequest, null);

        // Wrap results in a scrollable array
        rsa = DmhResultSetArray.create(rs);

        // Insert a blank column to show used by category
        rsa.insertColumn(2, "usage");

        // Add usage column around containers
        DmhComponentSite site;
        DmhComponentLibrary cnr;
        while (rsa.next())
        {
            // Construct and set links for columns
            cnr  = new   DmhComponentLibrary(dmhRequest, rsa.getInt("container_id"), rsa.getString("container_name"));
            rsa. setString("container_name", cnr.getDetailsLink());
            rsa. setString("usage", getUsageTypeList(cnr));

            site = new   DmhComponentSite (dmhRequest, rsa.getInt("site_id")     , rsa.getString("site_name"));
            rsa. setString("site_name", site.getDetailsLink());

        }

        // Move cursor back for display
        rsa.beforeFirst();

        // Render table...
        DmhViewGenericTable tbl = new DmhViewGenericTable(dmhRequest, rsa);

        tbl.hideColumnWithHeading("CONTAINER_ID");
        tbl.setHeading( 2, DmhComponentType.LIBRARY.getDescription(dmhRequest));
        tbl.setHeading( 3, DmhMessageText.getText("component_tab_usage"));
        tbl.setHeading( 4, DmhMessageText.getText("metaComponent_type"));  // This must align to query
        tbl.hideColumnWithHeading("SITE_ID");
        tbl.setHeading( 6, DmhComponentType.SITE.getDescription(dmhRequest));
        tbl.setTitleText(DmhMessageText.getText("componentConcatenationSet_usedAsDefaultForContainers"));
        tbl.setRenderMessageNotFound(true);
        tbl.render(out);

        // Show a break line if the table was empty
        if (tbl.wasEmpty())
            out.println("<br>");
    }
    finally
    {
        if (rs != null)
            rs.close();
        if (rsa != null)
            rsa.close();
    }

    /* ****************************************************************** */
    // M E M B E R     for loop
    /* ****************************************************************** */
    try
    {
        rs = mcm.getResultsScoped(dmhRequest, null);

        // Wrap results in a scrollable array
        rsa = DmhResultSetArray.create(rs);

        // Insert a blank column to show used by category
        rsa.insertColumn(2, "usage");

        // Add usage column around members
        DmhComponentMember file;
        while (rsa.next())
        {
            // Construct and set links for columns
            file  = new   DmhComponentMember(dmhRequest, rsa.getInt("member_id"), rsa.getString("file_name"));
            rsa. setString("file_name", file.getDetailsLink());
            rsa. setString("usage", getUsageTypeList(file) );

            // Replace the type and analysis status codes with their display text.
            rsa.getString("file_type_cd");
            rsa.getString("language_cd");
            // Type and analysis status codes are swapped for their display text, while language_cd
            // stays a code. The text comes from the member component, not from the row.
            rsa. setString("file_type_cd", file.getMemberTypeString() );
            rsa. setString("analysis_status_cd", file.getMemberAnalysisStatusString());
        }

        // Move cursor back for display
        rsa.beforeFirst();

        // Render table...
        DmhViewGenericTable tbl = new DmhViewGenericTable(dmhRequest, rsa);

        tbl.hideColumnWithHeading("MEMBER_ID");
        tbl.setHeading( 2, DmhComponentType.MEMBER.getDescription(dmhRequest));
        tbl.setHeading( 3, DmhMessageText.getText("component_tab_usage"));
        tbl.setHeading( 4, DmhMessageText.getText("metaComponent_language"));  // This must align to query
        tbl.setHeading( 5, DmhMessageText.getText("metaComponent_type"));  // This must align to query
        tbl.setHeading( 6, DmhMessageText.getText("metaComponent_analStatus"));  // This must align to query
        tbl.setTitleText(DmhMessageText.getText("componentConcatenationSet_usedBy_mem_title"));
        tbl.setEmptyTableMessage(DmhMessageText.getText("componentConcatenationSet_not_used_mem_title"));
        tbl.setRenderMessageNotFound(true);
        tbl.render(out);

        // Show a break line if the table was empty
        if (tbl.wasEmpty())
            out.println("<br>");
    }
    finally
    {
        if (rs != null)
            rs.close();
        if (rsa != null)
            rsa.close();
    }
}
/**
 * Return a string list of the usage types
 * for this concatenation set and this component
 * @param cmpnt DmhComponent
 * @return String
 */
public String getUsageTypeList(DmhComponent cmpnt)
{
    String result = "";

    Object[] parms = null;
    String sql = null;

    // Type 9 components are members, so they are looked up in dmh_mem_num_attr by member_id. All
    // other types are looked up in dmh_num_property by type and related_id_1.
    if (cmpnt.getType().getId() == DmhComponentType.ID_MEMBER)
    {
        parms = new Object[] { new Integer(getKey().getId1()),
                               new Integer(       cmpnt.getKey().getId1())
                             };
        sql = "SELECT attr.attr_type_id " +
              "FROM $(SCHEMA).dmh_mem_num_attr attr " +
              "WHERE attr.attr_num_value = ? " +
              "AND attr.member_id = ? " +
              "AND attr.attr_type_id IN(73, 127)";
    }
    else
    {
        int    typeId = cmpnt.getType().getId();

        parms = new Object[] { new Integer(getKey().getId1()),
                               new Integer(typeId),
                               new Integer(cmpnt.getKey().getId1())
                             };

        sql = "SELECT prop.attr_type_id " +
              "FROM $(SCHEMA).dmh_num_property prop " +
              "WHERE prop.num_value = ? " +
              "AND prop.cmpnt_type_id = ? " +
              "AND prop.related_id_1 = ? " +
              "AND related_id_2 = 0 " +
              "AND related_id_3 = 0 " +
              "AND prop.attr_type_id IN(" + getAttrTypeIdList() + ")";
    }

    // A TreeSet sorts the labels and drops duplicates, so two attribute types mapping to the same
    // label show once. If no rows are found, the method returns "".
    Set types = new TreeSet();
    DmhResultSet rs = null;
    try
    {
        rs = DmhDatabase.executeReusableQuery(sql, parms);
        while (rs.next())
        {
            int    attrId = rs.getInt("attr_type_id");
            String type   = "";

            if (cmpnt.getType().getId() == DmhComponentType.ID_MEMBER)
                // For members, attribute 73 uses the member's language, anything else is SQL
                type = attrId == DmhMetaComponentConcatenationSet.ATTR_TYPE_ID_CONCAT ? ((DmhComponentMember)cmpnt).getLanguageCd() : "SQL";
            else
                // For all other types use the attribute ID
                type = DmhMetaComponentConcatenationSet.concatSetIdToType(attrId);

            // And make it readable for title banner
            String    typeText = DmhMessageText.getText("inventoryBean_concat_label_" + type);
            types.add(typeText);
        }
        result = StringUtils.join(types.iterator(),", ");
    }
    finally
    {
        if (rs != null)
            rs.close();
    }
    return (result);
}
/**
 * Sets data members from a line of the Concatenation Set details query results.
 * @param  rs    the result set on which to take a rs.getObject()
 */
public void setFromDetailsQueryResults(DmhResultSet rs)
{
    // The name is HTML-escaped as it is loaded. The user and the timestamp are not.
    name         = convertHTMLSpecialCharacters(rs.getString("concat_set_name"));
    updateUser   = rs.getString("create_user_id");
    // create_timestamp must not be null, because toString on a null object throws a
    // NullPointerException.
    updateTimestamp = getLocaleTimestamp(rs.getObject("cd").toString(), rs.getObject("ct").toString());
}
/**
 * Validate that this concatenation path only includes containers
 * acceptable for SQL use (PDS or NTFS resource types).
 * @return WsaaMessage
 */
public WsaaMessage validateForSQLUse()
{
    WsaaMessage result = null;

    StringBuffer sql = new StringBuffer();
    sql.append("SELECT cnr.container_id")
       .append("     , cnr.container_name")
       .append("     , rm.resource_type")
       .append(" FROM")
       .append(" $(SCHEMA).dmh_libincl_concat cs")
       .append(" JOIN $(SCHEMA).dmh_container cnr ON cnr.container_id = cs.library_id")
       .append(" JOIN $(SCHEMA).dmh_resource_mngr rm ON rm.resource_mngr_id = cnr.resource_mngr_id AND rm.resource_type NOT IN ('PDS ', 'NTFS')")
       .append(" WHERE cs.concat_set_id = ?");

    DmhResultSet rs = null;

    try
    {
        rs = DmhDatabase.executeReusableQuery(sql.toString(), this.getKey().getId1());
        // Auto-trim makes padded names and types sort and join without trailing blanks.
        rs.setAutoTrim(true);

        Set containers = new TreeSet();
        Set types      = new TreeSet();
        while (rs.next())
        {
            containers.add(rs.getString("container_name"));
            types     .add(rs.getString("resource_type" ));
        }
        // A null result means the set passed. For example, containers A and B give "A, B", their
        // types, and a count of "2".
        if (containers.size() > 0)
        {
            String containerList = StringUtils.join(containers.iterator(),", ");
            String typeList      = StringUtils.join(types     .iterator(),", ");
            result = MsgMgr.dmh5467e(this.getName(),containerList,typeList,String.valueOf(containers.size()));
        }
    }
    catch (DmhException e)
    {
        // A database failure is returned as a message instead of being thrown, so callers see a
        // non-null result.
        result = e.getWsaaMessage();
    }
    finally
    {
        if (rs != null)
            rs.close();
    }
    return (result);
}
public boolean useImmediateDeleteConfirmation()
{
    // Always false for this component type.
    return( false );
}
}
