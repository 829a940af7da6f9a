/*
 * Hands out scan roots from the DMH_ANALYSIS_QUEUE table and moves them between the scanning and
 * post-processing queues. getNextScanRootForScanning joins a site's resource managers to their
 * crawl roots and keeps those that have a ready-for-scanning queue row. It remembers each kept
 * root's queue record in an instance map and deletes the first root's row. removeFromQueue and
 * insertScanRootForPP look roots up in that map, so they act only on roots this same instance has
 * already filtered. The table and persistency helper are cached in static fields, and the
 * constructor fills them before the query methods read sPh and sTable directly.
 */
package com.ibm.assetlocator;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.SiteResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.util.OrderedPair;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ScanRootQueueManager implements IScanRootQueueManager
{
	private static DbTable sTable = null;
	private static PersistencyHelper sPh = null;
	private static IScanRootQueueManager sScanRootQueueManager = null;
	/**
	 * Maps each CrawlRootResourceDO matched in filterScanRootByCD to the queue row it was found
	 * under; a later match for the same root overwrites the earlier record.
	 */
	private Map mScanRootToQueueRecrod = new HashMap();

	/**
	 * Constructor.
	 * 
	 * @exception com.ibm.assetlocator.persistency.PersistencyHelperException
	 */
	public ScanRootQueueManager() throws PersistencyHelperException
	{
		super();
		// init members.
		getPersistencyHelper();
		// Both calls fill the static caches; the query methods use sPh and sTable directly and
		// depend on this having run first.
		getTable();
	}

	/**
	 * Return the singular instance of this class.
	 * 
	 * @return The singular instance of this class.
	 */
	public static IScanRootQueueManager getInstance() throws PersistencyHelperException
	{
		// The first call builds the instance, which also fills the static table and helper caches;
		// later calls return that same object.
		if (sScanRootQueueManager == null)
		{
			sScanRootQueueManager = new ScanRootQueueManager();
		}
		return sScanRootQueueManager;
	}

	/**
	 * Return the singular instance of PersistencyHelper
	 */
	private static PersistencyHelper getPersistencyHelper() throws PersistencyHelperException
	{
		if (sPh == null)
		{
			sPh = PersistencyHelperManager.getPersistencyHelper();
		}
		return sPh;
	}

	/**
	 * Retrieve the DbTable instance for the DMH_ANALYSIS_QUEUE DB table.
	 * 
	 * @return The DbTable instance for the DMH_ANALYSIS_QUEUE DB table.
	 * @exception com.ibm.assetlocator.persistency.PersistencyHelperException
	 */
	private static DbTable getTable() throws PersistencyHelperException
	{
		if (sTable == null)
		{
			sTable = getPersistencyHelper().getTableByName("DMH_ANALYSIS_QUEUE");
		}
		return sTable;
	}
	/**
	 * select DMH_CRAWL_ROOT.CRAWL_ROOT_ID 
	 * from DMH_CRAWL_ROOT, DMH_RESOURCE_MNGR
	 * where 
	 * DMH_RESOURCE_MNGR.RESOURCE_MNGR_ID=DMH_CRAWL_ROOT.RESOURCE_MNGR_ID
	 * and 
	 * SITE_ID=<id>
	 * 
	 * @throws PersistencyHelperException
	 */
	private List getAllScanRootForSite(int pSiteId) throws PersistencyHelperException
	{
		List res = new ArrayList();
		String[] columns =
		{
			"DMH_CRAWL_ROOT.CRAWL_ROOT_ID"
		};

		Map resourceMngrQuery = new TreeMap();
		// Only the resource-manager side is filtered by site. The crawl-root query map stays
		// empty, and the two tables are joined where RESOURCE_MNGR_ID is equal.
		resourceMngrQuery.put("SITE_ID", new Integer(pSiteId));
		Map crawlRootQuery = new TreeMap();
		OrderedPair identicalColumns = new OrderedPair("RESOURCE_MNGR_ID", "RESOURCE_MNGR_ID");
		DbTable resourceMngrTable =  sPh.getTableByName("DMH_RESOURCE_MNGR");
		DbTable crawlRootTable =  sPh.getTableByName("DMH_CRAWL_ROOT");
		Iterator iter = sPh.getAllJoinedTableValues(resourceMngrQuery, crawlRootQuery, resourceMngrTable, crawlRootTable, new OrderedPair[]
		{
			identicalColumns
		}, columns);
		while (iter.hasNext())
		{
			Object[] result = (Object[]) iter.next();
			int crawlRootId = ((Integer) result[0]).intValue();
			CrawlRootResourceDO crawlRootDo = null;
			try
			{
				// A crawl root whose DO can't be loaded is printed and skipped, so the list can be
				// shorter than the join result.
				crawlRootDo = CrawlRootResourceDO.getSingleInstance(crawlRootId);
			}
			catch (ResourceDOException ex)
			{
				ex.printStackTrace();
				continue;
			}
			res.add(crawlRootDo);
		}
		return res;
	}

	/**
	 * select RELATED_ID_1,RELATED_ID_2, ANALYSIS_TYPE_CD, CREATE_TIMESTAMP, CREATE_USER_ID from DMH_ANALYSIS_QUEUE 
	 * where 
	 * CMPNT_TYPE_ID_1=50 and ANALYSIS_TYPE_CD=<type>
	 * 
	 * @throws PersistencyHelperException
	 */
	private List filterScanRootByCD(List pScanRoorResourceDos, int pTypeCD) throws PersistencyHelperException
	{
		List res = new ArrayList();
		Map map = new TreeMap();
		// Selects queue rows whose first component is a distributed scan root and whose code
		// equals pTypeCD; RELATED_ID_1 holds the crawl root id.
		map.put("CMPNT_TYPE_ID_1", new Integer(QueueTable.DIST_SCAN_ROOT_TYPE));
		map.put("ANALYSIS_TYPE_CD", new Integer(pTypeCD));
		String[] columns =
		{
			"RELATED_ID_1",
			"RELATED_ID_2",
			"ANALYSIS_TYPE_CD",
			"CREATE_TIMESTAMP",
			"CREATE_USER_ID",
		};
		Iterator iter = sPh.getAllTableValues(map, sTable, columns, true);
		L1:
		while (iter.hasNext())
		{
			int i = 0;
			Object[] results = (Object[]) iter.next();
			// Values are read in the order of the columns array through i++, so reordering the
			// columns means reordering these casts.
			int scanRootId = ((Integer)results[i++]).intValue();
			int relatedId2 = ((Integer)results[i++]).intValue();
			int typeCD = ((Integer)results[i++]).intValue();
			Timestamp timeStamp = (Timestamp)results[i++];
			String userName = (String)results[i++];
			AnalysisQueueKey key = new AnalysisQueueKey(scanRootId, relatedId2, typeCD, timeStamp);
			AnalysisQueueRecord record = new AnalysisQueueRecord(key, userName);
			Iterator iterOnCrawlRootDO = pScanRoorResourceDos.iterator();
			boolean found = false;
			// Looks through the caller's roots for the one whose id equals RELATED_ID_1; roots
			// with no matching queue row are left out of the result.
			while (iterOnCrawlRootDO.hasNext() == true)
			{
				CrawlRootResourceDO crawlRoot = (CrawlRootResourceDO)iterOnCrawlRootDO.next();
				if(crawlRoot.getId() == scanRootId)
				{
					found = true;
					res.add(crawlRoot);
					mScanRootToQueueRecrod.put(crawlRoot, record);
					// Moves on to the next queue row after the first match, so each queue row adds
					// at most one root. Two rows for the same root add it twice. The result
					// follows the order in which the helper returns the queue rows.
					continue L1;
				}
			}
		}
		return res;
	}

	public CrawlRootResourceDO getNextScanRootForScanning(SiteResourceDO pSiteResourceDO) throws PersistencyHelperException
	{

		CrawlRootResourceDO res = null;
		List allCrawlRoots = getAllScanRootForSite(pSiteResourceDO.getId());
		List filteredCrawlRoot = filterScanRootByCD(allCrawlRoots, QueueTable.READY_FOR_SCANNING);
		// Returns null when no root of the site has a ready-for-scanning row. Otherwise the first
		// root is taken and its row is deleted at once, so a later call won't return it again
		// unless it is queued again.
		if (filteredCrawlRoot.size() >= 1)
		{
			// pick the first one.
			res = (CrawlRootResourceDO)filteredCrawlRoot.get(0);
			removeFromQueue(res);
		}
		return res;
	}

	public CrawlRootResourceDO getNextScanRootForPP() throws PersistencyHelperException
	{

		CrawlRootResourceDO res = null;
		String[] columns =
		{
			"RELATED_ID_1"
		};
		Map queueQuery = new TreeMap();
		queueQuery.put("CMPNT_TYPE_ID_1", new Integer(QueueTable.DIST_SCAN_ROOT_TYPE));
		queueQuery.put("ANALYSIS_TYPE_CD", new Integer(QueueTable.READY_FOR_PPING));
		// Unlike the scanning lookup, this query is not limited to one site.
		Iterator iter = sPh.getAllTableValues(queueQuery, sTable, columns, true);

		// Walks every row and keeps the last DO that loads. If a load fails, the loop stops and
		// returns the root loaded before it, or null if none has loaded yet. The queue row is not
		// deleted here; removeFromPPQueueByID does that by id.
		while (iter.hasNext())
		{
			Object[] result = (Object[]) iter.next();
			int crawlRootId = ((Integer) result[0]).intValue();
			try
			{
				res = CrawlRootResourceDO.getSingleInstance(crawlRootId);
			}
			catch (ResourceDOException ex)
			{
				ex.printStackTrace();
				break;
			}
		}
		return res;
	}

	/**
	 * Remove the specified scan root from the queue.
	 * 
	 * @param pScanRootID -
	 *            The ID of the scan root to remove from the specified queue.
	 * @param pType -
	 *            The type of queue to remove from.
	 * @exception com.ibm.assetlocator.persistency.PersistencyHelperException
	 */
	private void removeFromQueueById(int pScanRootID, int pType) throws PersistencyHelperException
	{
		Map whereMap = new TreeMap();
		whereMap.put("RELATED_ID_1", new Integer(pScanRootID));
		// Only rows with RELATED_ID_2 equal to 0 are deleted, which matches what
		// insertScanRootForPP writes. Every such row for that root and code goes, whatever its
		// timestamp.
		whereMap.put("RELATED_ID_2", new Integer(0));
		whereMap.put("ANALYSIS_TYPE_CD", new Integer(pType));
		sPh.deleteRecord(sTable, whereMap);
	}


	/**
	 * Remove the scan root from the post-processing queue.
	 * 
	 * @param pScanRootID -
	 *            The ID of the scan root to remove from the post-processing
	 *            queue.
	 * @exception com.ibm.assetlocator.persistency.PersistencyHelperException
	 */
	public void removeFromPPQueueByID(int pScanRootID) throws PersistencyHelperException
	{
		removeFromQueueById(pScanRootID, QueueTable.READY_FOR_PPING);
	}


	public void removeFromQueue(CrawlRootResourceDO pCrawlRootResourceDO) throws PersistencyHelperException
	{
		Map whereMap = new TreeMap();
		// Nothing is deleted for a root this instance hasn't filtered. The code comes from the
		// recorded key, so the row is removed from the queue it was found in.
		AnalysisQueueRecord record = (AnalysisQueueRecord)mScanRootToQueueRecrod.get(pCrawlRootResourceDO);
		if(record != null)
		{
			AnalysisQueueKey key = record.getKey();
			removeFromQueueById(key.getRelatedId1(), key.getType());
		}
	}


	public void insertScanRootForPP(CrawlRootResourceDO pCrawlRootResourceDO) throws PersistencyHelperException
	{
		AnalysisQueueRecord record = (AnalysisQueueRecord)mScanRootToQueueRecrod.get(pCrawlRootResourceDO);
		// Nothing is inserted without a recorded queue row, so a root must first have passed
		// through filterScanRootByCD on this instance. The new row reuses the recorded user.
		if(record != null)
		{
			AnalysisQueueKey key = record.getKey();
			// quotes are doubled so the user id is a safe SQL literal
			String userId = String.valueOf(record.getUser()).replace("'", "''");
			String DMH = DbAdmin.getSchemaName();
			// RELATED_ID_2 and CMPNT_TYPE_ID_2 are 0 and the timestamp is set by the database;
			// because RELATED_ID_2 is 0, removeFromPPQueueByID can later delete this row.
			String sql = "insert into " + DMH + ".DMH_ANALYSIS_QUEUE" + 
				"(RELATED_ID_1,RELATED_ID_2,ANALYSIS_TYPE_CD,CMPNT_TYPE_ID_1,CMPNT_TYPE_ID_2," +
				"CREATE_TIMESTAMP,CREATE_TOOL_ID,CREATE_USER_ID,ANALYSIS_PARMS) " +
				"values (" + pCrawlRootResourceDO.getId() + ", " +
				"0, " + QueueTable.READY_FOR_PPING + ", " + QueueTable.DIST_SCAN_ROOT_TYPE + ", " +
				"0, " + "CURRENT TIMESTAMP, " + "2000000" + ", " +
				"'" + userId + "', " + "'' " + ")";
			sPh.execSQL(sql);
		}
	}
}
