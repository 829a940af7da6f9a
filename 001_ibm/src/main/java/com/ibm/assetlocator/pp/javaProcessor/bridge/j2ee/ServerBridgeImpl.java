package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee;

import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;

/**
 * This is the Server Bridge.<BR>
 * This is the client's end of the bridge.<BR>
 * It could be WAS application server as well as other kinds.
 * 
 * 
 */
public abstract class ServerBridgeImpl extends BaseImpl implements J2eeServerBridge {

	/**
	 * A flag indicating if to use the EjbJars as ejb-delegation projects or
	 * not.
	 */
	protected boolean ejbDelegationMode;

	/**
	 * A flag indicating if to use the Wars as war-delegation projects or not.
	 */
	protected boolean warDelegationMode;

	/**
	 * The bridge manager object handling this server
	 */
	protected BridgeManagerImpl bridgeManager;

	/**
	 * Constructor.
	 * 
	 * @param manager
	 *            The bridgeManager over this server
	 */
	public ServerBridgeImpl(final BridgeManagerImpl manager) 
						throws AssetLocatorException {
		// getDelegationDefaults runs inside this constructor. An override therefore runs before
		// any subclass field is assigned.
		AssertUtil.pre(manager != null,"manager==null");
		bridgeManager = manager;
		getDelegationDefaults();
	}

	/**
	 * Self explained
	 * 
	 * @return the general server ejb-delegation mode.
	 * @see com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge#getEjbDelegationMode()
	 */
	public boolean getEjbDelegationMode() {
		return ejbDelegationMode;
	}

	/**
	 * Self explained
	 * 
	 * @return the general server war-delegation mode.
	 * @see com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge#getWarDelegationMode()
	 */

	public boolean getWarDelegationMode() {
		return warDelegationMode;
	}

	/**
	 * Always return <code>null</code>
	 * 
	 * @return <code>null</code>
	 */
	public Component getContainedComponent() {
		// A server is the top of the containment chain, so upward walks such as getSourceContainer
		// stop here.
		return null;
	}

	/**
	 * get the flags for ejb and war delegation modes.
	 */
	protected void getDelegationDefaults() {
		// Defaults: EjbJars are used as delegation projects, Wars are not.
		ejbDelegationMode = true;
		warDelegationMode = false;
	}

	/**
	 * @return the name of the BridgeManager
	 */
	public String getName() {
		// The server reports the name of its BridgeManager, not a name of its own.
		return bridgeManager.getName();
	}
}
