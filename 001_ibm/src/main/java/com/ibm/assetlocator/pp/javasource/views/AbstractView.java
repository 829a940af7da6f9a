package com.ibm.assetlocator.pp.javasource.views;

import com.ibm.assetlocator.pp.javasource.ViewResponse;
import com.ibm.assetlocator.pp.javasource.ViewResponseException;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;

import java.util.HashSet;

public abstract class AbstractView  {

	protected ALGraph iGraph;
	 /** handles and provides Logger functionality */
	protected Logger logger = LoggerMgr.getMainLogger();

	/**
	 * view initialization
	 * 
	 * @param iGraph
	 * @throws ViewException
	 */
	abstract public void init(ALGraph iGraph) throws ViewException;

	/**
	 * view start
	 * 
	 * @param iGraph
	 * @throws ViewException
	 */
	public void start(ALGraph iGraph) throws ViewException {
		this.iGraph = iGraph;
	}

	/**
	 * execute view query
	 * 
	 * @param req
	 * @param res
	 * @param notCollected
	 * @throws ViewResponseException
	 */
	abstract public void doQuery(Request req, ViewResponse res, HashSet notCollected) throws ViewResponseException;

	
}
