/*
 * Routes link operations to one of four link-table managers, one each for containment, hierarchy,
 * references and transitive closure. A numeric link type is resolved through LinkType to its
 * LinkGroup, and the group picks the manager. Group names map directly the same way. init must run
 * before any other call, because every method reads the static manager fields it sets. Several
 * queries fan out over the containment, references and hierarchy managers and join their results
 * into one list. The transitive-closure manager is never chosen by type and is reachable only
 * through its getter.
 */
package com.ibm.assetlocator.tablemanagers;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.LinkGroup;
import com.ibm.dmh.model2.LinkType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;

import java.sql.SQLException;
import java.util.List;

public class RefsManager {
    /**
     * Set only by init; each field is null before it runs.
     */
    private static RefsTableManager containmentTable;
    private static RefsTableManager hierarchyTable;
    private static RefsTableManager referencesTable;
    private static RefsTableManager transitiveClausureTable;

    /**
     * Each manager gets its table name and then two id/table column pairs. Containment and
     * hierarchy use parent (P_) and child (C_) columns, while references and transitive closure
     * use source (S_) and target (T_) columns.
     */
    public static void init() throws PersistencyHelperException, ConfigException {
        try {
            containmentTable = new RefsTableManager("DMH_LINKS_C", "P_ID", "P_TABLE", "C_ID", "C_TABLE");
            hierarchyTable = new RefsTableManager("DMH_LINKS_H", "P_ID", "P_TABLE", "C_ID", "C_TABLE");
            referencesTable = new RefsTableManager("DMH_LINKS_R", "S_ID", "S_TABLE", "T_ID", "T_TABLE");
            transitiveClausureTable = new RefsTableManager("DMH_LINKS_TC", "S_ID", "S_TABLE", "T_ID", "T_TABLE");
        } catch (PersistencyHelperException e) {
            throw e;
        } catch (ConfigException e) {
            throw e;
        } catch (SQLException e) {
            throw new PersistencyHelperException(e);
        }
    }

    /**
     * Adds references to the relevant linkage manager
     *
     * @param sourceAssetId
     * @param targetAssetId
     * @param linkType
     */
    public static void addRef(ResourceIdentifier sourceAssetId, ResourceIdentifier targetAssetId, short linkType) throws ConfigException {
        // rt can be null only when init has not set the chosen field, because type selection
        // throws ConfigException rather than returning null when no group matches.
        RefsTableManager rt = selectTableManager(linkType);
        if (rt == null) {
            BadResourceException e = new BadResourceException(MsgMgr.dmh7619e(sourceAssetId.toString(), targetAssetId.toString(), Short.toString(linkType)));
            // A missing manager is logged and the method returns normally, so callers get no
            // signal that the link was not stored.
            LoggerMgr.getMainLogger().logErr(1, e);
            return;
        }
        try {
            rt.addRef(sourceAssetId, targetAssetId, linkType);
            // Each added link is committed on its own, right after the insert.
            DbAdmin.doCommit();
        } catch (PersistencyHelperException e1) {
            BadResourceException bre = new BadResourceException(MsgMgr.dmh7619e(sourceAssetId.toString(), targetAssetId.toString(), Short.toString(linkType)), e1);
            LoggerMgr.getMainLogger().logErr(1, bre);
        } catch (java.sql.SQLException e1) {
            BadResourceException bre = new BadResourceException(MsgMgr.dmh7619e(sourceAssetId.toString(), targetAssetId.toString(), Short.toString(linkType)), e1);
            LoggerMgr.getMainLogger().logErr(1, bre);
        }
    }

    /**
     * Looks for the link only in the table chosen by link_type.
     */
    public static boolean isExists(ResourceIdentifier sourceAssetId, ResourceIdentifier targetAssetId, short link_type)
            throws PersistencyHelperException, ConfigException {
        RefsTableManager rt = selectTableManager(link_type);
        return rt.isExists(sourceAssetId, targetAssetId, link_type);
    }

