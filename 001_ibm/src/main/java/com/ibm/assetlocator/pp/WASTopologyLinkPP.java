package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.analyzer.util.URLEncode;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.OrderedPair;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.db.DbUtil;
import com.ibm.wsaa.util.ConfigMgr;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Creates the appropriate links between the assets which were discovered from
 * the websphere topology md xml files.
 */
abstract class WASTopologyLinkPP extends AbstractPP implements PostProcessor
{
	protected short deployedEarTableId;

	protected short earTableId;

	protected short deployedWarTableId;

	protected short warTableId;

	protected short deployedEjbJarTableId;

	protected short ejbJarTableId;

	protected short deployedEjbTableId;

	protected short ejbTableId;

	protected short nodeTableId;

	protected short cellTableId;

	protected short appServerTableId;

	protected short genServerTableId;

	protected short cloneTableId;

	protected short serverGroupTableId;
	
	protected DbTable nodeTable;
	
	protected DbTable earTable;
	
	protected DbTable deployedEarTable;
	
	protected DbTable depwebTable;
	
	protected DbTable warTable;
	
	protected DbTable depEjbTable;
	
	protected DbTable ejbJarTable;

	protected DbTable serverGroupTable;
	
	protected DbTable cloneTable;
	
	protected DbTable cellTable;
	
	protected DbTable appServerTable;
	
	protected String DBFieldDelimiter = ConfigMgr
			.get("InternalConfiguration.SeparatingChars.VALUE_SEPARATOR_IN_DB");

	/** Broken links counter */
	protected int brokenRefs;
	
	/** Processed links counter */
	protected int linksProcessed;

	/**
	 * Default constructor.
	 */
	public WASTopologyLinkPP()
	{
	}

	/**
	 * Runs on the received crawl root and links the topology assets found
	 * in its cells.
	 * 
	 * @param crCrawlRoot
	 *            the crawl root to scan
	 * @throws AssetLocatorException
	 */
	public void doPostProcessing(CrawlRootResourceDO crCrawlRoot) throws AssetLocatorException
	{
		final long startTime = System.currentTimeMillis();
		int filesProcessed = 0;
		// The counters are instance fields reset at the start of each run. Their values belong to
		// the last run of this instance.
		linksProcessed = 0;
		brokenRefs = 0;

		logger
				.log(
						2,
						getWasVersion()+" Link post processor started...");

		deployedEarTableId = TablesManager
				.getKeyForTable("DMH_Dpl_EAR");

		earTableId = TablesManager
				.getKeyForTable("DMH_EAR");
		
		deployedWarTableId = TablesManager
				.getKeyForTable("DMH_Dpl_Web_Module");
		
		warTableId = TablesManager
				.getKeyForTable("DMH_War");

		deployedEjbJarTableId = TablesManager
				.getKeyForTable("DMH_Dpl_Ejb_Module");
		
		ejbJarTableId = TablesManager
				.getKeyForTable("DMH_EjbJar");
		
		deployedEjbTableId = TablesManager
				.getKeyForTable("DMH_Dpl_Ejb");
		
		ejbTableId = TablesManager
				.getKeyForTable("DMH_Ejb");

		nodeTableId = TablesManager
				.getKeyForTable("DMH_W4AENODE");

		appServerTableId = TablesManager
				.getKeyForTable("DMH_W4AAPPSVR");

		cloneTableId = TablesManager
				.getKeyForTable("DMH_W4AECLONE");

		serverGroupTableId = TablesManager
				.getKeyForTable("DMH_W4AESvrGroup");

		cellTableId = TablesManager
				.getKeyForTable("DMH_W4AECELL");

		genServerTableId = TablesManager
		.getKeyForTable("DMH_W4AGENSVR");
		
		cloneTable = persistencyHelper.getTableByName("DMH_W4AECLONE");
		cellTable = persistencyHelper.getTableByName("DMH_W4AECELL");
		nodeTable = persistencyHelper.getTableByName("DMH_W4AENODE");
		earTable = persistencyHelper.getTableByName("DMH_EAR");
		deployedEarTable = persistencyHelper.getTableByName("DMH_Dpl_EAR");
		depwebTable = persistencyHelper.getTableByName("DMH_Dpl_Web_Module");
		warTable = persistencyHelper.getTableByName("DMH_War");
		depEjbTable = persistencyHelper.getTableByName("DMH_Dpl_Ejb_Module");
		ejbJarTable = persistencyHelper.getTableByName("DMH_EjbJar");
		serverGroupTable = persistencyHelper.getTableByName("DMH_W4AESvrGroup");
		appServerTable = persistencyHelper.getTableByName("DMH_W4AAPPSVR");

		Map cellMap = new HashMap();
		// Only cells recorded for this processor's WAS version are selected, so each subclass
		// handles its own cells.
		cellMap.put("VERSION", DbUtil.encodeString(getWasVersion()));
		
		String[] columns = new String[] {"ASSET_ID","PHYSICAL_ID"};
		
		Iterator cellIt = getAllAssetsForCrawlRoot(cellTable, cellMap, columns, crCrawlRoot);
		
		// Status 3 means the post processing was stopped
		while (cellIt.hasNext() && PostProcessorManager.getPostProcessorStatus() != 3)
		{
			Object[] result = (Object[]) cellIt.next();
			Integer cellId = (Integer) result[0];
			
			Integer physicalID = (Integer) result[1];
			processInstallInfos(cellId, physicalID);
			
			linkDeployedEarModules(cellId, physicalID);
		}

		final long totalTime = System.currentTimeMillis() - startTime;
		logger.log(2,
				getWasVersion()+" Link post processor finished." 
						+ "  Files processed=[" + filesProcessed + "]"
						+ ", Links processed=[" + linksProcessed + "]"
						+ ", Broken links=[" + brokenRefs + "]"
						+ ", Total time=[" + (totalTime / 1000f) + "s]");

	}

