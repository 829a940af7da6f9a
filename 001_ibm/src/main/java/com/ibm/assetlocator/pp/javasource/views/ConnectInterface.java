package com.ibm.assetlocator.pp.javasource.views;

import com.ibm.assetlocator.pp.javasource.RuntimeAsset;
import com.ibm.dmh.db.DbUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Connects the classes to the interfaces they implement.
 * Id 2 is the orphan root, id 3 the interface root and id 4 the
 * root of the classes with no interface.
 */
class ConnectInterface extends Connect
{
	//constants
	/** the type of the relation*/
	protected static String type="INTERFACE";
	
	/**
	 * constructor
	 */
	public ConnectInterface(ALGraph alGraph)
	{
		// Only stores the graph; connect() builds the interface links.
		super(alGraph);
	}
	/**
	 * connect all the classes to all the objects they implements interface 
	 */
	void connect() throws ViewException
	{
		Enumeration enumeration=alGraph.getGraph().elements();

		//iterate over all the groups and over all the objects
		// find the interface implemented and connect them
		while (enumeration.hasMoreElements())
		{
			// for each object connect to all objects.
			RuntimeAsset candidate=(RuntimeAsset)enumeration.nextElement();
			// With no interface, an interface (class type 1) goes under the interface root (id 3)
			// and a class under the no-interface root (id 4).
			if( candidate.getinterface()==null || candidate.getinterface().equals("") )
			{
				// if there is no interface check what kind of class is it..
				// class type 1 is an interface
				if(candidate.getclassType() == 1 )
					connectRootInterface(candidate);
				else
					connectToNoInterfaceObject(candidate);
				continue; // it may happen
			}
			HashSet candidates;
			// The interface field can hold several names; each is trimmed and resolved by its
			// simple name.
			String singleInterface[]=DbUtil.getValuesSeperatedByValueSeperator(candidate.getinterface());
			
			for(int i=0;i<singleInterface.length;i++)
			{
				String currentInterface=singleInterface[i].trim();
				if(currentInterface.indexOf('.' )==-1)
					candidates=(HashSet)alGraph.getMap().get(currentInterface);
				else
					candidates=(HashSet)alGraph.getMap().get(currentInterface.substring(currentInterface.lastIndexOf('.')+1));
				// One unresolved name connects the asset to the orphan root, and the loop goes on,
				// so an asset can sit under the orphan root and under real interfaces at once.
				if(candidates==null)
				{
					connectToOrphan(candidate);
					continue;
				}
				// A copy is passed so the set held in the map stays unchanged whatever
				// connectToType does with it.
				connectToType( candidate , currentInterface , (HashSet) candidates.clone());
			}	
		}
		// remove circles that was created in the process 
		eliminateCircles();
	}// end of method

	/**
	 *  connect asset to orphan id in the tree
	 */
	protected void connectToOrphan(RuntimeAsset asset)
	{
		asset.addinterfacesIndexes(ALGraph.DEFAULT_ORPHAN_ID);
		alGraph.DEFAULT_ORPHAN_ID_ASSET.addimplementedIndexes(asset.getId());
	}
	/**
	 *  connect asset to noInterface id in the tree
	 */
	protected void connectToNoInterfaceObject(RuntimeAsset asset)
	{
		// The orphan and interface roots are never placed under the no-interface root.
		if(asset.getId()==ALGraph.DEFAULT_ORPHAN_ID || asset.getId()==ALGraph.INTERFACE_PARENT_ID)
			return;
		asset.addinterfacesIndexes(ALGraph.CLASS_WITH_NO_INTERFACE_ID);		
		alGraph.CLASS_WITH_NO_INTERFACE_ID_ASSET.addimplementedIndexes(asset.getId());
	}

	/**
	 * connect root only if it is interface
	 */
	private void connectRootInterface(RuntimeAsset asset)
	{
		asset.addinterfacesIndexes(ALGraph.INTERFACE_PARENT_ID);
		alGraph.INTERFACE_PARENT_ID_ASSET.addimplementedIndexes(asset.getId());
	}

	/**
	 * connect a asset to the selected candidate
	 */
	protected void connectAssetToCandidate(RuntimeAsset asset, RuntimeAsset candidate)
	{
		// Unlike the hierarchy's single parent, an asset here can have many interface parents, one
		// entry per implemented interface.
		asset.addinterfacesIndexes(candidate.getId());
		candidate.addimplementedIndexes(asset.getId());
	}

	/**
	 * remove the candidate from the candidates if it is not an interface
	 */
	protected boolean removeSpesificRole(RuntimeAsset asset, HashSet candidates, RuntimeAsset candidate)
	{
		// Only interfaces (class type 1) may stay candidates; returns true when the candidate was
		// removed.
		if(candidate.getclassType()!=1 )
		{
			candidates.remove(candidate);
			return true;
		}
		return false;
	}
	/**
	 * remove all circle objects from the tree
	 */
	private void eliminateCircles()
	{
		// start with the subtree of the orphan node
		HashSet objectSet=getSet(ALGraph.DEFAULT_ORPHAN_ID);

		// add the interface root subtree and the classes with no interface
		objectSet.addAll(getSet(ALGraph.INTERFACE_PARENT_ID));
		
		// Only the direct implementers of id 4 are taken, not their subtrees; they are copied into
		// a new set.
		objectSet.addAll( new HashSet( alGraph.CLASS_WITH_NO_INTERFACE_ID_ASSET.getimplementedIndexes()));
		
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
		return getSet(id, new HashSet());
	}
	/**
	 * collect the elements under this node into collector, visiting each node once
	 */
	private HashSet getSet(int id, HashSet collector)
	{
		// Follows implementedIndexes, the downward side of the interface relation.
		RuntimeAsset currentAsset=(RuntimeAsset)alGraph.getGraph().get(new Integer(id));
		if (currentAsset==null)
			return collector;
		if (!collector.add(new Integer(currentAsset.getId())))
			return collector;
		ArrayList sons=currentAsset.getimplementedIndexes();
		if (sons!=null)
		{
			for(int i=0;i< sons.size();i++)
			{
				int sonId=((Integer)sons.get(i)).intValue();
				getSet(sonId, collector);
			}
		}
		return collector;
	}
	/**
	 * cut all circle elements
	 */
	protected void cutCircles(HashSet circleSet)
	{
		Iterator iterator=circleSet.iterator();
		//remove circles selected objects.
		while(iterator.hasNext())
		{
			RuntimeAsset object=(RuntimeAsset)iterator.next();
			// Every interface parent loses this asset from its implemented list before the asset
			// is moved under the orphan root.
			Iterator iter=object.getinterfacesIndexes().iterator();
			while(iter.hasNext())
			{
				Integer temp=(Integer)iter.next();
				RuntimeAsset fakeParent=(RuntimeAsset)alGraph.getGraph().get(temp);
				ArrayList sons=fakeParent.getimplementedIndexes();
				sons.remove(sons.indexOf(new Integer(object.getId())));
				ALGraph.logger.log(2, 
					"Class: "+object.getclassName()+"["+object.getId()+"] from"+
					fakeParent.getclassName()+"["+fakeParent.getId()+"]");
			}
			connectToOrphan(object);
		}		
	}
}
