/*
 * Plugs ClearCase into the crawler framework by shelling out to cleartool and turning its text
 * output into ClearCaseResource objects. init builds a ClearCaseView from the crawl root's name
 * and "viewPath" property and confirms it with "cleartool lsview". list then branches: the
 * view-level resource is expanded into VOB directories via "cleartool lsvob -short", and every
 * other resource into elements via "cleartool ls". Each "ls" line is parsed by ClearCaseElement
 * into a path and a version, and shouldAnalyze compares that version with the stored one to skip
 * unchanged elements.
 */
package com.ibm.assetlocator.crawler.clearcase;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.crawler.Crawler;
import com.ibm.assetlocator.crawler.CrawlerInfo;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.PhysicalResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.resource.CollectionResource;
import com.ibm.assetlocator.resource.ResourceIterator;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ProcessRunResult;
import com.ibm.assetlocator.util.Util;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

/**
 * Resources it creates carry the view directory and root name of their parent, so every listed
 * element keeps pointing back to the same view.
 */
public class ClearCaseCrawler extends Crawler {
  private String CT_PREFIX = "cleartool";
  private String LSVIEW_COMMAND = "lsview";

  protected static final String VIEW_PATH_PROPERTY = "viewPath";

  /**
   * Nothing in this class sets this flag, so logDebug stays silent unless it is changed here.
   */
  private boolean DEBUG = false;

  public ClearCaseCrawler(CrawlerInfo ci) {
    super(ci);
  }

  /**
   * A ClearCase resource is analyzed only when its version differs from the stored one.
   */
  protected boolean shouldAnalyze(PhysicalResourceDO resourceDO, Resource resource, AnalysisContext context)
    throws PersistencyHelperException, BadResourceException {
    // Only a differing version string triggers analysis; an identical version means the element
    // has not changed since it was stored.
    if (resource instanceof ClearCaseResource) {
      ClearCaseResource internalResource = (ClearCaseResource) resource;
      if (resourceDO.getVersion().equals(internalResource.getVersion()))
        return false;
      return true;
    }
    // Resources that are not ClearCase resources fall back to the base crawler's own change test.
    return super.shouldAnalyze(resourceDO, resource, context);
  }

  private void logDebug(String msg) {
    if (DEBUG) {
      LoggerMgr.getMainLogger().log(2, msg);
    }
  }

  /**
   * Checks that the view exists by running "cleartool lsview".
   * 
   * @param view
   * @return true if the command succeeded
   */
  private boolean checkView(ClearCaseView view) throws IOException, InterruptedException {
    String[] executeLsViewCommand = new String[3];

    int i = 0;
    executeLsViewCommand[i++] = CT_PREFIX;
    executeLsViewCommand[i++] = LSVIEW_COMMAND;
    executeLsViewCommand[i++] = view.getName();

    // runCC returns a reader only when cleartool exits with code 0, so any non-zero exit is
    // treated as a missing view.
    if (runCC(executeLsViewCommand) != null)
      return true;

    return false;
  }

  /**
   * @param crawlRoot
   * @param ctx
   * @return Resource
   * @throws BadResourceException
   */
  public Resource init(CrawlRootResourceDO crawlRoot, AnalysisContext ctx) throws BadResourceException {
    // The view path gets a trailing "/" in ClearCaseView, so name "dev" and viewPath "/views" give
    // the full path "/views/dev/".
    ClearCaseView view = new ClearCaseView(crawlRoot.getName(), new PathAccess(crawlRoot.getProperty(VIEW_PATH_PROPERTY)));
    try {
      // A view that lsview rejects becomes a BadResourceException naming the crawl root, while
      // process or interrupt failures are logged and wrapped below.
      if (checkView(view))
        return new ClearCaseResource(view);
      else
        throw new BadResourceException(MsgMgr.dmh7644e(crawlRoot.getName()));
    } catch (IOException e) {
      BadResourceException bre = new BadResourceException(MsgMgr.dmh5033e(view.getFullPath()), e);
      LoggerMgr.getMainLogger().logErr(2, bre);
      throw bre;
    } catch (InterruptedException e) {
      BadResourceException bre = new BadResourceException(MsgMgr.dmh5033e(view.getFullPath()), e);
      LoggerMgr.getMainLogger().logErr(2, bre);
      throw bre;
    }
  }