	/**
	 * cellPID is the cell's PHYSICAL_ID, not its asset id.
	 */
	protected abstract void processInstallInfos(Integer cellId, Integer cellPID)
			throws AssetLocatorException;
	
	/**
	 * The caller counts a null result as a broken reference.
	 */
	protected abstract AssetID getAppServerByName(Integer cellPID,
			String nodeName, String serverName) throws PersistencyHelperException,
			ConfigException, AssetLocatorException;

	protected abstract String getWasVersion();

	/**
	 * Links each deployed EAR in the cell to the EAR found through the cell's containment links,
	 * then links its web and EJB modules. A deployed EAR with no matching EAR counts as one broken
	 * reference, and its modules are then not visited.
	 */
	private void linkDeployedEarModules(Integer cellId, Integer cellPID) throws AssetLocatorException
	{
		// One AssetID per role is created and reused. Only its index changes for each row; 0 is
		// just the starting value.
		AssetID sourceAssetId = new AssetID(deployedEarTableId, 0);
		AssetID targetAssetId = new AssetID(earTableId, 0);

		Map whereMap = new HashMap();
		Map linkMap = new HashMap();
		
		Map depEarMap = new HashMap();
		// Deployed EARs are filtered by the cell's PHYSICAL_ID, which is the second selected
		// column, not by the cell's asset id.
		depEarMap.put("PHYSICAL_ID",cellPID);
		
		Iterator deployedEarIt = persistencyHelper.getAllTableValues(depEarMap, deployedEarTable, new String[] { "ASSET_ID",
				"SOURCE_NODE", "EAR_FILE_NAME" }, true);

		while (deployedEarIt.hasNext())
		{
			Object[] deployedEar = (Object[]) deployedEarIt.next();

			sourceAssetId.index = ((Integer) deployedEar[0]).intValue();
			String sourceNode = ((String)deployedEar[1]).trim();
			String earFile = ((String)deployedEar[2]).trim();

			// Construct an URL which will represent the installed node (this will be a the host portion of the URL)
			//  and the ear file of that install (which is a path portion of the URL).
			//  This string will be used to identify the EAR file to link to the
			//  currently processed ear.
			URL url;
			try {
				// The source node is the URL host and the EAR file name is its path. Port -1
				// leaves the port unset, so only node and file identify the installed EAR.
				url = new URL("file", sourceNode, -1, earFile);
			} catch (MalformedURLException e) {
				throw new AssetLocatorException(e);
			}
			
			//Now to find the EAR file that that refers to, we create a where map
			//  which will help us query for the appropriate ear file.
			whereMap.clear();
			// The lookup key is normalized the same way for every deployed EAR: it is encoded,
			// lowercased, and backslashes become forward slashes. So a node and file that differ
			// only in case or separator style resolve to the same key.
			whereMap.put("URL", DbUtil.encodeString(URLEncode.encode(url)).toLowerCase().replace(
					'\\', '/'));
			
			//The EAR files are looked up through the "contains" links:
			//  CELL -> EAR (cell contains ear)
			DbTable link_cTable = persistencyHelper.getTableByName("DMH_LINKS_C");

			//Conditions on the links table: the cell currently processed contains the ear.
			linkMap.clear();
			// The containment link must have this cell as its source and an EAR row as its target.
			// The URL condition then narrows the result to the EAR for this deployment.
			linkMap.put(RefsManager.getContainmentTable().getSourceTableColName(), new Integer(cellTableId));
			linkMap.put(RefsManager.getContainmentTable().getSourceIdColName(), cellId);
			
			linkMap.put(RefsManager.getContainmentTable().getTargetTableColName(), new Integer(earTableId));
			
			//Query all EAR files which are related to the cell currently processed.
			Iterator values = persistencyHelper.getAllJoinedTableValues(whereMap, linkMap, earTable,
					link_cTable, new OrderedPair[] { new OrderedPair("ASSET_ID",
							RefsManager.getContainmentTable().getTargetIdColName()) }, new String[] { "DMH_EAR.ASSET_ID" });

			if (values != null && values.hasNext())
			{
				// Only the first EAR returned for this cell and URL is linked. Any further matches
				// are ignored.
				targetAssetId.index = ((Integer) ((Object[]) values.next())[0]).intValue();
				
				//Add the link between the deployed ear and the first ear found.
				RefsManager.addRef(sourceAssetId, targetAssetId,
						LinksTypes.DEPLOYED_EAR_TO_EAR);
				linksProcessed++;
				
				linkWebModules(sourceAssetId, targetAssetId, cellPID);
				linkEjbJarModules(sourceAssetId, targetAssetId, cellPID);
				
			} else
			{
				brokenRefs++;
			}
		}

	}

