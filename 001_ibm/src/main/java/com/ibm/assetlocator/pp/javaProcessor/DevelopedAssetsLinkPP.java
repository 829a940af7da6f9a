package com.ibm.assetlocator.pp.javaProcessor;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.javaProcessor.JavaProcessorManager;
import com.ibm.assetlocator.javaProcessor.JavaProcessorManagerFactory;
import com.ibm.assetlocator.javaProcessor.bridge.BridgeManager;
import com.ibm.assetlocator.javaProcessor.javaEngine.JavaPatternEngine;
import com.ibm.assetlocator.pp.PostProcessor;
import com.ibm.assetlocator.pp.javaProcessor.bridge.java.developed.DevelopBridgeManagerImpl;
import com.ibm.assetlocator.pp.javaProcessor.runtimeEnvironment.DevelopedRuntimeEnvironmentConfig;
import com.ibm.assetlocator.tables.crawler.RuntimeEnvironmentTable;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.msg.MsgMgr;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Post-processor for developed runtime environments. It resolves a config with the developed type
 * through getValidRuntimeEnv and wraps it, together with the crawl root and this logger, in a
 * DevelopBridgeManagerImpl. If the bridge has analyzable units, it runs a JavaPatternEngine-backed
 * JavaProcessorManager with the crawl root's pattern streams. Otherwise it logs why and returns.
 */
public class DevelopedAssetsLinkPP extends AbstractAssetsLinkPP implements PostProcessor
{
   
    public void doPostProcessing(CrawlRootResourceDO crawlRoot)
        throws AssetLocatorException
    {
        logger.log(2, MsgMgr.dmh6180i());
            
        DevelopedRuntimeEnvironmentConfig validRuntime = getValidRuntimeEnv(RuntimeEnvironmentTable.RUNTIME_ENV_TYPE_DEVELOPED, crawlRoot);
        if (validRuntime == null)
        {
            logger.log(3, MsgMgr.dmh6180i());
            logger.log(3, MsgMgr.dmh6151i());
            logger.log(3, MsgMgr.dmh6182e());            
            return;
        } 
        // The config is passed as returned, without a cast; the logger is shared so the bridge
        // writes to the same log.
        BridgeManager bridgeManager = new DevelopBridgeManagerImpl(crawlRoot, validRuntime, logger);        
        
        if (bridgeManager.getAnalyzableUnitsCount() == 0)
        {
            logger.log(2, MsgMgr.dmh6180i());
            logger.log(2, MsgMgr.dmh6151i());
            // Zero analyzable units ends the call at level 2 before any pattern file is opened.
            logger.log(2, MsgMgr.dmh6181e());        
            return;
        }
         
        JavaProcessorManager jManager = JavaProcessorManagerFactory.getJavaProcessorManager(new JavaPatternEngine());
        
        // Opened only after the checks above, so the early returns leave no streams to close.
        InputStream[] is =  getAllPatterns(crawlRoot);
                   
        jManager.run(bridgeManager, is);
    }

    public List getHandledLinks()
    {
        List linksList = new LinkedList();
        linksList.add(new Short(LinksTypes.PATTERN_DETECTOR_LINK));
        
        return linksList;
    }
    
}
