package com.ibm.assetlocator.pp.javasource.views;

import com.ibm.assetlocator.pp.javasource.RuntimeAsset;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Connects the classes to the types of their fields.
 * Id 2 is the orphan root and id 3 the interface root.
 */
public class ConnectReference extends Connect
{
	//constants
	/** the type of the relation*/
	protected static String type="REFERENCE";
	/** primitive field types in java */
	private static String PRIMITIVE="int char double byte boolean float long short";
	/**
	 * constructor
	 */
	public ConnectReference(ALGraph alGraph)
	{
		// Only stores the graph; connect() builds the reference links.
		super(alGraph);
	}
	/**
	 * do the connections logic.
	 */
	void connect() throws ViewException
	{
		Enumeration currentlist=alGraph.getGraph().elements();
		while(currentlist.hasMoreElements())
		{
			RuntimeAsset currentAsset=(RuntimeAsset)currentlist.nextElement();
			// Assets without field types get no reference links at all.
			if(currentAsset.getfieldTypes()==null || currentAsset.getfieldTypes().size() == 0)
				continue;
			Iterator iterator=currentAsset.getfieldTypes().iterator();
			while(iterator.hasNext())
			{
				// get the reference 
				String currentReference=(String)iterator.next();
				// handle array types.
				currentReference=cutArray(currentReference);
				// if primitive continue.
				if (isPrimitive(currentReference))
					continue;
				HashSet candidates;
				if(currentReference.indexOf('.' )==-1)
					candidates=(HashSet)alGraph.getMap().get(currentReference);
				else
					candidates=(HashSet)alGraph.getMap().get(currentReference.substring(currentReference.lastIndexOf('.')+1));
				if( candidates==null) // connect to default root as only parrent
				{
					// An unloaded field type links the asset to the orphan root.
					connectToOrphan(currentAsset);
					continue;
				}
				connectToType( currentAsset, currentReference.trim() ,(HashSet) candidates.clone() );
			}
		}
	}// end of connecting method.
	/**
	 * connect the asset to default orphan in the tree 
	 */
	protected void connectToOrphan(RuntimeAsset asset)
	{
		// The orphan root, the interface root and java.lang.Object are never linked to the orphan
		// root.
		if(asset.getId()!=ALGraph.DEFAULT_ORPHAN_ID && (!asset.getclassName().equals("Object") || !asset.getpackage().equals("java.lang"))
				&& asset.getId()!=ALGraph.INTERFACE_PARENT_ID)
		{
			asset.addreferenceForward(ALGraph.DEFAULT_ORPHAN_ID);
			alGraph.DEFAULT_ORPHAN_ID_ASSET.addreferenceBackward(asset.getId());
		}
	}
	/**
	 * connect a asset to the selected candidate
	 */
	protected void connectAssetToCandidate(RuntimeAsset asset,RuntimeAsset candidate)
	{
		asset.addreferenceForward(candidate.getId());
		candidate.addreferenceBackward(asset.getId());
	}
	/**
	 * check if primitive
	 */
	private boolean isPrimitive(String currentReference)
	{
		// A type counts as primitive when its name occurs anywhere in PRIMITIVE, for example "int"
		// or "long".
		if(PRIMITIVE.indexOf(currentReference) !=-1)
			return true;
		return false;
	}
	/**
	 * remove the array bracket 
	 */
	private String cutArray(String currentReference)
	{
		// Brackets become spaces and are trimmed away: "int[][]" gives "int", "String[]" gives
		// "String".
		return currentReference.replace('[',' ').replace(']',' ').trim();
	}
	/**
	 * the reference relation never removes the asset itself.
	 */
	protected boolean removeItself()
	{
		return false;
	}
}// end of class
