/*
 * Builds a request that starts at one node id and selects which of the hierarchy, interface and
 * reference relations to follow, and how far up and down. Each added relation is marked YES in the
 * inherited parameters table, with its up and down depths stored beside that flag. The views read
 * these entries and the node to drive their level-by-level recursion.
 */
package com.ibm.assetlocator.pp.javasource.views;

import com.ibm.assetlocator.pp.javasource.ViewMsgConst;

/**
 * Request over the relations: 0 hierarchy, 1 interface, 2 reference.
 * Index 1 of a relation's parameters is the up limit, index 2 the down limit.
 */
public class RelationRequest extends Request
{
	private int node;

	public RelationRequest(String analyzer,int recLimit, int node) throws RequestException
	{
		super(analyzer,recLimit);
		// Ids of zero or below are rejected; the views use this id as the only member of the first
		// level of their walk.
		if(node<=0)
			throw new  RequestException(ViewMsgConst.NOT_LEGAL_NODE_NUMBER,
				"RelationRequest.Constructor - RUNTIME_PARAMETER_NOT_LEGAL,node,"+String.valueOf(node));
		this.node=node;
	}

	public int getNode()
	{
		return node;
	}

	public void addRequest(int type) throws RequestException
	{
		if ((type!=HIERARCHY) && (type!=INTERFACE) && (type!=REFERENCE))
			throw new RequestException(ViewMsgConst.NOT_LEGAL_RELATION_TYPE,"RelationRequest.addRequest - RUNTIME_RELATION_TYPE_NOT_LEGAL,,"+String.valueOf(type)); 	
		parameters[type][STATE]=YES;
	}
	public void addRequest(String typeS) throws RequestException   
	{
		int type=getIntType(typeS);
		if ((type!=HIERARCHY) && (type!=INTERFACE) && (type!=REFERENCE))
			throw new RequestException(ViewMsgConst.NOT_LEGAL_RELATION_TYPE,"RelationRequest.addRequest - RUNTIME_RELATION_TYPE_NOT_LEGAL,,"+String.valueOf(type)); 	
		parameters[type][STATE]=YES;
	}

	public void addRequest(String typeS,int up,int down) throws RequestException
	{
		int type=getIntType(typeS);

		// Both depths are range-checked before addRequest marks the type, so invalid input leaves
		// the table unchanged. A value of -1 means unlimited: for example, up=-1 and down=2 store
		// INFINITY and 2.
		if((up<-1)||(up>INFINITY))
			throw new RequestException(ViewMsgConst.NOT_LEGAL_UP_DIRECTION_PARAM,"RelationRequest.addRequest - RUNTIME_RELATION_TYPE_NOT_LEGAL,up,"+String.valueOf(up)+" type: "+typeS);
		else if (up==-1)
			up=INFINITY;

		if((down<-1)||(down>INFINITY))
			throw new RequestException(ViewMsgConst.NOT_LEGAL_DOWN_DIRECTION_PARAM,"RelationRequest.addRequest - RUNTIME_RELATION_TYPE_NOT_LEGAL,down,"+String.valueOf(down)+" type: "+typeS);
		else if (down==-1)
			down=INFINITY;

		addRequest(type); 
		parameters[type][UP]=up;
		parameters[type][DOWN]=down;
	}

	public void addRequestUp(String typeS,int up) throws RequestException   
	{
		int type=getIntType(typeS);

		if((up<-1)||(up>INFINITY))
			throw new RequestException(ViewMsgConst.NOT_LEGAL_UP_DIRECTION_PARAM,"RelationRequest.addRequestUp - RUNTIME_RELATION_TYPE_NOT_LEGAL,up,"+String.valueOf(up)+" type= "+typeS);
		else if (up==-1)
			up=INFINITY;

		// Only the up depth is written; a down depth set earlier for the same type is kept.
		addRequest(type); 
		parameters[type][UP]=up;
	}

	public void addRequestDown(String typeS,int down) throws RequestException   
	{
		int type=getIntType(typeS);

		if((down<-1)||(down>INFINITY))
			throw new RequestException(ViewMsgConst.NOT_LEGAL_DOWN_DIRECTION_PARAM,"RelationRequest.addRequestDown - RUNTIME_RELATION_TYPE_NOT_LEGAL,down,"+String.valueOf(down)+" type= "+typeS);
		else if (down==-1)
			down=INFINITY;

		addRequest(type); 
		parameters[type][DOWN]=down;
	}
	
	private int getIntType(String type) throws RequestException
	{
		// Names are trimmed and then matched case-sensitively, so " REFERENCE " maps to REFERENCE
		// but "reference" throws.
		if (type.trim().equals("HIERARCHY"))
			return HIERARCHY;
		else if (type.trim().equals("INTERFACE"))
			return INTERFACE;
		else if	(type.trim().equals("REFERENCE"))
			return REFERENCE;
		else
			throw new RequestException(ViewMsgConst.NOT_LEGAL_RELATION_TYPE,
				"RelationRequest.getIntType - RUNTIME_NO_INT_FIT_TYPE,"+type);

	}
}
