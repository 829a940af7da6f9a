package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.results;

import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.TypeGraph;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.TypeNode;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.toad.jan.construction.builders.javainfoimpl.JavaInfoImpl;
import com.ibm.toad.jan.coreapi.EHG;
import com.ibm.toad.jan.coreapi.RG;
import com.ibm.toad.jan.lib.rgutils.RGNodeList;
import com.ibm.toad.jan.lib.rgutils.RGUtils;

import java.util.HashMap;

public class TypeGraphImpl implements TypeGraph {
    /**
     * the HierarchyGraph containing all the type nodes.
     */
    protected HierarchyGraph hg;

    /**
     * the Exception Hierarchy Graph containing all the exception nodes.
     */
    protected EHG ehg;

    /**
     * the Java Info Directory containing all the Java entities.
     */
    protected JavaInfoImpl.Directory dir;

    /**
     * the reference graph containing the reference edges between the types.
     */
    protected RG rg;

    /**
     * mapping from type name to the nodes that refer to it, the elements
     * are RGNodeList.
     */
    protected HashMap referencingTypes;

    /**
     * Creates a new TypeGraphImpl object with the given HierarchyGraph,
     * EHG, Java Info Directory and RG hg, ehg, dir, rg, respectively.
     * @param hg the HierarchyGraph containing the class and interface nodes
     * @param ehg the Exception Hierarchy Graph containing the Exception
     * nodes
     * @param dir the Java Info Directory containing all the Java entities
     * @param rg the reference graph (RG) containing all the reference edges
     */
    public TypeGraphImpl(HierarchyGraph hg,
			 EHG ehg,
			 JavaInfoImpl.Directory dir,
			 RG rg)
    {
	super();
	AssertUtil.pre(hg != null);
	AssertUtil.pre(dir != null);
	AssertUtil.pre(rg != null);

	this.rg = rg;
	this.hg = hg;
	this.ehg = ehg;
	this.dir = dir;
	// Reverse references are computed once, here, and each node gets the list for its own name.
	referencingTypes = RGUtils.calcReverseRefs(rg);
    }

    /**
     * Get a TypeNode for the type with the given name.
     * @param name the type name to find
     * @return TypeNode for the type node, null if no such type
     */
    public TypeNode getTypeNode(String name) {
	AssertUtil.pre( name != null );
	AssertUtil.pre( ! name.equals("") );
	HierarchyGraph.Info hgNode = hg.getInfo(name);
	// rgNode may be null; the node then reports itself as external.
	RG.Node rgNode = rg.getNode(name);

	// Only the hierarchy graph decides whether the type exists, so a name known only to the RG
	// gives null. Any non-class node is treated as an interface.
	if (hgNode != null)
	    if (hgNode.isClass())    //return ClassNode
		return new ClassNodeImpl((HierarchyGraph.ClassInfo)hgNode,
					 dir,
					 rgNode,
					 (RGNodeList)referencingTypes.get(name));
	    else
		return new InterfaceNodeImpl((HierarchyGraph.InterfaceInfo)hgNode,
					     dir,
					     rgNode,
					     (RGNodeList)referencingTypes.get(name));
	return null;
    }
}