	/**
	 * Links each deployed web module contained in the deployed EAR to the WAR with the same file
	 * name contained in the EAR, then links both to their servers.
	 */
	private void linkWebModules(AssetID deployedEarAssetId, AssetID earAssetId, Integer cellPID)
			throws AssetLocatorException
	{

		AssetID sourceAssetId = new AssetID(deployedWarTableId, 0);
		AssetID targetAssetId = new AssetID(warTableId, 0);

		Map refsMap = new HashMap();
		refsMap.put(RefsManager.getContainmentTable().getSourceIdColName(), new Integer(
				deployedEarAssetId.index));
		refsMap.put(RefsManager.getContainmentTable().getSourceTableColName(), new Short(
				deployedEarTableId));
		refsMap.put(RefsManager.getContainmentTable().getTargetTableColName(), new Short(
				deployedWarTableId));

		//Join condition to the where part of the query, this will tell to the SQL
		//  how to join the two tables used.
		OrderedPair[] joinPairs = new OrderedPair[] { 
				new OrderedPair(RefsManager.getContainmentTable().getTargetIdColName(),
						"ASSET_ID") };
		//This columns are retrieved for the deployed module.
		String[] resultColumn = new String[] {"DMH_Dpl_Web_Module.ASSET_ID", "DMH_Dpl_Web_Module.WAR_FILE" };

		Map warMap = new HashMap();

		Iterator resultIt = persistencyHelper.getAllJoinedTableValues(refsMap, null,
					RefsManager.getContainmentTable().getTable(), depwebTable, joinPairs, resultColumn);

		while (resultIt.hasNext())
		{
			Object[] res = (Object[])resultIt.next();
			
			sourceAssetId.index = ((Integer) res[0]).intValue();
			String warField = (String)res[1];
			
			//Need to read the installInfo list for the specific deployed module to 
			// make the link to the appropriate server instances.
			List installInfo = getExternalList("DMH_D_WEB_MDL_IIL", "INSTALL_INFO_LIST", sourceAssetId.index);
			
			//Get all wars which are related to the ear which 'contains' the deployed web module
			refsMap.clear();
			// The outer deployed-module query has already run, so the map is safe to reuse for the
			// EAR-to-WAR containment conditions.
			refsMap.put(RefsManager.getContainmentTable().getSourceIdColName(),
					new Integer(earAssetId.index));
			refsMap.put(RefsManager.getContainmentTable().getSourceTableColName(), new Short(
					earTableId));
			refsMap.put(RefsManager.getContainmentTable().getTargetTableColName(), new Short(
					warTableId));

			//Filter found results to include only the one that has the filename that is
			//  the same as the deployed one.
			warMap.clear();
			warMap.put("FILENAME", DbUtil.encodeString(warField));
			
			//The only retrieved column for each DMH_War will be its asset id.
			resultColumn = new String[] { "DMH_War.ASSET_ID" };
			
			//Condition to apply the join of the two tables.
			joinPairs = new OrderedPair[] { new OrderedPair(RefsManager.getContainmentTable()
					.getTargetIdColName(), "ASSET_ID") };
			
			//One resulting war file is expected, else link will not be made.
			// Query the DBs for all results that satisfy the above parameters.
			Object[] result = persistencyHelper.getJoinedTableValues(refsMap, warMap,
					RefsManager.getContainmentTable().getTable(), warTable, joinPairs, resultColumn);
								
			//If the correct war was found, add the link and increment the processed
			// links value. Else, no link can be made.
			if (result != null)
			{
				targetAssetId.index = ((Integer) result[0]).intValue();
				
				RefsManager.addRef(sourceAssetId, targetAssetId,
						LinksTypes.DEPLOYED_WEB_MODULE_TO_WAR);
				linksProcessed++;

				// Server links are made only when the WAR was found, because the WAR itself is
				// linked to the same servers.
				linkModuleToAppServerOrServerGroup(sourceAssetId, targetAssetId, installInfo, cellPID);
				
			} else
			{
				brokenRefs++;
			}
		}

	}