    /**
     * Clears rows from the containment, hierarchy and references tables; the transitive-closure
     * table is left untouched here.
     */
    public static void deleteRefsOfAsset(short tableId, Integer assetID) throws PersistencyHelperException, ConfigException {
        containmentTable.deleteRefsOfAsset(tableId, assetID);
        hierarchyTable.deleteRefsOfAsset(tableId, assetID);
        referencesTable.deleteRefsOfAsset(tableId, assetID);
    }


    /**
     * Returns a list of target assets from a given source asset
     *
     * @param source
     * @return target asset ResourceIdentifiers list
     */
    public static List getTargetAssetsForLinkGroupType(ResourceIdentifier source, String link_group_type)
            throws PersistencyHelperException, ConfigException {
        // The string names a link group directly, for example "Reference", not a link type code.
        RefsTableManager rt = selectTableManagerByType(link_group_type);
        return rt.getTargetAssets(source);
    }
    public static List getTargetAssetsForLinkSubType(ResourceIdentifier source, short link_sub_type)
            throws PersistencyHelperException, ConfigException {
        // The sub type is resolved through LinkType like a link type to choose the table, and is
        // then passed on again so the manager can filter rows by it.
        RefsTableManager rt = selectTableManager(link_sub_type);
        return rt.getTargetAssetsForLinkSubType(source, link_sub_type);
    }

    public static List getTargetAssetsForLinkTypeToTable(ResourceIdentifier source,
                                                         String link_type,
                                                         String target_table)
            throws PersistencyHelperException, ConfigException {
        // link_type here is a group name resolved through LinkGroup, not a numeric type.
        RefsTableManager rt = selectTableManagerByType(link_type);
        return rt.getTargetAssetsToTable(source, target_table);
    }


    public static List getSourceAssetsForLinkType(ResourceIdentifier target, short link_type)
            throws PersistencyHelperException, ConfigException {
        RefsTableManager rt = selectTableManager(link_type);
        // Returns every source linked to target in the chosen table; link_type is used only to
        // choose the table.
        return rt.getSourceAssets(target);
    }

    public static List getSourceAssetsForLinkSubType(ResourceIdentifier target, short link_sub_type)
            throws PersistencyHelperException, ConfigException {
        RefsTableManager rt = selectTableManager(link_sub_type);
        return rt.getSourceAssetsForLinkSubType(target, link_sub_type);
    }

    public static List getSourceAssetsForLinkSubTypeFromTable(ResourceIdentifier target,
                                                              short link_sub_type,
                                                              String source_table)
            throws PersistencyHelperException, ConfigException {
        // Selects by sub type, then asks the manager to filter by that sub type and by the source
        // table name.
        RefsTableManager rt = selectTableManager(link_sub_type);
        return rt.getSourceAssetsForLinkTypeFromTable(target, link_sub_type, source_table);
    }

    /**
     * returns the resourceID of the hard container (if exists) that contains the given assetID
     * else returns null
     *
     * @param res_id
     * @return resource identifier
     * @throws com.ibm.assetlocator.util.AssetLocatorException
     *
     */
    public static ResourceIdentifier getHardContainer(ResourceIdentifier res_id) throws AssetLocatorException {
        // Containment is treated as single-parent: more than one source throws, none returns null,
        // and exactly one is returned.
        List sources = containmentTable.getSourceAssets(res_id);
        if (sources.size() > 1)
            throw new AssetLocatorException("Too many containers per asset!");
        else if (sources.size() == 0)
            return null;
        else
            return (ResourceIdentifier) sources.get(0);
    }

    /**
     * Returns the container of the given asset with the given type.
     * @param asset_id
     * @param parent_type
     * @return container with given type
     * @throws com.ibm.assetlocator.util.AssetLocatorException
     *
     */
    public static ResourceIdentifier getContainer(ResourceIdentifier asset_id,
                                                  short parent_type) throws AssetLocatorException {
        // Searches only the containment table for a container of parent_type.
        return containmentTable.getContainer(asset_id, parent_type);
    }

