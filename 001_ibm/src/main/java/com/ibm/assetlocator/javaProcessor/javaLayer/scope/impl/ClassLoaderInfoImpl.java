package com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.ClassPathElement;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.ClasspathHandler;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.util.AssertUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * <p> An object of this class represents the classpath of a java classloader.
 * The classpath is represented by a "unified" hashtable that represent all the .class files
 * that the classloader's classpath consists of.
 * The created "unified" hashmap depends on what classpath we use:
 * - local class loader
 * - classloader's chain
 * The chosen classpath depends on the use of getClassLocationInClassLoader() or 
 * getClassLocationInClassLoadersChain()
 * In order to recompute the "unified" hashmap only when needed we have a "changed" flag. 
 */
public class ClassLoaderInfoImpl implements Scope.ClassLoaderInfo {

    /**
     * Creates a new classloader given a ordered set of classpath elements.
     * @param cp List of java.io.File.  The elements of cp are elements of the classpath,
     * in the correct given order.
     */
    protected ClassLoaderInfoImpl(List cp)  {
        // start by initialization
        init();
        // init() runs first so that classPath exists before elements are added; any non-empty list
        // raises the changed flag.
        addToClassPath(cp);
    }
  
    /**
     * Creates a new classloader given ordered classpath elements and a parent classloader.
     * @param cp List of java.io.File.  The elements of cp are elements of the classpath,
     * in the correct given order.
     * @param parentCL Parent classloader
     * @param delegationMode boolean flag. if true parent is checked first; otherwise it is checked
     * last in case of a missing class
     */    
    protected ClassLoaderInfoImpl(List cp, Scope.ClassLoaderInfo parentCL, boolean delegationMode) {
        // start by initialization
        init();
        // initialize the parent's info of the new child
        addToClassPath(cp);
        // The classpath is filled before the parent is attached. startParentee can only set
        // changed to true, so the flag raised by a non-empty classpath survives.
        startParentee(parentCL, delegationMode);
    } 
 
    /**
     * Creates a new classloader given a classpath string.
     * @param cpString String of classpath.
     * @param interesting whether to look for interesting elements in jas.
     * @param unspecifiedJars whether to look for javalibs accroding to java version.
     * @exception JavaProcessorException Will be thrown if ANY error happens during
     * handling of classpath string.
     */
    protected ClassLoaderInfoImpl(String cpString, boolean interesting, boolean unspecifiedJars) 
        throws JavaProcessorException {
        // start by initialization
        init();
        addToClassPath(cpString, interesting, unspecifiedJars);
    }
    
    /**
     * Creates a new classloader given classpath string and a parent classloader.
     * @param cpString String of classpath.
     * @param parentCL Parent classloader
     * @param delegationMode boolean flag. if true parent is checked first; otherwise it is checked
     * last in case of a missing class
     * @exception JavaProcessorException Will be thrown if ANY error happens during
     * handling of classpath string.
     */    
    protected ClassLoaderInfoImpl(String cpString, Scope.ClassLoaderInfo parentCL, boolean delegationMode) 
        throws JavaProcessorException {
        // start by initialization
        init();
        // initialize the parent's info of the new child
        addToClassPath(cpString, true, true);
        // This overload always parses the classpath string with interesting and unspecifiedJars
        // both true. parentCL must not be null.
        startParentee(parentCL, delegationMode);
    } 
    
    /**
     * Creates a new classloader given classpath string and a parent classloader.
     * @param cpString String of classpath.
     * @param interesting whether to look for interesting elements in jas.
     * @param unspecifiedJars whether to look for javalibs accroding to java version.
     * @param parentCL Parent classloader
     * @param delegationMode boolean flag. if true parent is checked first; otherwise it is checked
     * last in case of a missing class
     * @exception JavaProcessorException Will be thrown if ANY error happens during
     * handling of classpath string.
     */    
    protected ClassLoaderInfoImpl(String cpString, boolean interesting, boolean unspecifiedJars, Scope.ClassLoaderInfo parentCL, 
            boolean delegationMode) 
        throws JavaProcessorException {
        // start by initialization
        init();
        // initialize the parent's info of the new child
        addToClassPath(cpString, interesting, unspecifiedJars);
        startParentee(parentCL, delegationMode);
    } 
        
  
    /**
     * Creates a new classloader.
     * @param parentCL Parent classloader
     * @param delegationMode flag if the delegation mode is true the parent is checked first 
     * otherwise it is checked last in case of a missing class
     */    
    protected ClassLoaderInfoImpl(Scope.ClassLoaderInfo parentCL, boolean delegationMode) {
        // start by initialization
        init();
        // initialize the parent's info of the new child
        startParentee(parentCL, delegationMode);
    } 
    
    
    /**
     * Init the fields. required regardless if we initialize with a classloader or classpath
     */
    protected void init() {
        // A null classFiles forces the first lookup to build the table, even if no element was
        // ever added and changed is still false.
        this.changed = false;
        this.parent = null;
        this.classFiles = null;
        this.classPath = new LinkedList();
        this.children = new LinkedList();
    }
    
