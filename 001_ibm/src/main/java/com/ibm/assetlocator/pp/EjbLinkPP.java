/*
 * For each EJB row under a crawl root, links the EJB to its bean, home, remote, local home and
 * local classes, and to the primary key class for entity beans. It also links each named query
 * method to the home and local home classes, and links each EJB to the DB2 tables named in its EJB
 * QL. It then links the EJB's remote and local references through the inherited linkAllEjbRef.
 * doPostProcessing calls loadEjbsToMaps before the row loop, and all counts go into one shared
 * statistics object. exists is a duplicate guard that runs a count query over the link, link
 * source and link target tables.
 */
package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.pp.ejbql.EjbQLTablesExtractor;
import com.ibm.assetlocator.scopespace.JavaClassScopeSpace;
import com.ibm.assetlocator.scopespace.ScopeSpace;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.tables.analyzers.ejb.EjbTable;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.OrderedPair;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.ia.E2ERelationship;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.wsaa.util.ConfigMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Post-process all ejb links that store the connection between an ejb and
 * its classes, query methods, ejb references and the DB2 tables used by its
 * EJB QL queries.
 * 
 *
 */
public class EjbLinkPP extends EjbRefAbstractLinkPP implements PostProcessor {

    /**
     * Shared by every method that counts links, and returned by getStatObject; its counters
     * accumulate across all EJBs of one run.
     */
    private PPStatistics stat = new PPStatistics("Ejb");
    private Logger mLogger = null;

    public EjbLinkPP() {
        super();
        mLogger = LoggerMgr.getMainLogger();
    }

	/**
	 * @see com.ibm.assetlocator.pp.PostProcessor#doPostProcessing(CrawlRootResourceDO)
	 */
	public void doPostProcessing(CrawlRootResourceDO crawlRoot) throws AssetLocatorException {
		stat.flush();
        stat.startPP();
		//Get all the ejbs that need to be post processed
		DbTable ejbTable = DbAdmin.getMetaData().getTable("DMH_Ejb");
		//build ejb maps
        loadEjbsToMaps(crawlRoot);
		//create missing links in the database
		short EJB_TABLE = TablesManager.getKeyForTable("DMH_Ejb");
		// One AssetID is reused for every row, and only its index is replaced for each EJB, so
		// callees see the current EJB's index.
		AssetID ejbAssetId  = new AssetID(EJB_TABLE, 0);
		// The positional reads in the loop depend on this order: ASSET_ID is the fifth column, and
		// local home and local come after it.
		String selectColumns2[] = new String[] { "EJB_CLASS", "EJB_HOME", "EJB_REMOTE", "EJB_TYPE", "ASSET_ID", "EJB_LOCAL_HOME", "EJB_LOCAL"};
		Iterator results_iter2 = getAllAssetsForCrawlRoot(ejbTable, null, selectColumns2, crawlRoot);
		String ejbClass;
		String ejbHome;
		String ejbRemote;
		Integer ejbType;
		String ejbLocal;
		String ejbLocalHome;
		while (results_iter2.hasNext()){
			Object[] ejbValues = (Object[]) results_iter2.next();
			int i = 0;
			ejbClass = (String) ejbValues[i++];
			ejbHome = (String)ejbValues[i++];
			ejbRemote = (String) ejbValues[i++];
			ejbType = (Integer) ejbValues[i++];
			ejbAssetId.index = ((Integer)ejbValues[i++]).intValue();
            ejbLocalHome = (String) ejbValues[i++];
            ejbLocal = (String) ejbValues[i++];
            stat.filesProcessed ++;
			handleImplementingClasses(ejbAssetId, ejbClass, ejbRemote, ejbHome, ejbLocalHome, ejbLocal, ejbType);
			// References are linked after the class links for the same EJB; the remote reference
			// table and the local reference table are each paired with their own link type.
			linkAllEjbRef(persistencyHelper.getTableByName("DMH_EJB_REF_NHRTL"), 
		                  LinksTypes.LINK_EJB_REF, 
						  persistencyHelper.getTableByName("DMH_EJB_LOCAL_REF"),
						  LinksTypes.LINK_EJB_LOCAL_REF,
						  ejbAssetId);

		}
		stat.reportStatistics();
	}

