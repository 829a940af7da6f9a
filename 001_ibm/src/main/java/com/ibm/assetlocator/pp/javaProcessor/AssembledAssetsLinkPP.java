/*
 * Post-processor for assembled runtime environments. It resolves a config with the assembled type
 * through getValidRuntimeEnv and builds an AssembledBridgeManagerImpl over the crawl root and that
 * config. If the bridge reports analyzable units, it runs a J2eeEngine-backed JavaProcessorManager
 * with the crawl root's pattern streams. A missing config or zero units is logged and ends the
 * call without processing. getHandledLinks reports PATTERN_DETECTOR_LINK.
 */
package com.ibm.assetlocator.pp.javaProcessor;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.javaProcessor.JavaProcessorManager;
import com.ibm.assetlocator.javaProcessor.JavaProcessorManagerFactory;
import com.ibm.assetlocator.javaProcessor.bridge.BridgeManager;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.J2eeEngine;
import com.ibm.assetlocator.pp.PostProcessor;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.assembled.AssembledBridgeManagerImpl;
import com.ibm.assetlocator.pp.javaProcessor.runtimeEnvironment.AssembledRuntimeEnvironmentConfig;
import com.ibm.assetlocator.pp.javaProcessor.runtimeEnvironment.DevelopedRuntimeEnvironmentConfig;
import com.ibm.assetlocator.tables.crawler.RuntimeEnvironmentTable;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.msg.MsgMgr;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class AssembledAssetsLinkPP extends AbstractAssetsLinkPP implements PostProcessor
{
    public void doPostProcessing(CrawlRootResourceDO crawlRoot)
        throws AssetLocatorException
    {
        logger.log(2, MsgMgr.dmh6190i());

		DevelopedRuntimeEnvironmentConfig validRuntime = getValidRuntimeEnv(RuntimeEnvironmentTable.RUNTIME_ENV_TYPE_ASSEMBELED, crawlRoot);
        if (validRuntime == null)
        {
            // With no matching config, the start message and two further messages are logged at
            // level 3, and nothing is processed.
            logger.log(3, MsgMgr.dmh6190i());
            logger.log(3, MsgMgr.dmh6151i());
            logger.log(3, MsgMgr.dmh6182e());            
            return;
        } 
        // The cast requires the config manager to return an AssembledRuntimeEnvironmentConfig for
        // the assembled type; any other subtype throws ClassCastException here.
        BridgeManager bridgeManager = new AssembledBridgeManagerImpl(crawlRoot, (AssembledRuntimeEnvironmentConfig)validRuntime);
        
        if (bridgeManager.getAnalyzableUnitsCount() == 0)
        {
            logger.log(2, MsgMgr.dmh6190i());
            logger.log(2, MsgMgr.dmh6151i());
            // The message argument puts the crawl root name on both sides of " -> ", for example
            // "root1 -> root1".
            logger.log(2, MsgMgr.dmh6193e(crawlRoot.getName() + " -> " + crawlRoot.getName ()));
                
            return;
        }
        
        JavaProcessorManager jManager =
                JavaProcessorManagerFactory.getJavaProcessorManager(new J2eeEngine());
        
        // Patterns are opened only after both checks pass, so an early return never leaves streams
        // open.
        InputStream[] is = getAllPatterns(crawlRoot);
        
        jManager.run(bridgeManager, is);
    }
    
    public List getHandledLinks()
    {
        List linksList = new LinkedList();
        linksList.add(new Short(LinksTypes.PATTERN_DETECTOR_LINK));
        
        return linksList;
    }
    
}
