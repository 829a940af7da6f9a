/*
 * Resolves links between Java source assets of a crawl root. It uses the assets that a
 * ViewsManager exposes as a Hashtable of RuntimeAsset values keyed by Integer id. For each asset
 * that is not artificial, linkAssets passes its parent, its interfaces and its forward references
 * to linkAsset. linkAsset looks up each target and records a reference through RefsManager.
 * Targets that are artificial are counted as broken references instead. The run stops early when
 * the post processor status becomes 3.
 */
package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.pp.javasource.RuntimeAsset;
import com.ibm.assetlocator.pp.javasource.views.UnavailableViewException;
import com.ibm.assetlocator.pp.javasource.views.ViewsManager;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.assetlocator.util.mix.ResourceIdentifierImpl;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * PP for resolving logical connections between java source files
 */
public class JavaLinkPP extends AbstractPP implements PostProcessor {
	/**
	 * The DMH_JAVA table key is resolved once, when the instance is constructed, and it is used
	 * for both ends of every link.
	 */
	private short javaTableId = TablesManager.getKeyForTable("DMH_JAVA");
	PPStatistics stat = new PPStatistics("Java Source");

	/**
	 * @see com.ibm.assetlocator.pp.PostProcessor#doPostProcessing(CrawlRootResourceDO)
	 */
	public void doPostProcessing(CrawlRootResourceDO crawlRoot)
			throws AssetLocatorException {
		// Counts are cleared first because the statistics object is an instance field and outlives
		// a single run.
		stat.flush();
		stat.startPP();
		try {
			ViewsManager manager = new ViewsManager(crawlRoot, false);
			linkAssets(manager.getAssets());
		} catch (UnavailableViewException e) {
			// If the view is unavailable, the run ends with this exception and no statistics are
			// reported.
			throw new AssetLocatorException(e);
		}
		stat.reportStatistics();
	}

	/**
	 * link assets according to extends,implements and object reference modes
	 * 
	 * @param assetsMap
	 * @throws ConfigException
	 */
	private void linkAssets(Hashtable assetsMap) throws ConfigException {
		// This one list is cleared and refilled for each asset, so that the single parent index
		// can go through the same list-based linkAsset.
		List oneAssetList = new LinkedList();

		Enumeration enumeration = assetsMap.elements();
		// status 3 means post processing was canceled
		while (enumeration.hasMoreElements()
				&& PostProcessorManager.getPostProcessorStatus() != 3) {
			RuntimeAsset asset = (RuntimeAsset) enumeration.nextElement();
			// Every enumerated asset is counted as processed, artificial ones included.
			stat.filesProcessed++;

			if (!asset.isArtificial()) { // consider linked assets only

				ResourceIdentifier sAsset = new ResourceIdentifierImpl(javaTableId, asset.getId());

				// link parent
				oneAssetList.clear();
				// The parent index must be a key in assetsMap, or the assertion in linkAsset
				// fails.
				oneAssetList.add(new Integer(asset.getparentIndex()));
				linkAsset(assetsMap, sAsset, oneAssetList,LinksTypes.LINK_JAVA_EXTENDS, false);

				// link interfaces
				linkAsset(assetsMap, sAsset, asset.getinterfacesIndexes(),LinksTypes.LINK_JAVA_IMPLEMENTS,
						false);

				// link references
				linkAsset(assetsMap, sAsset, asset.getreferenceForward(),LinksTypes.LINK_JAVA_CLASS2CLASS, true);
			}
		}
	}

	/**
	 * add Ref link between two assets
	 * 
	 * @param assetsMap
	 * @param sAsset
	 * @param targetsIds
	 * @param linkType
	 * @throws ConfigException
	 */
	private void linkAsset(Hashtable assetsMap, ResourceIdentifier sAsset, List targetsIds,
			short linkType, boolean sAssetSource) throws ConfigException {
		// A single target AssetID is reused, and its index is rewritten for each id in the list.
		AssetID tAsset = new AssetID(javaTableId, 0); 
		Iterator it = targetsIds.iterator();
		while (it.hasNext()) {
			Integer id = (Integer) it.next();
			RuntimeAsset target = (RuntimeAsset) assetsMap.get(id);
			// Each id in targetsIds has to be present in assetsMap.
			AssertUtil.doAssert(target != null);
			tAsset.index = target.getId();
			// An artificial target gets no reference and adds 1 to brokenRefs. Any other target
			// gets one reference and adds 1 to linksProcessed. An empty list changes neither
			// count.
			if (!target.isArtificial()) {
				if (sAssetSource) {
					RefsManager.addRef(sAsset, tAsset, linkType);
				} else {
					RefsManager.addRef(tAsset, sAsset, linkType);
				}	
				stat.linksProcessed++;
			} else {
				stat.brokenRefs++;
			}
		}
	}

	/**
	 * @see com.ibm.assetlocator.pp.PostProcessor#getHandledLinks()
	 */
	public List getHandledLinks() {
		// Returns a new list each time with the three Java link types: extends, implements and
		// class-to-class.
		List linksList = new LinkedList();
		linksList.add(new Short(LinksTypes.LINK_JAVA_EXTENDS));
		linksList.add(new Short(LinksTypes.LINK_JAVA_IMPLEMENTS));
		linksList.add(new Short(LinksTypes.LINK_JAVA_CLASS2CLASS));
		return linksList;
	}

	/**
	 * @see com.ibm.assetlocator.pp.PostProcessor#supportIncremental()
	 */
	public boolean supportIncremental() {
		return true; // incremental is supported
	}
}
