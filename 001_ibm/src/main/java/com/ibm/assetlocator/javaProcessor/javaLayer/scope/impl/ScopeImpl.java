package com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl;

import com.ibm.assetlocator.javaProcessor.javaLayer.scope.ClassPathElement;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.javaProcessor.utils.FileLocation;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Defines the scope of a java asset. This scope observes the asset from two aspects: the set
 * of exported classes (and methods - possibly), and the class-loader used for description of dependencies.
 * In other words, the scope part of an asset describes how this asset is linked with the others
 * in term of java.
 * 
 * <p>An object of ScopeImpl has the following components:
 *  <ul>
 *   <li>set of exports - set which may be empty.
 *   <li>java class-loader. class-loader != null
 *  </ul>
 * 
 */
public class ScopeImpl implements Scope {
    
    /**
     * The set of exports of the asset.
     * @see Scope.Export
     */
    protected Set exports;
    
    /**
     * The class-loader of the asset.
     * @see Scope.ClassLoaderInfo
     */
    protected ClassLoaderInfo classLoader;
    
    /**
     * A string representing the path to the HGhome directory. It may be null if for example 
     * the asset is a folder in local host. If null the path is assumed to be the directory from 
     * which relative paths in the JAR files are computed.
     */
    protected String HGHome;
    
    /**
     * Creates a scope with the given class loader and set of exports.
     * 
     * <p><b>Pre-Condition:</b></p>
     * <ul>
     *  <li>classLoader != null
     *  <li>exports != null
     * </ul>
     * 
     * @param classLoader The class loader of the asset in the java-layer. classLoader != null
     * @param exports The exports of the asset in the java-layer. exports != null.
     * @param HGHome A string representing the path to the HGhome directory. May be null.
     *          If null the path is assumed to be the directory from which relative paths
     *          in the JAR files are computed.
     */
    protected ScopeImpl(ClassLoaderInfo classLoader, Set exports, String HGHome) {
    	// The exports are copied so that removeNonExistingExports never alters the caller's set.
    	// classLoader is stored without a null check.
    	this.exports = new HashSet(exports);
    	this.classLoader = classLoader;
        this.HGHome = HGHome;
    }
    
    /**
     * Gets the set of exported classes (and methods - possibly) defined by this asset.
     * @return The set of exported assets of the asset. The set can be empty meaning it's an 
     * asset like a JSP script.
     */
    public Set getExports() { return exports; }
    
    /**
     * Get the class-path that has to be used in order to expose all the 
     * classes (that the java-layer depends on) to java new-instance operation
     * or class.forName method.
     * @return a list that represents the ordered unified class-path of this asset.
     */
    public List getUnifiedClassPath(){ return(classLoader.getClassPathForChain()); }
    
    /**
     * A string representation of The HGHome directory.
     * Assume no elements in the classpath are located in the class
	 * hierarchy. Assume no absolute pathnames are used and they are all
	 * relative.
     * @return A string representing the HGHome directory which is relative to the jar files.
     * (might be null)
     */
    public String getHGHome(){ return HGHome; }
    
    /**
     * Returns the first classpathelement that the given file was located in.
     * @param fileName The name of the class file of interest. 
     * I.e. string that follows the convension -  
     * Foo$loo.class represents the innerclass loo of the class foo. 
     * The name is not fixed to the name that was given to this method
     * in order to avoid possebile problems such as the foo file loo.class
     * could not be the loo innerclass file of the class foo. 
     * @return The first element that the given file was located in. return null if not found.
     */
    public ClassPathElement getFirstLocation(String fileName){
        // The search order follows the delegationMode of each loader in the chain. The argument is
        // converted to the conventional file name before lookup.
        return(this.classLoader.getClassLocationInClassLoadersChain(fileName));
    }
      
