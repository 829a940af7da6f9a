package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.persistency.PersistencyFilter;
import com.ibm.assetlocator.persistency.PersistencyFilterException;
import com.ibm.assetlocator.persistency.PersistencyFilterUnit;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.db.DbUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
*
* Post process all ejb links that store the connection between two Ejbs.
* The link type handled is 313 = 'ejb - ejb'.
*
*
*/
public class EjbJarLinkPP extends AbstractPP implements PostProcessor {
	
    /**
     * Counters are kept on the instance, so they carry over between runs until flush is called.
     */
    PPStatistics stat = new PPStatistics("EjbJar");
	
	/**
	 * @param crawlRoot
	 * the crawl root whose ejb jars are processed.
	 * @throws AssetLocatorException
	 * @see com.ibm.assetlocator.pp.PostProcessor#doPostProcessing(CrawlRootResourceDO)
	 */
	public void doPostProcessing(CrawlRootResourceDO crawlRoot) throws AssetLocatorException {
		// Clear counters left from an earlier run before timing starts.
		stat.flush();
        stat.startPP();
		//Get all the EJBJars
		DbTable ejbJarTable = DbAdmin.getMetaData().getTable("DMH_EjbJar");
		short EJBJAR_TABLE = TablesManager.getKeyForTable("DMH_EjbJar");
		// One AssetID is reused for every row. Only its index is overwritten, so the table key is
		// set once here.
		AssetID ejbJarAssetId = new AssetID(EJBJAR_TABLE, 0);
		String selectColumns1[] = new String[] { "ASSET_ID" };
		// Only ASSET_ID is selected, so each row is a one-element array.
		Iterator results_iter = getAllAssetsForCrawlRoot(ejbJarTable, null, selectColumns1, crawlRoot);
		// status 3 means the post processing is being cancelled
		while (results_iter.hasNext() && (PostProcessorManager.getPostProcessorStatus() != 3)) {
			// A jar counts as processed even when it has no relations.
			stat.filesProcessed ++;
			Object[] ejbjarValues = (Object[]) results_iter.next();
			int i = 0;
			ejbJarAssetId.index = ((Integer) ejbjarValues[i++]).intValue();
			connectRelationsForEjbJar(ejbJarAssetId);
		}
		stat.reportStatistics();
	}
	
	/**
	* return list of type of links this pp handles
	* @see com.ibm.assetlocator.pp.PostProcessor#getHandledLinks()
	*/
	public List getHandledLinks() {
		List list = new LinkedList();
		list.add(new Short(LinksTypes.LINK_EJB_RELATION));
		return list;
	}
	
	
	/**
	* 
	* @param ejbJarAssetId the asset of the ejb jar to connect its relations
	 */
	private void connectRelationsForEjbJar(AssetID ejbJarAssetId) throws PersistencyHelperException, AssetLocatorException {
		EjbRelation relation = null;
		//get all the relations of the ejb jar  
		Iterator iter = getRelationsList(ejbJarAssetId.index).iterator();
		while (iter.hasNext()) {
			relation = (EjbRelation) iter.next();
			// If either ejb of a relation is not found among this jar's children, the relation
			// counts as a broken reference rather than raising an error.
			if (connectEjbs(ejbJarAssetId, relation.firstRoleSource, relation.secondRoleSource, LinksTypes.LINK_EJB_RELATION)) 
				stat.linksProcessed ++;
			else
				stat.brokenRefs ++;
		}
	}
	
	
	/**
	 * @param assetIndex the index of the ejb jar asset
	 * @return List of EjbRelation objects
	 * @throws PersistencyHelperException
	 */
	private List getRelationsList(int assetIndex) throws PersistencyHelperException {
	    // The reads in the loop below depend on this exact column order.
	    String[] columns = new String[] {"FST_ROLE_NAME", "SCD_ROLE_NAME", "FST_ROLE_SRC", "SCD_ROLE_SRC"};
	    Hashtable query = new Hashtable();
	    query.put("ASSET_ID", new Integer(assetIndex));
	    
	    Iterator class_iter = persistencyHelper.getAllTableValues(query, persistencyHelper.getTableByName("DMH_EJB_RELATION"), columns, true); 
		ArrayList result = new ArrayList();
		while (class_iter.hasNext()) {
			Object[] record = (Object[]) class_iter.next();
			EjbRelation ejbRelation = new EjbRelation();
			int i = 0;
			ejbRelation.firstRoleName = (String) record[i++];
			ejbRelation.secondRoleName	= (String) record[i++];
			ejbRelation.firstRoleSource = (String) record[i++];
			ejbRelation.secondRoleSource = (String) record[i++];
			result.add(ejbRelation);
		}
		return result;
	}

	 
	/**
	 * this class encapsulate the relations between ejbs from the ejb-jar.xml
	 * 
	*/
	private static class EjbRelation {
		String firstRoleName = null;
		String firstRoleSource = null;
		String secondRoleSource = null;
		String secondRoleName = null;

	}
	
