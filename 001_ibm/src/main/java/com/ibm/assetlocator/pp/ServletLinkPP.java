/*
 * Links each servlet asset of a crawl root to its implementing class or, when no class is given,
 * to the JSP asset its row names. For every DMH_SERVLET row it first finds the servlet's class
 * scope. A non-blank class name goes to connectBytecodeClass. Otherwise the JSP path is resolved
 * to a physical resource inside the servlet's physical resource, then through getJspForPhysical to
 * a DMH_JSP asset that RefsManager.addRef links. A failure on one row is logged and the loop moves
 * on, and the totals are reported at the end.
 */
package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.PhysicalResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.scopespace.JavaClassScopeSpace;
import com.ibm.assetlocator.scopespace.ScopeSpace;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssetLocatorException;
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

/**
 * Servlet link post-processor
 */
public class ServletLinkPP extends AbstractPP implements PostProcessor {

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.assetlocator.pp.PostProcessor#doPostProcessing(CrawlRootResourceDO)
     */
    public void doPostProcessing(CrawlRootResourceDO crawlRoot)
        throws AssetLocatorException {

        PPStatistics stat = new PPStatistics("Servlet");
        stat.startPP();

        DbTable servletTable = DbAdmin.getMetaData().getTable("DMH_SERVLET");
        short servletTableKey = TablesManager.getKeyForTable("DMH_SERVLET");
        short jspTableKey = TablesManager.getKeyForTable("DMH_JSP");
        // Both IDs are reused across rows: the servlet ID takes each row's index, and the JSP ID
        // is replaced by each lookup result.
        AssetID servletAssetId = new AssetID(servletTableKey, 0);
        AssetID jspAssetId = new AssetID(jspTableKey, 0);
        
        String extendedJspFile = null;
                
        // Read by position below: 0 is the asset ID, 1 the physical ID, 2 the class and 3 the JSP
        // path.
        String[] selectColumns1 = {
            "ASSET_ID",
            "PHYSICAL_ID",
            "IMPLEMENTING_CLASS",
            "IMPLEMENTING_JSP" };

        Iterator resultsIterator1 = getAllAssetsForCrawlRoot(servletTable, 
                                                             null, 
                                                             selectColumns1, 
                                                             crawlRoot);
        // status 3: post processing is being aborted
        while (resultsIterator1.hasNext() &&
                PostProcessorManager.getPostProcessorStatus() != 3) {
            try {

                stat.filesProcessed++;
                Object[] servletRecord = (Object[]) resultsIterator1.next();
                int index = ((Integer) servletRecord[0]).intValue();
                Integer physical_id = (Integer) servletRecord[1];
                String servletClass = (String) servletRecord[2];
                String jspFile = (String) servletRecord[3];
                servletAssetId.index = index;

                ScopeSpace servletScope =
                    JavaClassScopeSpace.findScope(servletAssetId);
                // This check comes before the class-or-JSP choice, so a servlet without a scope is
                // logged and skipped even when it names only a JSP.
                if (servletScope == null)
                    throw new BadResourceException(
                        MsgMgr.dmh7612e(servletClass));

                // A blank or whitespace-only class selects the JSP path; if the JSP value is also
                // null or empty, the row makes no link and adds no link count.
                if ((servletClass == null) || (servletClass.trim().equals(""))) {
                    if (jspFile != null && !jspFile.equals("")) {
                        Integer jspPhysicalId =
                            PhysicalResourceDO.getInnerResourceId(
                                physical_id,
                                new PathAccess(jspFile),
                                false);
                            
                        if (jspPhysicalId == null) {
                            // When the first lookup fails, the extension is added for a second
                            // try, so "login" is retried as "login.jsp"; a path already ending in
                            // .jsp is retried unchanged.
                            if (!jspFile.endsWith(".jsp")) {
                                extendedJspFile = jspFile + ".jsp";
                            } else 
                                extendedJspFile = jspFile;
                                
                            jspPhysicalId =
                                PhysicalResourceDO.getInnerResourceId(
                                    physical_id,
                                    new PathAccess(extendedJspFile),
                                    false);
                        }
                            
                        // A file found by neither lookup throws before linksProcessed rises, so it
                        // is logged but counted neither as a link nor as a broken reference.
                        if (jspPhysicalId == null) {
                            throw new BadResourceException(
                                MsgMgr.dmh6141e(jspFile));
                                }
                            
                                jspAssetId = getJspForPhysical(jspPhysicalId);
                                stat.linksProcessed++;
                                // A physical resource with no DMH_JSP row counts as broken;
                                // continue skips addRef and goes to the next servlet.
                                if (jspAssetId == null) {
                                    stat.brokenRefs++;
                                    continue;
                                }
                            
                                RefsManager.addRef(
                                    servletAssetId,
                                    jspAssetId,
                                    LinksTypes.LINK_SERVLET_JSP_FILE);
                            }
                        } else {
                            // Both outcomes count one processed link; only a failed connection
                            // also counts as broken.
                            if (connectBytecodeClass(
                                    servletScope,
                                    servletClass,
                                    servletAssetId,
                                    LinksTypes.LINK_SERVLET_BYTECODE_CLASS)) {
                                    stat.linksProcessed++;
                                } else {
                                    stat.linksProcessed++;
                                    stat.brokenRefs++;
                                }
                            }
                        } catch (BadResourceException e) {
                            // Logging at level 2 and continuing keeps one bad servlet from ending
                            // the whole pass.
                            LoggerMgr.getMainLogger().logErr(
                                2,
                                e);
                                continue;
                            }
                        }
        stat.reportStatistics();
    }

    /**
     * Returns the DMH_JSP asset whose PHYSICAL_ID equals physicalId, taking ASSET_ID from the
     * single row getTableValues returns, or null when that call returns null; the DMH_JSP table
     * key makes the result a JSP asset ID.
     */
    protected AssetID getJspForPhysical(Integer physicalId)
        throws PersistencyHelperException {

        Map constraintMapJsp = new HashMap();
        DbTable jspTable = DbAdmin.getMetaData().getTable("DMH_JSP");
        constraintMapJsp.put("PHYSICAL_ID", physicalId);

        Object[] result =
            persistencyHelper.getTableValues(
                constraintMapJsp, 
                jspTable, 
                new String[] { "ASSET_ID" });

        if (result == null)
            return null;
        AssetID resultId =
            new AssetID(
                TablesManager.getKeyForTable("DMH_JSP"),
                ((Integer) result[0]).intValue());
        return resultId;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.ibm.assetlocator.pp.PostProcessor#getHandledLinks()
     */
    public List getHandledLinks() {
        // One link type per branch of doPostProcessing.
        List linksList = new LinkedList();
        linksList.add(new Short(LinksTypes.LINK_SERVLET_BYTECODE_CLASS));
        linksList.add(new Short(LinksTypes.LINK_SERVLET_JSP_FILE));
        return linksList;
    }

    public boolean supportIncremental(){
        return true;
    }
}
