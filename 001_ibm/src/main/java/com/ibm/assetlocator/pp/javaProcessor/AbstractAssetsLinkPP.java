/*
 * Base class for asset-link post-processors, with two helpers that subclasses call in order.
 * getValidRuntimeEnv resolves a runtime environment config for the requested assets type, or
 * returns null so the caller can stop early. getAllPatterns then opens one stream for each pattern
 * registered for the crawl root's runtime environment. Both results are handed to a
 * JavaProcessorManager by the subclass. supportIncremental always reports true.
 */
package com.ibm.assetlocator.pp.javaProcessor;

import com.ibm.assetlocator.AssetLocatorApplication;
import com.ibm.assetlocator.PatternRegistration;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.PatternDO;
import com.ibm.assetlocator.crawler.persistencyObjects.RuntimeEnvDO;
import com.ibm.assetlocator.crawler.persistencyObjects.SiteResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.pp.AbstractPP;
import com.ibm.assetlocator.pp.javaProcessor.runtimeEnvironment.DevelopedRuntimeEnvironmentConfig;
import com.ibm.assetlocator.pp.javaProcessor.runtimeEnvironment.RuntimeEnvironmentConfigManager;
import com.ibm.assetlocator.util.AssetLocatorException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractAssetsLinkPP extends AbstractPP
{
   private SiteResourceDO site = AssetLocatorApplication.getInstance().getSite();
    protected final static String SEPARATOR = "-";
    
    protected final static String DELIMITER = ",";
   
    protected InputStream[] getAllPatterns(CrawlRootResourceDO pCrawlRootDO)
        throws AssetLocatorException
    {
        // With no runtime environment, the method returns an empty array rather than null, so
        // callers run with zero patterns.
        InputStream[] res = new InputStream[0];
        RuntimeEnvDO runtimeEnvDo = pCrawlRootDO.getRuntimeEnv();
        if (runtimeEnvDo == null)
        {
            return res;
        }
        
        PatternDO[] allPatterns = PatternDO.getAllInstances(runtimeEnvDo);
            
        res = new InputStream[allPatterns.length];
        String[] names = new String[allPatterns.length];
        
        for (int i = 0; i < allPatterns.length; i++)
        {
            try
            {
                res[i] = PatternRegistration.getPatternFileAsStream(allPatterns[i].getName());
            }
            catch (FileNotFoundException e)
            {
                // A missing pattern file closes the streams already opened at earlier indexes
                // before the wrapped exception is thrown. For example, a failure at i = 2 closes
                // res[0] and res[1]. Errors from close are ignored so that the original
                // FileNotFoundException is still the one reported.
                for (int j = 0; j < i; j++)
                {
                    if (res[j] != null)
                    {
                        try
                        {
                            res[j].close();
                        }
                        catch (IOException ignored)
                        {
                        }
                    }
                }
                throw new AssetLocatorException(e);
            }
        }
        
        return res;
    }
    
    protected DevelopedRuntimeEnvironmentConfig getValidRuntimeEnv(int assetsType, CrawlRootResourceDO crawlRoot)
        throws PersistencyHelperException, ResourceDOException, AssetLocatorException
    {
        DevelopedRuntimeEnvironmentConfig res = null;
        // A missing or empty "filesystem path" property leaves runtimeEnvDo null, so the method
        // returns null without looking up the runtime environment.
        String filesystemPath = crawlRoot.getProperty("filesystem path");
        RuntimeEnvDO runtimeEnvDo = null;
        if ((filesystemPath != null) && (!filesystemPath.equalsIgnoreCase("")))
        {   
           runtimeEnvDo = crawlRoot.getRuntimeEnv();
        }
      
        // A runtime environment of a different type than assetsType yields null, the same result
        // as having no environment.
        if (runtimeEnvDo != null && runtimeEnvDo.getType() != assetsType)
        {
             
        }
        else if (runtimeEnvDo != null)
        {
            // Reached only when the crawl root has a path and its runtime environment type equals
            // assetsType.
            res = RuntimeEnvironmentConfigManager.getRuntimeEnvironmentConfig(assetsType, runtimeEnvDo);
        }
        return res;
    }
    
    public boolean supportIncremental()
    {
        return true;
    }
}