	/**
	 * Links each deployed EJB module contained in the deployed EAR to the EJB jar with the same
	 * file name contained in the EAR, then links their EJBs and servers.
	 */
	private void linkEjbJarModules(AssetID deployedEarAssetId, AssetID earAssetId, Integer cellPID) throws AssetLocatorException
	{
		AssetID sourceAssetId = new AssetID(deployedEjbJarTableId, 0);
		AssetID targetAssetId = new AssetID(ejbJarTableId, 0);

		Map refsMap = new HashMap();
		refsMap.put(RefsManager.getContainmentTable().getSourceIdColName(), new Integer(
				deployedEarAssetId.index));
		refsMap.put(RefsManager.getContainmentTable().getSourceTableColName(), new Short(
				deployedEarTableId));
		refsMap.put(RefsManager.getContainmentTable().getTargetTableColName(), new Short(
				deployedEjbJarTableId));

		//Join condition to the where part of the query, this will tell to the SQL
		//  how to join the two tables used.
		OrderedPair[] joinPairs = new OrderedPair[] { new OrderedPair(RefsManager
				.getContainmentTable().getTargetIdColName(), "ASSET_ID") };
		//This columns are retrieved for the deployed module.
		String[] resultColumn = new String[] { "DMH_Dpl_Ejb_Module.ASSET_ID", "DMH_Dpl_Ejb_Module.JAR_FILE" };

		Map ejbJarMap = new HashMap();

		Iterator resultIt = persistencyHelper.getAllJoinedTableValues(refsMap, null,
				RefsManager.getContainmentTable().getTable(), depEjbTable, joinPairs, resultColumn);

		while (resultIt.hasNext())
		{
			Object[] result = (Object[])resultIt.next();
			
			sourceAssetId.index = ((Integer) result[0]).intValue();
			String jarField = (String)result[1];
			
			//Need to read the installInfo list for the specific deployed module to 
			// make the link to the appropriate server instances.
			List installInfo = getExternalList("DMH_D_EJB_MDL_IIL", "INSTALL_INFO_LIST", sourceAssetId.index);
			
			//Get all ejb jars which are related to the ear which 'contains' the deployedEjbJar
			refsMap.clear();
			refsMap.put(RefsManager.getContainmentTable().getSourceIdColName(),
					new Integer(earAssetId.index));
			refsMap.put(RefsManager.getContainmentTable().getSourceTableColName(), new Short(
					earTableId));
			refsMap.put(RefsManager.getContainmentTable().getTargetTableColName(), new Short(
					ejbJarTableId));

			//Filter found results to include only the one that has the filename that is
			//  the same as the deployed one.
			ejbJarMap.clear();
			ejbJarMap.put("FILENAME", DbUtil.encodeString(jarField));
			
			//The only retrieved column for each DMH_EjbJar will be its asset id.
			resultColumn = new String[] { "DMH_EjbJar.ASSET_ID" };
			
			//Condition to apply the join of the two tables.
			joinPairs = new OrderedPair[] { new OrderedPair(RefsManager.getContainmentTable()
					.getTargetIdColName(), "ASSET_ID") };
			
			//One resulting Ejb jar file is expected, else link will not be made.
			// Query the DBs for all results that satisfy the above parameters.
			result = persistencyHelper.getJoinedTableValues(refsMap, ejbJarMap,
					RefsManager.getContainmentTable().getTable(), ejbJarTable, joinPairs,
					resultColumn);
			
			//If the correct ejb jar was found, add the link and increment the processed
			// links value. Else, no link can be made.
			if (result != null)
			{
				targetAssetId.index = ((Integer) result[0]).intValue();
				
				RefsManager.addRef(sourceAssetId, targetAssetId,
						LinksTypes.DEPLOYED_EJB_MODULE_TO_EJBJAR);

				// EJB-level links are attempted only after the jar-level link exists. Their counts
				// are kept separately inside linkEjb.
				linkEjb(sourceAssetId, targetAssetId);
				linksProcessed++;
			
				linkModuleToAppServerOrServerGroup(sourceAssetId, targetAssetId, installInfo, cellPID);
			} else
			{
				brokenRefs++;
			}

		}

	}

