package com.ibm.assetlocator.javaProcessor.javaLayer.scope;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation.JavaProcessorConfiguration;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter that accepts existing regular files whose names the configuration treats as
 * extractable archives; ClasspathHandler uses it to pick the archives inside a classpath
 * directory.
 */
public class JarFilesFilter implements FileFilter
{
	public JarFilesFilter()
	{
	    super();
	}
	
	/**
	 * Return true if this abstract pathname is an extractable archive file.
	 */
	   public boolean accept(File f)
	   {
	       try
            {
               	if (f.isFile() && JavaProcessorConfiguration.isExtractable(f.getName()))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            catch (JavaProcessorException e)
            {
                // A configuration failure counts as a rejection here, unlike the directory scan's
                // filter, which rethrows it.
                return false;
            }
	   }    
}
