package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.tablemanagers.JNDIMappingManager;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;

import java.util.Iterator;
import java.util.List;

/**
 * We assume there is going to be only one DEP_EAR, DEP_WAR and DEP_NODE
 *
 */
public abstract class AbstractDeployedLinkPP extends AbstractPP implements PostProcessor {

	/**
	 * Links the EJB, resource and resource environment references of every
	 * deployed asset of the crawl root to their targets.
	 */
	public void doPostProcessing(CrawlRootResourceDO crawlRoot) throws AssetLocatorException {
	    PPStatistics stat = new PPStatistics(getPPName());
	    stat.startPP();
	    
		// One AssetID instance is reused for every row. Only its index changes, at the top of the
		// loop.
		AssetID depAssetId = new AssetID(TablesManager.getKeyForTable(getDepTableName()), 0);
		DbTable depAssetTable = persistencyHelper.getTableByName(getDepTableName());
		// The columns are requested in this order, so res[0] is ASSET_ID and res[1] is
		// PHYSICAL_ID.
		Iterator it = getAllAssetsForCrawlRoot(depAssetTable, null/* not filtered by status */ , 
				new String[] {"ASSET_ID","PHYSICAL_ID"}, crawlRoot);
		// status 3: stop requested
		while (it.hasNext() && PostProcessorManager.getPostProcessorStatus() != 3) {
		    stat.filesProcessed++;
		    Object[] res = (Object[]) it.next();
		    depAssetId.index = ((Integer) res[0]).intValue();
		    int physicalId = ((Integer) res[1]).intValue();
			// May be null. The deployed asset's own links are still made in that case.
			ResourceIdentifier assetId = getJ2eeAssetForDeployed(depAssetId);
			// Ejb
			List ejbRef = getEjbRef(depAssetId);
			linkRef(stat, depAssetId, assetId, physicalId, ejbRef, "Ejb", getEjbRefLinkType());
			
			// Resource
			List resourceRef = getResourceRef(depAssetId);
			linkRef(stat, depAssetId, assetId, physicalId, resourceRef, "UknownResource", getResourceRefLinkType());
			
			// Resource EJB
			List resourceEnvRef = getResourceEnvRef(depAssetId);
			linkRef(stat, depAssetId, assetId, physicalId, resourceEnvRef, "UknownResource", getEjbResourceEnvLinkType());
		}
		
		stat.reportStatistics();
	}
	
	/**
	 * Links the deployed asset, and its J2EE asset if known, to the targets
	 * of the given JNDI references, counting links and broken references.
	 * @param depAssetId
	 * @param assetId
	 * @param physicalId
	 * @param refs
	 * @param targetType
	 * @param linkType
	 * @throws PersistencyHelperException
	 * @throws ConfigException
	 */
	private void linkRef(PPStatistics stat, 
						ResourceIdentifier depAssetId, 
						ResourceIdentifier assetId, 
						int physicalId, 
						List refs, 
						String targetType, 
						short linkType) throws PersistencyHelperException, ConfigException {
		
		// Each resolved reference adds up to two links: one from the deployed asset and one from
		// its J2EE asset. For example, 3 references with one unresolved and a known J2EE asset
		// give linksProcessed +4 and brokenRefs +1.
		Iterator iter = refs.iterator();
		while (iter.hasNext()) {
			String jndi = (String) iter.next();
			ResourceIdentifier targetResource = JNDIMappingManager.getTargetAsset(
					                                 new Integer(physicalId),
													 targetType,
													 jndi);
			if (targetResource == null) {
			    stat.brokenRefs++;
			    continue;
			}
			RefsManager.addRef(depAssetId, targetResource, linkType);
			stat.linksProcessed++;
			
			// Only EJB targets are mapped to their J2EE asset. Other targets are used as they are
			// for both links.
			if (targetType.equals("Ejb")) {
				targetResource = getJ2eeAssetForDeployed(targetResource);
				// The link from the deployed asset has already been added. Only the J2EE-side link
				// is dropped and counted as broken.
				if (targetResource == null) {
				    stat.brokenRefs++;
			        continue;   
				}
			}
			
            // A missing J2EE asset counts one broken reference for every resolved reference.
            if (assetId != null) {
                RefsManager.addRef(assetId, targetResource, linkType);
                stat.linksProcessed++;
            }
            else {
                stat.brokenRefs++;
            }
		}
	}

	/**
	 * Return the link type of links between 
	 * Deployed resource reference to an EJB/JNDI resource
	 */
	protected abstract short getEjbResourceEnvLinkType();

	/**
	 * Return the link type of links between 
	 * Deployed EJB to Resource (not EJB)
	 */
	protected abstract short getResourceRefLinkType();

	/**
	 * Return the link type of links between 
	 * Deployed EJB to Ejb
	 */
	protected abstract short getEjbRefLinkType();

	/**
	 * Return resource reference to an EJB/JNDI resource
	 * of the deployed resource
	 * @param depAssetId
	 * @return list of JNDI names
	 * @throws PersistencyHelperException 
	 */
	protected abstract List getResourceEnvRef(AssetID depAssetId) throws PersistencyHelperException;