	/**
	 * @param ejbAssetId
	 * @param ejbClass
	 * @param ejbRemote
	 * @param ejbHome
	 * @param ejbLocalHome
	 * @param ejbLocal
	 * @param ejbType
	 * @throws AssetLocatorException
	 * 
	 * This function do the following:
	 * 1- call connectBytecodeMethod to connect the query methods of the ejb to the
	 * 	  home class and to the local home class, and connect the tables used by the EJB QL queries;
	 * 2- connect the ejb to its ejb, home, remote, local home and local classes;
	 * 3- For entity beans a link to the class specified in primary-key-class is created.
	 */
	private void handleImplementingClasses(AssetID ejbAssetId, String ejbClass, String ejbRemote,
			String ejbHome, String ejbLocalHome, String ejbLocal, Integer ejbType) throws AssetLocatorException {
		// The scope is looked up once per EJB and reused for every class and method connection
		// below.
		ScopeSpace ejbScope = JavaClassScopeSpace.findScope(ejbAssetId);
		List ejbQueries = getQueriesList(ejbAssetId.index);
		Iterator iter2 = ejbQueries.iterator();
		while (iter2.hasNext()) {
			EjbQuery ejbQuery = (EjbQuery) iter2.next();
			// A query row with no method name is skipped entirely, so its EJB QL tables are not
			// linked either.
			if (ejbQuery.methodName != null) {
				//home class 
				stat.linksProcessed ++;
				// Each query method counts as two processed links, one for home and one for local
				// home; for example, a query whose local home lookup fails adds 2 to
				// linksProcessed and 1 to brokenRefs.
				if (!connectBytecodeMethod(ejbScope, ejbHome, ejbQuery.methodName, ejbAssetId, LinksTypes.LINK_EJB_QUERY_REMOTE_METHOD))
					stat.brokenRefs ++;					
				//local home class
				stat.linksProcessed ++;
				if (!connectBytecodeMethod(ejbScope, ejbLocalHome, ejbQuery.methodName, ejbAssetId, LinksTypes.LINK_EJB_QUERY_LOCAL_METHOD))
					stat.brokenRefs ++;					
				if (ejbQuery.ejbQL != null) {
					connectEjbQLTables(ejbAssetId, ejbQuery.ejbQL);										
				}
			}
		}
		
		// The bean class has no empty-name check, so it is always attempted.
		if (!connectBytecodeClass(ejbScope, ejbClass, ejbAssetId, LinksTypes.LINK_EJB_BYTECODE_CLASS)) 
			stat.brokenRefs ++;
		else
			stat.linksProcessed ++;

		// Because of the short circuit, an empty name skips the connect call and falls into the
		// else branch, which counts it as a processed link; a bean with empty local names still
		// adds 2 to linksProcessed.
		if (!ejbHome.equals("") && !connectBytecodeClass(ejbScope, ejbHome, ejbAssetId, LinksTypes.LINK_EJB_BYTECODE_HOME))
			stat.brokenRefs ++;
		else
			stat.linksProcessed ++;

		if (!ejbRemote.equals("") && !connectBytecodeClass(ejbScope, ejbRemote, ejbAssetId, LinksTypes.LINK_EJB_BYTECODE_REMOTE))
			stat.brokenRefs ++;
		else
			stat.linksProcessed ++;

		if (!ejbLocalHome.equals("") && !connectBytecodeClass(ejbScope, ejbLocalHome, ejbAssetId, LinksTypes.LINK_EJB_BYTECODE_LOCAL_HOME))
			stat.brokenRefs ++;
		else
			stat.linksProcessed ++;

		if (!ejbLocal.equals("") && !connectBytecodeClass(ejbScope, ejbLocal, ejbAssetId, LinksTypes.LINK_EJB_BYTECODE_LOCAL))
			stat.brokenRefs ++;
		else
			stat.linksProcessed ++;

		// connect primary class to ejb
		if (ejbType != null && ejbType.intValue() == EjbTable.ENTITY.intValue()) {
			// Blank or whitespace-only names are skipped; a failed link counts as broken, but a
			// successful one adds nothing to linksProcessed.
			String ejbPrimaryClass = getPrimaryClass(ejbAssetId.index);
			if ((ejbPrimaryClass != null) && !ejbPrimaryClass.trim().equals(""))
				if (!connectBytecodeClass(ejbScope, ejbPrimaryClass, ejbAssetId, LinksTypes.LINK_EJB_PRIMARY_KEY_CLASS)) 
					stat.brokenRefs ++;
		} 
	}

	/**
	 * @param assetIndex
	 * @return List of EjbQuery objects
	 * @throws PersistencyHelperException
	 */
	private List getQueriesList(int assetIndex) throws PersistencyHelperException {
	    String[] columns = new String[] {"METHOD_NAME", "EJBQL"};
	    Hashtable query = new Hashtable();
	    query.put("ASSET_ID", new Integer(assetIndex));
	    
	    // Each returned record holds the method name at position 0 and the EJB QL text at position
	    // 1, following the column order above.
	    Iterator class_iter = persistencyHelper.getAllTableValues(query, persistencyHelper.getTableByName("DMH_EJB_QUERY"), columns, true); 
		ArrayList result = new ArrayList();
		while (class_iter.hasNext()) {
			Object[] record = (Object[]) class_iter.next();
			EjbQuery ejbQuery = new EjbQuery();
			int i = 0;
			ejbQuery.methodName = (String) record[i++];
			ejbQuery.ejbQL = (String) record[i];
			result.add(ejbQuery);
		}
		return result;
	}


