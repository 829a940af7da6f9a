/*
 * Form-encodes its single argument as UTF-8 with URLEncoder, so a space becomes '+' and '&'
 * becomes %26.
 */
package com.ibm.dmh.ui.vars.proto;

import com.ibm.wsaa.util.vars.AbstractVar;
import com.ibm.wsaa.util.vars.VarException;
import com.ibm.wsaa.util.vars.VarTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Implementation of the "${URLENCODE{arg}}" resolution type.
 */
public class URLEncodeVar extends AbstractVar
{
	public String resolve(String varName, String[] args, VarTracker vt)
		throws VarException
	{
		if (args.length < 1 || args.length > 1)
		{
			throw new VarException(varName, args,
				"Invalid number of arguments.  Must be 1.");
		}
		
		try
		{
			// A null argument is encoded as the literal text "null".
			String val = (args.length == 0 || args[0] == null) ? "null" : args[0];
			return URLEncoder.encode(val, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new VarException(varName, args, e.getMessage());
		}
	}
}
