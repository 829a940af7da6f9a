/*
 * On init, stores the graph through the base start method. Its query returns without touching the
 * response, whether or not the category state is Request.NO.
 */
package com.ibm.assetlocator.pp.javasource.views;

import com.ibm.assetlocator.pp.javasource.ViewResponse;
import com.ibm.assetlocator.pp.javasource.ViewResponseException;

import java.util.HashSet;

public class CategoryView extends AbstractView {
	
	public void doQuery(Request req, ViewResponse res, HashSet notCollected)
	throws ViewResponseException {
		if (req.getParameters()[Request.CATEGORY][Request.STATE] == Request.NO) {
			return;
		}

	}

	public void init(ALGraph iGraph) throws ViewException {
		super.start(iGraph);
		
	}

}
