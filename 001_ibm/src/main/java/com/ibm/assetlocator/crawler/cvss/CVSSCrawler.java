/*
 * Checks a CVS module out into a local directory and then crawls that copy as an ordinary file
 * tree. The constructor reads the base checkout directory from the crawler parameters. init turns
 * the crawl root's properties into a CVSRoot, runs the "doCVSCommand" batch into a subdirectory
 * named after the root's id, records the canonical path as the root's "filesystem path" property
 * and returns a CVSSResource. list then just walks that resource's sub-resources, which leave out
 * "CVS" metadata directories.
 */
package com.ibm.assetlocator.crawler.cvss;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.crawler.Crawler;
import com.ibm.assetlocator.crawler.CrawlerInfo;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.resource.CollectionResource;
import com.ibm.assetlocator.resource.ResourceIterator;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ProcessRunResult;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

public class CVSSCrawler extends Crawler {
  /**
   * Base directory for all checkouts; each crawl root gets its own subdirectory under it, named by
   * root id.
   */
  private String cvsCheckoutDirectory = null;

  /**
   * @param ci
   */
  public CVSSCrawler(CrawlerInfo ci) {
    super(ci);

    // Read once at construction, so changing the parameter needs a new crawler instance.
    cvsCheckoutDirectory = getStringParamter("checkoutDirectory");
  }

  /**
   * @param outputDir
   * @param cvsRepository
   * @param cvsModule
   * @param cvsRevision
   * @throws IOException
   * @throws BadResourceException
   * @throws InterruptedException
   */
  private void doCVSCheckout(String outputDir, String cvsRepository, String cvsModule, String cvsRevision)
    throws IOException, BadResourceException, InterruptedException {
    // Arguments go to the batch in a fixed order: output directory, repository string, an optional
    // "-r revision" pair, then the module.
    List params = new LinkedList();
    params.add(outputDir);
    params.add(cvsRepository);
    if (cvsRevision != null && cvsRevision.trim().length() > 0) { // Don't add -r if we're not
      // using a revision
      params.add("-r");
      params.add(cvsRevision);
    }
    params.add(cvsModule);

    // Because CVSRoot turns a null revision into "", the "-r" pair is added only when a real
    // revision is configured.
    ProcessRunResult prr = runBatch("doCVSCommand", (String[]) params.toArray(new String[0]));

    // A non-zero exit fails the checkout, and the message carries both output streams plus the
    // code for diagnosis.
    if (prr.getExitCode() != 0)
      throw new BadResourceException(prr.getInputMessages() + prr.getErrorMessages() + "Exit Code: " + prr.getExitCode());
  }

  public Resource getResource(URL urlPath, CrawlRootResourceDO scanRoot) throws AssetLocatorException {
    throw new AssetLocatorException(MsgMgr.dmh5580e());
  }

  /**
   * CVS Root
   */
  class CVSRoot {
    /**
     * CVS Server Access string
     */
    String cvsRepository;

    /**
     * CVS Module
     */
    String cvsModule;

    /**
     * CVS Revision
     */
    String cvsRevision;

    /**
     * CVS Server Type
     */
    String cvsServerType;

    /**
     * CVS Host Name
     */
    String cvsHostName;

    /**
     * CVS Port
     */
    String cvsPort;

    /**
     * CVS User Name
     */
    String cvsUserName;

    /**
     * CVS Password
     */
    String cvsPassword;

    /**
     * CVS Path
     */
    String cvsPath;

    /**
     * Constructor CVSRoot
     * 
     * @param serverType
     * @param hostName
     * @param port
     * @param userName
     * @param password
     * @param path
     * @param module
     * @param revision
     */
    CVSRoot(String serverType, String hostName, String port, String userName, String password, String path,
            String module, String revision) {
      // Every missing property becomes an empty string, so the repository string below can always
      // be concatenated.
      this.cvsHostName = ((hostName == null) ? "" : hostName);
      this.cvsModule = ((module == null) ? "" : module);
      this.cvsPassword = ((password == null) ? "" : password);
      this.cvsPath = ((path == null) ? "" : path);
      this.cvsPort = ((port == null) ? "" : port);
      this.cvsRevision = ((revision == null) ? "" : revision);
      this.cvsServerType = ((serverType == null) ? "" : serverType);
      this.cvsUserName = ((userName == null) ? "" : userName);

      // Format my repository string.
      this.cvsPath = cvsPath.trim();
      // Path already starts with a forward slash.
      if (this.cvsPath.startsWith("/")) {
        // Builds ":type:user:password@host:port/path", adding the "/" when the trimmed path lacks
        // one, so paths "repo" and "/repo" both end in ":port/repo".
        this.cvsRepository = ":" + cvsServerType + ":" + this.cvsUserName + ":" + cvsPassword + "@" + this.cvsHostName + ":"
          + cvsPort + cvsPath;
      } else {
        // Tack on a forward slash if it's not there.
        this.cvsRepository = ":" + cvsServerType + ":" + this.cvsUserName + ":" + cvsPassword + "@" + this.cvsHostName + ":"
          + cvsPort + "/" + cvsPath;
      }
    }

