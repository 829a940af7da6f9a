package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws5;

import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.pp.javaProcessor.bridge.J2eeScopeGeneratorImpl;

/**
* The <code>Was5ScopeGenerator</code> class.
*/
public class Was5ScopeGenerator extends J2eeScopeGeneratorImpl 
{
	/**
	 * Creates a new <code>Was5ScopeGenerator</code> 
	 */
	public Was5ScopeGenerator(
            J2eeServerBridge server, 
            Services services) 
    {
        super(server, services);
    }
	
	/**
	 * Gets the delegation mode of server classloader 
	 * (true = parent first, false - parent last).
	 * @return Delegation mode.
	 */
	protected boolean getServerDelegationMode()
	{
		// Assumes the server given to the constructor is a Was5RuntimeServerBridgeImpl. Any other
		// type causes a ClassCastException.
		return ((Was5RuntimeServerBridgeImpl) serverBridge).getDelegationMode();
	}
	
	/**
	 * Gets the isolation policy applied to class loaders for applications within this server 
	 * (true = modules isolation, false = app isolation). 	
	 * @return Isolation policy.
	 */
	protected boolean getApplicationIsolationPolicy(){
		return ((Was5RuntimeServerBridgeImpl) serverBridge).getAppIsolationPolicy();
	}
	
	/**
	 * Returns the EAR delegation mode parameter
	 */
	protected boolean getEarDelegationMode(EarBridge ear)
	{
		// EAR and WAR settings come straight from the bridges. No server configuration or default
		// is applied here.
		return ear.getDelegationMode();
	}
	
	/**
	 * Returns the WAR isolation mode parameter	
	 */
	protected boolean getWarIsolationPolicy(EarBridge ear)
	{
		return ear.getWarIsolationPolicy();
	}
	
	/**
	 * Returns the WAR delegation mode parameter
	 */
	protected boolean getWarDelegationMode(EarBridge.WarBridge war)
	{
		return war.getDelegationMode();
	}
	
}
