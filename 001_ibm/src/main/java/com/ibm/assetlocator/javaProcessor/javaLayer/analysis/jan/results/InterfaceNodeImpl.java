package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.results;

import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.InterfaceNode;
import com.ibm.toad.jan.construction.builders.javainfoimpl.JavaInfoImpl;
import com.ibm.toad.jan.coreapi.RG;
import com.ibm.toad.jan.lib.rgutils.RGNodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Type node backed by a HierarchyGraph.InterfaceInfo; the constructor only accepts that type, so
 * the casts below always succeed.
 */
public class InterfaceNodeImpl extends TypeNodeImpl
    implements InterfaceNode
{
    /**
     * create a new InterfaceNodeImpl for the given interface
     * @param hgNode
     * @param dir
     * @param rgNode
     * @param referencing
     */
    public InterfaceNodeImpl(HierarchyGraph.InterfaceInfo hgNode,
			     JavaInfoImpl.Directory dir,
			     RG.Node rgNode,
			     RGNodeList referencing)
    {
	super(hgNode, dir, rgNode, referencing);
    }

    /**
     * check if this is a class
     * @return true if this is a class, false otherwise
     */
    public boolean isClass() {
	return false;
    }

    /**
     * check if this is an interface
     * @return true if this is an interface, false otherwise
     */
    public boolean isInterface() { return true; }

    /**
     * get the extended interfaces for this interface.
     * @return a List of all the interfaces that this
     * interface extends, an empty list if no interface
     * is extended.
     */
    public List getExtendedInterfaces() {
	// Returns names rather than nodes; a null supers array counts as no extended interfaces.
	List extended = new ArrayList();
	HierarchyGraph.InterfaceInfo[] interfaces =
	    ((HierarchyGraph.InterfaceInfo)hgNode).getSupers();
	if (interfaces != null) {
	    for (int i=0; i<interfaces.length; i++) {
		extended.add(interfaces[i].getName());
	    }
	    return extended;
	} else {
	    return extended;
	}
    }

    /**
     * get the interfaces for this interface.
     * @return  a List of the names of the interfaces that extend
     * this interface, empty list if no interface extends this one.
     */
    public List getExtendingInterfaces() {
	// Names of interfaces that extend this one; a null extenders array gives an empty list.
	List extending = new ArrayList();
	HierarchyGraph.InterfaceInfo[] interfaces =
	    ((HierarchyGraph.InterfaceInfo)hgNode).getExtenders();
	if (interfaces != null) {
	    for (int i=0; i<interfaces.length; i++) {
		extending.add(interfaces[i].getName());
	    }
	    return extending;
	} else {
	    return extending;
	}
    }

    /**
     * get the classes implementing this interface
     * @return  a List of the names of the classes implementing
     * this interface, empty list if no class implements this one
     */
    public List getImplementors() {
	// Names of implementing classes; a null array gives an empty list, never null.
	List implementors = new ArrayList();
	HierarchyGraph.ClassInfo[] classes =
	    ((HierarchyGraph.InterfaceInfo)hgNode).getImplementors();
	if (classes != null) {
	    for (int i=0; i<classes.length; i++) {
		implementors.add(classes[i].getName());
	    }
	    return implementors;
	} else {
	    return implementors;
	}

    }
}
