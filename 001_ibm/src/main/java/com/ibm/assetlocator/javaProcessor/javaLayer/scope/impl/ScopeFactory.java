package com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;

import java.util.List;
import java.util.Set;

/**
 * This class is a factory designated to create the asset interface components.
 * 
 */ 
public class ScopeFactory {

    /**
     * Creates a scope with the given classLoader, set of exports and a value for HGhome.
     *
     * @param classLoader The java classloader.
     * @param exports The set of exports, may be empty.
     * @param HGHome A string representing the path to the HGhome directory.
     *          May be null.  If null the path is assumed to be the directory from which 
     *          relative paths in the JAR files are computed.
     * @exception JavaProcessorException An error has occurred.
     * @return Scope created with the given data.
     */
    public static Scope createScope(Scope.ClassLoaderInfo classLoader, Set exports, String HGHome) 
        throws JavaProcessorException {
        // ScopeImpl copies exports into a new HashSet, so a null set throws NullPointerException
        // there. classLoader is not checked on this path.
        return new ScopeImpl(classLoader, exports,HGHome);
    }

    /**
     * Creates a class loader with the given classpath elements and no parent class loader.
     *
     * @param cp List of java.io.File.  The entries of cp are strings denoting
     *          elements of the classpath, in the correct given order.
     * @return the newly created class loader info. 
     */
    public static Scope.ClassLoaderInfo createClassLoaderInfo(List cp) {
        // Every element must be a ClassPathElement instance, because addToClassPath asserts the
        // list is homogeneous of that type. The new loader has no parent, so lookups search only
        // its own classpath.
        return new ClassLoaderInfoImpl(cp);
    }
    
    /**
     * Creates a class loader with the given classpath string.
     *
     * @param cp String presenting the classpath information (cp).
     * @param interesting whether to look for interesting elements in jars.
     * @param unspecifiedJars whether to look for javalibs accroding to java version.
     * @exception JavaProcessorException An error has occurred.
     * @return the newly created class loader info.
     */
    public static Scope.ClassLoaderInfo createClassLoaderInfo(String cp, boolean interesting, boolean unspecifiedJars) 
        throws JavaProcessorException {
        // No parent is set, so chain lookups reduce to this loader's own table.
        return new ClassLoaderInfoImpl(cp, interesting, unspecifiedJars);
    }
   
    /**
     * Creates a class loader given classpath string and a parent classloader.
     * @param cp String presenting the classpath information (cp).
     * @param interesting whether to look for interesting elements in jars.
     * @param unspecifiedJars whether to look for javalibs accroding to java version.
     * @param parentCL Parent classloader
     * @param delegationMode boolean flag. if true parent is checked first; otherwise it is checked
     * last in case of a missing class
     * @exception JavaProcessorException Will be thrown if ANY error happens during
     * handling of classpath string.
     */ 
    public static Scope.ClassLoaderInfo createClassLoaderInfo(String cp, boolean interesting, boolean unspecifiedJars, 
            Scope.ClassLoaderInfo parentCL, boolean delegationMode) 
        throws JavaProcessorException {
        // parentCL must be non-null. A ClassLoaderInfoImpl parent records the new loader as its
        // child.
        return new ClassLoaderInfoImpl(cp, interesting, unspecifiedJars, parentCL, delegationMode);
       }
    
    /**
     * Creates a class loader with the given classpath string.
     *
     * @param cp String presenting the classpath information (cp).
     * @param parentCL Parent classloader
     * @param delegationMode boolean flag. if true parent is checked first; otherwise it is checked
     * last in case of a missing class
     * @exception JavaProcessorException An error has occurred.
     * @return the newly created class loader info.
     */
    public static Scope.ClassLoaderInfo createClassLoaderInfo(String cp, Scope.ClassLoaderInfo parentCL, boolean delegationMode) 
        throws JavaProcessorException {
        // The classpath string is always parsed with interesting and unspecifiedJars both true.
        return new ClassLoaderInfoImpl(cp, parentCL, delegationMode);
    }
 
    /**
     * Creates a class loader given a classloader which will be the parent classloader
     * of this classloader.
     * @param parentCL Parent classloader
     * @param delegationMode boolean flag. if true parent is checked first; otherwise it is checked
     * last in case of a missing class
     */
    public static Scope.ClassLoaderInfo createClassLoaderInfo(Scope.ClassLoaderInfo parentCL, boolean delegationMode) {
        // The new loader starts with an empty classpath, so every class is found through the
        // parent whatever the delegation mode.
        return new ClassLoaderInfoImpl(parentCL, delegationMode);
    }

    /**
     * Creates a new classloader given a ordered set of classpath elements.
     * @param cp List of java.io.File.  The elements of cp are elements of the classpath,
     * in the correct given order.
     * @param parentCL Parent classloader
     * @param delegationMode boolean flag. if true parent is checked first; otherwise it is checked
     * last in case of a missing class
     */
    public static Scope.ClassLoaderInfo createClassLoaderInfo(List cp, Scope.ClassLoaderInfo parentCL, boolean delegationMode) {
        // Elements must be ClassPathElement instances. They are added before the parent is
        // attached.
        return new ClassLoaderInfoImpl(cp, parentCL, delegationMode);
    }
    
    
    /**
     * Creates an application scope with the given class name of the application main class.
     * 
     * @param className The name of the application main class. className != null.
     * @return New Scope application export created with the given data.
     */
    public static Scope.Export createApplicationScopeExport(String className) {
        // A null className fails the precondition in ClassScopeExportImpl.
        return new ApplicationScopeExportImpl(className);
    }

    /**
     * Creates a explicit scope export with the given class and methods.
     *
     * @param className The name of the exported class, className != null.
     * @param methods The set of methods associated with this explicit export, methods != null.
     * @return New explicite export created with the given data.
     */
    public static Scope.Export createExplicitScopeExport(String className, Set methods) {
        // The methods set is kept as given, not copied; null fails the precondition.
        return new ExplicitScopeExportImpl(className,methods);
    }

    /**
     * Creates a servlet export with the given class name.
     *
     * @param className The name of the exported servlet class, className != null.
     * @return New servlet export created with the given data.
     */
    public static Scope.Export createServletScopeExport(String className) {
    	// A null className fails the precondition in ClassScopeExportImpl.
    	return new ServletScopeExportImpl(className);
    }

    /**
     * Creates a library scope export.
     *
     * @return New library export.
     */
    public static Scope.Export createLibraryScopeExport() {
        // Each call returns a new instance, but all instances compare equal.
        return new LibraryScopeExportImpl();
    }
    
}