	/**
	 * @param assetIndex The index of the ejb asset
	 * @return The primary class name
	 * @throws PersistencyHelperException
	 */
	private String getPrimaryClass(int assetIndex) throws PersistencyHelperException {
	    String[] columns = new String[] {"PRIMARY_KEY_CLASS"};
	    HashMap query = new HashMap();
	    query.put("ASSET_ID", new Integer(assetIndex));
	    String res = null;

	    // Only the first column of the single returned row is used; a null or empty result makes
	    // the method return null.
	    Object[] result = persistencyHelper.getTableValues(query, persistencyHelper.getTableByName("DMH_EJB_ENTITY"), columns); 
		if ((result != null) && (result.length > 0 ))
			res = (String) result[0];
		return res; 
	}
	
	private static class EjbQuery {
		String methodName = null;
		String ejbQL = null;
	}
		
	/**
	 * Replaces each '?' in the EJB QL with a space before extraction, so a parameter such as ?1
	 * becomes " 1". Each extracted table name is matched against symbol text. Every DB2 table that
	 * matches and is not already linked gets a new link written as three rows that share one id.
	 */
	private void connectEjbQLTables(AssetID ejbAssetId, String ejbQL) throws AssetLocatorException {
		List tables = new LinkedList();
		try {
				String line = ejbQL.replace('?',' ');
				tables = EjbQLTablesExtractor.getTables(line);
				if (tables != null)
		    	{
					Iterator tableIter = tables.iterator();
					while (tableIter.hasNext()) 
					{
						// Names are uppercased before they are matched against SYMBOL_TEXT, so a
						// table written as Orders is looked up as ORDERS.
						String table = ((String) tableIter.next()).toUpperCase();
						// The join pairs the DB2 table's NAME_SYM_ID with the symbol's SYMBOL_ID;
						// each result holds the DB2 table id first and its component type id
						// second.
						OrderedPair mvsDB2ColumnsPair[] = new OrderedPair[] { new OrderedPair("NAME_SYM_ID", "SYMBOL_ID")};
						String mvsDB2Columns[] = new String[] { "DMH_DB2_TABLE.DB2_TABLE_ID", "DMH_DB2_TABLE.CMPNT_TYPE_ID"};
						Hashtable symTabFilter = new Hashtable();
						symTabFilter.put("SYMBOL_TEXT", table);
						Iterator mvsTablesIter = persistencyHelper.getAllJoinedTableValues(null,
																							 symTabFilter,
																							 persistencyHelper.getTableByName("DMH_DB2_TABLE"), 
																							 persistencyHelper.getTableByName("DMH_SYMBOL"), 
																							 mvsDB2ColumnsPair, 
																							 mvsDB2Columns);
						while(mvsTablesIter.hasNext())
						{
							Object resultSet[] = (Object [])mvsTablesIter.next();
							Integer db2TableId = (Integer) resultSet[0];
							Integer db2TableTypeId = (Integer) resultSet[1];
							// check if the link exists before
							if (!exists(E2ERelationship.EJB_DB2TABLE_LINK_TYPE_ID,
											(int)ejbAssetId.getTableID(), ejbAssetId.getId(), 0, 0,
	   			   	         db2TableTypeId.intValue(), db2TableId.intValue(), 0, 0) ) 

							{
							int linkId = 0;
							// The new id is the current maximum plus one: an empty link table
							// yields null and gives 1, a maximum of 41 gives 42, and Math.max
							// keeps any result below 1 at 1.
							resultSet = (Object[])persistencyHelper.execSQL("SELECT max(link_id)+1 FROM " + DbAdmin.getSchemaName() + ".dmh_link ").next();
							if (resultSet[0] != null) 
								linkId = Math.max(((Integer)resultSet[0]).intValue(), 1);
							else
								linkId = 1;
							//	create a new link entry
							Map values = new HashMap();
							// The DMH_LINK row is saved before the source and target rows, and
							// those two reuse the same linkId.
							values.put("LINK_ID", new Integer(linkId));
							values.put("LINK_TYPE_ID", new Integer(E2ERelationship.EJB_DB2TABLE_LINK_TYPE_ID));
							values.put("BIDI", "Y");
							values.put("STALE", "N");
							// Integer.decode accepts decimal, 0x hexadecimal or leading-zero octal
							// text; a missing or malformed setting throws here and is wrapped
							// below.
							values.put("CREATE_TOOL_ID", Integer.decode(ConfigMgr.get("InternalConfiguration.Database.DISTRIBUTED_TOOL_ID")));
			                persistencyHelper.saveRecord(persistencyHelper.getTableByName("DMH_LINK"), values, false);
			                // link source: the ejb
			                values = new HashMap();
	          	    	values.put("LINK_ID", new Integer(linkId));
	          	    	values.put("ASSET_TYPE_ID", new Integer(ejbAssetId.getTableID()));
	          	    	values.put("ASSET_ID_1", new Integer(ejbAssetId.getId()));
			                persistencyHelper.saveRecord(persistencyHelper.getTableByName("DMH_LINK_SOURCE"), values, false);
							// link target: the DB2 table
					    	values = new HashMap();
					    	values.put("LINK_ID", new Integer(linkId));
					    	values.put("ASSET_TYPE_ID", db2TableTypeId);
					    	values.put("ASSET_ID_1", db2TableId);
			            persistencyHelper.saveRecord(persistencyHelper.getTableByName("DMH_LINK_TARGET"), values, false);
								}   	    
						}
					}
				}
		} catch (Exception e) {
			// Every failure, including runtime exceptions, ends processing of the remaining tables
			// for this EJB and propagates out of doPostProcessing.
			throw new AssetLocatorException(e);
		}
		
	}

