package com.ibm.dmh.ui.vars.proto;

import com.ibm.wsaa.util.vars.AbstractVar;
import com.ibm.wsaa.util.vars.VarException;
import com.ibm.wsaa.util.vars.VarTracker;

/**
 * Implementation of the "${ENV{prop}" resolution type.  Looks up
 * environment properties from System.getProperty(), reports properties
 * that cannot be found to the VarTracker and resolves the properties.
 */
public class EnvVar extends AbstractVar
{
	public String resolve(String varName, String[] args, VarTracker vt)
		throws VarException
	{
		if (args.length < 1 || args.length > 2)
		{
			throw new VarException(varName, args,
				"Invalid number of arguments.  Must be 1-2.");
		}
		
		// Reads a Java system property, not an operating-system environment variable.
		String val = System.getProperty(args[0]);
		
		if (val == null)
		{
			// The tracker is notified before the default is considered, so a miss is recorded even
			// when a default is returned.
			vt.notifyVarNotFound(args[0]);
			
			if (args.length > 1)
				return args[1];
			else
				throw new VarException(varName, args,
					"Value not found and default not specified.");
		}
		
		return val;
	}
}
