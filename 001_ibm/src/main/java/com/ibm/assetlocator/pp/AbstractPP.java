package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.scopespace.ScopeSpace;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.ArrayUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.OrderedPair;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractPP
{
	/** The asset locator schema **/
	protected static String ASSETLOC;
	/** The logger. **/
	protected static Logger logger = null;

	protected static short classFileTableId;

	protected static PersistencyHelper persistencyHelper;

	protected static DbTable assetsTable;

	/**
	 * These statics are shared by every post processor. The first constructor that finds the
	 * logger, schema, persistency helper or assets table unset fills them, and later instances reuse them. Exceptions here are only
	 * printed, so construction never fails.
	 */
	public AbstractPP ()
	{
		try
		{
			if (logger == null || ASSETLOC == null || persistencyHelper == null || assetsTable == null)
			{
				logger = LoggerMgr.getMainLogger();
				ASSETLOC = DbAdmin.getSchemaName();
				classFileTableId = TablesManager.getKeyForTable("DMH_BYTECODE_CLASS");
				persistencyHelper = PersistencyHelperManager.getPersistencyHelper();
				assetsTable = persistencyHelper.getTableByName("DMH_ASSETS");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the one requested column for every row of the table whose ASSET_ID equals assetId.
	 * Row order is as the iterator returns it, and the list is empty when nothing matches.
	 */
	protected List getExternalList (String tableName, String fieldName, int assetId) throws PersistencyHelperException
	{
		String[] columns =
		{
			fieldName
		};
		Hashtable query = new Hashtable();
		query.put("ASSET_ID", new Integer(assetId));
		Iterator class_iter = persistencyHelper.getAllTableValues(query, persistencyHelper.getTableByName(tableName), columns, true);
		ArrayList result = new ArrayList();
		while (class_iter.hasNext())
		{
			Object[] record = (Object[]) class_iter.next();
			result.add(record[0]);
		}
		return result;
	}

	/**
	 * Maps the key column to the value column for every row with the given ASSET_ID. A later row
	 * with the same key replaces an earlier one.
	 */
	protected Map getExternalMap (String tableName, String keyFieldName, String valueFieldName, int assetId) throws PersistencyHelperException
	{
		String[] columns =
		{
			keyFieldName, valueFieldName
		};
		Hashtable query = new Hashtable();
		query.put("ASSET_ID", new Integer(assetId));
		Iterator class_iter = persistencyHelper.getAllTableValues(query, persistencyHelper.getTableByName(tableName), columns, true);
		// Hashtable rejects null, so a row with a null key or value throws NullPointerException.
		Map result = new Hashtable();
		while (class_iter.hasNext())
		{
			Object[] record = (Object[]) class_iter.next();
			result.put(record[0], record[1]);
		}
		return result;
	}
	
	/**
	 * Cached String class, filled on first use by getExternalMultiEntryMap.
	 */
	static Class stringClass;
	
	/**
	 * Maps each row's key column to an array of its value columns, in the order of
	 * valueFieldNames.
	 */
	protected Map getExternalMultiEntryMap (String tableName, String keyFieldName, String[] valueFieldNames, int assetId) throws 
	                                                            AssetLocatorException
	{
		// The selected columns are the key followed by the value fields. For example, key "K" with
		// values {"A","B"} selects {"K","A","B"}.
		Object[] objColumns = ArrayUtil.concat(new String[] { keyFieldName }, valueFieldNames, 
												stringClass == null 
												? (stringClass = classForName("java.lang.String"))
												: stringClass);
		String[] columns = (String[])ArrayUtil.castArray(objColumns, 
						 stringClass == null ? (stringClass = classForName("java.lang.String"))
				     : stringClass);
		Hashtable query = new Hashtable();
		query.put("ASSET_ID", new Integer(assetId));
		Iterator class_iter = persistencyHelper.getAllTableValues(query, persistencyHelper.getTableByName(tableName),
		                                                          columns, true);
		Map result = new Hashtable();
		while (class_iter.hasNext()) {
			Object[] record = (Object[]) class_iter.next();
			// Element i of the array is column i + 1 of the row. With the example above, values[0]
			// is A and values[1] is B.
			Object[] values = new Object[record.length - 1];
			for (int i = 0; i < valueFieldNames.length; i++) {
				values[i] = record[i + 1];
			}
			result.put(record[0], values);
		}
		return result;
	}

	/**
	 * Per-run counters for one post processor. startPP must run before reportStatistics, because
	 * startTime is set only there.
	 */
	protected final class PPStatistics {
		protected int filesProcessed;
		protected int linksProcessed;
		protected int brokenRefs;
		protected long startTime;
		protected final String ppName;
	
		protected PPStatistics (String _ppName) {
			this.ppName = _ppName;
			this.flush();
		}

		/**
		 * Clears the counters but leaves startTime untouched.
		 */
		protected void flush () {
			filesProcessed = 0;
			linksProcessed = 0;
			brokenRefs = 0;
		}

		protected void startPP () {
			startTime = System.currentTimeMillis();
			logger.log(2, MsgMgr.dmh5341i(ppName));
		}

		protected void reportStatistics () {
			// Elapsed time is logged in seconds. For example, 2500 ms is reported as 2.5.
			long totalTime = System.currentTimeMillis() - startTime;
			logger.log(2, MsgMgr.dmh5340i(String.valueOf(brokenRefs),
				String.valueOf(filesProcessed), String.valueOf(linksProcessed),
				ppName, String.valueOf(((float)totalTime) / 1000.0f)));
		}
	}

	/**
	 * With no crawl root, returns the rows of table that match constraints. Otherwise it joins
	 * DMH_ASSETS to table, pairing INDEX_IN_TABLE with ASSET_ID, and keeps only this crawl root
	 * and this table's asset type.
	 */
	public static Iterator getAllAssetsForCrawlRoot (DbTable table,
			Map constraints,
			String[] columnNames,
			CrawlRootResourceDO crawlRoot) throws PersistencyHelperException, AssetLocatorException
	{
		if (crawlRoot == null)
		{
			return persistencyHelper.getAllTableValues(constraints, table, columnNames, false);
		}
		else
		{
			Map assetsMap = new HashMap();
			assetsMap.put("CRAWL_ROOT_ID", new Integer(crawlRoot.getId()));
			try
			{
				assetsMap.put("TABLE_ID", AssetType.lookup(table.getName()).id);
			}
			catch (DataObjectException e)
			{
				throw new AssetLocatorException(e);
			}
			// In the join, column names are qualified with the table name. For example, ASSET_ID
			// on DMH_ARCH_MANIFEST becomes "DMH_ARCH_MANIFEST.ASSET_ID".
			String[] changedColumnNames = new String[columnNames.length];
			for (int i = 0; i < columnNames.length; i++)
			{
				changedColumnNames[i] = table.getName() + "." + columnNames[i];
			}
			OrderedPair[] orderedPairs = new OrderedPair[1];
			orderedPairs[0] = new OrderedPair("INDEX_IN_TABLE", "ASSET_ID");
			return persistencyHelper.getAllJoinedTableValues(assetsMap, constraints,
					assetsTable,
					table,
					orderedPairs,
					changedColumnNames);

		}
	}

	/**
	 * Links the source asset to the first bytecode class asset found for the class,
	 * in the scope space or else in the first of its children that has it.
	 *
	 * @param scsp :  the scsp to search for permitted links
	 * @param clazz : the class to search for
	 */
	boolean connectBytecodeClass (ScopeSpace scsp, String clazz, AssetID sourceId, short linkType) throws ConfigException
	{
		boolean isAssetFound = false;
		List assetsFound = scsp.lookup(clazz);
		AssetID classAssetId;
		// Only the first element found is linked, so at most one reference is added. Children are
		// searched only when this scope space has no match.
		if (assetsFound != null && !assetsFound.isEmpty()) {
			ScopeSpace.Element sse = (ScopeSpace.Element) assetsFound.iterator().next();
			classAssetId = sse.getLogicalId();
			RefsManager.addRef(sourceId, classAssetId, linkType);
			isAssetFound = true;
		}
		else
		{
			//look for the class in a child
			List children = scsp.getChildren();
			if (children != null)
			{
				Iterator iter = children.iterator();
				while (iter.hasNext())
				{
					ScopeSpace chldspc = (ScopeSpace) iter.next();
					List chldAssetsFound = chldspc.lookup(clazz);
					if (chldAssetsFound != null && !chldAssetsFound.isEmpty())
					{
						ScopeSpace.Element sse = (ScopeSpace.Element) chldAssetsFound.iterator().next();
						classAssetId = sse.getLogicalId();
						RefsManager.addRef(sourceId, classAssetId, linkType);
						isAssetFound = true;
						break;
					}
				}
			}
		}
		return isAssetFound;
	}

	/**
	 * Check if a bytecode class is within scope.
	 *
	 * @param scsp :  the scsp to search for permitted links
	 * @param clazz : the class to search for
	 * @return true iff the class is within scope.
	 * @throws ConfigException 
	 */
	boolean checkIfBytecodeClassInScope (ScopeSpace scsp, String clazz
			) throws ConfigException
	{
		boolean isAssetFound = false;

		List assetsFound = scsp.lookup(clazz);
		if (assetsFound != null && !assetsFound.isEmpty()) {
			isAssetFound = true;
		}
		else
		{
			//look for the class in a child
			List children = scsp.getChildren();
			if (children != null)
			{
				Iterator iter = children.iterator();
				while (iter.hasNext())
				{
					ScopeSpace chldspc = (ScopeSpace) iter.next();
					List chldAssetsFound = chldspc.lookup(clazz);
					if (chldAssetsFound != null && !chldAssetsFound.isEmpty())
					{
						isAssetFound = true;
						break;
					}
				}
			}
		}
		return isAssetFound;
	}

	/**
	 * Links the source asset to the bytecode method assets with the given name that belong
	 * to the first bytecode class asset found for the class, in the scope space or else in
	 * the first of its children that has it.
	 *
	 * @param scsp :  the scsp to search for permitted links
	 * @param clazz : the class that contains the method to search for
	 * @param method : the name of the method to search for
	 */
	boolean connectBytecodeMethod (ScopeSpace scsp, String clazz, String method, AssetID sourceId, short linkType)
			throws ConfigException, PersistencyHelperException
	{
		boolean isAssetFound = false;
		List assetsFound = scsp.lookup(clazz);
		AssetID classAssetId;
		if (assetsFound != null && !assetsFound.isEmpty()) {
			ScopeSpace.Element sse = (ScopeSpace.Element) assetsFound.iterator().next();
			classAssetId = sse.getLogicalId();
			// Every target of link subtype 620 from the class asset is checked by name. Several
			// methods with the same name each get a link.
			List classMethods = RefsManager.getTargetAssetsForLinkSubType(classAssetId, LinksTypes.CONTAINMENT_MethodInByteCode);
			if (classMethods != null)
			{
				Iterator methods = classMethods.iterator();
				while (methods.hasNext())
				{
					ResourceIdentifier methodId = (ResourceIdentifier) methods.next();
					//check that the method asset has the requested name
					Map criteria = new HashMap();
					// The name is compared in its DbUtil-encoded form.
					criteria.put("NAME", DbUtil.encodeString(method));
					criteria.put("ASSET_ID", new Integer(methodId.getId()));
					String[] selectColumns = { "ASSET_ID" };
					Object[] methodResult = persistencyHelper.getTableValues(criteria,
							persistencyHelper.getTableByName("DMH_METHOD_BYTECDE"),
							selectColumns);
					if (methodResult != null)
					{
						RefsManager.addRef(sourceId, methodId, linkType);
						isAssetFound = true;
					}
				}
			}
		}
		else
		{
			//look for the class in a child
			List children = scsp.getChildren();
			if (children != null)
			{
				Iterator iter = children.iterator();
				while (iter.hasNext())
				{
					ScopeSpace chldspc = (ScopeSpace) iter.next();
					List chldAssetsFound = chldspc.lookup(clazz);
					if (chldAssetsFound != null && !chldAssetsFound.isEmpty())
					{
						//gets the bytecode class asset id. 
						ScopeSpace.Element sse = (ScopeSpace.Element) chldAssetsFound.iterator().next();
						classAssetId = sse.getLogicalId();
						List classMethods = RefsManager.getTargetAssetsForLinkSubType(classAssetId, LinksTypes.CONTAINMENT_MethodInByteCode);
						if (classMethods != null)
						{
							Iterator methods = classMethods.iterator();
							while (methods.hasNext())
							{
								ResourceIdentifier methodId = (ResourceIdentifier) methods.next();
								//check that the method asset has the requested name
								Map criteria = new HashMap();
								criteria.put("NAME", DbUtil.encodeString(method));
								criteria.put("ASSET_ID", new Integer(methodId.getId()));
								String[] selectColumns = { "ASSET_ID" };
								Object[] methodResult = persistencyHelper.getTableValues(criteria,
										persistencyHelper.getTableByName("DMH_METHOD_BYTECDE"),
										selectColumns);
								if (methodResult != null)
								{
									//create the link using the bytecode method's asset id.
									RefsManager.addRef(sourceId, methodId, linkType);
									isAssetFound = true;
								}
							}
						}
						// Only the first child that has the class is used. If none of its methods
						// match, the result is false and no later child is tried.
						break;
					}
				}
			}
		}
		return isAssetFound;
	}

	/**
	 * A missing class is rethrown as NoClassDefFoundError, an Error, so callers need not catch a
	 * checked exception.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
