/*
 * Links resources recorded for a cell to the cell, node or application server they are installed
 * on, based on install-location path strings. processInstallInfos calls addInstallRefsExternal
 * once per pair of resource table and location table. For each resource of the cell, that method
 * reads its location rows. addInstallRef then parses each path and chooses a link target, using
 * getNodeRef and getAppServerByName for lookups. The inherited brokenRefs and linksProcessed
 * counters are bumped as references are discarded or added, and the resource loop stops once the
 * post processor status reads 3.
 */
package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.logger.LoggerMgr;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class WAS5TopologyLinkPP extends WASTopologyLinkPP implements PostProcessor {

    /**
     * Path markers searched for in location strings. For "cells/c1/nodes/n1/servers/s1" the node
     * part is "n1" and the server part is "s1"; SERVERS and NODES carry a leading slash, CELLS
     * does not.
     */
    private static final String SERVERS = "/servers/";
    private static final String NODES = "/nodes/";
    private static final String CELLS = "cells/";

    /*
     *  (non-Javadoc)
     * @see com.ibm.assetlocator.pp.WASTopologyLinkPP#processInstallInfos(java.lang.Integer, java.lang.Integer)
     */
    protected void processInstallInfos(Integer cellID, Integer cellPhysicalID) throws AssetLocatorException {
        // Target for links whose location names no node, so the resource is linked to the cell
        // itself.
        AssetID cellAssetID = new AssetID(cellTableId, cellID.intValue());
        // Now find the installed resources of each type
        addInstallRefsExternal(cellAssetID, cellPhysicalID, "DMH_W4AEJDBCDriver", "DMH_W4AEJDBCDVRLOC", "NODE");
        addInstallRefsExternal(cellAssetID, cellPhysicalID, "DMH_W4AEJMSProvidr", "DMH_W4AEJMSPRVRLOC", "NODE");
        addInstallRefsExternal(cellAssetID, cellPhysicalID, "DMH_W4AEURLProvidr", "DMH_W4URLPRVDR_LOC", "NODE");
        addInstallRefsExternal(cellAssetID, cellPhysicalID, "DMH_W4AJ2CResAdptr", "DMH_W4AEJ2CPADPLOC", "NODE");
        // Unlike the other four calls, this one reads the MEMBER_LIST column, yet its values are
        // parsed by the same path rules.
        addInstallRefsExternal(cellAssetID, cellPhysicalID, "DMH_W4AESvrGroup", "DMH_W4AESVRGROUP_M", "MEMBER_LIST");
    }

    private void addInstallRefsExternal(AssetID cellAssetID, Integer cellPhysicalID, String resourceTableName, String secondaryTableName, String secondaryTableColumnName)
        throws PersistencyHelperException, ConfigException, AssetLocatorException {
        // Reused filter: first it holds PHYSICAL_ID to select the cell's resources, then it is
        // cleared and refilled with ASSET_ID for each resource's location lookup.
        Map resourceMap = new HashMap();
        resourceMap.put("PHYSICAL_ID", cellPhysicalID);
        Iterator it = persistencyHelper.getAllTableValues(resourceMap, persistencyHelper.getTableByName(resourceTableName),
                new String[] { "ASSET_ID" }, true); // get all resources that belongs to this cell
        // One AssetID serves every resource; only its index is overwritten per row before it is
        // passed to addInstallRef.
        AssetID resourceAsset = new AssetID(TablesManager.getKeyForTable(resourceTableName), 0);
        // stop when post processing is being canceled (status 3)
        while (it.hasNext() && (PostProcessorManager.getPostProcessorStatus() != 3)) {
            // Column 0 is ASSET_ID, the only column requested above.
            Integer resourceId = (Integer) ((Object[]) it.next())[0];
            resourceAsset.index = resourceId;
            resourceMap.clear();
            resourceMap.put("ASSET_ID", resourceId);

            Iterator locIt = persistencyHelper.getAllTableValues(resourceMap, persistencyHelper.getTableByName(secondaryTableName),
                    new String[] { secondaryTableColumnName }, true); // get location
            // A resource with no location rows counts once as broken. One with several rows gets
            // one addInstallRef call per row.
            boolean found = false;
            while (locIt.hasNext()) {
                found = true;
                String location = (String) ((Object[]) locIt.next())[0];
                addInstallRef(cellAssetID, cellPhysicalID, resourceAsset, location);
            }
            if (!found) {
                brokenRefs++;
            }
        }
    }

    private void addInstallRef(AssetID cellAssetID, Integer cellPhysicalID, AssetID resourceAsset, String location)
        throws PersistencyHelperException, ConfigException, AssetLocatorException {
        // A location without "cells/" gives no link and is counted as broken.
        if (location.indexOf(CELLS) == -1) {
            // NA --Not Applicable, DISCARD;
            brokenRefs++;
            return;
        }
        // The two indices pick the scope. With no "/nodes/" the link goes to the cell, with
        // "/nodes/" but no "/servers/" to the node, and with both to the server.
        int serversIndex = location.indexOf(SERVERS);
        int nodesIndex = location.indexOf(NODES);

        Map searchMap = new HashMap();
        searchMap.put("PHYSICAL_ID", cellPhysicalID);

        if (nodesIndex == -1) {
            // this is a scope to the whole Cell
            addRef(cellAssetID, resourceAsset);
        } else if (serversIndex == -1) {
            // this is a scope to the whole node
            String nodeName = location.trim().substring(nodesIndex + NODES.length());
            // The node name is everything after "/nodes/", so "cells/c1/nodes/n1" gives "n1". It
            // is encoded the same way the stored names are compared.
            searchMap.put("NAME", DbUtil.encodeString(nodeName));
            AssetID nodeAsset = getNodeRef(searchMap);
            if (nodeAsset == null) {
                brokenRefs++;
                return;
            }
            addRef(nodeAsset, resourceAsset);
        } else {
            // resource was installed on specific server
            String nodeName = location.substring(nodesIndex + NODES.length(), serversIndex);
            // Here the node name is the text between "/nodes/" and "/servers/", trimmed before
            // encoding.
            searchMap.put("NAME", DbUtil.encodeString(nodeName.trim()));
            AssetID nodeAsset = getNodeRef(searchMap);
            if (nodeAsset == null) {
                brokenRefs++;
                return;
            }

            // The server name is the rest of the string after "/servers/", passed without
            // trimming.
            String appServerName = location.substring(serversIndex + SERVERS.length());
            AssetID appServerAsset = getAppServerByName(cellPhysicalID, nodeName.trim(), appServerName);
            // If the server lookup fails, the resource is still linked one level up, to its node,
            // and is not counted as broken.
            if (appServerAsset == null) {
                // application server does not exist for some reason, add as is to the node
                addRef(nodeAsset, resourceAsset);
            } else {
                // managed case -- add as is to the appservre
                addRef(appServerAsset, resourceAsset);
            }
        }
    }

    /**
     * Looks up a node by the PHYSICAL_ID and NAME in searchMap. It returns null when no row
     * matches, otherwise an AssetID built from the first result's ASSET_ID.
     */
    private AssetID getNodeRef(Map searchMap) throws PersistencyHelperException {
        Object[] results = persistencyHelper.getTableValues(searchMap, nodeTable, new String[] { "ASSET_ID" });
        if (results == null) {
            return null;
        }
        return new AssetID(TablesManager.getKeyForTable(nodeTable.getName()), ((Integer) results[0]).intValue());
    }

    /**
     * Records one install-info link. linksProcessed grows even when RefsManager throws
     * ConfigException, because the catch only logs it.
     */
    private void addRef(AssetID source, AssetID target) {
        try {
            RefsManager.addRef(source, target, LinksTypes.LINK_INSTALL_INFO);
        } catch (ConfigException e) {
            LoggerMgr.getMainLogger().logErr(1, e);
        }
        linksProcessed++;
    }

    /*
     *  (non-Javadoc)
     * @see com.ibm.assetlocator.pp.WASTopologyLinkPP#getWasVersion()
     */
    protected String getWasVersion() {
        // Version label this subclass supplies to the base class.
        return "WAS 5";
    }

    /*
     *  (non-Javadoc)
     * @see com.ibm.assetlocator.pp.WASTopologyLinkPP#getAppServerByName(java.lang.Integer, java.lang.String, java.lang.String)
     */
    protected AssetID getAppServerByName(Integer cellPhysicalID, String nodeName, String appServerName)
        throws PersistencyHelperException, ConfigException, AssetLocatorException {
        // Carries appServerTableId; its index is filled in from the query result.
        AssetID serverAssetId = new AssetID(appServerTableId, 0);
        StringBuffer sql;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            sql = new StringBuffer();
            // Joins the app server, node and generic server tables through two aliases of the
            // containment table. REFS1 links node to generic server and REFS2 links generic server
            // to app server, and all three tables are restricted to the cell's physical ID. Table
            // IDs and the physical ID are appended as numbers, and only the two names are bound as
            // parameters.
            sql.append("select ").append(AbstractPP.ASSETLOC).append(".").append("DMH_W4AAPPSVR").append(".").append("ASSET_ID").append(
                    " from ").append(AbstractPP.ASSETLOC).append(".").append("DMH_W4AAPPSVR")

            .append(",").append(AbstractPP.ASSETLOC).append(".").append(RefsManager.getContainmentTable().getTable().getName()).append(" as REFS1").append(",").
            append(AbstractPP.ASSETLOC).append(".").append("DMH_W4AENODE").append(",").append(AbstractPP.ASSETLOC).append(".").append(
                RefsManager.getContainmentTable().getTable().getName()).append(" as REFS2").
            append(",").append(AbstractPP.ASSETLOC).append(".").append("DMH_W4AGENSVR")

            .append(" where ").append("REFS1.").append(RefsManager.getContainmentTable().getSourceIdColName()).append("=").
            append(AbstractPP.ASSETLOC).append(".").append("DMH_W4AENODE").append(".").append("ASSET_ID").append(" and ").append("REFS1").
            append(".").append(RefsManager.getContainmentTable().getSourceTableColName()).
            append("=").append(nodeTableId).append(" and ").
            append("REFS1").append(".").append(RefsManager.getContainmentTable().getTargetIdColName()).append("=").
            append(AbstractPP.ASSETLOC).append(".").append("DMH_W4AGENSVR").append(".").append("ASSET_ID").
            append(" and ").append("REFS1").
            append(".").append(RefsManager.getContainmentTable().getTargetTableColName()).append("=").append(genServerTableId).
            append(" and ").append("REFS2").append(".").append(RefsManager.getContainmentTable().getSourceIdColName()).
            append("=").append(AbstractPP.ASSETLOC).append(".").append("DMH_W4AGENSVR").append(".").
            append("ASSET_ID").
            append(" and ").append("REFS2").append(".").append(RefsManager.getContainmentTable().getSourceTableColName()).append("=").
            append(genServerTableId).append(" and ").
            append("REFS2").append(".").append(RefsManager.getContainmentTable().getTargetIdColName()).
            append("=").append(AbstractPP.ASSETLOC).append(".").append("DMH_W4AAPPSVR").append(".").append("ASSET_ID").
            append(" and ").append("REFS2").append(".").append(RefsManager.getContainmentTable().getTargetTableColName()).
            append("=").append(appServerTableId).
            append(" and ").append(AbstractPP.ASSETLOC).append(".").append("DMH_W4AGENSVR")
            .append(".").append("NAME").append(" =? and ").
            append(AbstractPP.ASSETLOC).append(".").append("DMH_W4AENODE").append(".").append("NAME").append(" =?")
            .append(" and ").append(AbstractPP.ASSETLOC).append(".").append("DMH_W4AAPPSVR").append(".").
            append("PHYSICAL_ID").append("=").append(cellPhysicalID.intValue())
            .append(" AND ").append(AbstractPP.ASSETLOC).append(".").append("DMH_W4AENODE").append(".").
            append("PHYSICAL_ID").append("=").append(cellPhysicalID.intValue())
            .append(" AND ").append(AbstractPP.ASSETLOC).append(".").append("DMH_W4AGENSVR").append(".").
            append("PHYSICAL_ID").append("=").append(cellPhysicalID.intValue());

            // Prepare sql
            ps = DbAdmin.getPreparedStatement(sql.toString());

            // set values in sql
            ps.setString(1, DbUtil.encodeString(appServerName));
            // Parameter order follows the markers: first the DMH_W4AGENSVR name gets
            // appServerName, then the node name.
            ps.setString(2, DbUtil.encodeString(nodeName));

            rs = ps.executeQuery();
            // Only the first matching row is used; any further matches are ignored.
            if (!rs.next()) {
                // No application server found
                return null;
            }

            // Overwrites the placeholder index 0 with the found ASSET_ID.
            serverAssetId.index = rs.getInt("ASSET_ID");

            return serverAssetId;
        } catch (SQLException e) {
            // SQL failures are wrapped so callers deal with only AssetLocatorException.
            throw new AssetLocatorException(e);
        } finally {
            // Runs on every exit, including the early null return, so the statement and result set
            // are always closed.
            DbAdmin.close(ps, rs);
        }

    }

}
