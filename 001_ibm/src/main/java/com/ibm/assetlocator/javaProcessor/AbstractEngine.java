/*
 * Shared start and end logging for engines, at the engine, server and scope level, all written to
 * the main logger taken at construction. Subclasses call matching start/end pairs around their
 * work, and the engine name comes from their getName().
 */
package com.ibm.assetlocator.javaProcessor;

import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

/**
 * Abstract class implementing common logging functionality for engines
 */
public abstract class AbstractEngine implements Engine {
	protected Logger logger = null;

	public AbstractEngine() {
		super();
		logger = LoggerMgr.getMainLogger();
	}

	protected void startEngine() {
		logger.log(2, MsgMgr.dmh7020i(getName()));
	}

	protected void endEngine() {
		logger.log(2, MsgMgr.dmh7021i(getName()));
	}

	protected void startServer(String serverName, int curr, int max) {
		// Server and scope starts log at level 1, while every end message and the engine start log
		// at level 2; the current index goes before the server name and the total.
		logger.log(1, MsgMgr.dmh7022i(String.valueOf(curr), serverName, String.valueOf(max)));
	}

	protected void endServer() {
		logger.log(2, MsgMgr.dmh7023i());
	}

	protected void startScope(int curr, int max) {
		logger.log(1, MsgMgr.dmh7024i(String.valueOf(curr), String.valueOf(max)));
	}

	protected void endScope() {
		logger.log(2, MsgMgr.dmh7025i());
	}
}
