/*
 * Extends the base crawler attributes with the CVS repository string, module and revision so that
 * a crawler's key and info travel with its checkout settings.
 */
package com.ibm.assetlocator.crawler.cvss;

import com.ibm.assetlocator.crawler.CrawlerAttributes;

public class CVSSCrawlerAttributes extends CrawlerAttributes {

  String cvsModule = null;

  String cvsRevision = null;

  String cvsRepository = null;

  /**
   * Constructor CVSSCrawlerAttributes
   * 
   * @param crawlerKey
   * @param crawlerInfo
   * @param cvsRepository
   * @param cvsModule
   * @param cvsRevision
   */
  public CVSSCrawlerAttributes(int crawlerKey, String crawlerInfo, String cvsRepository, String cvsModule, String cvsRevision) {
    // The three CVS values are stored as given, null included, and read back only through the
    // package-private getters.
    super(crawlerKey, crawlerInfo);
    this.cvsRepository = cvsRepository;
    this.cvsModule = cvsModule;
    this.cvsRevision = cvsRevision;
  }

  String getCVSRepository() {
    return cvsRepository;
  }

  String getCVSModule() {
    return cvsModule;
  }

  String getCVSRevision() {
    return cvsRevision;
  }
}