	/**
	 * @param parentId
	 * @return true if both ejbs were found and linked
	 * @throws ConfigException
	 * @throws PersistencyFilterException
	 * @throws PersistencyHelperException
	 */
	private boolean connectEjbs(AssetID parentId, String firstEjbName, String secondEjbName, short linkType) throws ConfigException, PersistencyFilterException, PersistencyHelperException {
		boolean areAssetsFound = false;
		AssetID ejbAssetId1 = null;
		AssetID ejbAssetId2 = null;
		//Get all immediate children of the parent
		List ejbJarChildren = RefsManager.getTargetAssetsForLinkSubType(parentId, LinksTypes.CONTAINMENT_EJB);
		
		//look for the ejb using the first ejb name
		PersistencyFilter filter = new PersistencyFilter("OR");
		// This name lookup covers all of DMH_Ejb. The 301 child list fetched above narrows matches
		// to this jar, since the same ejb name may exist in other jars.
		filter.add(new PersistencyFilterUnit("NAME", "=", DbUtil.encodeString((firstEjbName))));
		Iterator firstEjbIter = persistencyHelper.getAllTableValues(persistencyHelper.getTableByName("DMH_Ejb"),filter, new String[] {"ASSET_ID", "NAME"}, false);
		
		filter = new PersistencyFilter("OR");
		filter.add(new PersistencyFilterUnit("NAME", "=", DbUtil.encodeString(secondEjbName)));
		Iterator secEjbIter = persistencyHelper.getAllTableValues(persistencyHelper.getTableByName("DMH_Ejb"), filter, new String[] {"ASSET_ID", "NAME"}, false);
		
		// If several rows pass the child check, the last one wins.
		while (firstEjbIter.hasNext()) {
			Object[] ejbValues = (Object[]) firstEjbIter.next();
			if (isEjbInChildrenList((Integer)ejbValues[0], ejbJarChildren))
				ejbAssetId1 = new AssetID(new Integer(TablesManager.getKeyForTable("DMH_Ejb")), (Integer) ejbValues[0]);
		}
		
		while (secEjbIter.hasNext()) {
			Object[] ejbValues = (Object[]) secEjbIter.next();
			if (isEjbInChildrenList((Integer)ejbValues[0], ejbJarChildren))
				ejbAssetId2 = new AssetID(new Integer(TablesManager.getKeyForTable("DMH_Ejb")), (Integer) ejbValues[0]);
		}

		//we need to add the link only if both ejbs are found. 
		if ((ejbAssetId1 != null) && (ejbAssetId2 != null)) {
			// The link runs from the first role's ejb to the second role's ejb.
			RefsManager.addRef(ejbAssetId1, ejbAssetId2, linkType);
			areAssetsFound = true;
		}
		
		return areAssetsFound;
	}
	
	/**
	 * @param ejbAssetId
	 * @return true if ejb is in ejbJar children else false
	 */
	private boolean isEjbInChildrenList(Integer ejbAssetId, List ejbJarChildren) {
		boolean retVal = false;
		// A null id or a null list entry never matches. Ids are compared as int values.
		if (ejbAssetId != null){
			Iterator iter = ejbJarChildren.iterator();
			ResourceIdentifier resid = null;
			while (iter.hasNext()) {
				resid = (ResourceIdentifier) iter.next();
				if ((resid != null) && (resid.getId() == ejbAssetId.intValue())) {
					retVal = true;
					break;
				}
			}
		}
		return retVal;
	}

	public boolean supportIncremental() {
		return true;
	}
}