  public ResourceIterator list(CollectionResource resource, AnalysisContext ctx) throws BadResourceException {
    if (!(resource instanceof ClearCaseResource))
      throw new BadResourceException(MsgMgr.dmh7643e(resource.toString()));

    ClearCaseResource cResource = (ClearCaseResource) resource;
    // The root created in init is the only view resource, so its children are VOBs; every deeper
    // level is listed as elements.
    if (cResource.isViewResource())
      return listVobs(cResource);
    else
      return list(cResource);
  }

  /**
   * Runs a cleartool command.
   * 
   * @param command
   * @return a reader over the command's output, or null if it exited with a non-zero code
   * @throws IOException
   * @throws InterruptedException
   */
  private BufferedReader runCC(String command[]) throws IOException, InterruptedException {
    ProcessRunResult prr = null;
    logDebug("CC DEBUG - COMMAND: " + command);
    prr = Util.runProcess(command);
    logDebug("CC DEBUG - COMMAND'S OUTPUT: " + prr.getInputMessages());
    logDebug("CC DEBUG - COMMAND'S ERROR : " + prr.getErrorMessages());

    // The whole output is already captured in memory, so the returned reader never touches the
    // process; a failed command gives null, not an exception.
    if (prr.getExitCode() == 0)
      return new BufferedReader(new StringReader(prr.getInputMessages()));
    else
      return null;
  }

  /**
   * @param cResource
   * @return the elements listed under the given resource
   */
  private ResourceIterator list(ClearCaseResource cResource) throws BadResourceException {

    // View resources must go through listVobs, because "cleartool ls" on the view root would not
    // yield element lines.
    if (cResource.isViewResource())
      throw new BadResourceException();

    // The flags make cleartool print one short line per element and omit private view files, which
    // is the format ClearCaseElement expects.
    String[] executeLsCommand = new String[6];
    int i = 0;
    executeLsCommand[i++] = CT_PREFIX;
    executeLsCommand[i++] = "ls";
    executeLsCommand[i++] = "-short";
    executeLsCommand[i++] = "-visible";
    executeLsCommand[i++] = "-vob_only";
    executeLsCommand[i++] = cResource.getViewFile().getPath();

    List result = new LinkedList();
    BufferedReader inputStream = null;
    try {
      inputStream = runCC(executeLsCommand);
    } catch (Exception e) {
      BadResourceException bre = new BadResourceException(MsgMgr.dmh5033e(cResource.getViewFile().toString()), e);
      LoggerMgr.getMainLogger().logErr(2, bre);
      throw bre;
    }
    // A null reader means cleartool exited with an error, and the method then returns an empty
    // iterator rather than failing.
    if (inputStream != null) {
      String lsLine = null;
      try {
        lsLine = inputStream.readLine();
      } catch (IOException ioe) {
        lsLine = null;
      }

      // A read error ends the loop early and keeps the entries gathered so far.
      while (lsLine != null) {
        try {
          ClearCaseElement cce = new ClearCaseElement(lsLine);
          File elementFile = new File(cce.getPathNameInView());

          ClearCaseResource ccr = new ClearCaseResource(elementFile, cce.getVersion(), cResource.getRootName(), cResource
            .getViewDir());
          result.add(ccr);
        } catch (BadResourceException bre) {
          // Nothing to do over here, just skip this entry...
        }
        try {
          lsLine = inputStream.readLine();
        } catch (IOException ioe) {
          lsLine = null;
        }
      }
    }
    return new ResourceIterator(result.iterator());
  }

