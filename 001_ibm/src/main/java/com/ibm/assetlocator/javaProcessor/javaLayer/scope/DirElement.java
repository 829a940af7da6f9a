/*
 * Models a classpath directory whose class files are found by a recursive walk at construction
 * time. The superclass constructor calls one of the findClassFiles overloads, which walk the tree
 * through getMembersOfDirectory with RelevantFilesFilter and record each class file as a path
 * relative to the directory, using '/' separators. getClassFileInputStream later opens such a path
 * under the location.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.scope;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.JavaProcessorRuntimeException;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation.JavaProcessorConfiguration;
import com.ibm.assetlocator.util.AssertUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Represents element in the classpath
 */
public class DirElement extends ClassPathElement
{
    private Set excludedFiles;
    
    public DirElement(String location, boolean interesting) throws JavaProcessorRuntimeException
    {
        super(location, interesting);
        this.excludedFiles = new HashSet();
    }
	
    public DirElement(String location, Set excludedFiles, boolean interesting) throws JavaProcessorRuntimeException
    {
        super(location, excludedFiles, interesting);
        // The superclass constructor has already scanned using the excludedFiles argument, so this
        // field is set only afterwards.
        this.excludedFiles = excludedFiles;
    }
    
    protected Set findClassFiles(String location) throws JavaProcessorRuntimeException
    {
		AssertUtil.pre(location != null);
		File dir = new File(location);
		Set classFiles = new HashSet();
		// A missing directory yields an empty set rather than an error, so contains is false for
		// every name; an existing path that is not a directory fails the assertion below.
		if (! dir.exists())
		{
		    return classFiles;
		}
		AssertUtil.doAssert(dir.isDirectory());
		getMembersOfDirectory(dir, new HashSet(), classFiles);
		return classFiles;    

	}
    
	/** 
	 * @return InputStream into the required class in the given classpath element.
	 */
    
	public InputStream getClassFileInputStream(String classFileName) throws JavaProcessorException
	{
		InputStream inputStream;
		try
		{
			// The relative name is joined to the location with the platform separator. The caller
			// must close the returned stream, and any failure such as a missing file is wrapped in
			// JavaProcessorException.
			inputStream = new FileInputStream(new File(this.getLocation() + File.separator + classFileName)); 
		} catch (Exception e)
		{
			throw new JavaProcessorException(e);
		}
		return inputStream;
	}
    
    protected Set findClassFiles(String location, Set excludedFiles) throws JavaProcessorRuntimeException
    {
		File dir = new File(location);
		Set classFiles = new HashSet();
		if (! dir.exists())
		{
		    return classFiles;
		}
		AssertUtil.doAssert(dir.isDirectory());
		getMembersOfDirectory(dir, excludedFiles, classFiles);
		return classFiles;    
    }
    
	private void getMembersOfDirectory(File dir, Set excluded, Set classFiles)
	{
		this.getMembersOfDirectory(dir, new RelevantFilesFilter(excluded), classFiles, "");
	}
	
    private class RelevantFilesFilter implements FileFilter
    {
        Set excludedFiles;    
	    
        RelevantFilesFilter(Set excluded)
	   {
	       this.excludedFiles = excluded;
	   }
	    
	   /**
	    * Directories are always accepted so the walk can descend into them; regular files pass
	    * only when the configuration recognises the name as a class file.
	    */
	   public boolean accept(File f)
	   {
	       if (excludedFiles.contains(f))
	       {
	           return false;
	       }
	       if (f.isDirectory())
	       {
	           return true;
	       }
	       else
	       {
	            try
                {
                    if (f.isFile() && JavaProcessorConfiguration.isClassfile(f.getName()))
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
                    // accept cannot throw checked exceptions, so a configuration failure is
                    // rethrown unchecked and aborts the whole scan.
                    throw new JavaProcessorRuntimeException(e);
                }
	       }
	   }
	}
	
	/**
	 * prefix holds the path from the root to dir. On Windows, A.class under com\x becomes
	 * "com\x\A.class" and is stored as "com/x/A.class", matching the names JarElement records.
	 */
	private void getMembersOfDirectory(File dir, FileFilter filter, Set classFiles, String prefix)
	{
		File[] files = dir.listFiles(filter);
		for (int i=0; i<files.length; i++)
		{
			String name = files[i].getName();
			if (files[i].isDirectory())
			{
			    this.getMembersOfDirectory(files[i], filter, classFiles, prefix + name + File.separator);
			}
			else
			{
				classFiles.add(ClassPathElement.getConventionFileName(prefix + name));
			}
		}
	}
	
	
	
	


	public boolean isDirectoryElement()
	{
	    return true;
	}

	public boolean isJarElement()
	{
	    return false;
	}
}
