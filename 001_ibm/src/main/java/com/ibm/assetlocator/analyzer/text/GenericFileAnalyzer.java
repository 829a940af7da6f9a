/*
 * Produces one analyzed record for any file resource without reading its contents. The record is
 * built from the resource's URI and physical ID. A UrlMappingFunctor is attached to run after the
 * record is stored, and the file part of the unique ID is kept as the NAME feature. The analyzer
 * accepts every file and never changes the context.
 */
package com.ibm.assetlocator.analyzer.text;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.UrlMappingFunctor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.FileDescriptor;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.Util;

public class GenericFileAnalyzer extends Analyzer  {


	public GenericFileAnalyzer(AnalyzerDescriptor ad) {
		super(ad);
	}

	/**
	 * Indicate whether the analyzer may change the CrawlerContext
	 */
	public boolean isAnalyzerChangingContext(){
		return false;
	}

	/**
	 * @see com.ibm.assetlocator.analyzer.Analyzer#analyzeResource(ResourceDescriptor, AnalysisContext)
	 */
	public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc, AnalysisContext context)	throws BadResourceException {
		// Only Resource instances carry the URI and unique ID used below, so any other descriptor
		// fails this precondition.
		AssertUtil.pre(( resourceDesc instanceof Resource ), 
			new StringBuffer().append("Not a Resource").append(resourceDesc.getClass().getName()).toString());
		
		Resource resource = (Resource) resourceDesc;

		AnalyzedResourceCollection analyzedResourceCollection = new AnalyzedResourceCollection();

		//		Add the AnalyzedResource for the file
	    AnalyzedResourceDO ar = new AnalyzedResourceDO(this,getURI(resourceDesc), getPhysicalID(resourceDesc,context), context);
		
        //reading the URLSPACE configuration from the context
        Short urlSpace = null;
        // When the context holds no URLSPACE entry, 0 is used. Otherwise the stored value must be
        // a Short, or the cast throws ClassCastException.
        if (context.getContext("URLSPACE") == null) //default value
        {
            urlSpace = new Short((short) 0);
        } else
        {
            urlSpace = (Short) context.getContext("URLSPACE");
        }
 
        // The internal path is what Util.getInternalPath derives from the URI and "war". The
        // mapping functor receives it along with the URL space and unique ID, and it runs only
        // after the record has been stored.
        String URI=getURI(resource);
        String internalPath=Util.getInternalPath(URI, "war");
        //add a postStoringFunctor to realize the URL mapping
        ar.addPostStoringFunctor(new UrlMappingFunctor(urlSpace, resourceDesc.getUniqueID(), ar, context, internalPath));
        
        // NAME is the file part of the unique ID as returned by Util.getFileFromPath.
        ar.setSemanticFeature("NAME", Util.getFileFromPath(resource.getUniqueID()));
        
        analyzedResourceCollection.addAnalyzedResource(ar);

		return analyzedResourceCollection;

	}

	/**
	 * Takes every file descriptor, so this analyzer can serve as a fallback for files that no more
	 * specific analyzer claims.
	 */
	public boolean canAnalyze(FileDescriptor resource) {
		return true;
	}
}
