package com.ibm.assetlocator.pp.javasource.views;

import com.ibm.assetlocator.pp.javasource.ViewResponse;
import com.ibm.assetlocator.pp.javasource.ViewResponseException;

import java.util.HashSet;

/**
 * View of the package relation (relation 3).
 */
public class PackageView extends AbstractView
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
		if (request.getParameters()[Request.PACKAGE][Request.STATE] == Request.NO)
		 	return;
		// Only traces the call; nothing is written to the response.
		System.out.println("PackageView.doQuery");
	}
	public void init(ALGraph iGraph) throws ViewException
	{
		// No relation links are built for this view.
		super.start(iGraph);
	}
}
