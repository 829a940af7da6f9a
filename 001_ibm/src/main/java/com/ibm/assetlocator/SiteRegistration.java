/*
 * Registers this installation in DMH_SITE when constructed. The site named in configuration is
 * looked up by name; if it is missing it is inserted, otherwise its description, address and
 * timestamp are refreshed. Its SiteResourceDO is then loaded for getSite.
 */
package com.ibm.assetlocator;

import com.ibm.assetlocator.crawler.persistencyObjects.SiteResourceDO;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.ConfigMgr;

public class SiteRegistration
{
	private SiteResourceDO siteResourceDO = null;


	public SiteRegistration()
	{
		// Single quotes are doubled because these values go inside quoted SQL literals; the schema
		// name is used as it is.
		String siteName = ConfigMgr.get("Common.Site_distributed.name").replaceAll("'", "''");
		String siteDesc = ConfigMgr.get("Common.Site_distributed.description").replaceAll("'", "''");
		String siteUrl = ConfigMgr.get("Common.Site_distributed.httpIpName").replaceAll("'", "''");
		String DMH = ConfigMgr.get("Common.Database.schema");
		int siteId = 0;

		Object[] rs = DbAdmin.runQuerySingleRow(
			"select SITE_ID from " + DMH + ".DMH_SITE" + 
			" where NAME='" + siteName + "'"
		);
		if(rs == null)	// not found
		{
			// generate one
			rs = DbAdmin.runQuerySingleRow(
				"select value(max(SITE_ID), 1) from " + DMH + ".DMH_SITE"
			);
			// VALUE falls back to 1 on an empty table, giving max(2, 1000) = 1000. With a highest
			// id of 1500 the new id is 1501, so generated ids are never below 1000.
			siteId = Math.max(((Integer)rs[0]).intValue() + 1, 1000);
			DbAdmin.runUpdate(
				"insert into " + DMH + ".DMH_SITE " +
				"(SITE_ID,PLATFORM_ID,UPDATE_TIMESTAMP,HTTP_IP_NAME,FFS_IP_NAME,NAME,DESCRIPTION) " +
				"values " +
				"(" + siteId + ", 0, current timestamp, '" + siteUrl + "', '', '" + siteName + "', '" + siteDesc + "')"
			);
		}
		else	// found site id, update some items
		{
			siteId = ((Integer)rs[0]).intValue();
			DbAdmin.runUpdate(
				"update " + DMH + ".DMH_SITE " +
				"set DESCRIPTION='" + siteDesc + "', HTTP_IP_NAME='" + siteUrl + "', UPDATE_TIMESTAMP=current timestamp " +
				"where SITE_ID=" + siteId
			);
		}
		try
		{
			siteResourceDO = SiteResourceDO.getSingleInstance(siteId);
		}
		catch(Exception e)
		{
			// Any failure to load the site surfaces from the constructor as an unchecked
			// exception.
			throw new RuntimeException(e);
		}
	}


	public SiteResourceDO getSite() throws WsaaException
	{
		return siteResourceDO;
	}

}
