package com.ibm.assetlocator.pp.javasource.views;

import com.ibm.assetlocator.pp.javasource.RuntimeAsset;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This class connects the classes objects upward in the hierarchy.
 * Id 2 is the orphan root, id 3 the interface root and id 4 the
 * root of the classes with no interface.
 */
class ConnectHierarchy extends Connect
{
	//constants
	/** the type of the relation*/
	protected static String type="HIERARCHY";
	
	/**
	 * constructor
	 */
	public ConnectHierarchy(ALGraph alGraph)
	{
		// Only stores the graph; connect() must be called to build the parent and son links.
		super(alGraph);
	}
	/**
	 * this method connects all the tree upward 
	 * it will use other methods to handle special cases 
	 */
	public synchronized void connect()  throws ViewException  
	{
		Enumeration enumeration=alGraph.getGraph().elements();
		while (enumeration.hasMoreElements())
		{
			RuntimeAsset candidate=(RuntimeAsset)enumeration.nextElement();
			// class type 1 is an interface
			if(candidate.getclassType() == 1)
				connectInterface(candidate);
			else
			{
				String typeName;
				// A missing or empty superclass leaves the asset with no parent here;
				// eliminateCircles then moves it to the orphan root.
				if((typeName=candidate.getsuperClass())==null || typeName.equals(""))
					continue; // it may happen
				if(candidate.getclassName().equals("Object") && 
					candidate.getpackage().equals("java.lang"))
					continue; // we dont want object 
				// get the list of candidates;
				// if no parent connect to orphan, otherwise connect to the matching candidates.
				HashSet candidates;
				// Lookup is by simple name: "java.util.Vector" looks up "Vector", so every loaded
				// asset with that simple name is a candidate.
				if(typeName.indexOf('.' )==-1)
					candidates=(HashSet)alGraph.getMap().get(typeName);
				else
					candidates=(HashSet)alGraph.getMap().get(typeName.substring(typeName.lastIndexOf('.')+1));
				// rational check to set default if root is not loaded.
				if(candidates==null)
				{
					// The superclass is not loaded, so the asset hangs under the orphan root (id
					// 2) instead.
					connectToOrphan(candidate);
					continue;
				}
				// A copy is passed so the set held in the map stays unchanged whatever
				// connectToType does with it.
				connectToType( candidate , typeName , (HashSet) candidates.clone() );
			}		
		}
		// remove circles that was created in the process 
		eliminateCircles();
	}// end of method

	/**
	 * connect a asset to the selected candidate
	 */
	protected void connectAssetToCandidate(RuntimeAsset asset, RuntimeAsset candidate )
	{
		// Both sides are set, so walking up by parentIndex and down by sons gives the same edges.
		asset.setparentIndex(candidate.getId()); 
		candidate.addSonIndex(asset.getId());
	}
	/**
	 *  connect asset to orphan id in the tree
	 */
	protected void connectToOrphan(RuntimeAsset asset)
	{
		asset.setparentIndex(ALGraph.DEFAULT_ORPHAN_ID);  
		alGraph.DEFAULT_ORPHAN_ID_ASSET.addSonIndex(asset.getId());		
	}
	/**
	 * connect the interface to its interface parent id index
	 */
	private void connectInterface(RuntimeAsset asset)
	{
		asset.setparentIndex(ALGraph.INTERFACE_PARENT_ID);
		alGraph.INTERFACE_PARENT_ID_ASSET.addSonIndex(asset.getId());
	}
	/**
	 * remove all circle objects from the tree
	 */
	private void eliminateCircles()
	{
		// get all objects from java.lang 
		HashSet objectSet=new HashSet();
		// Nodes reachable from java.lang.Object, the orphan root or the interface root form the
		// proper tree; getCircledObjects works from this set.
		Iterator iterator=((HashSet)alGraph.getMap().get("Object")).iterator();
		while(iterator.hasNext())
		{
			RuntimeAsset object=(RuntimeAsset)iterator.next();
			if(object.getpackage()==null || !object.getpackage().equals("java.lang"))
				continue;
			objectSet.addAll(getSet(object.getId()));
		}
		// add orphan ... and interface id nodes
		objectSet.addAll(getSet(ALGraph.DEFAULT_ORPHAN_ID));
		objectSet.addAll(getSet(ALGraph.INTERFACE_PARENT_ID));
		// Id 4 is added alone, without collecting a subtree under it.
		objectSet.add(new Integer(ALGraph.CLASS_WITH_NO_INTERFACE_ID));
		// get all circled elements
		HashSet circleSet=getCircledObjects(objectSet);
		//remove elements from tree
		cutCircles(circleSet);
	}
	/**
	 * get the set of all elements under this noode
	 * @param id the id of the node from which we start collecting elements
	 * @return the sub tree in a hash set.
	 */
	private HashSet getSet(int id)
	{
		RuntimeAsset currentAsset=(RuntimeAsset)alGraph.getGraph().get(new Integer(id));
		HashSet collector=new HashSet();
		if (currentAsset==null)
			return collector;
		// The start node is part of its own subtree, so getSet of a leaf returns just its id.
		collector.add(new Integer(currentAsset.getId()));
		ArrayList sons=currentAsset.getsonsIndexes();
		if (sons!=null && sons.size() > 0)
		{
			for(int i=0;i< sons.size();i++)
			{
				int sonId=((Integer)sons.get(i)).intValue();
				collector.addAll(getSet(sonId));
			}
		}
		return collector;
	}
	/**
	 * cut all circle objects from the hierarchy
	 */
	protected void cutCircles(HashSet circleSet)
	{
		Iterator iterator=circleSet.iterator();
		//remove circles selected objects.
		while(iterator.hasNext())
		{
			RuntimeAsset object=(RuntimeAsset)iterator.next();
			// The asset is first removed from its current parent's son list, so after
			// connectToOrphan it is listed under one parent only.
			RuntimeAsset fakeParent=(RuntimeAsset)alGraph.getGraph().get(new Integer(object.getparentIndex()) );
			ArrayList sons=fakeParent==null ? null : fakeParent.getsonsIndexes();
			if(sons!=null && sons.contains(new Integer(object.getId())))
				sons.remove(sons.indexOf(new Integer(object.getId())));
			connectToOrphan(object);
			ALGraph.logger.log(2, 
			"Class: "+object.getclassName()+"["+object.getId()+"] from"+
			(fakeParent==null ? "" : fakeParent.getclassName()+"["+fakeParent.getId()+"]"));
		}		
	}
}
