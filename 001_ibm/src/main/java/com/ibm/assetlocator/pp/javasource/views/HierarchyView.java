package com.ibm.assetlocator.pp.javasource.views;

import com.ibm.assetlocator.pp.javasource.RuntimeAsset;
import com.ibm.assetlocator.pp.javasource.ViewMsgConst;
import com.ibm.assetlocator.pp.javasource.ViewResponse;
import com.ibm.assetlocator.pp.javasource.ViewResponseException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * View of the class hierarchy relation (relation 0).
 */
public class HierarchyView extends RelationView 
{
	/**
	 * query paramter according to request.
	 * @param request the request parameter.
	 * @param response the response to write to .
	 * @param disabled the ids that are not collected.
	 */	
	public void doQuery(Request request,ViewResponse response,HashSet disabled) throws ViewResponseException
	{
		// 10 marks a relation that was not requested
		if (request.getParameters()[Request.HIERARCHY][Request.STATE] == Request.NO)
		 	return;
		// Both walks start from the requested node alone; up uses limit [0][1], down uses limit
		// [0][2].
		ArrayList firstLevel=new ArrayList();
		firstLevel.add(new Integer(((RelationRequest)request).getNode()));
		// do up
		recursiveQuery(request,response,disabled,firstLevel,request.getParameters()[Request.HIERARCHY][Request.UP],
			Request.HIERARCHY,Request.UP);
		// do down 
		recursiveQuery(request,response,disabled,firstLevel,request.getParameters()[Request.HIERARCHY][Request.DOWN],
			Request.HIERARCHY,Request.DOWN);
	}

	/**
	 * Gets the nextLevel attribute of the HierarchyView object
	 * @param currentLevel the ids of the current level
	 * @param relation the relation, must be the hierarchy
	 * @param direction the direction of the recursion (1 up or 2 down)
	 * @return the nextLevel value
	 */
	protected ArrayList getNextLevel(Request request,ViewResponse response,HashSet disabled,ArrayList currentLevel,int relation,int direction) throws ViewResponseException
	{	
		ArrayList nextLevel=new ArrayList();
		// Only relation 0 is served; error 20 is a wrong relation and 21 a wrong direction.
		if (relation!=Request.HIERARCHY)
			throw new ViewResponseException(ViewMsgConst.NOT_LEGAL_RELATION,"HierarchyView.getNextLevel");
		Iterator iterator=currentLevel.iterator();

		RuntimeAsset tempAsset;
		
		if (direction==Request.UP)
		{
			// Up reads only the first id of the level, since a hierarchy node has one parent and
			// each level up holds a single id.
			tempAsset=(RuntimeAsset)iGraph.graph.get(iterator.next());
			// stop at the orphan root, java.lang.Object and the interface root
			if (tempAsset.getId()==ALGraph.DEFAULT_ORPHAN_ID || (tempAsset.getclassName().equals("Object") && 
						tempAsset.getpackage().equals("java.lang")) || tempAsset.getId()==ALGraph.INTERFACE_PARENT_ID)
				return nextLevel;
			// The walk stops at the orphan root, java.lang.Object or the interface root; otherwise
			// the next level is the single parent.
			nextLevel.add(new Integer(tempAsset.getparentIndex()));
		}
		else if(direction==Request.DOWN)
			while(iterator.hasNext()) // go all sons
			{			
				tempAsset=(RuntimeAsset)iGraph.graph.get(iterator.next());
				// Down collects the sons of every node in the level.
				nextLevel.addAll(tempAsset.getsonsIndexes());
			}	
		else
			throw new ViewResponseException(ViewMsgConst.NOT_LEGAL_DIRECTION,"HierarchyView.getNextLevel");
		return nextLevel;
	}
	/**
	 * initate the view.
	 */
	public void init(ALGraph iGraph) throws ViewException
	{
		super.start(iGraph);
		// The hierarchy links are built when the view is initialised.
		iGraph.connectHierarchy();
	}
}// end of class
