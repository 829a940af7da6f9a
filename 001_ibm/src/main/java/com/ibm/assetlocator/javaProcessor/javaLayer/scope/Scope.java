package com.ibm.assetlocator.javaProcessor.javaLayer.scope;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.utils.FileLocation;

import java.util.List;
import java.util.Set;

/**
 * Class file names handed to ClassPathElement.contains must use '/' separators, as
 * getConventionFileName produces.
 */
public interface Scope
{
	List getUnifiedClassPath();
	
	public String getHGHome();
	
	public ClassLoaderInfo getClassLoader();
	
	public interface ClassLoaderInfo
	{
		/**
		 * Add 'cp' to the classpath.
		 * 
		 * @param cp
		 */
		void addToClassPath(String cp, boolean isInteresting, boolean includeUnspecifiedJars) throws JavaProcessorException;

		void addToClassPath(List codeBases);
		
		/**
		 * ClassPathElement.equals asserts its argument is a ClassPathElement, so mixing other
		 * types into these lists breaks contains and indexOf.
		 */
		void addToClassPath(ClassPathElement location);
		
		public List getClassPathForChain();
		
		/**
		 * Return the location of class 'className'.
		 * @param className
		 * @return ClassPathElement
		 */
		ClassPathElement getClassLocationInClassLoader(String className);
		
		ClassPathElement getClassLocationInClassLoadersChain(String className);
		
		public List getClassLoadersChain();
	}
	
	Set getExports();
	
	interface Export
	{
	}
	
	String getFileName(String fullQCN);
	
	/**
	 * 
	 * @param className
	 * @return ClassPathElement
	 */
	ClassPathElement getFirstLocation(String className);
	/**
	 * @param className
	 * @return FileLocation
	 */
	public FileLocation getFile(String className);
	public void removeNonExistingExports();
}
