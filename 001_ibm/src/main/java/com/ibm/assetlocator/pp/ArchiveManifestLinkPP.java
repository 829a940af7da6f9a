/*
 * Links each archive manifest asset to the archives on its class path and to its main class. For
 * each manifest row of the crawl root (or of every root when it is null), it finds the container
 * the manifest sits in. It resolves each class path entry to a physical resource and then to an
 * asset through the analyzers registered for that entry's extension. It looks the main class up in
 * the manifest's Java class scope space. Links start from the container, not from the manifest,
 * and file, link and broken-reference counts are logged once the loop ends.
 */
package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.analyzer.AnalyzerInfo;
import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.PhysicalResourceDO;
import com.ibm.assetlocator.scopespace.JavaClassScopeSpace;
import com.ibm.assetlocator.scopespace.ScopeSpace;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This post processor can be plugged in to A-L as a post processor to process links inside manifest files.
 */

public class ArchiveManifestLinkPP extends AbstractHyperLinkPP implements PostProcessor
{
	public void doPostProcessing(CrawlRootResourceDO crawlroot) throws AssetLocatorException
	{
		AnalyzerManager analyzerManager = AnalyzerManager.getSingleton();
		PPStatistics stat = new PPStatistics("Archive Manifest");
		stat.startPP();
		short archiveManifestTableKey = TablesManager.getKeyForTable("DMH_ARCH_MANIFEST");
		short classFileTableKey = TablesManager.getKeyForTable("DMH_BYTECODE_CLASS");
		// One AssetID object is reused for every main class link; only its index is overwritten,
		// at the line that sets classAssetId.index.
		AssetID classAssetId = new AssetID(classFileTableKey, 0);
		String[] selectColumns1 = { "ASSET_ID", "PHYSICAL_ID", "CLASS_PATH", "MAIN_CLASS" };
		DbTable archiveManifest = DbAdmin.getMetaData().getTable("DMH_ARCH_MANIFEST");
		// Reused for every record and emptied before each class path is rebuilt.
		StringBuffer classPathBuffer = new StringBuffer();

		for (Iterator resultsIterator1 = getAllAssetsForCrawlRoot(archiveManifest, null, selectColumns1, crawlroot); resultsIterator1.hasNext(); )
		{
			// A BadResourceException is logged and skips the rest of the current manifest; the
			// loop then goes on with the next row. Other exceptions leave the method.
			try
			{
				// status 3: the post processor is being shut down
				if (!(PostProcessorManager.getPostProcessorStatus() == 3))
				{
					stat.filesProcessed++;
					Object[] archiveManifestRecord = (Object[]) resultsIterator1.next();
					int index = ((Integer) archiveManifestRecord[0]).intValue();
					Integer physicalId = (Integer) archiveManifestRecord[1];
					String classpath = (String) archiveManifestRecord[2];
					String mainClass = (String) archiveManifestRecord[3];
					AssetID manifestAssetId = new AssetID(archiveManifestTableKey, index);
					// Four containment kinds are tried in turn: archive, EJB jar META-INF, WAR
					// META-INF, EAR META-INF. The first non-null container is used.
					ResourceIdentifier parent = RefsManager.getContainer(new AssetID(archiveManifestTableKey, index), LinksTypes.MANIFEST_IN_ARCHIVE);
					if (parent == null)
					{
						parent = RefsManager.getContainer(new AssetID(archiveManifestTableKey, index), LinksTypes.CONTAINMENT_EJB_JAR_METAINF);
					}
					if (parent == null)
					{
						parent = RefsManager.getContainer(new AssetID(archiveManifestTableKey, index), LinksTypes.CONTAINMENT_WAR_METAINF);
					}
					if (parent == null)
					{
						parent = RefsManager.getContainer(new AssetID(archiveManifestTableKey, index), LinksTypes.CONTAINMENT_EAR_METAINF);
					}
					if (parent == null)
					{
						// With no container, neither the class path nor the main class of this
						// manifest is handled.
						stat.brokenRefs++;
						continue;
					}
					if (classpath != null)
					{
						classPathBuffer.setLength(0);
						if (classpath.trim().length() != 0)
						{
							// Whitespace-separated entries become comma-joined relative paths. For
							// example, "lib/a.jar  lib/b.jar" becomes "../lib/a.jar,../lib/b.jar".
							StringTokenizer stok = new StringTokenizer(classpath.trim());
							while (stok.hasMoreTokens())
							{
								classPathBuffer.append("../" + stok.nextToken() + ",");
							}
							// Removes the trailing comma. This is skipped for a blank class path,
							// so it never runs on an empty buffer.
							classPathBuffer.deleteCharAt(classPathBuffer.length() - 1);
						}
						Integer containerId = null;
						containerId = getContainerId(physicalId);
						StringTokenizer stok = new StringTokenizer(classPathBuffer.toString(), ",");
						while (stok.hasMoreTokens())
						{
							// Entries are lowercased before they are resolved as paths.
							String token = stok.nextToken().trim().toLowerCase();
							Integer physicalTargetId =
									PhysicalResourceDO.getRelatedResourceId(containerId, true, new PathAccess(token), true);
							boolean foundIt = false;
							Object[] result2 = null;
							if (physicalTargetId != null)
							{
								List keys = analyzerManager.getAnalyzerInfosForExtension(AbstractHyperLinkPP.getExtension(token));
								for (Iterator it = keys.iterator();it.hasNext(); )
								{
									AnalyzerInfo key = (AnalyzerInfo) it.next();
									DbTable assetTable = key.getAnalyzerTable();
									Map selectMap2 = new HashMap();
									selectMap2.put("PHYSICAL_ID", physicalTargetId);
									String[] selectColumns2 = { "ASSET_ID" };
									result2 = persistencyHelper.getTableValues(selectMap2, assetTable, selectColumns2);
									// Counts each analyzer table queried, so one entry can add
									// several links processed.
									stat.linksProcessed++;
									if (result2 != null)
									{
										// A second table holding an asset for the same physical
										// resource throws. The link made from the first match has
										// already been added by then.
										if (foundIt)
										{
											throw  new BadResourceException(MsgMgr.dmh6110e());
										}
										foundIt = true;
										AssetID target = new AssetID(TablesManager.getKeyForTable(key.getAnalyzerTable().
												getName()), ((Integer) result2[0]).intValue());
										RefsManager.addRef(parent, target, LinksTypes.LINK_ARCHIVE_MANIFEST_TO_ARCHIVE);
										foundIt = true;

									}
								}
							}
							// Broken when the path did not resolve, or when no analyzer table had
							// an asset for it.
							if (!foundIt)
							{
								stat.brokenRefs++;
							}
						}

					}
					if (mainClass != null && !mainClass.trim().equals(""))
					{
						mainClass = mainClass.trim();
						stat.linksProcessed++;
						//look in the current scopeSpace
						ScopeSpace parentScopeSpace = JavaClassScopeSpace.findScope(manifestAssetId);
						// Throwing here leaves the main class unlinked, but class path links added
						// for this manifest stay.
						if (parentScopeSpace == null)
						{
							throw  new BadResourceException(MsgMgr.dmh6113e(mainClass));
						}
						// Only the first element of the lookup is used.
						List assetsFound = parentScopeSpace.lookup(mainClass);
						if (assetsFound != null && !assetsFound.isEmpty())
						{
							ScopeSpace.Element sse = (ScopeSpace.Element) assetsFound.iterator().next();
							if (sse == null)
							{
								throw  new BadResourceException(MsgMgr.dmh6111e(mainClass));
							}
							classAssetId.index = sse.getLogicalId().getId();
							RefsManager.addRef(parent, classAssetId, LinksTypes.LINK_ARCHIVE_MANIFEST_MAIN_CLASS);
						}
						else
						{
							stat.brokenRefs++;
						}
					}
				}
				else
				{
					// Status 3 stops the loop before the next row is read; the statistics are
					// still reported.
					break;
				}
			}
			catch (BadResourceException e)
			{
				LoggerMgr.getMainLogger().logErr(2, e);
			}
		}
		stat.reportStatistics();
	}

	/**
	 * Lists the two link types that this post processor creates.
	 */
	public List getHandledLinks ()
	{
		List linksList = new LinkedList();
		linksList.add(new Short(LinksTypes.LINK_ARCHIVE_MANIFEST_MAIN_CLASS));
		linksList.add(new Short(LinksTypes.LINK_ARCHIVE_MANIFEST_TO_ARCHIVE));
		return linksList;
	}

	public boolean supportIncremental() {
		return true;
	}
}
