/*
 * Template post-processor for WebSphere cells. doPostProcessing opens every pattern file named in
 * the Scanners.WAS_General.PatternFiles setting, then reads the crawl root's cells from the
 * DMH_W4AECELL table using the filter from getCellFilter. For each cell it gets a bridge from
 * getBridgeManager and runs a J2eeEngine-backed manager with the same pattern streams. Subclasses
 * supply the filter, the bridge and the log message, which is written before and after the run
 * together with the elapsed seconds.
 */
package com.ibm.assetlocator.pp.javaProcessor;

import com.ibm.assetlocator.AssetLocatorApplication;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.JavaProcessorManager;
import com.ibm.assetlocator.javaProcessor.JavaProcessorManagerFactory;
import com.ibm.assetlocator.javaProcessor.bridge.BridgeManager;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.J2eeEngine;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.patterns.PatternsConfigConsts;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.pp.AbstractPP;
import com.ibm.assetlocator.pp.PostProcessor;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public abstract class WASLinkPP extends AbstractPP implements PostProcessor
{
    public void doPostProcessing(CrawlRootResourceDO crawlRoot)
		throws AssetLocatorException
	{
		long startTime = System.currentTimeMillis();
		logger.log(2,getPpMessage());
		

		JavaProcessorManager jManager = JavaProcessorManagerFactory.getJavaProcessorManager(new J2eeEngine());
		
	    // Split on StringTokenizer's default whitespace delimiters; for example, "a.xml b.xml"
	    // gives two entries. Both arrays are sized before the loop because countTokens counts only
	    // the tokens not yet read.
	    StringTokenizer stk = new StringTokenizer (ConfigMgr.get("Scanners.WAS_General.PatternFiles")); 
	    InputStream [] is = new InputStream[stk.countTokens()];
	    String [] patternFileNames  = new String [stk.countTokens()]; 
	    String configFullPath=AssetLocatorApplication.getConfigFullPath();
	    
	    for (int i=0 ; stk.hasMoreTokens(); i++)
	    {
	    	patternFileNames[i] = stk.nextToken();
	    	try
	    	{
	    		// One unreadable file aborts the whole run before any cell is processed.
	    		is[i] = PatternsConfigConsts.getPatternConfiguration (configFullPath,patternFileNames[i]);
			}
	    	catch (IOException e)
			{
				throw new AssetLocatorException (e);
			}
	    }
	    
		

	    Iterator cells = getCells(crawlRoot);
	    while (cells.hasNext())
	    {
	        Object[] cell = null;
			// Each element is an Object[] whose [0] is NAME and [1] is PHYSICAL_ID, following the
			// columns order in getCells.
			cell = (Object[]) cells.next();
			
    	    BridgeManager bridgeManager = getBridgeManager(crawlRoot, (String) cell[0], (Integer) cell[1]);

		    if (bridgeManager.getAnalyzableUnitsCount() == 0)
		    {
		        // A cell with no analyzable units is logged with its name and skipped, and the
		        // remaining cells are still processed.
		        logger.log(1, MsgMgr.dmh7621w(cell[0].toString()));
			        
				continue;
			}
			
			jManager.run(bridgeManager, is);
		}

		long totalTime = System.currentTimeMillis() - startTime;
		logger.log(2, getPpMessage());
		// Milliseconds are divided by 1000f to give seconds; for example, 2500 ms is logged as
		// "2.5".
		logger.log(2, MsgMgr.dmh6150i(Float.toString(totalTime / 1000f)));
	}

	protected abstract Map getCellFilter(Map map);
	protected abstract BridgeManager getBridgeManager(CrawlRootResourceDO crawlRoot, String cellName, Integer cellPhysicalId) throws JavaProcessorException;

	private final Iterator getCells(CrawlRootResourceDO crawlRoot)
		throws PersistencyHelperException, AssetLocatorException
	{
		// Passing null lets the subclass create the map and add its VERSION filter.
		Map map = getCellFilter(null);

		// This order fixes which index of each returned row holds the name and which holds the
		// physical id.
		String[] columns = {"NAME", "PHYSICAL_ID"};

		return getAllAssetsForCrawlRoot(persistencyHelper.getTableByName("DMH_W4AECELL"), map, columns, crawlRoot);
	}

	public List getHandledLinks()
	{
		List linksList = new LinkedList();
		linksList.add(new Short(LinksTypes.PATTERN_DETECTOR_LINK));

		return linksList;
	}

	public boolean supportIncremental()
	{
		return true;
	}

	protected abstract WsaaMessage getPpMessage();
}
