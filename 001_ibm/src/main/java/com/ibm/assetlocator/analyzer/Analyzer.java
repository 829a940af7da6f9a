package com.ibm.assetlocator.analyzer;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.ActivityLogDO;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContextExistenceException;
import com.ibm.assetlocator.crawler2analyzer.FileDescriptor;
import com.ibm.assetlocator.crawler2analyzer.IDsMapping;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.xml.XPathUtil;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.wsaa.util.ConfigMgr;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Main class for all analyzers
 */

public abstract class Analyzer extends AnalyzerConstants {
    public static String AA_CHILD_LIST_CONTEXT = "AA_CHILD_LIST_CONTEXT";
    
    protected AnalyzerManager analyzerManager = null;
    private AnalyzerDescriptor analyzerDescriptor = null;

    /**
     * Constructor
     * @param ad
     */
    public Analyzer (AnalyzerDescriptor ad) {
        analyzerDescriptor = ad;
        // If the singleton cannot be obtained, the error is only logged and analyzerManager stays
        // null. The log methods and extension lookup depend on it.
        try {
            analyzerManager = AnalyzerManager.getSingleton();
        } catch (Exception e) {
            LoggerMgr.getMainLogger().logErr(1, e);
        }
    }
    
    /**
    * Does this analyzer of this type work for the given FileDescriptor?
    * By default, this is false.
    * subclasses wishing to support this feature should override this.
    * @return
    */
    public boolean canAnalyze(FileDescriptor resource) {
        return false;
    }

    /**
     * Reset the state of this analyzer. By default this does nothing; it is a hook
     * for analyzers that have something special they want to do.
     */
    public void resetState() {
    }

    /**
     * Is this analyzer expected to have changes on the context? For example, an
     * archive analyzer will be expected to change the context.
     * @return
     */
    public abstract boolean isAnalyzerChangingContext();
    
    /**
     * Get the type of this analyzer
     * @return
     */
    public String getType() {
        return analyzerDescriptor.getAnalyzerType();
    }

    /**
     * Get the analyzer description
     * @return
     */
    public AnalyzerDescriptor getAnalyzerDescriptor() {
      return analyzerDescriptor;
    }

    protected CrawlRootResourceDO getCrawlRoot(AnalysisContext context) {
        return (CrawlRootResourceDO) context.getContext("Crawl Root Object");
    }

    /**
     * Get string parameter for the analyzer
     * @param parameter
     * @return
     */
    protected String getStringParameter(String parameter) {
        return ConfigMgr.get("Analyzers." + getType() + "." + parameter);
    }

    /**
     * Analyze resource
     * @param resourceDescriptor
     * @param context
     * @return
     * @throws BadResourceException
     * @throws PersistencyHelperException
     */
    public abstract AnalyzedResourceCollection analyzeResource(
        ResourceDescriptor resourceDescriptor, AnalysisContext context)
        throws BadResourceException, PersistencyHelperException;
    
    /**
     * Return one-by-one all the aa children of the given container
     * @param pParentAnalyzedResourceDO parent
     * @param pContext analysis context
     * @return next aa child , null if no more children
     * @throws BadResourceException 
     */
    public AdditionalAnalysis getNextAddAnalysysChild(
        AnalyzedResourceDO pParentAnalyzedResourceDO, AnalysisContext pContext)
        throws BadResourceException {
        AdditionalAnalysis aaChild = null;
        // The iterator is created from the first parent seen with this context and is cached
        // there. Later calls continue it and ignore pParentAnalyzedResourceDO. Null means it is
        // exhausted.
        Iterator iter = (Iterator) pContext.getContext(AA_CHILD_LIST_CONTEXT);
        if (iter == null) {
            iter = pParentAnalyzedResourceDO.getAdditionalAnalysis().iterator();
            pContext.setContextOverride(AA_CHILD_LIST_CONTEXT, iter);
        }
        if (iter != null && iter.hasNext()) {
            aaChild = (AdditionalAnalysis) iter.next();
        }
        return aaChild;
    }

    /**
     * Return string representation of the resource id
     * @param desc resource descriptor
     * @return uniqueID
     * @throws BadResourceException 
     */
    protected final String getURI(ResourceDescriptor desc) throws BadResourceException {
      return desc.getUniqueID();
    }
    
    /** 
     * Get the physical ID for a resource from the descriptor ids mapping held in
     * the context. If the context has no such mapping, an error will be thrown.
     * @param desc
     * @param context
     * @return
     * @throws BadResourceException
     */
    protected final Integer getPhysicalID(ResourceDescriptor desc, AnalysisContext context) throws BadResourceException {
        try {
            // The key is spelled "DESCRIPTOERS_IDS" and must match the entry as stored. A missing
            // mapping becomes a BadResourceException.
            IDsMapping mapping = (IDsMapping) context.getContextSure("DESCRIPTOERS_IDS");
            return mapping.getResourceID(desc.getUniqueID());
        }
        catch (AnalysisContextExistenceException e) {
            throw new BadResourceException(MsgMgr.dmh5190e(desc.getUniqueID()), e);
        }
    }

    /**
     * Log an analysis error
     * @param resourceID
     * @param message
     * @param context
     */
    public void logAnalysisError( String resourceID, WsaaMessage message, AnalysisContext context) {
        try {
            // A missing mapping is only logged here, and no activity log entry is written.
            IDsMapping mapping = (IDsMapping) context.getContextSure("DESCRIPTOERS_IDS");
            Integer physicalID = mapping.getResourceID(resourceID);
            logAnalysisError(physicalID, resourceID, message, context);
        }
        catch (AnalysisContextExistenceException e) {
            log(e);
        }
    }
    
    /**
     * Log an analysis error
     * @param physicalID
     * @param uri
     * @param message
     * @param context
     */
    public void logAnalysisError (   Integer physicalID,
														 String uri,
														 WsaaMessage message,
														 AnalysisContext context) {

        // Persistence failures are logged and never propagate, so error reporting cannot abort the
        // analysis.
        try {					 
            if (message == null)
                message = MsgMgr.dmh5056e(uri);
            ActivityLogDO.storeInstanceIntoDb (9,
										   physicalID,
										   "DSCAN",
										   "",
										   8,
										   message.toString());
            }
            catch (ResourceDOException e) {
                log(e);
            }
            catch (PersistencyHelperException e) {
                log(e);
            }
      }

    protected void log(String message) {
        analyzerManager.getLogger().log(2, message);
    }

    protected void log(Throwable t) {
        analyzerManager.getLogger().logErr(2, t);
    }
    
    protected void logErr(String message) {
        analyzerManager.getLogger().logErr(2, message);
    }

    protected void logErr(Throwable t) {
        analyzerManager.getLogger().logErr(2, t);
    }

    protected void logErr(String message, Throwable t) {
        analyzerManager.getLogger().logErr(2, message, t);
    }
    
    protected static String getXPathStringProperty(Element element, String propertyName1, String propertyName2) throws AssetLocatorException
    {
        // The second property is consulted only when the first is null, not when it is empty.
        String result = XPathUtil.getStringProperty(element, propertyName1);
        if (result == null) {
            result = XPathUtil.getStringProperty(element, propertyName2);
        }

        return result;
    }
}
