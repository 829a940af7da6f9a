/*
 * Records a URL mapping for an analyzed resource when action() runs. The constructor fixes the URL
 * space, resolving space 0 from the context's crawl root. action() reads the WAR/EAR containment
 * type from the same context, translates the path into a mapping and adds it through
 * UrlMappingManager.
 */
package com.ibm.assetlocator.analyzer;

import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.pp.AssetID;
import com.ibm.assetlocator.tablemanagers.UrlMappingManager;
import com.ibm.assetlocator.util.AssetLocatorException;

public class UrlMappingFunctor implements AnalyzedResourceFunctor {

	private AnalyzedResourceDO resource = null;
	private Short urlSpace = null;
	private AnalysisContext context = null;
	private String path = null;

	public UrlMappingFunctor(Short urlSpace, String resourceDescription, AnalyzedResourceDO resource, AnalysisContext context, String path) {
		
		// url space 0 is replaced by the negated crawl root id
		if (urlSpace.intValue() == 0) {
			// Only reached for space 0, which needs a "Crawl Root Object" in the context; for
			// example, crawl root id 7 gives URL space -7.
			CrawlRootResourceDO crrd = (CrawlRootResourceDO) context.getContext("Crawl Root Object");
			int crawlRootId = crrd.getId();
			urlSpace = new Short((short)(-crawlRootId));
		}
		
		this.urlSpace = urlSpace;
		this.resource = resource;
		this.context = context;
		this.path = path;
	}
	public void action() throws AssetLocatorException{
		Short containment = (Short)context.getContext("WAR_EAR_CONTAINMENT_TYPE");
		if (containment==null)
			containment = new Short(UrlMappingManager.CONTAINMENT_OUTSIDE_WAR); // for crawler resources
		// The mapping points back at the resource by pairing its table ID with its id.
		UrlMappingManager.UrlMapping urlMapping = UrlMappingManager.TranslateUrlMapping(urlSpace, path, context, containment, new AssetID(resource.getTableID(), resource.getId()));
		UrlMappingManager.addUrlMapping(urlMapping);
	}
}