    /**
     * Add a child to my list of children
     * @param child the child to be added
     */
    protected void addChild(Scope.ClassLoaderInfo child) {
        // No duplicate check is made; registering the same child twice lists it twice.
        this.children.add(child);
    }
    
    /**
     * Updates classpath.
     * @param newCPString String of classpath.
     * @param interesting whether to look for interesting elements in jars.
     * @param unspecifiedJars whether to look for javalibs accroding to java version.
     * @exception JavaProcessorException Will be thrown if ANY error happens during
     * handling of classpath string.
     */
    public void addToClassPath(String newCPString, boolean interesting, boolean unspecifiedJars) 
        throws JavaProcessorException {
    	// if the added elements are really new then the changed flag should be raised
        if (classPath.addAll(ClasspathHandler.getClasspathList(newCPString, interesting, unspecifiedJars)))
        	setChanged();
    }
    
    /**
     * Updates the classpath. The way to add both the local class loader and the parent class loader.
     * @param newClassPath The elements of newClassPath are elements of the classpath, in the correct given order.
     */
    static Class classPathElementClass; // computed only once (see below)
    /**
     * The ClassPathElement class is resolved once and cached in the static field. If resolution
     * fails, classForName throws NoClassDefFoundError.
     */
    public void addToClassPath(List newClassPath) {
        // A null list fails the precondition. An empty list adds nothing, because
        // LinkedList.addAll returns false for it, and leaves the changed flag unchanged.
        AssertUtil.pre(newClassPath != null);
        AssertUtil.isHomogenous(newClassPath, (classPathElementClass == null ? (classPathElementClass = classForName("com.ibm.assetlocator.javaProcessor.javaLayer.scope.ClassPathElement")) : classPathElementClass));
        // if the added elements are really new then the changed flag should be raised
        if (classPath.addAll(newClassPath))
        	setChanged();
    }
     
    /**
     * Updates the classpath. 
     * @param newElement The element to be added to the unified_classpath
     */
    public void addToClassPath(ClassPathElement newElement) {
        // classPath is a LinkedList, so add always returns true. The element is appended even if
        // it is already present, and the flag is always raised.
        AssertUtil.pre(newElement != null);
        // if the added element is really new then the changed flag should be raised
        if (classPath.add(newElement))
        	setChanged();
    }
    
    
    /**
     * Sets the parent classloader for this classloader. How this classloader is going to be 
     * parent respects a delegationMode order:
     * 1. if delegationMode == true then firstly the parent classloaderInfo is checked and then 
     * the current classloader is checked.
     * 2. if delegationMode == false the order is the opposite.
     * @param parentCL ClassLoader
     * @param delegationMode boolean flag. if true parent is checked first; otherwise it is checked
     * last in case of a missing class
     */
    protected void startParentee(Scope.ClassLoaderInfo parentCL, boolean delegationMode) {
        // parentCL must be non-null. Only a ClassLoaderInfoImpl parent records this child and
        // passes on its pending changed flag; other parents are only stored.
        AssertUtil.pre(parentCL != null);
        this.parent = parentCL;
        this.delegationMode = delegationMode;
        if (parentCL instanceof ClassLoaderInfoImpl){
        	ClassLoaderInfoImpl parentImpl = (ClassLoaderInfoImpl)parentCL;
        	// this is handed to the parent while still inside a constructor, because startParentee
        	// is called from every parented constructor.
        	parentImpl.addChild(this);
        	// if the parent has been changed then the current need to be too
        	if (parentImpl.changed)
        		this.changed = true;
        }
    }
    
    /**
     * Sets that this class-loader has been changed
     */
    protected void setChanged(){
    	// Only marks the table stale. The rebuild happens lazily on the next
    	// getClassLocationInClassLoader call.
    	this.changed = true;
    }

