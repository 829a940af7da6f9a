/*
 * Gives the class-specific view of a type node by reading extenders, implemented interfaces and
 * the superclass from the hierarchy node kept by TypeNodeImpl, returning names only. Each list
 * method builds a new list, so callers get an empty list, never null, when the hierarchy has none.
 * getSuperClass instead returns null when there is no superclass.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.results;

import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.ClassNode;
import com.ibm.toad.jan.construction.builders.javainfoimpl.JavaInfoImpl;
import com.ibm.toad.jan.coreapi.RG;
import com.ibm.toad.jan.lib.rgutils.RGNodeList;

import java.util.ArrayList;
import java.util.List;

public class ClassNodeImpl extends TypeNodeImpl implements ClassNode {

	
	public ClassNodeImpl(HierarchyGraph.ClassInfo hgNode, JavaInfoImpl.Directory dir, RG.Node rgNode, RGNodeList referencing) {
		super(hgNode, dir, rgNode, referencing);
	}

	public boolean isClass() {
		return true;
	}

	public boolean isInterface() {
		return false;
	}

	public List getExtendingClasses() {
		List extending = new ArrayList();

		// The cast relies on hgNode being the ClassInfo passed to the constructor.
		HierarchyGraph.ClassInfo[] extenders = ((HierarchyGraph.ClassInfo) hgNode).getExtenders();
		if (extenders != null) {
			for (int i = 0; i < extenders.length; i++) {
				extending.add(extenders[i].getName());
			}
			return extending;
		} else {
			return extending;
		}

	}

	public List getImplementedInterfaces() {
		List implemented = new ArrayList();

		HierarchyGraph.InterfaceInfo[] interfaces = ((HierarchyGraph.ClassInfo) hgNode).getInterfaces();
		if (interfaces != null) {
			for (int i = 0; i < interfaces.length; i++) {
				implemented.add(interfaces[i].getName());
			}
			return implemented;
		} else {
			return implemented;
		}
	}

	public String getSuperClass() {

		HierarchyGraph.ClassInfo superClass = ((HierarchyGraph.ClassInfo) hgNode).getSuper();

		return (superClass == null) ? null : superClass.getName();
	}
}