    /**
     * Constructor CVSRoot
     * 
     * @param cvsRoot
     */
    CVSRoot(CrawlRootResourceDO cvsRoot) {
      // Reads the root's "serverType", "hostname", "port", "user", "pw", "path", "module" and
      // "revision" properties, in the order the main constructor takes them.
      this(cvsRoot.getProperty("serverType"), cvsRoot.getProperty("hostname"),
           cvsRoot.getProperty("port"), cvsRoot.getProperty("user"), cvsRoot
             .getProperty("pw"), cvsRoot.getProperty("path"), cvsRoot
             .getProperty("module"), cvsRoot.getProperty("revision"));
    }

    public String toString() {
      // Joins repository, module and revision with "$", with empty strings where no value was
      // given.
      return new String(cvsRepository + "$" + cvsModule + "$" + cvsRevision);
    }
  }

  /**
   * 
   * @param crawlRoot
   * @param ctx
   * @return
   * @throws BadResourceException
   */
  public Resource init(CrawlRootResourceDO crawlRoot, AnalysisContext ctx) throws BadResourceException {

    CVSSCrawler.CVSRoot root = null;
    if ((root = new CVSSCrawler.CVSRoot(crawlRoot)) == null) {
      BadResourceException bre = new BadResourceException(MsgMgr.dmh5233e(crawlRoot.getName()));
      LoggerMgr.getMainLogger().logErr(2, bre);
      throw bre;
    }

    // The root's id keeps each checkout in its own folder, so roots never overwrite each other's
    // files.
    Integer crawlerKey = new Integer(crawlRoot.getId());

    if (crawlerKey == null) {
      BadResourceException bre = new BadResourceException(MsgMgr.dmh5583e(crawlRoot.getName()));
      LoggerMgr.getMainLogger().logErr(2, bre);
      throw bre;
    }

    // For example, checkout directory "/tmp/co" and id 42 give "/tmp/co/42".
    String rootBaseDirectory = new StringBuffer().append(cvsCheckoutDirectory).append(File.separatorChar).append(
                                                                                                                crawlerKey
                                                                                                                  .toString())
      .toString();
    File rootFile = new File(rootBaseDirectory);
    // The directory must exist before the checkout batch writes into it; an existing directory is
    // reused.
    rootFile.mkdirs();

    try {
      // Any failure, including a non-zero exit, becomes a BadResourceException naming module,
      // revision and output directory.
      doCVSCheckout(rootBaseDirectory, root.cvsRepository, root.cvsModule, root.cvsRevision);
    } catch (Exception e) {
      String param = new StringBuffer().append(root.cvsModule).append(" revision:").append(root.cvsRevision).append(
                                                                                                                    " outputDir:")
        .append(rootBaseDirectory).toString();
      BadResourceException bre = new BadResourceException(MsgMgr.dmh5582e(param), e);
      LoggerMgr.getMainLogger().logErr(2, bre);
      throw bre;
    }

    // Assemble the real path.
    // Calculate real path - one that doesn't include ".."
    try {
      // Recomputed from the canonical checkout directory so the stored path has no ".." parts;
      // trimBase in CVSSResource strips this base from file paths.
      rootBaseDirectory = new StringBuffer().append(new File(cvsCheckoutDirectory).getCanonicalPath()).append(
                                                                                                               File.separatorChar)
        .append(crawlerKey.toString()).toString();
    } catch (IOException ioe) {
      // If canonicalisation fails, the logged error is the only effect and the earlier
      // non-canonical path is kept.
      LoggerMgr.getMainLogger().logErr(2, ioe);
    }

    // Set the path attribute.
    crawlRoot.setProperty("filesystem path", rootBaseDirectory);

    // The file is the path as first built, while the base given for trimming is the canonical one.
    return new CVSSResource(rootFile, new PathAccess(rootBaseDirectory));
  }

  public ResourceIterator list(CollectionResource resource, AnalysisContext ctx) throws BadResourceException {
    // Only resources created by this crawler can be listed; anything else is rejected with its
    // description in the message.
    if (!(resource instanceof CVSSResource))
      throw new BadResourceException(MsgMgr.dmh5232e(resource.toString()));

    // Children come from the checked-out directory itself, so listing needs no further CVS calls.
    return resource.getSubResources();
  }

  /**
   * @param depth
   * @return true
   */
  protected boolean isDepthOK(int depth) {
    // No depth limit, so the whole checked-out tree is crawled.
    return true;
  }

}
