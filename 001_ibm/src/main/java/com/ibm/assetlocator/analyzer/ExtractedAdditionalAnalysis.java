/*
 * Wraps content extracted from another resource so it can be queued as an additional analysis. The
 * constructors capture the bytes, name, timestamp and invoking resource; analyzeResource turns
 * them into an ExtractedAdditionalAnalysisResource for the AnalyzerManager; getId builds an
 * identifier from the invoking resource and the name.
 */
package com.ibm.assetlocator.analyzer;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.CrawlerOperations;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.extractor.Converter;
import com.ibm.assetlocator.extractor.ExtractedAdditionalAnalysisResource;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.InputStream;
import java.util.Date;

public class ExtractedAdditionalAnalysis extends AdditionalAnalysis {

    protected String                    name           = null;
    protected byte[]                    bytes          = null;
    protected ResourceDescriptor        invokingResource = null;
    protected Date                      lastUpdatedOn  = null;
    
    /**
     * Hands the stream to Converter.getBytes while constructing and keeps only the returned bytes,
     * so the stream is not needed when analysis runs later.
     */
    public ExtractedAdditionalAnalysis(InputStream is, String name, java.util.Date lastUpdatedOn, ResourceDescriptor invokingResource, short subType, AnalysisContext context) throws BadResourceException {
        super(subType, context);
        this.name = name;
        this.bytes = Converter.getBytes(is);
        this.invokingResource = invokingResource;
        this.lastUpdatedOn = lastUpdatedOn;
    }
    
    /**
     * Keeps a reference to the caller's array, not a copy, so later changes by the caller are seen
     * here.
     */
    public ExtractedAdditionalAnalysis(byte[] bytes, String name, java.util.Date lastUpdatedOn, ResourceDescriptor invokingResource, short subType, AnalysisContext context) throws BadResourceException {
        super(subType, context);
        this.name = name;
        this.bytes = bytes;
        this.invokingResource = invokingResource;
        this.lastUpdatedOn = lastUpdatedOn;
    }

	public AnalyzedResourceCollection analyzeResource(CrawlerOperations crawlerOperations,AnalyzerManager analyzerManager) throws com.ibm.assetlocator.util.AssetLocatorException {
        ExtractedAdditionalAnalysisResource extractedResource = new ExtractedAdditionalAnalysisResource(bytes, invokingResource, lastUpdatedOn, name);
        if (extractedResource == null) {
            throw new AssetLocatorException(MsgMgr.dmh5010e(name));
        }
	    // context is the one held by the superclass, passed through unchanged.
	    return analyzerManager.analyzeResource(crawlerOperations, extractedResource,  context);
	}

    /* Extracted resources have no children to analyze. */
    public void analyzeChildren(CrawlerOperations crawlerOperations,AnalyzerManager analyzerManager,AnalyzedResourceCollection newAnalyzedResourceCollection) {}

    public String getId() {
        String id;
        try {
            // Joining the unique id, the configured extractor separator and the name gives
            // same-named extractions from different resources different ids.
            id = new StringBuffer().append(invokingResource.getUniqueID()).append(ConfigMgr.get("InternalConfiguration.SeparatingChars.EXTRACTOR_SEPARATOR")).append(name).toString();
        }
        catch (BadResourceException e) {
            // If the invoking resource cannot give its unique id, the name alone is the id.
            id = name;
        }
        return id;
}
}