    /**
     * Returns a list of target assets from a given source asset within the given table
     *
     * @param source
     * @param target_table
     * @return target asset ResourceIdentifiers list that linked to the given source within the given table
     *
     */
    public static List getTargetAssetsToTable(ResourceIdentifier source, short target_table)
            throws PersistencyHelperException, ConfigException {
        // Results are appended in the order containment, references, hierarchy onto the list
        // returned by the containment manager, and duplicates across tables are kept.
        List targets = containmentTable.getTargetAssetsToTable(source, target_table);
        targets.addAll(referencesTable.getTargetAssetsToTable(source, target_table));
        targets.addAll(hierarchyTable.getTargetAssetsToTable(source, target_table));
        return targets;
    }

    /**
     * Returns a list of target assets from a given source asset within the given table
     *
     * @param source
     * @param target_table_name
     * @return target asset ResourceIdentifiers list that linked to the given source within the given table
     *
     */
    public static List getTargetAssetsToTable(ResourceIdentifier source, String target_table_name)
            throws PersistencyHelperException, ConfigException {
        // The table name is converted to its numeric key through TablesManager, and the short
        // overload does the fan-out.
        return getTargetAssetsToTable(source, TablesManager.getKeyForTable(target_table_name));
    }

    /**
     * Returns a list of source assets to a given target asset from within the given table
     *
     * @param target
     * @param source_table
     * @return source asset ResourceIdentifiers list that link to the given target within the given table
     *
     */
    public static List getSourceAssetsFromTable(ResourceIdentifier target, short source_table)
            throws PersistencyHelperException, ConfigException {
        // Same fan-out order as the target variant: containment, then references, then hierarchy.
        List sources = containmentTable.getSourceAssetsFromTable(target, source_table);
        sources.addAll(referencesTable.getSourceAssetsFromTable(target, source_table));
        sources.addAll(hierarchyTable.getSourceAssetsFromTable(target, source_table));
        return sources;
    }

    /**
     * Returns a list of source assets to a given target asset from within the given table
     *
     * @param target
     * @param source_table
     * @return source asset ResourceIdentifiers list that link to the given target within the given table
     *
     */
    public static List getSourceAssetsFromTable(ResourceIdentifier target, String source_table)
            throws PersistencyHelperException, ConfigException {
        // Resolves the table name to its key, then delegates to the short overload.
        return getSourceAssetsFromTable(target, TablesManager.getKeyForTable(source_table));
    }

    /**
     * Children come only from the containment table; hierarchy links are not included.
     */
    public static List getChildren(Short tableId, Integer assetID) throws PersistencyHelperException, ConfigException {
        return containmentTable.getChildren(tableId, assetID);
    }

    public static List getChildrenOfType(ResourceIdentifier parent, String childTableId) throws PersistencyHelperException, ConfigException {
        // Passes the child table as a string to the containment manager, so no key lookup happens
        // here.
        return containmentTable.getTargetAssetsToTable(parent, childTableId);
    }

    /**
     * Two steps: the code maps to a LinkType, whose linkGroup picks the manager. An unknown code
     * (DataObjectException) becomes a ConfigException carrying that code. Short arguments widen to
     * int here.
     */
    private static RefsTableManager selectTableManager(int link_type) throws ConfigException {
        try {
            return selectTableManagerByType(LinkType.lookup(new Integer(link_type)).linkGroup);
        } catch (DataObjectException e) {
            throw new ConfigException(MsgMgr.dmh5259e(String.valueOf(link_type)), e);
        }
    }

    private static RefsTableManager selectTableManagerByType(String link_group_type) throws ConfigException {
        try {
            // A group name that LinkGroup cannot resolve becomes a ConfigException naming that
            // string.
            return selectTableManagerByType(LinkGroup.lookup(link_group_type));
        } catch (WsaaException e) {
            throw new ConfigException(MsgMgr.dmh5259e(link_group_type), e);
        }
    }