  /**
   * @param cResource
   * @return the VOBs visible in the view
   */
  private ResourceIterator listVobs(ClearCaseResource cResource) throws BadResourceException {
    // The view directory must exist and be listable; otherwise the VOB listing is abandoned with
    // an error.
    File viewDir = cResource.getViewFile();
    List result = new LinkedList();
    if (viewDir.isDirectory() && viewDir.list() != null) {
      String[] executeLsCommand = new String[3];
      int i = 0;
      executeLsCommand[i++] = CT_PREFIX;
      executeLsCommand[i++] = "lsvob";
      executeLsCommand[i++] = "-short";

      BufferedReader inputStream = null;
      try {
        inputStream = runCC(executeLsCommand);
      } catch (Exception e) {
        BadResourceException bre = new BadResourceException(MsgMgr.dmh5033e(cResource.getViewFile().toString()), e);
        LoggerMgr.getMainLogger().logErr(2, bre);
        throw bre;
      }
      if (inputStream != null) {
        String lsLine = null;
        try {
          lsLine = inputStream.readLine();
        } catch (IOException ioe) {
          lsLine = null;
        }

        while (lsLine != null) {
          // Drops the first character of each VOB tag because the view directory already ends in a
          // separator, so "/views/dev/" plus "/proj" becomes "/views/dev/proj".
          File vob = new File(cResource.getViewDir() + lsLine.substring(1));
          // Anything that exists as a plain file is skipped; directories and paths not found are
          // both kept as VOB resources.
          if (!vob.isFile())
            result.add(new ClearCaseResource(vob, cResource.getRootName(), cResource.getViewDir()));
          try {
            lsLine = inputStream.readLine();
          } catch (IOException ioe) {
            lsLine = null;
          }
        }
      }

      return new ResourceIterator(result.iterator());
    } else {
      logger.log(2, MsgMgr.dmh5084e());
      throw new BadResourceException(MsgMgr.dmh5033e(cResource.getViewDir()));
    }
  }

  public Resource getResource(URL urlPath, CrawlRootResourceDO scanRoot) throws AssetLocatorException {
    // Looking up a single resource by URL is not supported by this crawler and always fails.
    throw new AssetLocatorException(MsgMgr.dmh5540e());
  }

  protected boolean isDepthOK(int depth) {
    // No depth limit applies, so the crawl descends through the whole VOB tree.
    return true;
  }

  /**
   * One line of "cleartool ls" output, split into the path in the view and the version.
   */
  class ClearCaseElement {
    private String pathNameInView;

    private String version;

    final String VER_DELIMITER = "@@";

    final String SPACE_DELIMITER = " ";

    final String VER_CO_DEL = "CHECKEDOUT from ";

    ClearCaseElement(String lsLine) throws BadResourceException {
      // The "@@" separator marks where the element path ends; a line with none, or one that starts
      // with it, is rejected.
      int endIndex = lsLine.indexOf(VER_DELIMITER);

      if (endIndex > 0) {
        pathNameInView = lsLine.substring(0, endIndex);
        int verBeginIndex = 0;
        String suffix = null;

        // A checked-out element's version is the one it was checked out from, e.g.
        // "a.c@@/main/CHECKEDOUT from /main/4 Rule..." gives "/main/4".
        verBeginIndex = lsLine.indexOf(VER_CO_DEL);
        if (verBeginIndex != -1) {
          suffix = lsLine.substring(verBeginIndex + VER_CO_DEL.length());
        } else {
          // Otherwise the version follows "@@", e.g. "a.c@@/main/3 Rule: x" gives path "a.c" and
          // version "/main/3".
          verBeginIndex = lsLine.indexOf(VER_DELIMITER);
          if (verBeginIndex != -1) {
            suffix = lsLine.substring(verBeginIndex + VER_DELIMITER.length());
          }
        }

        if (suffix == null)
          throw new BadResourceException(lsLine + " no version ");

        // The version ends at the first space; with no space the rest of the line is the version.
        int verEndIndex = suffix.indexOf(SPACE_DELIMITER);
        if (verEndIndex != -1) {
          version = suffix.substring(0, verEndIndex);
        } else {
          version = suffix;
        }
      } else {
        throw new BadResourceException(lsLine);
      }
    }

    public String getPathNameInView() {
      return pathNameInView;
    }

    public String getVersion() {
      return version;
    }
  }

  class ClearCaseView {
    private String name = null;
    private String path = null;

    private void init(String name, String location) {
      path = location;
      // Adds a "/" only when the location ends in no separator, so getFullPath can join path and
      // name directly.
      if (!location.endsWith("/") && !location.endsWith(File.separator) && !location.endsWith("\\")) {
        path += "/";
      }
      this.name = name;
    }

    public ClearCaseView(String name, PathAccess location) {
      init(name, location.toString());
    }

    public String toString() {
      return name + "@[" + path + "]";
    }

    public String getName() {
      return name;
    }

    public String getLocation() {
      return path;
    }

    public String getFullPath() {
      // Always ends in "/", which ClearCaseResource relies on as its view directory and listVobs
      // uses when appending VOB tags.
      return path + name + "/";
    }
  }
}
