/*
 * Reads a column of the current row of the DataSet given at construction, so the result follows
 * wherever the caller has moved that DataSet. With a second argument it picks one element of a
 * list-valued column.
 */
package com.ibm.dmh.ui.vars.proto;

import com.ibm.dmh.ui.DataSet;
import com.ibm.wsaa.util.vars.AbstractVar;
import com.ibm.wsaa.util.vars.VarException;
import com.ibm.wsaa.util.vars.VarTracker;

import java.util.List;

/**
 * Implementation of the "$DS{prop}" resolver.  Looks up and resolves
 * current-row properties of a DataSet.
 */
public class DataSetVar extends AbstractVar
{
	private DataSet dset;
	
	
	/**
	 * Constructs a DataSetVar using the given DataSet.
	 */
	public DataSetVar(DataSet dset)
	{
		this.dset = dset;
	}
	
	public String resolve(String varName, String[] args, VarTracker vt)
		throws VarException
	{
		if (args.length < 1 || args.length > 2)
		{
			throw new VarException(varName, args,
				"Invalid number of arguments.  Must be 1-2.");
		}
		
		try
		{
			if (args.length > 1)
			{
				// A non-numeric index throws NumberFormatException, which the catch below turns
				// into a VarException, as it does for bad casts and out-of-range indexes.
				int fieldNum = Integer.parseInt(args[1]);
				Object o = dset.getObject(args[0]);
				
				if (o == null)
				{
					return "null";
				}
				else if (o instanceof String)
				{
					return (String)o;
				}
				else
				{
					List l = (List)o;
					
					int lSize = l.size();
					
					// The index matters only for lists of two or more: for ["a","b","c"] an index
					// of 2 gives "c", while a one-element list returns its element whatever the
					// index.
					if (lSize == 0)
					{
						return "";
					}
					else if (lSize == 1)
					{
						return (String)l.get(0);
					}
					else
					{
						return (String)l.get(fieldNum);
					}
				}
			}
			else
			{
				String s = dset.getString(args[0]);
				
				return (s == null && args.length > 1) ? args[1] : s;
			}
		}
		catch (Exception e)
		{
			throw new VarException(varName, args,
				"Unexpected exception:  [" + e.getMessage() + "]");
		}
	}
}