    /**
     * Compares against the three known groups in a fixed order. Failing to look up one of the
     * fixed names is reported under that name, and a group matching none throws with its own name,
     * so the transitive-closure manager is never returned.
     */
    private static RefsTableManager selectTableManagerByType(LinkGroup linkGroup) throws ConfigException {
        try {
            if (linkGroup.equals(LinkGroup.lookup("Containment"))) return containmentTable;
        } catch (WsaaException e) {
            throw new ConfigException(MsgMgr.dmh5259e("Containment"));
        }

        try {
            if (linkGroup.equals(LinkGroup.lookup("Reference"))) return referencesTable;
        } catch (WsaaException e) {
            throw new ConfigException(MsgMgr.dmh5259e("Reference"));
        }

        try {
            if (linkGroup.equals(LinkGroup.lookup("Hierarchy"))) return hierarchyTable;
        } catch (WsaaException e) {
            throw new ConfigException(MsgMgr.dmh5259e("Hierarchy"));
        }

        throw new ConfigException(MsgMgr.dmh5259e(linkGroup.name));
    }


    /**
     * These accessors return null until init has run.
     */
    public static RefsTableManager getContainmentTable() {
        return containmentTable;
    }

    public static RefsTableManager getHierarchyTable() {
        return hierarchyTable;
    }

    public static RefsTableManager getReferencesTable() {
        return referencesTable;
    }

    public static RefsTableManager getTransitiveClausureTable() {
        return transitiveClausureTable;
    }

    /**
     * Method isLinkExists
     *
     * @param link_type
     * @param tested_table
     * @param tested_table_include_col
     * @param tested_table_include_value
     * @param tested_is_source
     * @param linked_table
     * @throws ConfigException
     */
    public static boolean isLinkExists(short link_type,
                                       DbTable tested_table,
                                       String tested_table_include_col,
                                       String tested_table_include_value,
                                       boolean tested_is_source,
                                       DbTable linked_table)
            throws ConfigException {
        // True when at least one matching reference is counted.
        return 0 < countReferences(link_type,
                tested_table,
                tested_table_include_col,
                tested_table_include_value,
                tested_is_source,
                linked_table
        );
    }

    /**
     * Method verifyUniqueness
     *
     * @param link_type
     * @param table
     * @param is_source
     * @param remote_table
     * @throws ConfigException
     */
    public static boolean verifyUniqueness(short link_type,
                                           DbTable table,
                                           boolean is_source,
                                           DbTable remote_table)
            throws ConfigException {
        // The check is delegated to the manager selected by link_type, together with the same
        // arguments.
        RefsTableManager rt = selectTableManager(link_type);
        return rt.verifyUniqueness(link_type,
                table,
                is_source,
                remote_table);
    }


    /**
     * Method countReferences
     *
     * @param link_type
     * @param table
     * @param column_name
     * @param value_string
     * @param is_source
     * @param remote_table
     * @throws ConfigException
     */
    public static int countReferences(short link_type,
                                      DbTable table,
                                      String column_name,
                                      String value_string,
                                      boolean is_source,
                                      DbTable remote_table)
            throws ConfigException {
        // Counts with one side fixed by a single column value; is_source tells which side of the
        // link the given table is on.
        RefsTableManager rt = selectTableManager(link_type);
        return rt.countReferences(link_type,
                table,
                column_name,
                value_string,
                is_source,
                remote_table);
    }

    /**
     * Method countReferences
     *
     * @param link_type
     * @param source_table
     * @param source_column_name
     * @param source_value_string
     * @param target_table
     * @param target_column_name
     * @param target_value_string
     * @throws ConfigException
     */
    public static int countReferences(short link_type,
                                      DbTable source_table,
                                      String source_column_name,
                                      String source_value_string,
                                      DbTable target_table,
                                      String target_column_name,
                                      String target_value_string)
            throws ConfigException {
        // Counts with both sides given, each by table, column and value.
        RefsTableManager rt = selectTableManager(link_type);
        return rt.countReferences(link_type,
                source_table,
                source_column_name,
                source_value_string,
                target_table,
                target_column_name,
                target_value_string);
    }


}
