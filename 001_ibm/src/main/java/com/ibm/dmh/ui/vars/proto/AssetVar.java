/*
 * Resolves one property of a single asset, named by asset type, id and property name, with an
 * optional default as the fourth argument. Id parts, the type name, the type id and a detail-view
 * URL are answered from the arguments alone. Any other name must be a defined Prop of the type and
 * is fetched with QueryService, taking the first row's display value. Query errors are logged but
 * do not stop the lookup, so a failed query ends in the default or the "not found" exception.
 */
package com.ibm.dmh.ui.vars.proto;

import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.DataSet;
import com.ibm.dmh.ui.Prop;
import com.ibm.dmh.ui.QueryService;
import com.ibm.dmh.ui.SqlQueryInfo;
import com.ibm.dmh.ui.SqlQueryInfoList;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;
import com.ibm.wsaa.util.vars.AbstractVar;
import com.ibm.wsaa.util.vars.VarException;
import com.ibm.wsaa.util.vars.VarTracker;

import java.util.Iterator;

/**
 * Implementation of "${A{Asset,prop[,default]}" lookups.
 */
public class AssetVar extends AbstractVar
{
	public String resolve(String varName, String[] args, VarTracker vt)
		throws VarException
	{
		if (args.length < 3 || args.length > 4)
		{
			throw new VarException(varName, args,
				"Invalid number of arguments.  Must be 3-4.");
		}
		
		AssetType at = AssetType.lookup(args[0], null);
		// Underscores in the id become dots before splitting, and args[1] itself is rewritten, so
		// the later detail URL and query both see the dotted form.
		if (args[1].indexOf('_') != -1)
	    args[1] = StringUtils.replace(args[1], '_', '.', true, true);
		String[] id = StringUtils.splitQuoted(args[1], '.', false, true);
		String attrName = args[2];
		
		if (at == null)
		{
			if (args.length > 3)
			{
				return args[3];
			}
			else
			{
				throw new VarException(varName, args,
					"Asset not found, and default not specified.");
			}
		}
		
		if (attrName.equals("AssetType"))
			return at.name;
		else if (attrName.equals("AssetTypeId"))
			return "" + at.id;
    else if (attrName.equals("Id1"))
      return id[0];
    else if (attrName.equals("Id2") && id.length >= 2)
      return id[1];
    else if (attrName.equals("Id3") && id.length >= 3)
      return id[2];
    else if (attrName.equals("Id4") && id.length >= 4)
      return id[3];
		else if (attrName.equals("DetailViewUrl"))
			return ConfigMgr.get("Urls.DistServlet") + "?SQL=DetailView&Name=" + at.name + "&Id=" + args[1];
		
		Prop p = Prop.lookup(at.name, attrName, null);
		
		// An undefined property throws even when a default was given.
		if (p == null)
			throw new VarException(varName, args, "Property not defined.");
		
		DataSet dset = null;
		try
		{
			dset = QueryService.doPropLookupQuery(at, new String[] { args[1] }, attrName, 1, 1);
		}
		catch (WsaaException e)
		{
			throw new VarException(varName, args,
				"Unexpected exception:  [" + e.getMessage() + "]");
		}
		
		if (dset.errorsOccurred())
		{
			Logger logger = LoggerMgr.getMainLogger();
			logger.logErr(1, "The following exceptions occurred attempting to retrieve property ["
				+ attrName + "] for asset [" + at.name + ", " + args[1] +"]: ");
			
			SqlQueryInfoList sqil = dset.getSqlQueryInfoList();
			
			for (Iterator iterator = sqil.list.iterator(); iterator.hasNext();)
			{
				SqlQueryInfo sqi = (SqlQueryInfo)iterator.next();
				
				if (sqi.exception != null)
				{
					logger.logErr(1, "Exception message:  [" + sqi.exception.getMessage() + "]");
					logger.logErr(1, "Offending SQL:  [" + sqi.queryString + "]");
				}
			}
		}
		
		// Only the first row is used; an empty result falls back to the default or throws.
		if (dset.next())
			return dset.getDisplayString(attrName);
		
		if (args.length > 3)
		{
			return args[3];
		}
		else
		{
			throw new VarException(varName, args,
				"Property not found and default not specified.");
		}
	}
}
