/*
 * Picks the scope generator for a server. J2EE servers are dispatched on their reported WAS
 * version, and version 4 servers further on their module visibility. Plain Java servers always get
 * a BasicScopeGenerator. The class keeps no state.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge;

import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.bridge.javaBridge.JavaServerBridge;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.javaProcessor.engine.scopesGenerator.ScopeGeneratorException;
import com.ibm.assetlocator.javaProcessor.engine.scopesGenerator.ScopesGenerator;
import com.ibm.assetlocator.javaProcessor.javaEngine.BasicScopeGenerator;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.Was4ServerBridge;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws4ae.ApplicationScopeGenerator;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws4ae.CompatabilityScopeGenerator;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws4ae.J2eeApplicationScopeGenerator;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws4ae.ModuleScopeGenerator;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws4ae.ServerScopeGenerator;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws5.Was5ScopeGenerator;
import com.ibm.dmh.msg.MsgMgr;

public class ScopeGeneratorFactory {

	/**
	 * Only static factory methods are offered, so instances are never created.
	 */
	private ScopeGeneratorFactory() {}


	public static ScopesGenerator createScopeGenerator(J2eeServerBridge server, Services services) throws ScopeGeneratorException
	{
		int wasVersion = server.getWasVersion();

		if (wasVersion == 4)
		{
			// A version 4 server must really be a Was4ServerBridge, or this cast throws
			// ClassCastException.
			Was4ServerBridge was4Server = (Was4ServerBridge) server;
			Was4ServerBridge.ModuleVisibility visibility = was4Server.getServerVisibility();
			// The visibility checks run in order and the first match returns, so each visibility
			// maps to exactly one generator.
			if (visibility.isEqualVisibility(Was4ServerBridge.ModuleVisibility.MODULE_VISIBILITY))
			{
				return new ModuleScopeGenerator(server, services); 
			}
			if (visibility.isEqualVisibility(Was4ServerBridge.ModuleVisibility.APPLICATION_VISIBILITY))
			{
				return new ApplicationScopeGenerator(server, services); 
			}
			if (visibility.isEqualVisibility(Was4ServerBridge.ModuleVisibility.SERVER_VISIBILITY))
			{
				return new ServerScopeGenerator(server, services); 
			}
			if (visibility.isEqualVisibility(Was4ServerBridge.ModuleVisibility.COMPATABILITY_VISIBILITY))
			{
				return new CompatabilityScopeGenerator(server, services); 
			}
			if (visibility.isEqualVisibility(Was4ServerBridge.ModuleVisibility.J2EE_APPLICATION_VISIBILITY))
			{
				return new J2eeApplicationScopeGenerator(server, services);
			}
			// A visibility matching none of the five known values ends in this exception instead
			// of a null generator.
			throw new Was4ServerBridge.ModuleVisibility.IllegalVisibilityException(visibility);
		}
		
		if (wasVersion == 5)
		{
			return new Was5ScopeGenerator(server, services);
		}

		// Any version other than 4 or 5, for example 6, fails here with the version number passed
		// as text to the message.
		throw new ScopeGeneratorException(MsgMgr.dmh7616e(Integer.toString(wasVersion)));
	}

	
	/**
	 * Overload for non-J2EE units; it needs no version check and cannot throw
	 * ScopeGeneratorException.
	 */
	public static ScopesGenerator createScopeGenerator(JavaServerBridge unit, Services services)
	{
		return new BasicScopeGenerator(unit, services);
	}
}
