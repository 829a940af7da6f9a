package com.ibm.assetlocator.javaProcessor.javaLayer.scope;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.JavaProcessorRuntimeException;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;

/**
 * Represents element in the classpath
 */
public abstract class ClassPathElement
{
	/**
	 * The static logger is set by the first element built and then shared by every element.
	 */
	protected  String       	 location	;
	protected static Logger 	 logger		;
	protected  boolean 			 interesting;
	/**
	 * Class file names relative to the element root with '/' separators, for example
	 * "com/x/Foo.class"; contains() matches only this form.
	 */
	protected  Set classFiles;// Should be a set of class file names 
    
    public ClassPathElement(String location, boolean interesting) throws JavaProcessorRuntimeException
    {
        this(location, null, interesting);
    }
    
    /**
     * findClassFiles runs from here, before any subclass field is assigned, so overrides must rely
     * only on their arguments.
     */
    public ClassPathElement(String location, Set excludedFiles, boolean interesting) throws JavaProcessorRuntimeException
    {
		/*------------*
		 * PRECONDITIONS
		 *------------*/
		AssertUtil.pre(location != null);
		
		/*------------*
		 * Implementation
		 *------------*/
		if (logger == null)
		{
			 logger = LoggerMgr.getMainLogger(); 
		}
		 
		// delete blanks
		this.location = location.trim();
		this.interesting = interesting;
		
        if (excludedFiles != null)
        {
            this.classFiles = findClassFiles(this.location, excludedFiles);
        }
        else
        {
            this.classFiles = findClassFiles(this.location);
        }
    }
	
	/**
	 * 
	 * @param classFileName
	 * @return Fully qualified class name
	 */
	public String getClassName(String classFileName)
	{
		// Drops the last extension and turns '/' into '.', so "com/x/Foo.class" gives "com.x.Foo".
		// A name with no '.' throws StringIndexOutOfBoundsException.
		return (classFileName.substring(0, classFileName.lastIndexOf('.'))).replace('/', '.');
	}
	
	protected abstract Set findClassFiles(String location) throws JavaProcessorRuntimeException;   

    protected abstract Set findClassFiles(String location, Set excludedFiles) throws JavaProcessorRuntimeException;

	/**
	 * Returns if 'classFileName' is in this element
	 * 
	 * @return Returns if 'classFileName' is in this element
	 */
	public boolean contains(String classFileName)
	{
		return this.classFiles.contains(classFileName);
	}
	
	/** 
	 * @param classFileName
	 * @return InputStream for the given class in the given classpath element.
	 * @throws JavaProcessorException
	 */
	public abstract InputStream getClassFileInputStream(String classFileName) throws JavaProcessorException;
	
	public boolean equals(Object elem)
	{
		/*------------*
		 * PRECONDITIONS
		 *------------*/
		AssertUtil.pre(elem != null);
		// Comparing with null or a non-element fails this assertion instead of returning false.
		AssertUtil.pre(elem instanceof ClassPathElement);
		
		/*------------*
		 * Implementation
		 *------------*/
		if ( ( ((ClassPathElement)elem).location.equals(this.location) )
				&& ( ((ClassPathElement)elem).interesting == this.interesting )
				)
		{	
			return true;
		}

		return false;
	}
	
	/** 
	 * @return element printed form
	 */
    public String getLocation()
    {
        return this.location;
    }

	/**
	 * @return Returns the classFiles.
	 */
	public Iterator getClassFiles() {
		return this.classFiles.iterator();
	}

	/**
	 * @return Returns the number of class files.
	 */
	public int getClassFilesNum() {
		return this.classFiles.size();
	}
	/**
	 * @return Returns the interesting.
	 */
	public boolean isInteresting() {
		return interesting;
	}
	
	/** 
	 * @return element printed form
	 */
	public String toString ()
	{
		return location;
	}

	/**
	 * @return String.hashCode() of this location
	 */
	public int hashCode ()
	{
		// Equal elements share a location, so they share this hash.
		return this.location.trim().hashCode();
	}
	
	/**
	 * @return Returns if it is a directory element.
	 */
	public abstract boolean isDirectoryElement();
	
	/**
	 * @return Returns if it is a jar element.
	 */
	public abstract boolean isJarElement();

	
	/**
	 * @param originalName
	 * @return file name in convention mode.
	 */
	public static String getConventionFileName(String originalName)
	{
		if (originalName != null)
		{
			// Backslashes become '/', so "a\b\C.class" gives "a/b/C.class". Null is returned
			// unchanged.
			originalName = originalName.replace('\\', '/');
		}
		return originalName;
	}
	
	
	
}
