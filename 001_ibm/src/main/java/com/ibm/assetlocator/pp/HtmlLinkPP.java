/*
 * Links each HTML asset of a crawl root to the targets of its hyperlinks and file references, and
 * keeps counts for the run. doPostProcessing reads the asset rows of DMH_HTML. For each row it
 * gets the asset's location and makes sure the base URL ends in a slash. It then passes the row's
 * ids and URLs to the inherited iterateFrefsHyperLinks, which works on the DMH_HTML_HYPER_LNK and
 * DMH_HTML_FREFS tables. The loop ends early when the post processor status becomes 3, and the
 * statistics are reported once after the loop.
 */
package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.tablemanagers.UrlMappingManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.OrderedPair;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Post Processor for html resources 
 */
public class HtmlLinkPP extends AbstractHyperLinkPP implements PostProcessor
{
    /**
     * The order of these columns sets how the loop reads each row: asset id, physical id, base
     * URL, then URL space. Reordering them would break the casts.
     */
    String[] selectColumns1 = {"ASSET_ID", "PHYSICAL_ID", "BASE_URL", "URL_SPACE" };

    public void doPostProcessing(CrawlRootResourceDO crawlRoot) throws AssetLocatorException
    {
        PPStatistics stat = new PPStatistics("Html");
        stat.startPP();
        DbTable htmlTable;
        
        htmlTable = DbAdmin.getMetaData().getTable("DMH_HTML");
        short htmlTableKey = TablesManager.getKeyForTable("DMH_HTML");
        // The index 0 is only a placeholder. The loop writes each row's asset id into this one
        // object instead of making a new one per row.
        AssetID sourceAssetId = new AssetID(htmlTableKey, 0);        

        // get all html assets from table "DMH_HTML"
        Iterator results1 = getAllAssetsForCrawlRoot(htmlTable,null, selectColumns1,crawlRoot);

        // status 3 means post processing was canceled
        while (results1.hasNext() &&PostProcessorManager.getPostProcessorStatus()!=3)
        {
            Object[] htmlRecord = (Object[])results1.next();
            int i = 0;
            sourceAssetId.index = ((Integer) htmlRecord[i++]).intValue();
            Integer physicalId = (Integer) htmlRecord[i++];
            // The cast is followed by trim, so a null BASE_URL value would throw here.
            String htmlBaseUrl = ((String) htmlRecord[i++]).trim();
            short htmlUrlSpace = ((Integer) htmlRecord[i++]).shortValue();

            String path = getContainerPath(physicalId);
            String htmlAbsoluteUrl = null;
            String htmlAbsoluteDir = null;

            // URL space 0 is the file source case, where the container path is used as the
            // directory and htmlAbsoluteUrl stays null.
            if (htmlUrlSpace == 0)
                // File Source
                htmlAbsoluteDir = path;
            else
            {
                // Web Source.
                // strip the last path segment but keep its separator
                htmlAbsoluteUrl = UrlMappingManager.getUrlForAsset(sourceAssetId);
                htmlAbsoluteDir = htmlAbsoluteUrl.replaceAll("[@/\\\\][^@/\\\\]+$", "");
                if (htmlAbsoluteDir.length() != htmlAbsoluteUrl.length())
                    htmlAbsoluteDir += htmlAbsoluteUrl.charAt(htmlAbsoluteDir.length());
            }
            stat.filesProcessed++;

            // Assure that the htmlBaseUrl  ends with trailing '/'
            if (htmlBaseUrl.length()>0 && htmlBaseUrl.charAt(htmlBaseUrl.length() - 1) != '/')
                htmlBaseUrl = htmlBaseUrl + "/";

            OrderedPair result = iterateFrefsHyperLinks("DMH_HTML_HYPER_LNK",
                                              "DMH_HTML_FREFS",sourceAssetId,  physicalId, htmlUrlSpace,
                                              htmlAbsoluteUrl, htmlBaseUrl);
            // In the returned pair, the first element is added to the broken reference count and
            // the second to the processed link count.
            stat.brokenRefs += ((Integer)result.getFirst()).intValue();
            stat.linksProcessed += ((Integer)result.getSecond()).intValue();
        }
        stat.reportStatistics();
    }
    
    /**
     * Builds a new list on each call holding the 30 HTML link type codes, boxed as Short, that
     * this processor handles.
     */
    public List getHandledLinks() {
    	List linksList = new LinkedList();
    	linksList.add(new Short(LinksTypes.LINK_HTML_A_HREF));
    	linksList.add(new Short(LinksTypes.LINK_HTML_APPLET));
    	linksList.add(new Short(LinksTypes.LINK_HTML_AREA_HREF));
    	linksList.add(new Short(LinksTypes.LINK_HTML_AUTHOR_URL));
    	linksList.add(new Short(LinksTypes.LINK_HTML_BGSOUND_SRC));
    	linksList.add(new Short(LinksTypes.LINK_HTML_EMBED_CODE));
    	linksList.add(new Short(LinksTypes.LINK_HTML_EMBED_CODEBASE));
    	linksList.add(new Short(LinksTypes.LINK_HTML_EMBED_PLUGINSPAGE));
    	linksList.add(new Short(LinksTypes.LINK_HTML_EMBED_PLUGINSURL));
    	linksList.add(new Short(LinksTypes.LINK_HTML_EMBED_SRC));
    	linksList.add(new Short(LinksTypes.LINK_HTML_FORM_ACTION));
    	linksList.add(new Short(LinksTypes.LINK_HTML_FRAME_LONGDESC));
    	linksList.add(new Short(LinksTypes.LINK_HTML_FRAME_SRC));
    	linksList.add(new Short(LinksTypes.LINK_HTML_IFRAME_SRC));
    	linksList.add(new Short(LinksTypes.LINK_HTML_IMG_DYNSRC));
    	linksList.add(new Short(LinksTypes.LINK_HTML_IMG_LONGDESC));
    	linksList.add(new Short(LinksTypes.LINK_HTML_IMG_LOWSRC));
    	linksList.add(new Short(LinksTypes.LINK_HTML_IMG_SRC));
    	linksList.add(new Short(LinksTypes.LINK_HTML_IMG_USEMAP));
    	linksList.add(new Short(LinksTypes.LINK_HTML_INPUT_IMAGE_SRC));
    	linksList.add(new Short(LinksTypes.LINK_HTML_LINK_HREF));
    	linksList.add(new Short(LinksTypes.LINK_HTML_OBJECT_CODEBASE));
    	linksList.add(new Short(LinksTypes.LINK_HTML_OBJECT_DATA));
    	linksList.add(new Short(LinksTypes.LINK_HTML_OBJECT_USEMAP));
    	linksList.add(new Short(LinksTypes.LINK_HTML_SCRIPT_SRC));
    	linksList.add(new Short(LinksTypes.LINK_HTML_STYLE_IMPORT_URL));
    	linksList.add(new Short(LinksTypes.LINK_HTML_TABLE_BACKGROUND));
    	linksList.add(new Short(LinksTypes.LINK_HTML_TD_BACKGROUND));
    	linksList.add(new Short(LinksTypes.LINK_HTML_TH_BACKGROUND));
    	linksList.add(new Short(LinksTypes.LINK_HTML_TR_BACKGROUND));

    	return linksList;
    }
      
 	/**
 	 * Reports that incremental processing is supported.
 	 */
 	public boolean supportIncremental() {
		return true; 
	}
}