	protected PPStatistics getStatObject() {
		return stat;
	}
	
	/**
	* @see com.ibm.assetlocator.pp.PostProcessor#getHandledLinks()
	*/
	public List getHandledLinks() {
		// These link types are reported as handled by this post processor.
		List linksList = new LinkedList();
		linksList.add(new Short(LinksTypes.LINK_EJB_BYTECODE_CLASS));
		linksList.add(new Short(LinksTypes.LINK_EJB_BYTECODE_HOME));
		linksList.add(new Short(LinksTypes.LINK_EJB_BYTECODE_REMOTE));
		linksList.add(new Short(LinksTypes.LINK_EJB_PRIMARY_KEY_CLASS));
		linksList.add(new Short(LinksTypes.LINK_EJB_REF));
		linksList.add(new Short(LinksTypes.LINK_EJB_QUERY_LOCAL_METHOD));
		linksList.add(new Short(LinksTypes.LINK_EJB_QUERY_REMOTE_METHOD));
		linksList.add(new Short(LinksTypes.LINK_EJB_BYTECODE_LOCAL_HOME));
		linksList.add(new Short(LinksTypes.LINK_EJB_BYTECODE_LOCAL));
		linksList.add(new Short(LinksTypes.LINK_EJB_LOCAL_REF));
		return linksList;
	}

	public boolean supportIncremental() {
		return true;
	}

	/**
	 * @return true if a link of the given type already exists between the source and the target asset
	 * @throws AssetLocatorException
	 */
	public static boolean exists(int linkTypeId, int srcAssetTypeId, int srcAssetId1, int srcAssetId2, int srcAssetId3,
			int targetAssetTypeId, int targetAssetId1, int targetAssetId2, int targetAssetId3) throws AssetLocatorException {
		// Joins DMH_LINK, DMH_LINK_SOURCE and DMH_LINK_TARGET on LINK_ID and counts the rows that
		// match the link type, the source type and first id, and the target type and first id. The
		// integers are written into the SQL text as decimal literals.
		int count = 0;
		StringBuffer countSql = new StringBuffer();
		String schema = DbAdmin.getSchemaName();
		countSql.append("SELECT count(*)");
		countSql.append(" FROM ");
		countSql.append(schema);
		countSql.append(".DMH_LINK l,");
		countSql.append(schema);
		countSql.append(".DMH_LINK_SOURCE ls,");
		countSql.append(schema);
		countSql.append(".DMH_LINK_TARGET lt");
		countSql.append(" WHERE l.link_type_id=");
		countSql.append(Integer.toString(linkTypeId));
		countSql.append(" AND ls.asset_type_id=");
		countSql.append(Integer.toString(srcAssetTypeId));
		countSql.append(" AND ls.asset_id_1=");
		countSql.append(Integer.toString(srcAssetId1));
		countSql.append(" AND lt.asset_type_id=");
		countSql.append(Integer.toString(targetAssetTypeId));
		countSql.append(" AND lt.asset_id_1=");
		countSql.append(Integer.toString(targetAssetId1));
		countSql.append(" AND l.LINK_ID=ls.LINK_ID and l.LINK_ID=lt.LINK_ID");
		String sqlCount = countSql.toString();
		Object[] resultSet = null;
		try {
			resultSet = (Object[]) persistencyHelper.execSQL(sqlCount).next();
		} catch (PersistencyHelperException e) {
			throw new AssetLocatorException(e);
		}
		// A null count is treated as zero, so the method returns false.
		if (resultSet[0] != null)
			count = ((Integer) resultSet[0]).intValue();
		if (count > 0)
			return true;
		return false;
	}
 
}
