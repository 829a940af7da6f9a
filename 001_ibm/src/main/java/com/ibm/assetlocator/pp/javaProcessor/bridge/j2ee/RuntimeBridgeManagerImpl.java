package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.BridgeManager;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.pp.AssetID;
import com.ibm.assetlocator.pp.javaProcessor.bridge.java.developed.ServerItImpl;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This is the Base class for all runtime bridge managers.
 * 
 * 
 */
public abstract class RuntimeBridgeManagerImpl extends BridgeManagerImpl {

	protected Integer cellPhysicalId;
	protected List servers;

	/**
	 * @param crawlRoot
	 * @throws JavaProcessorException
	 */
	public RuntimeBridgeManagerImpl(CrawlRootResourceDO crawlRoot, String subpackageName, String cellName, Integer cellPhysicalId)
						throws JavaProcessorException {
		// The manager name is the cell name with a "_Runtime" suffix, so cell "c1" gives
		// "c1_Runtime".
		super(crawlRoot, subpackageName, cellName + "_" + "Runtime");
		this.cellPhysicalId = cellPhysicalId;
		// This runs inside the constructor, after cellPhysicalId is set. Subclass field
		// initializers have not run yet, so an override may use cellPhysicalId but not its own
		// fields.
		initializeServers();
	}

	/**
	 * Implementations must assign servers. Both getters below throw if it is still null.
	 */
	protected abstract void initializeServers() throws JavaProcessorException;

	/**
	 * @see com.ibm.assetlocator.javaProcessor.bridge.BridgeManager#getAnalyzableUnits()
	 */
	public BridgeManager.AnalyzableUnitsIterator getAnalyzableUnits() throws JavaProcessorException {
		if (servers == null) {
			// This should not happen!!!
			throw new JavaProcessorException(MsgMgr.dmh5980e());
		}
		return new ServerItImpl(servers);
	}

	/**
	 * @see com.ibm.assetlocator.javaProcessor.bridge.BridgeManager#getAnalyzableUnitsCount()
	 */
	public int getAnalyzableUnitsCount() throws JavaProcessorException {
		if (servers == null) {
			// This should not happen!!!
			throw new JavaProcessorException(MsgMgr.dmh5980e());
		}
		return servers.size();
	}

	/**
	 * Get the servers of the WAS cell<BR>
	 * 
	 * @param tableName
	 *            the name of the table from which the serves will be retrieved
	 * @return the servers of the WAS cell
	 * @throws JavaProcessorException
	 *             if the analyzable unit cannot be retrieved
	 */
	protected List getServersForTable(final String tableName) throws JavaProcessorException {
		try {
			PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
			Map map = new HashMap();
			map.put("PHYSICAL_ID",cellPhysicalId);
			// Reads ASSET_ID from every row of the table whose PHYSICAL_ID equals this cell's
			// physical id.
			Iterator it = ph.getAllTableValues(map,ph.getTableByName(tableName),new String[] { "ASSET_ID" },true);
			List results = new LinkedList();
			// All results share one table key, taken from the table name.
			Short tableKey = new Short(TablesManager.getKeyForTable(tableName));
			while (it.hasNext()) {
				// Each row is an Object[] ordered like the requested columns, so index 0 is
				// ASSET_ID.
				results.add(new AssetID(tableKey, (Integer) ((Object[]) it.next())[0]));
			}
			return results;
		} catch (PersistencyHelperException e) {
			// The error is logged here before being wrapped and rethrown.
			LoggerMgr.getMainLogger().logErr(2,e);
			throw new JavaProcessorException(e);
		}
	}
}
