package com.ibm.assetlocator.pp.javasource.views;

import com.ibm.assetlocator.pp.javasource.RuntimeAsset;
import com.ibm.assetlocator.pp.javasource.ViewMsgConst;
import com.ibm.assetlocator.pp.javasource.ViewResponse;
import com.ibm.assetlocator.pp.javasource.ViewResponseException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * View of the interface relation (relation 1).
 */
public class InterfaceView extends RelationView 
{
	/**
	 * query paramter according to request.
	 * @param request the request parameter.
	 * @param response the response to write to 
	 * @param disabled the ids that are not collected.
	 */
	public void doQuery(Request request,ViewResponse response,HashSet disabled) throws ViewResponseException
	{
		// 10 marks a relation that was not requested
		if (request.getParameters()[Request.INTERFACE][Request.STATE] == Request.NO)
		 	return;
		ArrayList arl=new ArrayList();
		// The walks start from the requested node; up uses limit [1][1], down uses limit [1][2].
		arl.add(new Integer(((RelationRequest)request).getNode()));
		recursiveQuery(request,response,disabled,arl,request.getParameters()[Request.INTERFACE][Request.UP],
			Request.INTERFACE,Request.UP);
		recursiveQuery(request,response,disabled,arl,request.getParameters()[Request.INTERFACE][Request.DOWN],
			Request.INTERFACE,Request.DOWN);
	}
	/**
	 * Gets the nextLevel attribute of the InterfaceView object
	 * @param currentLevel the ids of the current level
	 * @param relation the relation, must be the interface relation
	 * @param direction the direction (1 up or 2 down)
	 * @return the nextLevel value
	 */
	protected ArrayList getNextLevel(Request request,ViewResponse response,HashSet disabled,ArrayList currentLevel,int relation,int direction)throws ViewResponseException
	{		
		ArrayList nextLevel=new ArrayList();
		// Only relation 1 is served; error 20 is a wrong relation and 21 a wrong direction.
		if (relation!=Request.INTERFACE)
			throw new ViewResponseException(ViewMsgConst.NOT_LEGAL_RELATION,"InterfaceView.getNextLevel");
		Iterator iterator=currentLevel.iterator();
		RuntimeAsset tempAsset;
		if (direction==Request.UP)
		{
			while (iterator.hasNext())
			{			
				// Reaching root 3 or 4 is not expanded further; later ids
				// in the level are still expanded.
				tempAsset=(RuntimeAsset)iGraph.graph.get(iterator.next());
				// stop at the no interface root and the interface root
				if (tempAsset.getId()==ALGraph.CLASS_WITH_NO_INTERFACE_ID ||
						tempAsset.getId()==ALGraph.INTERFACE_PARENT_ID )
					continue;
				// Up follows interfacesIndexes, so one node can lead to several interfaces.
				nextLevel.addAll(tempAsset.getinterfacesIndexes());
			}
		}
		else if(direction==Request.DOWN)
		{
			while(iterator.hasNext())
			{			
				tempAsset=(RuntimeAsset)iGraph.graph.get(iterator.next());
				// Down follows implementedIndexes, the assets that implement each node.
				nextLevel.addAll(tempAsset.getimplementedIndexes());
			}	
		}
		else
			throw new ViewResponseException(ViewMsgConst.NOT_LEGAL_DIRECTION,"InterfaceView.getNextLevel");
		return nextLevel;
	}
	/**
	 * initate the view.
	 */
	public void init(ALGraph iGraph) throws ViewException
	{
		super.start(iGraph);
		// The interface links are built when the view is initialised.
		iGraph.connectInterface();
	}
}// end of class