    /**
     * @return the classpath of all the classloaders in the chain of this classloader.
     */
    public List getClassPathForChain() {
        // Concatenates each loader's own classPath in chain order. An element present in two
        // loaders appears twice. Every loader in the chain must be a ClassLoaderInfoImpl, or the
        // cast throws ClassCastException.
        List cp = new LinkedList();
        Iterator clIT = getClassLoadersChain().iterator();
        while (clIT.hasNext()) {
            ClassLoaderInfoImpl cl = (ClassLoaderInfoImpl)clIT.next();
            cp.addAll(cl.classPath);
        }
        return cp;
    }

    /**
     * @param classFile The name of the class file of interest. 
     * I.e. string that follows the convension -  
     * Foo$loo.class represents the innerclass loo of the class foo. 
     * The name is not fixed to the name that was given to this method
     * in order to avoid possebile problems such as the foo file loo.class
     * could not be the loo innerclass file of the class foo.  
     * @return The classpathelement that this classloader is taking its 
     * class from. Return null in case where the class doesn't exist at all.
     */
    public ClassPathElement getClassLocationInClassLoader(String classFile) {
    	// The table is rebuilt when something was added since the last build, or when it was never
    	// built.
    	if (changed || classFiles == null)
    		computeClassFiles();
    	// once the computation has already taken place we turn the flag to false - no need for recomputation if no changes have been done
    	changed = false;
    	// The lookup key is the conventional file name, not the raw argument. The result is null
    	// when no element of this loader holds the file; parents are not consulted here.
    	return (ClassPathElement)classFiles.get(ClassPathElement.getConventionFileName(classFile));
    }

    /**
     * Merges the classpaths of this classloader and all of it's ancestors, in delegation order, into 
     * a logical "unified" HashMap of all the class files and returns the class corresponding to the given class file name
     * from the resulted unified HashMap. The delegation order is determined by the "delegation mode" of the classloader info:
     * - if the delegationMode flag of the child classloader is true then the parent's HashMap is used first. 
     * - else the child's HashMap is used first.
     * @param classFile The name of the class file of interest. 
     * I.e. string that follows the convension -  
     * Foo$loo.class represents the innerclass loo of the class foo. 
     * The name is not fixed to the name that was given to this method
     * in order to avoid possebile problems such as the foo file loo.class
     * could not be the loo innerclass file of the class foo. 
     * @return The classpathelement that holds the given class file, returns null if couldn't find such an element. 
     */
    public ClassPathElement getClassLocationInClassLoadersChain(String classFile) {
        // if there is no parent return the class location in this classloader
    	if (getParent() == null)
    		return getClassLocationInClassLoader(classFile);
    	
    	// Each loader applies its own delegationMode at its level of the recursion.
    	ClassPathElement element;
        // Example: parent and child both hold Foo.class. With true the parent's element is
        // returned; with false the child's is returned.
        if(delegationMode){
            // if got into this branch then surly getParent() != null
            // look first in the parent and then in me
            element = getParent().getClassLocationInClassLoadersChain(classFile);
            if(element == null) {
            	// if didn't found in the parent class loader the look in me
                element = getClassLocationInClassLoader(classFile); 
                return element;
            }
            else // return the found element
                return element;
        }
        else {
        	// look first in me 
        	element = getClassLocationInClassLoader(classFile);
            if (element == null) {
            	// if didn't found in me class loader then look in the parent
            	element = getParent().getClassLocationInClassLoadersChain(classFile);
            	return element;
            }
            else {// return the found element
                return element;
            }
        }
    }

    
    /**
     * @return A string represntation of this class loader
     */
    public String toString(){
        // Prints each own classpath element followed by ", ", then the parent's string
        // recursively, so the output grows with chain depth.
        StringBuffer sb = new StringBuffer ();
        sb.append("delegationMode: ").append(delegationMode).append("\n");
        Iterator it = classPath.iterator();
    
        while(it.hasNext()){
       		sb.append((it.next()).toString());
       		sb.append(", ");
        }
        if (getParent() != null){
        	sb.append("parent:\n");
        	sb.append((getParent()).toString());
        }
        sb.append("\n");
    
        return sb.toString();
    
    }
    
    /**
     * @return the parent of this classloader
     */
    protected Scope.ClassLoaderInfo getParent(){
    	return this.parent;
    }

    /**
     * @return the classloaders of the chain of this classloader, in delegation order
     */
    public List getClassLoadersChain(){
        List chain = new LinkedList(); 
        getClassLoadersChain(chain);
        return chain;
    }

