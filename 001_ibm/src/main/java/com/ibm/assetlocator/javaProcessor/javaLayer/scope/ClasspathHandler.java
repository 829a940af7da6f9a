/*
 * Turns a semicolon-separated classpath string into a list of ClassPathElement objects. Existing
 * files that the configuration deems extractable become JarElement, and existing directories
 * become DirElement; with includeUnspecifiedJars set, every archive lying directly inside such a
 * directory is appended as well. Each element scans its contents as it is constructed.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.scope;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation.JavaProcessorConfiguration;
import com.ibm.assetlocator.util.AssertUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class ClasspathHandler
{
	
	private static JarFilesFilter jarFilesFilter = new JarFilesFilter();
	
	/**
	 * 
	 * @param cp
	 * @return ClasspathList
	 */
	public static List getClasspathList(String cp, boolean interesting, boolean includeUnspecifiedJars) throws JavaProcessorException
	{
		/*------------*
		 * PRECONDITIONS
		 *------------*/
		AssertUtil.pre(cp != null);

		/*------------*
		 * Implementation
		 *------------*/
		StringTokenizer cpTokens = new StringTokenizer(cp, ";");
		List classpathList = new LinkedList();
		
		// Tokens naming neither an extractable existing file nor a directory are dropped without
		// error. For "lib/a.jar;classes" the list holds a JarElement, then a DirElement, then any
		// archives found directly in classes, since listFiles does not descend.
		while (cpTokens.hasMoreTokens())
		{
			String cpElement = cpTokens.nextToken();
			File tempFile = new File(cpElement);
			ClassPathElement element;
			if (JavaProcessorConfiguration.isExtractable(cpElement) && tempFile.isFile())
			{
			    element = new JarElement(cpElement, interesting); 
				classpathList.add(element);
			}
			else if (tempFile.isDirectory())
			{
			    element = new DirElement(cpElement, interesting);
				classpathList.add(element);
				if (includeUnspecifiedJars)
				{
					// try to add all jars under this directory.
					File[] jars = tempFile.listFiles(jarFilesFilter);
					for (int i=0; i<jars.length; i++)
					{
					    classpathList.add(new JarElement(jars[i].getAbsolutePath(), interesting));					    
					}
				}
			}
		}
		return classpathList;
	}
}
