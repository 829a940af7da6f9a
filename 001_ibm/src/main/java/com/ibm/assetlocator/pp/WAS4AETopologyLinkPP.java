package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.OrderedPair;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The WAS 4 variant of topology linking. It links each node of a cell to the resources and clones
 * installed on it, using link type 1002.
 */
public final class WAS4AETopologyLinkPP extends WASTopologyLinkPP
    implements com.ibm.assetlocator.pp.PostProcessor {

  /**
   * For each node of the cell, link the node to the resources and clones
   * installed on it.
   * @param cellID - the id of the cell we are connecting
   * @param cellPhysicalID - the id of the cell instance we are connecting
   * @throws AssetLocatorException
   */
  protected void processInstallInfos(Integer cellID, Integer cellPhysicalID)
      throws AssetLocatorException {
    // The node table key stays fixed and only the index changes per node, so one AssetID serves
    // all nodes.
    AssetID targetAssetId = new AssetID(nodeTableId, 0);
    Map whereMap = new HashMap();
    Map nodeMap = new HashMap();
    // physical id is a foreign key into the cell table, retrive only those
    // nodes whose cells are the one we are working on. This nodeMap will be
    // used on the node table to retrieve assets IDs and names
    nodeMap.put("PHYSICAL_ID", cellPhysicalID);
    Iterator nodesIt = persistencyHelper.getAllTableValues(nodeMap, nodeTable,
        new String[] {"ASSET_ID",
          "NAME"}, true);
    // for each node add the install links of drivers, JMS providers,
    // J2C adapters, URL providers and clones
    while (nodesIt.hasNext()
        && PostProcessorManager.getPostProcessorStatus() != 3) {
      Object[] result = (Object[]) nodesIt.next();
      targetAssetId.index = ((Integer) result[0])
          .intValue();
      String nodeName = (String) result[1];
      // since the resources are not nodes, these 2 maps are used
      // for checking against the physical id of this cell and against the name
      // of this node. The same node name cannot be used twice in the same
      // cell.
      Map whereMap1 = new HashMap();
      // whereMap1 filters the resource table and whereMap2 filters its location table; the two are
      // joined on ASSET_ID. These maps pass the raw node name, unlike the clone lookup below.
      whereMap1.put("PHYSICAL_ID", cellPhysicalID);
      Map whereMap2 = new HashMap();
      whereMap2.put("NODE", nodeName);
      addInstallRefsExternal("DMH_W4AEJDBCDriver",
          whereMap1,
          "DMH_W4AEJDBCDVRLOC", whereMap2, targetAssetId);
      addInstallRefsExternal("DMH_W4AEJMSProvidr",
          whereMap1,
          "DMH_W4AEJMSPRVRLOC", whereMap2, targetAssetId);
      addInstallRefsExternal("DMH_W4AJ2CResAdptr",
          whereMap1,
          "DMH_W4AEJ2CPADPLOC", whereMap2, targetAssetId);
      addInstallRefsExternal("DMH_W4AEURLProvidr",
          whereMap1,
          "DMH_W4URLPRVDR_LOC", whereMap2, targetAssetId);
      // match for node clusters
      // here the cluster is with node, since the same cluster name cannot be used twice
      // in the same cell, I can use it to check with the physical id again
      // encode node name passed to make it equal to the one in db
      String encodedNodeName = DbUtil.encodeString(nodeName);
      // whereMap is shared across nodes, so it is cleared before this node's values are set.
      whereMap.clear();
      whereMap.put("PARENT_NODE",
          encodedNodeName);
      whereMap.put("PHYSICAL_ID", cellPhysicalID);
      addInstallRefs("DMH_W4AECLONE", targetAssetId, whereMap);
    }
  }

  /**
   * Link all the resources of <code>resourceTableName</code> matching
   * <code>whereMap</code> to the node represented by
   * <code>nodeAssetId</code>.
   * @param resourceTableName - the table of the resources
   * @param nodeAssetId - this come from the node table by the caller
   * @param whereMap - name-value pairs for the resource table
   */
  private void addInstallRefs(String resourceTableName,
      AssetID nodeAssetId, Map whereMap)
      throws PersistencyHelperException, ConfigException {
    // One AssetID is reused for all resources of the table; only its index changes per row.
    short resourceTableId = TablesManager.getKeyForTable(resourceTableName);
    AssetID resourceAssetId = new AssetID(resourceTableId, 0);
    Iterator resultsIt = persistencyHelper.getAllTableValues(whereMap,
        DbAdmin.getMetaData().getTable(resourceTableName),
        new String[] {"ASSET_ID"}, false);
    // A null iterator means nothing was found, and no link is added.
    if (resultsIt == null) {
      return;
    }
    while (resultsIt.hasNext()) {
      Object[] results = (Object[]) resultsIt.next();
      resourceAssetId.index = ((Integer) results[0])
          .intValue();
      // The link points from the node to the resource. linksProcessed counts every addRef call,
      // whether or not an equal link already exists.
      RefsManager.addRef(nodeAssetId, resourceAssetId,
          LinksTypes.LINK_INSTALL_INFO);
      linksProcessed++;
    }
  }

  private void addInstallRefsExternal(String resourceTableName,
      Map resourceMap, String secondaryTableName,
      Map secondaryMap, AssetID nodeAssetId)
      throws PersistencyHelperException, ConfigException {
    short resourceTableId = TablesManager.getKeyForTable(resourceTableName);
    AssetID resourceAssetId = new AssetID(resourceTableId, 0);
    // resourceMap applies to the resource table and secondaryMap to the secondary table. The
    // tables are joined on equal ASSET_ID, and only the resource table's ASSET_ID is selected.
    Iterator resultsIt = persistencyHelper.getAllJoinedTableValues(
        resourceMap, secondaryMap,
        persistencyHelper.getTableByName(resourceTableName),
        persistencyHelper.getTableByName(secondaryTableName),
        new OrderedPair[] {new OrderedPair("ASSET_ID",
          "ASSET_ID")},
        new String[] {resourceTableName + "."
          + "ASSET_ID"});
    if (resultsIt == null) {
      return;
    }
    while (resultsIt.hasNext()) {
      Object[] results = (Object[]) resultsIt.next();
      resourceAssetId.index = ((Integer) results[0])
          .intValue();
      RefsManager.addRef(nodeAssetId, resourceAssetId,
          LinksTypes.LINK_INSTALL_INFO);
      linksProcessed++;
    }
  }

  /**
   * @see com.ibm.assetlocator.pp.WASTopologyLinkPP#getWasVersion()
   */
  protected String getWasVersion() {
    return "WAS 4";
  }

  /**
   * Looks up an application server by its name and the name of its node
   * instead of by its index.
   * @param cellPhysicalID - the id of the instance of the cell the node belongs
   *        to
   * @param nodeName - the name of the node of the server
   * @param appServerName - the name of the server
   * @return an AssetID object, representing the server or null if not found
   */
  protected AssetID getAppServerByName(Integer cellPhysicalID, String nodeName,
      String appServerName)
      throws PersistencyHelperException, ConfigException,
      AssetLocatorException {
    // Joins the server table, the containment table and the node table. The node must contain the
    // server, and both must belong to the same cell instance.
    AssetID serverAssetId = new AssetID(appServerTableId, 0);
    // retrieve from db the asset id of the application server specified
    PreparedStatement ps = null;
    ResultSet rs = null;
    StringBuffer sbuff = null;
    try {
      sbuff = new StringBuffer();
      // hand written sql
      sbuff.append("select ")
          .append(AbstractPP.ASSETLOC).append(".")
          .append("DMH_W4AAPPSVR").append(".")
          .append("ASSET_ID")
          .append(" from ")
          .append(AbstractPP.ASSETLOC).append(".")
          .append("DMH_W4AAPPSVR").append(",")
          .append(AbstractPP.ASSETLOC).append(".")
          .append(RefsManager.getContainmentTable().getTable().getName())
          .append(",").append(AbstractPP.ASSETLOC)
          .append(".").append("DMH_W4AENODE")
          // match for container (node)
          .append(" where ")
          .append(RefsManager.getContainmentTable().getSourceIdColName())
          .append("=").append(AbstractPP.ASSETLOC)
          .append(".").append("DMH_W4AENODE")
          .append(".")
          .append("ASSET_ID")
          // now match for source table for node
          .append(" and ").append(
              RefsManager.getContainmentTable().getSourceTableColName())
          .append("=").append(nodeTableId)
          // now match for unique server id
          .append(" and ")
          .append(RefsManager.getContainmentTable().getTargetIdColName())
          .append("=").append(AbstractPP.ASSETLOC)
          .append(".")
          .append("DMH_W4AAPPSVR").append(".")
          .append("ASSET_ID")
          // match for target table for Server
          .append(" and ").append(
              RefsManager.getContainmentTable().getTargetTableColName())
          .append("=").append(appServerTableId)
          // now match for the server name
          .append(" and ")
          .append(AbstractPP.ASSETLOC).append(".")
          .append("DMH_W4AAPPSVR").append(".")
          .append("NAME")
          .append(" =? and ")// <-- 1st parm
          // now match for the node name
          .append(AbstractPP.ASSETLOC).append(".")
          .append("DMH_W4AENODE").append(".")
          .append("NAME")
          .append(" =? and ")// <-- 2nd parm
          // match for physical id of Server
          .append(AbstractPP.ASSETLOC).append(".")
          .append("DMH_W4AAPPSVR").append(".")
          .append("PHYSICAL_ID")
          .append("=").append(cellPhysicalID.intValue())
          .append(" AND ")
          // match for physical id of Node
          .append(AbstractPP.ASSETLOC).append(".")
          .append("DMH_W4AENODE").append(".")
          .append("PHYSICAL_ID")
          .append("=").append(cellPhysicalID.intValue());
      // Both names are bound as parameters in encoded form to match the stored values. The
      // physical id is an Integer and is appended directly as a number.
      ps = DbAdmin.getPreparedStatement(sbuff.toString());
      ps.setString(1, DbUtil.encodeString(appServerName));
      ps.setString(2, DbUtil.encodeString(nodeName));
      rs = ps.executeQuery();
      // Only the first matching row is used. No match returns null, and the caller has to handle
      // that.
      if (!rs.next()) {
        // unknown app server, ignore edges
        return null;
      }
      // set the Id of the server
      serverAssetId.index = rs
          .getInt("ASSET_ID");
    } catch (SQLException e) {
      throw new AssetLocatorException(e);
    } finally {
      // This runs on every path, including the early null return.
      DbAdmin.close(ps, rs);
    }
    return serverAssetId;
  }
}
