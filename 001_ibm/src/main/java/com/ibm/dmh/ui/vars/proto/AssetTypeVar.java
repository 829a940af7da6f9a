/*
 * Resolves one attribute of an asset type. The first argument names the type and the second names
 * the attribute. An optional third argument is returned whenever the type or the attribute cannot
 * be resolved; without it, those cases throw VarException.
 */
package com.ibm.dmh.ui.vars.proto;

import com.ibm.dmh.model2.AssetType;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;
import com.ibm.wsaa.util.vars.AbstractVar;
import com.ibm.wsaa.util.vars.VarException;
import com.ibm.wsaa.util.vars.VarTracker;

/**
 * Implementation of "${AT{CreditCard,NameCol}}" lookups.
 */
public class AssetTypeVar extends AbstractVar
{
	public String resolve(String varName, String[] args, VarTracker vt) throws VarException
	{
		if (args.length < 2 || args.length > 3)
		{
			throw new VarException(varName, args,
				"Invalid number of arguments.  Must be 2-3.");
		}
		
		AssetType at = AssetType.lookup(args[0], null);
		
		if (at == null)
		{
			if (args.length > 2)
			{
				return args[2];
			}
			else
			{
				throw new VarException(varName, args, "Invalid asset type specified.");
			}
		}
		
		String attrName = args[1];
		
		if (attrName.equals("Id"))
			return at.id.toString();
		else if (attrName.equals("Name"))
			return at.name;
		else if (attrName.equals("Label"))
			return at.label;
		else if (attrName.equals("MainTable"))
			return at.mainTable;
		else if (attrName.equals("NameCol"))
			return at.nameColumn;
		else if (attrName.equals("IdCol"))
			return StringUtils.join(at.idColumns, ",");
		else if (attrName.startsWith("idCol") && attrName.length() > 5) {
			// Only the character right after "idCol" is read, and '1' to '9' select a 1-based id
			// column: "idCol2" gives index 50 - 49 = 1, the second id column.
			char colNum = attrName.charAt(5);
			if(colNum >= '1' && colNum <= '9') {
				int index = colNum-49;
				if(at.idColumns.length > index)
					return at.idColumns[index];
			}
		}
		else if (attrName.equals("ListViewUrl"))
			return ConfigMgr.get("Urls.DistServlet") + "?SQL=ListView&Name=" + at.name;
		
		// Reached by unknown attribute names and by idCol requests beyond the id columns, e.g.
		// "idCol3" when only two exist.
		if (args.length > 2)
			return args[2];
		else
			throw new VarException(varName, args, "Property not found.");
	}
}
