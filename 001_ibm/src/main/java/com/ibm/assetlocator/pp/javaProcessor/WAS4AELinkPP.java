/*
 * WASLinkPP variant that processes only the cells whose VERSION column matches the encoded "WAS 4"
 * value. It builds a Was4RuntimeBridgeManagerImpl for each cell and logs dmh6170i at the start and
 * end of the run.
 */
package com.ibm.assetlocator.pp.javaProcessor;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.BridgeManager;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws4ae.Was4RuntimeBridgeManagerImpl;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;

import java.util.HashMap;
import java.util.Map;

public class WAS4AELinkPP
     extends WASLinkPP
{
	protected Map getCellFilter(Map map)
	{
		if (map == null)
		{
			map = new HashMap();
		}
        // Fills a caller's map or a new one; an existing VERSION entry is overwritten.
        map.put("VERSION", DbUtil.encodeString("WAS 4"));
		return map;
	}

	protected BridgeManager getBridgeManager(CrawlRootResourceDO crawlRoot, String cellName, Integer cellPhysicalId)throws JavaProcessorException
	{
   		return new Was4RuntimeBridgeManagerImpl(crawlRoot, cellName, cellPhysicalId);
	}

	protected WsaaMessage getPpMessage()
	{
		return MsgMgr.dmh6170i();
	}
}
