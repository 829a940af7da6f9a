/*
 * Links each taglib validator asset of the crawl root to the Java class named in its NAME column,
 * using the validator-class link type. Each row's asset ID is resolved to a Java class scope, and
 * connectBytecodeClass records the link or reports a broken reference; the outcome goes into the
 * PPStatistics counters, which are reported once all rows are done. Rows with a null or blank name
 * are counted but get no link. A missing scope raises a BadResourceException, which is logged so
 * the loop continues.
 */
package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.scopespace.JavaClassScopeSpace;
import com.ibm.assetlocator.scopespace.ScopeSpace;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TaglibValidatorLinkPP extends AbstractPP implements
		com.ibm.assetlocator.pp.PostProcessor {

  public void doPostProcessing(CrawlRootResourceDO crawlRoot)
      throws AssetLocatorException {
    AbstractPP.PPStatistics stat =
        new AbstractPP.PPStatistics("TagLib Validator");
    stat.startPP();
    short validatorTableKey =
        TablesManager.getKeyForTable("DMH_TAGLIB_VLDTR");
    // will contain the asset ID of the validator being worked on
    AssetID validatorAssetId = new AssetID(validatorTableKey, 0);

    DbTable validatorTable =
        DbAdmin.getMetaData().getTable("DMH_TAGLIB_VLDTR");
    String[] columns =
        {"ASSET_ID",
          "NAME"};
    Iterator resultsIter =
        AbstractPP.getAllAssetsForCrawlRoot(validatorTable, null, columns,
            crawlRoot);
    while (resultsIter.hasNext()) {
      Object[] validatorRecord = (Object[]) resultsIter.next();
      stat.filesProcessed++;
      // get the validator's ID from the results
      int index =
          ((Integer) validatorRecord[0]).intValue();
      String className = ((String) validatorRecord[1]);

      validatorAssetId.index = index;
      try {
        ScopeSpace scsp = JavaClassScopeSpace.findScope(validatorAssetId);
        // The scope is looked up before the name is checked, but it is only needed when the name
        // is non-blank.
        if (className != null
            && !className.trim().equals("")) {
          // A named validator whose asset has no Java class scope cannot be linked, so it is
          // reported as a bad resource.
          if (scsp == null) {
            // can't process this validator
            throw new BadResourceException(MsgMgr.dmh7612e(className));
          }

          if (connectBytecodeClass(scsp, className, validatorAssetId,
              LinksTypes.LINK_VALIDATOR_VALIDATOR_CLASS)) {
            stat.linksProcessed++;
          } else {
            stat.brokenRefs++;
          }
        }
      } catch (BadResourceException e) {
        // Only this row is abandoned; the exception is logged and the next validator is processed.
        LoggerMgr.getMainLogger().logErr(2, e);
      }
    }
    stat.reportStatistics();
  }

  public List getHandledLinks() {
    List linksList = new LinkedList();
    // This is the only link type this processor creates.
    linksList.add(new Short(LinksTypes.LINK_VALIDATOR_VALIDATOR_CLASS));
    return linksList;
  }

  /**
   * 
   * @see com.ibm.assetlocator.pp.PostProcessor#supportIncremental()
   */
  public boolean supportIncremental() {
    return true;
  }

}
