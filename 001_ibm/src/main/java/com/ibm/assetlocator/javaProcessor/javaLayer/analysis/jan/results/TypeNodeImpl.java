package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.results;

import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.TypeNode;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.toad.jan.construction.builders.javainfoimpl.JavaInfoImpl;
import com.ibm.toad.jan.coreapi.RG;
import com.ibm.toad.jan.lib.rgutils.RGNodeList;
import com.ibm.toad.jan.lib.rgutils.RGUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * isClass and isInterface both default to false; subclasses override the one that applies.
 */
public abstract class TypeNodeImpl
    implements TypeNode
{
    /**
     * The corresponding HierarchyGraph node.
     */
    protected HierarchyGraph.Info hgNode;

    /**
     * The corresponding RG node.
     * null for types that are Partial or External.
     */
    protected RG.Node rgNode;

    /**
     * The RGNodeList for the type, listing all
     * the nodes that refer back to this node.
     */
    protected RGNodeList referencingTypes;

    /**
     * the Java Info Directory containing all the Java entities.
     */
    protected JavaInfoImpl.Directory dir;

    
    /**
     * Creates a new TypeNodeImpl with the given HierarchyGraph node,
     * reference graph node, list of referencing types and Java Info
     * Directory hgNode, rgNode, referencing, dir, respectively.
     * @param hgNode the HierarchyGraph node
     * @param dir the Java Info Directory containing all the Java
     * entities
     * @param rgNode the reference graph node
     * @param referencing the list of referencing type nodes
     */
    public TypeNodeImpl(HierarchyGraph.Info hgNode,
			   JavaInfoImpl.Directory dir,
			   RG.Node rgNode,
			   RGNodeList referencing)
    {
	super();
	// Only hgNode is required; rgNode, the referencing list and dir may be null.
	AssertUtil.pre(hgNode != null);
	this.hgNode = hgNode;
	this.rgNode = rgNode;
	referencingTypes = referencing;
	this.dir = dir;
    }

    /**
     * get the types referenced by this type.
     * @return a List containing all the types referenced by this type,
     * an empty list if no references.  The list contains strings holding
     * the type names.
     */
    public List getReferencedNodes() {
	List referenced = new ArrayList();
	// A type with no RG node yields an empty list instead of null.
	if (rgNode != null) {
	    RG.NodeEnumeration nodes = rgNode.getReferencedNodes();
	    while (nodes.hasMoreElements()) {
		referenced.add(((RG.Node)nodes.nextElement()).getName());
	    }
	    return referenced;
	} else {
	    return referenced;
	}
    }

    /**
     * get the types referencing this type.
     * @return a List containing all the types that reference this type,
     * an empty list if no types referenced.  The list contains strings holding
     * the type names.
     */
    public List getReferencingNodes() {
	List referencing = new ArrayList();
	// referencingTypes is null when no type refers to this one, and the result is then an empty
	// list.
	if (referencingTypes != null) {
	    RG.NodeEnumeration nodes = RGUtils.makeEnumeration(referencingTypes);
	    while (nodes.hasMoreElements()) {
		referencing.add(nodes.nextNode().getName());
	    }
	    return referencing;
	} else {
	    return referencing;
	}
    }
    /**
     * check if this is a class
     * @return true if this is a class, false otherwise
     */
    public boolean isClass() { return false; }

    /**
     * check if this is an interface
     * @return true if this is an interface, false otherwise
     */
    public boolean isInterface() { return false; }

    /**
     * check if this is an external type.
     * @return true if this is an external type, false otherwise.
     */
    public boolean isExternal() {
	// A type with no RG node counts as external, as does one the RG marks external.
	return rgNode == null || rgNode.isExternal();
    }

    /**
     * determine whether this type contains a method with the given methodSignature.
     * @param methodSignature signature to lookup
     * @return true if this type contains a method with the given methodSignature, false otherwise.
     */
    public boolean containsMethod(String methodSignature) {
	// Answered from the hierarchy graph node, so it works even when rgNode is null.
	return hgNode.containsMethod(methodSignature);
    }

    /**
     * get the type name of this node.
     * @return the name of this type node as a String
     */
    public String getName() {
	return hgNode.getName();
    }
}
