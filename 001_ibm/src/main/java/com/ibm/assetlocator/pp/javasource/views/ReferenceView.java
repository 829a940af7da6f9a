package com.ibm.assetlocator.pp.javasource.views;

import com.ibm.assetlocator.pp.javasource.RuntimeAsset;
import com.ibm.assetlocator.pp.javasource.ViewMsgConst;
import com.ibm.assetlocator.pp.javasource.ViewResponse;
import com.ibm.assetlocator.pp.javasource.ViewResponseException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * View of the reference relation (relation 2).
 */
public class ReferenceView extends RelationView 
{	
	/**
	 * query paramter according to request.
	 * @param request the request parameter.
	 * @param response the response to write to.
	 * @param disabled the ids that are not collected.
	 */
	public void doQuery(Request request,ViewResponse response,HashSet disabled) throws ViewResponseException
	{
		// 10 marks a relation that was not requested
		if (request.getParameters()[Request.REFERENCE][Request.STATE] == Request.NO)
		 	return;
		ArrayList arl=new ArrayList();
		arl.add(new Integer(((RelationRequest)request).getNode()));
		// The walks start from the requested node; up uses limit [2][1], down uses limit [2][2].
		recursiveQuery(request,response,disabled,arl,request.getParameters()[Request.REFERENCE][Request.UP],
			Request.REFERENCE,Request.UP);
		recursiveQuery(request,response,disabled,arl,request.getParameters()[Request.REFERENCE][Request.DOWN],
			Request.REFERENCE,Request.DOWN);
	}
	/**
	 * get the next level in the iterations for the query. 
	 * @param response the response holding the collected results
	 * @param disabled the ids that are not collected
	 * @param currentLevel the ids of the current level
	 * @param direction the direction of the iteration (1 up or 2 down)
	 * @return the next level of the objects
	 */
	protected ArrayList getNextLevel(Request request,ViewResponse response,HashSet disabled,ArrayList currentLevel,int relation,int direction)throws ViewResponseException
	{
		ArrayList nextLevel=new ArrayList();
		// Only relation 2 is served; error 20 is a wrong relation and 21 a wrong direction.
		if (relation!=Request.REFERENCE)
			throw new ViewResponseException(ViewMsgConst.NOT_LEGAL_RELATION,"ReferenceView.getNextLevel");
		Iterator iterator=currentLevel.iterator();
		RuntimeAsset tempAsset;
		Iterator tempIterator;
		Integer currentId;
		// check wether they are entered in result, or in not collected.
		ArrayList current;
		if (direction==Request.UP)
		{
			while (iterator.hasNext())
			{			
				tempAsset=(RuntimeAsset)iGraph.graph.get(iterator.next());
				// Up follows referenceBackward, the assets whose fields refer to this one.
				current=tempAsset.getreferenceBackward();
				tempIterator=current.iterator();
				while(tempIterator.hasNext())
				{
					currentId=(Integer)tempIterator.next();
					// Disabled and already collected ids are skipped; reference links get no
					// circle removal, so this check is what ends a walk around a loop.
					if(disabled.contains(currentId) || response.getResults().containsKey(currentId)) 
						continue;
					nextLevel.add(currentId);
				}
			}
		}
		else if(direction==Request.DOWN)
		{
			while(iterator.hasNext())
			{			
				tempAsset=(RuntimeAsset)iGraph.graph.get(iterator.next());
				// Down follows referenceForward, the types this asset's fields refer to.
				current=tempAsset.getreferenceForward(); 
				tempIterator=current.iterator();
				while(tempIterator.hasNext())
				{
					currentId=(Integer)tempIterator.next();
					if( disabled.contains(currentId)|| response.getResults().containsKey(currentId)) continue;
					nextLevel.add(currentId);
				}
			}	
		}
		else
			throw new ViewResponseException(ViewMsgConst.NOT_LEGAL_DIRECTION,"ReferenceView.getNextLevel");
		return nextLevel;
	}
	/**
	 * initate the view.
	 */
	public void init(ALGraph iGraph) throws ViewException
	{
		super.start(iGraph);
		iGraph.connectReference();
	}
} // end of class