	static int count = 0;
	/**
	 * Links the ejbs in the ejb jar by linking the deployed ejbs which have
	 *  same name (it is unique across the cell) to the found ejbJars above.
	 */
	private void linkEjb(AssetID deployedEjbJarAssetId, AssetID ejbJarAssetId) throws AssetLocatorException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			AssetID depAssetId = new AssetID(deployedEjbTableId,0);
			AssetID ejbAssetId = new AssetID(ejbTableId,0);
			
			//This query will return all pairs or deployed and non deployed EJB which 
			//  have the same name and the following pair of refereces (links):
			// - (deployed EjbJar, deployed EJB)
			// - (EjbJar, EJB)
			// Now since the Ejb Jars can have one and only one 
			// Ejb 'sub entry' with a given name, we can safely assume that they
			// are the same so we can make a link between the deployed EJBs and
			// Ejbs.
			ps = DbAdmin
					.getPreparedStatement("select dep." + "ASSET_ID" + ",ejb." + "ASSET_ID"
							+ " from " + ASSETLOC + "." + "DMH_Dpl_Ejb" + " as dep,"
							+ ASSETLOC + "." + "DMH_Ejb" + " as ejb," 
							+ ASSETLOC + "." + RefsManager.getContainmentTable().getTable().getName()
							+ " as refsDep," + ASSETLOC + "." + RefsManager.getContainmentTable().getTable().getName()
							+ " as ejbDep "+
							" where "+
							//condition to join the deployed EJB and EJB
							"dep." + "NAME" + "=" + "ejb." + "NAME" + " and "+
							
							//condition relating the refs table to the Dep Ejb Jar (containment refs)
							"refsDep." + RefsManager.getContainmentTable().getSourceIdColName() + "=" + deployedEjbJarAssetId.index + " and "+
							"refsDep." + RefsManager.getContainmentTable().getSourceTableColName() + "=" + deployedEjbJarTableId + " and "+
							//condition relating the refs table to the Deployed EJB
							"refsDep." + RefsManager.getContainmentTable().getTargetIdColName() + "=" 
							+"dep." + "ASSET_ID" + " and " +
							"refsDep." + RefsManager.getContainmentTable().getTargetTableColName() + "=" + deployedEjbTableId + " and "+

							//condition relating the refs table to the EjbJar
							"ejbDep." + RefsManager.getContainmentTable().getSourceIdColName() + "=" + ejbJarAssetId.index + " and "+
							"ejbDep." + RefsManager.getContainmentTable().getSourceTableColName() + "=" +ejbJarTableId + " and "+
							//condition relating the refs table to the EJB
							"ejbDep." + RefsManager.getContainmentTable().getTargetIdColName() + "=" 
							+"ejb." + "ASSET_ID" + " and " +
							"ejbDep." + RefsManager.getContainmentTable().getTargetTableColName() + "=" + ejbTableId);
			
			boolean found = false;
			rs = ps.executeQuery();
			
			//For all resulting pairs, create a link from the deployed ejb to the ejb.
			while (rs.next())
			{
				found = true;
				depAssetId.index = rs.getInt(1);
				ejbAssetId.index = rs.getInt(2);
				RefsManager.addRef(depAssetId,ejbAssetId,LinksTypes.DEPLOYED_EJB_TO_EJB);
				linksProcessed++;
				// The count is static, so it is shared by all instances and runs. Nothing shown
				// here resets it.
				count++;
			}
			