    /**
     * Helper method for getClassLoadersChain
     * @param chain the chain of classLoaderInfo that was generated in the first level
     */
    protected void getClassLoadersChain(List chain){
		// Example: grandparent G, parent P with true, child C. If C has true the chain is [G, P,
		// C]; if C has false it is [C, G, P].
		if (getParent() == null){
        	chain.add(this);
        }
        else {
            // Parents are cast to ClassLoaderInfoImpl, so a chain containing another
            // ClassLoaderInfo implementation fails with ClassCastException.
            if (delegationMode){
                ((ClassLoaderInfoImpl) getParent()).getClassLoadersChain(chain);
                chain.add(this);
            }
            else {
                chain.add(this);
                ((ClassLoaderInfoImpl) getParent()).getClassLoadersChain(chain);
            } 
        }
    }
    
    /**
     * This method merge the HashMaps of all the classFiles in the classPath
     */
    protected void computeClassFiles(){
    	// The total number of class files is used only to presize the table.
    	int size = 0;
        Iterator it = this.classPath.iterator();
        List backOrderElements = new LinkedList();
        while (it.hasNext()){
            ClassPathElement element = (ClassPathElement)it.next();
            size += element.getClassFilesNum();
            // Inserting at index 0 reverses the list. Example: [A, B, C] becomes [C, B, A], so a
            // file held by both A and C ends up mapped to A.
            backOrderElements.add(0,element);
        }
        // Sizing at 1.5 times the count keeps the table under Hashtable's 0.75 load factor.
        // Example: 1000 files give capacity 1500 and a threshold of 1125, so no rehash occurs. A
        // size of 0 is accepted.
        classFiles = new Hashtable((int)(size*1.5));
        // elements are put in reverse order so that earlier classpath elements win
        it = backOrderElements.iterator();
        while (it.hasNext()){
        	// Hashtable rejects null keys, so a null name from getClassFiles throws
        	// NullPointerException.
        	ClassPathElement cpe = ((ClassPathElement)it.next());
        	for(Iterator files = cpe.getClassFiles(); files.hasNext(); )
        		classFiles.put(files.next(), cpe);
        
        }
    }

    /**
     * @param obj object to compare to
     * @return true iff obj contains the same ClassLoaderInfo as this classLoaderInfo.
     */
    public boolean equals(Object obj){
    	if (this == obj)
    		return true;
    	if(!(obj instanceof ClassLoaderInfoImpl))
    		return false;
    	ClassLoaderInfoImpl other = ((ClassLoaderInfoImpl)obj);
    	// Two loaders can be equal only if both have a parent or both have none.
    	if ((this.parent == null && other.parent != null) || (this.parent != null && other.parent == null))
    		return false;
    	
    	if ((this.parent != null) && (other.parent != null)){
    		
    		// parent.equals recurses, so the whole ancestor chain takes part. children, classFiles
    		// and the changed flag are ignored.
    		return ((this.delegationMode == other.delegationMode) &&
    				(this.parent.equals(other.parent)) && 
    				(this.classPath.equals(other.classPath)));
    	}
    	else {//(other.parent == null && this.parent == null)
    		return ((this.delegationMode == other.delegationMode) &&
    				(this.classPath.equals(other.classPath)));
    	}
    }
    
    /**
     * Uses the same parent and classPath as equals. delegationMode is left out, which still gives
     * equal objects equal hashes.
     */
    public int hashCode(){
    	if (this.parent == null)
    		return this.classPath.hashCode();
    	else
    		return this.parent.hashCode() + (this.classPath.hashCode());
    }

    
    /**
     * Field which determines the sequence of looking over the hierarchy of the class loaders
     */
    protected boolean delegationMode = true;
    
    /**
     * set of all the elements in the unified class pathes of this class loader and its parent class loader
     */
    protected List classPath;
    
    /**
     * Hash table of all the class files in all classPathElements in the unifiedclassPath list. 
     * the keys are the fileNames and the values are the classPathElement
     */
    protected Hashtable classFiles;
    
    /**
     * flag to say if there are some changes and the classFiles structure needs to be built again
     */
    protected boolean changed;
    /**
     * pointer to parent class loader
     */
    protected Scope.ClassLoaderInfo parent = null;
    
    /**
     * list of all the children of this class loader
     */
    protected List children = null;
    

    /**
     *  This class type is used many times. so we make sure it is only found once - and this also speeds up later calls.
     * @param className The name of the class to look for
     * @return the found class
     */
    static Class classForName(String className) {
		try {
		    // Uses the loader of this class. A missing class becomes the unchecked
		    // NoClassDefFoundError, so callers need no throws clause.
		    return Class.forName(className);
		} catch (ClassNotFoundException e) {
		    throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}

}
