/*
 * Stores and queries directed references between assets in one link table. The caller supplies the
 * column names for the source table key, source id, target table key and target id, and a fixed
 * TYPE column holds the link type. Each asset is addressed by the table key and id taken from a
 * ResourceIdentifier, so each lookup builds a column-to-value map from those pairs and hands it to
 * the PersistencyHelper together with the lazily resolved table. Row lookups turn each pair of
 * result columns back into a ResourceIdentifierImpl, while the uniqueness check and the two counts
 * build SQL text and run it through DbAdmin. The helper and the table are fetched on first use and
 * then kept in instance fields.
 */
package com.ibm.assetlocator.tablemanagers;

import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.assetlocator.util.mix.ResourceIdentifierImpl;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.msg.MsgMgr;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RefsTableManager {

    /**
     * Name of the link table; it is resolved into dbTable only on the first getTable call.
     */
    private String tableName = null;
    private DbTable dbTable = null;

    /**
     * Column names for the four halves of a reference; every insert, delete and query here keys
     * its maps or SQL by them, so they have to match the table's real columns.
     */
    private String sourceIdColName;
    private String sourceTableColName;
    private String targetIdColName;
    private String targetTableColName;
    /**
     * Cached helper, filled by getPersistencyHelper on first use.
     */
    private PersistencyHelper ph = null;

    /**
     * Fetches the helper from PersistencyHelperManager once and reuses it; addRef,
     * deleteRefsOfAsset and getChildren call the manager directly instead of this cache.
     */
    private PersistencyHelper getPersistencyHelper()
        throws PersistencyHelperException{

        if( ph == null) {
            ph = PersistencyHelperManager.getPersistencyHelper();
        }
        return ph;
    }

    /**
     * Looks the table up by name on the first call and caches it; when the helper knows no such
     * table a ConfigException is raised, and because dbTable stays null the next call tries the
     * lookup again.
     */
    public DbTable getTable() throws PersistencyHelperException, ConfigException {
		if (dbTable == null) {
			dbTable = getPersistencyHelper().getTableByName(tableName);
			if (dbTable == null) {
				throw new ConfigException(MsgMgr.dmh6353e(tableName));
			}
		}
		return dbTable;
	}

    /**
     * Only records the names and touches no database, so a wrong table name surfaces later as a
     * ConfigException from getTable.
     */
    RefsTableManager(
	String tableName,
	String sourceIdColName,
	String sourceTableColName,
	String targetIdColName,
	String targetTableColName )
        throws PersistencyHelperException, SQLException, ConfigException {
        this.sourceIdColName = sourceIdColName;
        this.sourceTableColName = sourceTableColName;
        this.targetIdColName = targetIdColName;
        this.targetTableColName = targetTableColName;
        this.tableName = tableName;
    }

    /**
     * Inserts one reference row from the two identifiers and the link type; no check for an
     * identical existing row is made here, so isExists is the way to test first.
     */
    void addRef( ResourceIdentifier sourceAssetId, ResourceIdentifier targetAssetId,short refType) throws PersistencyHelperException, ConfigException {

        Map values = new HashMap();
        values.put(sourceTableColName, new Short(sourceAssetId.getTableID()));
        values.put(targetTableColName, new Short(targetAssetId.getTableID()));
        values.put(sourceIdColName, new Integer(sourceAssetId.getId()));
        values.put(targetIdColName, new Integer(targetAssetId.getId()));
        values.put("TYPE", new Short(refType));
        PersistencyHelperManager.getPersistencyHelper().saveRecord(getTable(), values, true);

    }

    /**
     * True when at least one row matches all five columns; only the source table column is fetched
     * because only the presence of a row matters, and a null result means no match.
     */
    boolean isExists( ResourceIdentifier sourceAssetId, ResourceIdentifier targetAssetId,short refType)
        throws PersistencyHelperException, ConfigException {

        Map where = new HashMap();
        where.put(sourceTableColName, new Short(sourceAssetId.getTableID()));
        where.put(sourceIdColName, new Integer(sourceAssetId.getId()));
        where.put(targetTableColName, new Short(targetAssetId.getTableID()));
        where.put(targetIdColName, new Integer(targetAssetId.getId()));
        where.put("TYPE", new Short(refType));
        Object[] res = getPersistencyHelper().getTableValues(where, getTable(), new String[] {sourceTableColName});
        return (res !=null);
    }

    /**
     * Removes every row in which the given asset is the source; rows where it appears only as
     * target stay.
     */
    void deleteRefsOfAsset(short tableId, Integer assetID) throws PersistencyHelperException, ConfigException{
        Map map = new HashMap();
        map.put(sourceIdColName, assetID);
        map.put(sourceTableColName ,new Short(tableId));
        PersistencyHelperManager.getPersistencyHelper().deleteRecord(getTable(), map);


    }
    /**
     * Returns the targets referenced by the given source with the given link sub type.  The list returned
     * contains ResourceIdentifier objects.
     * @param source the referencing asset.
     * @param subType the link sub type.
     * @return List a list of resource identifier objects.
     * @throws PersistencyHelperException
     */
    List getTargetAssetsForLinkSubType(
        ResourceIdentifier source, short subType)
            throws PersistencyHelperException, ConfigException {
        // Matches rows on the source pair and TYPE and reads back the target key and id; a source
        // with no such links yields an empty list, not null.
        List targets = new LinkedList();
        Map where = new HashMap();
        String[] resColumns = { targetTableColName, targetIdColName};
        where.put(sourceTableColName, new Short(source.getTableID()));
        where.put(sourceIdColName, new Integer(source.getId()));
        where.put("TYPE", new Short(subType));
        Iterator iter = getPersistencyHelper().getAllTableValues(where, getTable(), resColumns, false);
        while ( iter.hasNext()) {
            Object[] res = (Object[])iter.next();
            // Both columns come back as Integer, so the table key is narrowed with shortValue; a
            // stored key above 32767 would wrap, for example 40000 becomes -25536.
            targets.add(new ResourceIdentifierImpl(((Integer)res[0]).shortValue(),((Integer)res[1]).intValue()));
        }
        return targets;
    }

    /**
     * Translates the table name into its key through TablesManager and delegates to the short
     * overload, so the link type is not part of the condition.
     */
    List getTargetAssetsToTable(
        ResourceIdentifier source, String targetTable)
            throws PersistencyHelperException, ConfigException {
		return getTargetAssetsToTable(source, TablesManager
				.getKeyForTable(targetTable));
    }
    List getSourceAssetsForLinkSubType(
        ResourceIdentifier target, short type)
            throws PersistencyHelperException, ConfigException {
        // Reverse of getTargetAssetsForLinkSubType: matches on the target pair and TYPE and
        // returns the sources pointing at target, as an empty list when none do.
        List targets = new LinkedList();
        Map where = new HashMap();
        String[] resColumns = { sourceTableColName, sourceIdColName};
        where.put(targetTableColName, new Short(target.getTableID()));
        where.put(targetIdColName, new Integer(target.getId()));
        where.put("TYPE", new Short(type));
        Iterator iter = getPersistencyHelper().getAllTableValues(where, getTable(), resColumns, false);
        while ( iter.hasNext()) {
            Object[] res = (Object[])iter.next();
            targets.add(new ResourceIdentifierImpl(((Integer)res[0]).shortValue(),((Integer)res[1]).intValue()));
        }
        return targets;
    }
    /**
	 * return list of resource identifiers of the sources from the sourceTable
	 */
    List getSourceAssetsForLinkTypeFromTable(ResourceIdentifier target, short type, String sourceTable) throws PersistencyHelperException, ConfigException {
        // Same as getSourceAssetsForLinkSubType, but the source table key is also fixed to the key
        // TablesManager gives for sourceTable, so only sources stored in that table come back.
        List targets = new LinkedList();
        Map where = new HashMap();
        String[] resColumns = { sourceTableColName, sourceIdColName};
        where.put(targetTableColName, new Short(target.getTableID()));
        where.put(targetIdColName, new Integer(target.getId()));
        where.put("TYPE", new Short(type));
        where.put(sourceTableColName,new Short(TablesManager.getKeyForTable(sourceTable)));
        Iterator iter = getPersistencyHelper().getAllTableValues(where, getTable(), resColumns, false);
        while ( iter.hasNext()) {
            Object[] res = (Object[])iter.next();
            targets.add(new ResourceIdentifierImpl(((Integer)res[0]).shortValue(),((Integer)res[1]).intValue()));
        }
        return targets;
    }

    /**
     * Returns the source of a row whose target is res_id with the given type, treating that source
     * as the container; null when res_id is null or nothing matches, and only one source is
     * returned even if several rows match.
     */
    ResourceIdentifier getContainer(ResourceIdentifier res_id, short type) throws AssetLocatorException {
        if (res_id == null ) return null;
        Map where = new HashMap();
        String[] resColumns = { sourceTableColName, sourceIdColName};
        where.put(targetTableColName, new Short(res_id.getTableID()));
        where.put(targetIdColName, new Integer(res_id.getId()));
        where.put("TYPE", new Short(type));
        Object[] res = getPersistencyHelper().getTableValues(where, getTable(), resColumns);
        if (res != null ) {
            return new ResourceIdentifierImpl(((Integer)res[0]).shortValue(),(Integer)res[1]);
        }
        return null;
    }
    /**
     * All targets of source stored under the given table key, across every link type since TYPE is
     * not filtered.
     */
    List getTargetAssetsToTable(
        ResourceIdentifier source, short table)
            throws PersistencyHelperException, ConfigException {
        List targets = new LinkedList();
        Map where = new HashMap();
        String[] resColumns = { targetTableColName, targetIdColName};
        where.put(sourceTableColName, new Short(source.getTableID()));
        where.put(sourceIdColName, new Integer(source.getId()));
        where.put(targetTableColName, new Short(table));
        Iterator iter = getPersistencyHelper().getAllTableValues(where, getTable(), resColumns, false);
        while ( iter.hasNext()) {
            Object[] res = (Object[])iter.next();
            targets.add(new ResourceIdentifierImpl(((Integer)res[0]).shortValue(),((Integer)res[1]).intValue()));
        }
        return targets;

    }

     /**
      * Mirror of getTargetAssetsToTable: sources pointing at target that are stored under the
      * given table key, of any link type.
      */
     List getSourceAssetsFromTable(
        ResourceIdentifier target, short table)
            throws PersistencyHelperException, ConfigException {
        List sources = new LinkedList();
        Map where = new HashMap();
        String[] resColumns = { sourceTableColName, sourceIdColName};
        where.put(targetTableColName, new Short(target.getTableID()));
        where.put(targetIdColName, new Integer(target.getId()));
        where.put(sourceTableColName, new Short(table));
        Iterator iter = getPersistencyHelper().getAllTableValues(where, getTable(), resColumns, false);
        while ( iter.hasNext()) {
            Object[] res = (Object[])iter.next();
            sources.add(new ResourceIdentifierImpl(((Integer)res[0]).shortValue(),((Integer)res[1]).intValue()));
        }
        return sources;
    }



    /**
     * Rows where the asset is the source, added as the iterator returns them (target key and id
     * columns) instead of being converted to ResourceIdentifierImpl; unlike the other lookups,
     * true is passed to getAllTableValues.
     */
    List getChildren( Short tableId, Integer assetID) throws PersistencyHelperException, ConfigException {
        Map map = new HashMap();
        map.put(sourceIdColName, assetID);
        map.put(sourceTableColName, tableId);
        String[] columns = {targetTableColName, targetIdColName};
        List children = new LinkedList();
        Iterator child_iter = PersistencyHelperManager.getPersistencyHelper().getAllTableValues( map, getTable(), columns, true);
        while (child_iter.hasNext()) {
            children.add(child_iter.next());
        }
        return children;
    }

    /**
     * All sources pointing at target, of any link type, as an empty list when there are none.
     */
    List getSourceAssets( ResourceIdentifier target)
        throws PersistencyHelperException, ConfigException {
            List sources = new LinkedList();
            Map where = new HashMap();
            where.put(targetTableColName, new Short(target.getTableID()));
            where.put(targetIdColName, new Integer(target.getId()));
            String[] resColumns = {sourceTableColName, sourceIdColName};
            Iterator iter = getPersistencyHelper().getAllTableValues(where, getTable(), resColumns, false);
            while ( iter.hasNext()) {
                Object[] res = (Object[])iter.next();
                sources.add(new ResourceIdentifierImpl(((Integer)res[0]).shortValue(),((Integer)res[1]).intValue()));
            }
            return sources;
        }
    /**
     * All targets referenced by source, of any link type, as an empty list when there are none.
     */
    List getTargetAssets( ResourceIdentifier source)
        throws PersistencyHelperException, ConfigException {
            List targets = new LinkedList();
            Map where = new HashMap();
            String[] resColumns = {targetTableColName, targetIdColName};
            where.put(sourceTableColName, new Short(source.getTableID()));
            where.put(sourceIdColName, new Integer(source.getId()));
            Iterator iter = getPersistencyHelper().getAllTableValues(where, getTable(), resColumns, false);
            while ( iter.hasNext()) {
                Object[] res = (Object[])iter.next();
                targets.add(new ResourceIdentifierImpl(((Integer)res[0]).shortValue(),((Integer)res[1]).intValue()));
            }
            return targets;
        }

    public String getSourceIdColName() {
        return sourceIdColName;
    }

    public String getSourceTableColName() {
        return sourceTableColName;
    }

    public String getTargetIdColName() {
        return targetIdColName;
    }

    public String getTargetTableColName() {
        return targetTableColName;
    }
    /**
     * Make sure that for a given link type there is a unique TARGET ASSET between each
     * SOURCE ASSET in the source table.
     * this test is essential for proper operation of dual reference links.
     * This method iterates all references of the given link type in the given table.  for each
     * source in the table it checks if there is only one target of asset type of the target table.
     * the method doesn't verify that targets are unique between reference sources.
     */
    boolean verifyUniqueness( short linkType,
                              DbTable testedTable,
                              boolean testedIsSource,
                              DbTable linkedTable) {

	    // Table keys come from TablesManager by table name, so both tables must be known to it;
	    // the keys end up in the SQL as decimal numbers.
	    Short tested_table_key = new Short(TablesManager.getKeyForTable(testedTable.getName()));
	    Short linked_table_key = new Short(TablesManager.getKeyForTable(linkedTable.getName()));

        // The link table is qualified with this schema, and tableName is inserted as given.
        String schema = DbAdmin.getSchemaName();

        /**
         * the following query counts how many different tested assets appear
         * for each condition
         */
        String query1 = null;
        // Both queries filter the tested side's table-key column by the tested key and the
        // other side's table-key column by the linked key. testedIsSource picks the sides and
        // which id column is counted.
        query1 =new StringBuffer().append("Select COUNT(distinct r.")
            .append(testedIsSource ? sourceIdColName:targetIdColName).append(") ")
            .append(" From ").append(schema).append(".").append(tableName).append(" As r ")
            .append(" Where")
            .append(" r.").append("TYPE").append("=").append(linkType)
            .append(" AND r.").append(testedIsSource ? sourceTableColName : targetTableColName).append("=").append(tested_table_key)
            .append(" AND r.").append(testedIsSource ? targetTableColName : sourceTableColName).append("=").append(linked_table_key)
            .toString();

        /**
         * the following query counts ALL appearances of tested assets
         */
        String query2 =  null;

        // Counts every matching row, so a tested id linked twice counts twice here but only once
        // in query1.
        query2 = new StringBuffer().append("Select COUNT(r.").append(testedIsSource ?sourceIdColName:targetIdColName)
            .append(") ")
            .append(" From ").append(schema).append(".").append(tableName).append(" As r ")
            .append(" Where")
            .append(" r.").append("TYPE").append("=").append(linkType)
            .append(" AND r.").append(testedIsSource ? sourceTableColName : targetTableColName).append("=").append(tested_table_key)
            .append(" AND r.").append(testedIsSource ? targetTableColName : sourceTableColName).append("=").append(linked_table_key)
            .toString();

        int count1 = 0;
        int count2 = 0;
        Statement st1 = null;
        Statement st2 = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        // Both statements stay open until the finally block closes them; a failure in either query
        // is printed and reported as false, which callers cannot tell apart from a non-unique
        // result.
        try {
            st1 = DbAdmin.getStatement();
            st1.execute(query1);
            rs1 = st1.getResultSet();
            st2 = DbAdmin.getStatement();
            st2.execute(query2);
            rs2 = st2.getResultSet();
            // A COUNT query yields one row; the if only guards against an empty result set,
            // leaving the count at 0.
            if (rs1.next()) {
                count1 = rs1.getInt(1);
            }
            if (rs2.next()) {
                count2 = rs2.getInt(1);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            DbAdmin.close(st1,rs1);
            DbAdmin.close(st2,rs2);
        }
        // The counts and the SQL are written to standard output on each call that reaches this
        // point.
        System.out.println(""+count1+"=="+query1 );
        System.out.println(""+count2+"=="+query2 );
        // Example: tested ids 5, 5 and 7 give a distinct count of 2 against a total of 3, so the
        // check fails; ids 5 and 7 give 2 and 2 and pass, and no matching rows give 0 and 0, which
        // also passes.
        return (count1==count2);
    }



    /**
     * Returns the number of references in a given table that
     * fall under given condition
     */
    int countReferences( short linkType,
                         DbTable testedTable,
                         String testColName,
                         String testValue,
                         boolean testedIsSource,
                         DbTable linkedTable) {

	    // As in verifyUniqueness, the keys are looked up in TablesManager by table name.
	    Short tested_table_key = new Short(TablesManager.getKeyForTable(testedTable.getName()));
	    Short linked_table_key = new Short(TablesManager.getKeyForTable(linkedTable.getName()));

        // The value (kept as it is by DbUtil.encodeString) is quoted so it is compared as an SQL
        // string literal. Column and table names are inserted as given.
        testValue = DbUtil.encodeString(testValue);
        testValue = new StringBuffer().append("'").append(testValue).append("'").toString();
        String schema = DbAdmin.getSchemaName();

        String query = null;
        // testedIsSource decides which side of the reference row is joined to t: as source,
        // t.ASSET_ID must equal the source id and l.ASSET_ID the target id, otherwise the roles
        // swap; both tables therefore need an ASSET_ID column.
        if (testedIsSource) {
            // A row counts only when its tested asset exists in t with testColName equal to
            // testValue, its linked asset exists in l, both table keys match and TYPE equals
            // linkType.
            query =new StringBuffer().append("Select COUNT(*) ")
                .append(" From ").append(schema).append(".").append(tableName).append(" As r, ")
                .append(schema).append(".").append(testedTable.getName()).append(" As t, ")
                .append(schema).append(".").append(linkedTable.getName()).append(" As l ")
                .append(" Where")
                .append(" t.").append(testColName).append("=").append(testValue)
                .append(" AND r.").append("TYPE").append("=").append(linkType)
                .append(" AND r.").append(sourceTableColName).append("=").append(tested_table_key)
                .append(" AND r.").append(sourceIdColName).append("=t.ASSET_ID")
                .append(" AND l.ASSET_ID=r.").append(targetIdColName)
                .append(" AND r.").append(targetTableColName).append("=").append(linked_table_key)
                .toString();
        }
        else{
            query =new StringBuffer().append("Select COUNT(*) ")
                .append(" From ").append(schema).append(".").append(tableName).append(" As r, ")
                .append(schema).append(".").append(testedTable.getName()).append(" As t, ")
                .append(schema).append(".").append(linkedTable.getName()).append(" As l ")
                .append(" Where")
                .append(" t.").append(testColName).append("=").append(testValue)
                .append(" AND r.").append("TYPE").append("=").append(linkType)
                .append(" AND r.").append(targetTableColName).append("=").append(tested_table_key)
                .append(" AND r.").append(targetIdColName).append("=t.ASSET_ID")
                .append(" AND r.").append(sourceTableColName).append("=").append(linked_table_key)
                .append(" AND l.ASSET_ID=r.").append(sourceIdColName)
                .toString();

        }
        int count = 0;

        Statement st = null;
        ResultSet rs = null;
        // Any exception, SQLException included, is printed and turned into -1, so callers can tell
        // a failure from a real count of 0.
        try {
            st = DbAdmin.getStatement();
            st.execute(query);
            rs = st.getResultSet();
            if (rs.next()) {
                count = rs.getInt(1);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        finally {
            // Runs on success and failure alike, so the statement is closed before the -1 is
            // returned.
            DbAdmin.close(st,rs);
        }
        // Each successful count is echoed to standard output along with its SQL.
        System.out.println(""+count+"=="+query );
        return count;
    }
    /**
     * Returns the number of references in a given table that
     * has given column values in source and target assets
     */
    int countReferences( short linkType,
                         DbTable srcTable,
                         String  srcColName,
                         String  srcValue,
                         DbTable destTable,
                         String  destColName,
                         String  destValue) {

	    // Unlike the other overload, srcTable is always the source side and destTable the target
	    // side; each side is filtered by its own column value and joined by ASSET_ID.
	    Short src_table_key = new Short(TablesManager.getKeyForTable(srcTable.getName()));
	    Short dest_table_key = new Short(TablesManager.getKeyForTable(destTable.getName()));

        // Both values are quoted, as in the other overload.
        srcValue = DbUtil.encodeString(srcValue);
        destValue = DbUtil.encodeString(destValue);
        srcValue = new StringBuffer().append("'").append(srcValue).append("'").toString();
        destValue = new StringBuffer().append("'").append(destValue).append("'").toString();
        String schema = DbAdmin.getSchemaName();

        String query = null;
        // A row counts only when its source is a t row with srcColName equal to srcValue and its
        // target is an l row with destColName equal to destValue, both under the expected table
        // keys and the given TYPE.
        query =new StringBuffer().append("Select COUNT(*) ")
            .append(" From ").append(schema).append(".").append(tableName).append(" As r, ")
            .append(schema).append(".").append(srcTable.getName()).append(" As t, ")
            .append(schema).append(".").append(destTable.getName()).append(" As l ")
            .append(" Where")
            .append(" t.").append(srcColName).append("=").append(srcValue)
            .append(" AND r.").append("TYPE").append("=").append(linkType)
            .append(" AND r.").append(sourceTableColName).append("=").append(src_table_key)
            .append(" AND r.").append(sourceIdColName).append("=t.ASSET_ID")
            .append(" AND r.").append(targetTableColName).append("=").append(dest_table_key)
            .append(" AND r.").append(targetIdColName).append("=l.ASSET_ID")
            .append(" AND l.").append(destColName).append("=").append(destValue)
            .append(" AND l.ASSET_ID=r.").append(targetIdColName)
            .toString();

        int count = 0;

        Statement st = null;
        ResultSet rs = null;
        try {
            st = DbAdmin.getStatement();
            st.execute(query);
            rs = st.getResultSet();
            if (rs.next()) {
                count = rs.getInt(1);
            }

        }
        catch (Exception e) {
            // Failures are printed and reported as -1, as in the other overload.
            e.printStackTrace();
            return -1;
        }
        finally {
            DbAdmin.close(st,rs);
        }
        // Each successful count is echoed to standard output along with its SQL.
        System.out.println(""+count+"=="+query );
        return count;
    }
}
