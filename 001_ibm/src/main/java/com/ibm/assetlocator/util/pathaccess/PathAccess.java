/*
 * Wraps a path string and renders it with forward slashes for case-insensitive comparison; a
 * leading double backslash is kept, so `\\host\dir\f` becomes `\\host/dir/f`.
 */
package com.ibm.assetlocator.util.pathaccess;

public class PathAccess
{
    private String rawPath;
    
    public PathAccess(String path)
    {
        rawPath = path;
    }
    
	public String toString()
    {
    	String str = null;
    	if (rawPath == null)
    	{
    		return null;
    	}
		if (rawPath.length() < 2)
    	{
    		str = rawPath.replace('\\', '/');
    	}
		else if (rawPath.startsWith("\\\\"))
        {
            str = "\\\\" + rawPath.substring(2).replace('\\', '/');
        }
        else
        {
            str = rawPath.replace('\\', '/');
        }
        return str;
    }
    
    /**
     * Both sides are compared in converted form and case is ignored, so `A\b` equals `a/B`.
     */
    public boolean equals(String s)
    {
        return toString().equalsIgnoreCase(s);
    }
    
    public boolean equals(PathAccess pa)
    {
    	return toString().equalsIgnoreCase(pa.toString());
    }
}