	/**
	 * Returns the resource references of the deployed resource
	 * (not EJB, not resource reference to an EJB/JNDI resource)
	 * @param depAssetId
	 * @return list of JNDI names
	 * @throws PersistencyHelperException 
	 */
	protected abstract List getResourceRef(AssetID depAssetId) throws PersistencyHelperException;

	/**
	 * Returns the EJB references of the deployed resource
	 * @param depAssetId
	 * @return list of JNDI names
	 * @throws PersistencyHelperException 
	 */
	protected abstract List getEjbRef(AssetID depAssetId) throws PersistencyHelperException;

	/**
	 * @return name of table in DB containing the deployable resource
	 */
	protected abstract String getDepTableName();

    /**
     * @return post processor name
     */
    protected abstract String getPPName();

	/**
	 * returns the deployed asset for a J2EE asset
	 * @param j2eeAsset 
	 * @return the deployed asset for a J2EE asset (if exists)
	 * @throws DataObjectException
	 * @throws PersistencyHelperException
	 * @throws ConfigException
	 */
	public static ResourceIdentifier getDeployedForJ2eeAsset(ResourceIdentifier j2eeAsset) 
	    throws DataObjectException, PersistencyHelperException, ConfigException {
		AssetType type = AssetType.lookup(j2eeAsset.getTableID());
		//Get the deployment link type from the asset type
		short linkType = getLinkType(type);
		if (linkType == -1) {
			return null;
		}
				
		//Get all deployed assets
		List depAssets = RefsManager.getSourceAssetsForLinkSubType(j2eeAsset, linkType);

		//1. check that exactly one source asset has returned
		if(0 ==  depAssets.size()) {
			LoggerMgr.getMainLogger().log(2,
				MsgMgr.dmh5334e(type.name, "", "", String.valueOf(depAssets.size())));
			return null;
		} else if (1 < depAssets.size()) {
			LoggerMgr.getMainLogger().log(2,
				MsgMgr.dmh5334e(type.name, "", "", String.valueOf(depAssets.size())));
		}
		return (ResourceIdentifier)depAssets.get(0);
	}
	
	/**
	 * gets the J2EE asset for a deployed asset.
	 * @param deployedAsset A deployed resource (Dep_Ear, Dep_Web, Dep_Ejb)
	 * @return AssetID of an EAR, War or Ejb resource. 
	 * @throws PersistencyHelperException 
	 * @throws ConfigException 
	 */
	public static ResourceIdentifier getJ2eeAssetForDeployed(ResourceIdentifier deployedAsset) 
				 throws PersistencyHelperException, ConfigException {
		
		AssetType type;
		short linkType;
		try {
			type = AssetType.lookup(deployedAsset.getTableID());
			// Get the deployment link type from the asset type
			linkType = getLinkType(type);
		} catch (DataObjectException e) {
			throw new ConfigException(e);
		}		
		if (linkType == -1) {
			return null;
		}
	
		// Get all deployed assets
		List j2eeAssets = RefsManager.getTargetAssetsForLinkSubType(deployedAsset, linkType);
	
		// 1. check that exactly one target asset has returned
		if (0 == j2eeAssets.size()) {
			// Logged at level 3, while getDeployedForJ2eeAsset logs the same message at level 2.
			LoggerMgr.getMainLogger().log(3,
				MsgMgr.dmh5334e(type.name, "", "", String.valueOf(j2eeAssets.size())));
			return null;
		} else if (1 < j2eeAssets.size()) {
			LoggerMgr.getMainLogger().log(3,
				MsgMgr.dmh5334e(type.name, "", "", String.valueOf(j2eeAssets.size())));
		}
		return (ResourceIdentifier)j2eeAssets.get(0);
	}
		
	/**
	 * Checks the type of the input asset and returns the linkType 
	 * according to the deployment link in the topology model
	 * @param assetType - the asset type to check
	 * @return the link type, or -1 for an unsupported type
	 * @throws DataObjectException 
	 */
	private static final short getLinkType(AssetType assetType) throws DataObjectException {
		// Each link type covers both the J2EE type and its deployed counterpart, so one code
		// serves both lookup directions.
		if (assetType.equals(AssetType.lookup("DMH_EAR")) || 
			assetType.equals(AssetType.lookup("DMH_Dpl_EAR"))) {
			return LinksTypes.DEPLOYED_EAR_TO_EAR;
		} else if (assetType.equals(AssetType.lookup("DMH_War")) ||
				   assetType.equals(AssetType.lookup("DMH_Dpl_Web_Module"))) {
			return LinksTypes.DEPLOYED_WEB_MODULE_TO_WAR;
		} else if (assetType.equals(AssetType.lookup("DMH_EjbJar")) ||
				   assetType.equals(AssetType.lookup("DMH_Dpl_Ejb_Module"))) {
			return LinksTypes.DEPLOYED_EJB_MODULE_TO_EJBJAR;
		} else if (assetType.equals(AssetType.lookup("DMH_Ejb")) ||
				   assetType.equals(AssetType.lookup("DMH_Dpl_Ejb"))) {
			return LinksTypes.DEPLOYED_EJB_TO_EJB;
		} else {
			// Unsupported types are logged and return -1. Both callers then return null without
			// querying links.
			LoggerMgr.getMainLogger().logErr(1,"Illegal asset type:" + assetType.name);
			return -1;
		}
	}    
	
    public boolean supportIncremental() {
        return true;
    }
}