			if (!found)
				brokenRefs++;
		} catch (SQLException e)
		{
			throw new AssetLocatorException(e);
		} finally
		{
			// The statement and result set are released here even when the query throws.
			DbAdmin.close(ps, rs);
		}
	}

	protected void linkModuleToAppServerOrServerGroup(AssetID deployedModuleAssetID, AssetID moduleAssetID,
			List installInfo, Integer cellPID) throws AssetLocatorException
	{
	    Iterator iter = installInfo.iterator();
	    while (iter.hasNext())
	    {
	        String info = (String) iter.next();
	        AssetID serverAssetId = null;

	        // Entries starting with "/NodeHome:" name a node and server. Any other entry is taken
	        // whole, after trimming, as a server group name.
	        if (info.startsWith("/NodeHome:"))
	        {
	             serverAssetId = getAppServerForModule(info, cellPID);
	        } else
	        {
	             serverAssetId = getServerGroupForModule(info, cellPID);
	        }
	        // An entry that resolves to no server is counted as one broken reference, and the
	        // remaining entries are still processed.
	        if (serverAssetId == null)
	        {
				brokenRefs++;
				continue;
	        }
			// Each resolved server gets two links, one from the deployed module and one from the
			// module itself, so the counter goes up once per link.
			linksProcessed++;
			
			RefsManager.addRef(deployedModuleAssetID,serverAssetId,LinksTypes.MODULE_TO_SERVER);
			linksProcessed++;
			
			RefsManager.addRef(moduleAssetID,serverAssetId,LinksTypes.MODULE_TO_SERVER);
	    }
    }

	/**
	 * Parses an install entry such as "/NodeHome:n1/Server:s1/" into node "n1" and server "s1".
	 * The text after the first ':' up to the next '/' is the node, and the text after the
	 * following ':' up to the next '/' is the server. If any delimiter is missing, including the
	 * trailing '/', the result is null.
	 */
	private AssetID getAppServerForModule(String installInfo, Integer cellPID) throws PersistencyHelperException, ConfigException, AssetLocatorException
	{		
	    String info = installInfo.trim();
	    int startNode = info.indexOf(':');
	    if (startNode < 0)
	    {
	        return null;
	    }
	    int endNode = info.indexOf('/',startNode);
	    if (endNode < 0)
	    {
	        return null;
	    }
	    int startServer = info.indexOf(':',endNode);
	    if (startServer< 0)
	    {
	        return null;
	    }
	    int endServer = info.indexOf('/',startServer);
	    if (endServer< 0)
	    {
	        return null;
	    }
	    
	    String nodeName = info.substring(startNode+1, endNode).trim();
		String serverName = info.substring(startServer+1, endServer).trim();

	   return getAppServerByName(cellPID, nodeName, serverName);
	}

	private AssetID getServerGroupForModule(String installInfo, Integer cellPID) throws AssetLocatorException
	{
		AssetID serverAssetId = new AssetID(serverGroupTableId,0);
		String info = installInfo.trim();
		//Query the server groups which have the given name and belong to
	    //  the given cell.
	    Map params = new HashMap();
	    // The server group must match the trimmed name and belong to this cell's physical id. Only
	    // the first returned row is used.
	    params.put("NAME",DbUtil.encodeString(info));
	    params.put("PHYSICAL_ID",cellPID);
	    Object[] res = persistencyHelper.getTableValues(params,serverGroupTable, new String[] {"ASSET_ID"});
	    if (res != null)
	    {
	    	serverAssetId.index = ((Integer) res[0]).intValue();
	    } else
	    {
	        return null;
	    }
	    
	    return serverAssetId;
	}

	/**
	 * These are the link type codes this processor reports as handled. Codes 1501 to 1505 are the
	 * ones added by the methods in this class.
	 */
	public List getHandledLinks()
	{
		List linksList = new LinkedList();
		linksList.add(new Short(LinksTypes.LINK_INSTALL_INFO));
		linksList.add(new Short(LinksTypes.DEPLOYED_EAR_TO_EAR));
		linksList.add(new Short(LinksTypes.DEPLOYED_EJB_MODULE_TO_EJBJAR));
		linksList.add(new Short(LinksTypes.DEPLOYED_EJB_TO_EJB));
		linksList.add(new Short(LinksTypes.DEPLOYED_WEB_MODULE_TO_WAR));
		linksList.add(new Short(LinksTypes.MODULE_TO_SERVER));
		
		return linksList;
	}

	/**
	 * Returning true declares that incremental runs are supported.
	 */
	public boolean supportIncremental()
	{
		return true;
	}

}