     /**
      *  Removes the non-existing export from the scope.
      *  
      */
     public void removeNonExistingExports(){
        // Removals are collected first and applied afterwards, because removing from a HashSet
        // while iterating it throws ConcurrentModificationException.
        Iterator exps = this.exports.iterator();
        Set remove = new HashSet();
      while (exps.hasNext()){
        // Every export must be a ScopeExportImpl. Library exports are always kept; all others must
        // be ClassScopeExportImpl for the cast below.
        ScopeExportImpl exp = (ScopeExportImpl)exps.next();
        if (exp instanceof LibraryScopeExportImpl)
            continue;
        String className = ((ClassScopeExportImpl)exp).className;
        if (className == null)
            remove.add(exp);
        else if (!classExist(className))
            remove.add(exp);
      }
      exps = remove.iterator();
      while (exps.hasNext())
          this.exports.remove(exps.next());
     }




    /**
     * Return the internal file name for the given class name
     *
     * @param className A valid java class name 
	 *
     * @return the java internal file name(null if can't find a match)
     */
    public String getFileName(String className) {
		// Example: "a.b.C" becomes "a/b/C.class". A null className throws NullPointerException.
		String classFileName = className.replace('.','/')+".class";
        
        // Example: "a.b.C.D" tries a/b/C/D.class, a/b/C$D.class, a/b$C$D.class and a$b$C$D.class,
        // then returns null. Each pass removes one '/', so the loop always ends.
        while (true) {
	    	ClassPathElement cpe = classLoader.getClassLocationInClassLoadersChain(classFileName);
	        if (cpe != null)
	            return(classFileName);
	
	        // retry with the last package separator treated as an inner-class separator
	        int index = classFileName.lastIndexOf ('/');
	        if (index < 0) return(null);
	        classFileName = classFileName.substring (0,index)+'$'+classFileName.substring(index+1);
        }

    }
    
    /**
     * This method indicate whether the given class is really exist in this 
     * asset or asset family or just declared by the java dynamic loaded.
     * @param className the name of the class file of interest. className != null
     */
    protected boolean classExist(String className){
    	// The class counts as present only if some loader in the chain holds one of the candidate
    	// file names.
    	return (getFileName(className) != null);
    }
    
    /**
     * @return A String representation of this scope. 
     */
    public String toString () {
        StringBuffer sb = new StringBuffer();
        
        sb.append("Class-loader's chain in delegation order:\n");
        // Loaders are listed in delegation order, each printed with its own parent chain.
        Iterator it = this.classLoader.getClassLoadersChain().iterator();
        while (it.hasNext())
        {
            sb.append("\t["+it.next()+"]\n");
        }
        
        
        sb.append("Exports:\n");
        it = exports.iterator();
        while (it.hasNext())
            sb.append("\t"+it.next()+"\n");
        
        return(sb.toString());
    }

    /**
     * Generates a FileLocation object out of a class name.
     *
     * @param className The name of the java class file of interest. className != null
     * @return the FileLocation of a class in this asset. If not found than return null
     */
    public FileLocation getFile(String className){
        String fileLoc = getFileName(className);
        if (fileLoc == null)
            return null;
        // getFileName returned this name only after the same chain lookup found an element, so
        // this call repeats that lookup.
        ClassPathElement elem = getFirstLocation(fileLoc); 
        return new FileLocation.FileLocationImpl(elem.getLocation(), fileLoc, elem.isDirectoryElement());
    }
    
    /**
     * @return the java-layer ClassLoaderInfo of this asset. 
     */
    public ClassLoaderInfo getClassLoader(){
		return classLoader;
    }
    
    /**
     * HGHome takes no part in equality. hashCode uses the same two fields.
     */
    public boolean equals(Object obj) {
    	
    	if (!(obj instanceof ScopeImpl))
    		return false;
    	ScopeImpl other = (ScopeImpl)obj;
    	return (this.classLoader.equals(other.classLoader) && this.exports.equals(other.exports));
    }
    
    /**
     * Uses the same two fields as equals, so equal scopes hash alike.
     */
    public int hashCode () {
    	return this.classLoader.hashCode() + this.exports.hashCode();
    }
}
