/*
 * Builds a tree of extracted resources under one root for an archive. Each added resource is
 * indexed by unique ID and attached to the collection whose ID equals its inner parent container
 * name. A resource whose parent is not yet known waits in an orphan list, and each directory added
 * later claims the orphans that name it. getRoot creates any missing directories until no orphans
 * remain, so it is meant to be called after all adds.
 */
package com.ibm.assetlocator.extractor;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.resource.CollectionResource;
import com.ibm.assetlocator.resource.FinalResource;
import com.ibm.assetlocator.resource.ResourceReference;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Responsible for creating Resource tree based on list of Extracted resources.
 * 
 */
public class ExtractedResourceComposer {
	private FinalResource arcResource = null;
	private Map resources = null;
	private List orphans = null;
	private ResourceReference root = null;

	public ExtractedResourceComposer(FinalResource physicalArchive) throws BadResourceException {
		arcResource = physicalArchive;
		resources = new HashMap();
		orphans = new LinkedList();
		if (physicalArchive instanceof ExtractedResource) {
			root = physicalArchive;
		} else {
			root = new ExtractedResource(physicalArchive.getLastUpdatedOn(), physicalArchive.getUniqueID(), physicalArchive.getUniqueID(), "/");			
		}
		resources.put(root.getUniqueID(), root);
	}

	public void add(ExtractedResource resource) {
		resources.put(resource.getUniqueID(), resource);
		CollectionResource father = getParent(resource);
		
		if (father == null) {
			addOrphan(resource);
		} else {
			father.addChild(resource);
		}
		// Only directories can adopt children, so only they are checked against the orphan list.
		if (!resource.isFileResource()) {
			attachChildrenTo(resource);
		}
	}

	private void attachChildrenTo(ExtractedResource resource) {
		ListIterator iter = orphans.listIterator();

		while (iter.hasNext()) {
			ExtractedResource orphan = (ExtractedResource) iter.next();
			// This match is case-sensitive, like the lookup in getParent.
			if (orphan.getInnerParentContainerName().equals(resource.getUniqueID())) {
				resource.addChild(orphan);
				iter.remove();
			}
		}
	}

	private void addOrphan(ExtractedResource resource) {
		orphans.add(resource);
	}

	private CollectionResource getParent(ExtractedResource resource) {
		// Returns null when the parent directory has not been added yet.
		return (CollectionResource) resources.get(resource.getInnerParentContainerName());
	}

	private void fillOrphans() {
		if (orphans.size() == 0) {
			return;
		}
		while (orphans.size() > 0) {
			ExtractedResource res = (ExtractedResource) orphans.get(0);			
			// The new directory's ID is the orphan's inner parent name, so add adopts the orphan;
			// if that directory's own parent is missing it becomes an orphan itself. Example: with
			// only the root "a.zip", the orphan "d1/d2/f" creates "d1/d2", which is orphaned in
			// turn, then creates "d1", whose parent is the root.
			ExtractedResource father = new ExtractedResource(
					res.getLastUpdatedOn(), 
					res.getInnerParentContainerName(), 
					res.getParentContainerName(), 
					res.getRelativeParentContainerName()); //relative to the archive
			add(father);
		}
	}

	public ResourceReference getRoot() {
		fillOrphans();
		return root;
	}

}
