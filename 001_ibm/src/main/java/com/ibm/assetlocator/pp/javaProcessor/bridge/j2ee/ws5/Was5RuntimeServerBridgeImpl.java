package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws5;

import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl.ScopeFactory;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.BridgeManagerImpl;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.RuntimeServerBridgeImpl;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The <code>Was5RuntimeServerBridgeImpl</code> class is the WebSphere 5 implementation of 
 * <code>RuntimeServerBridgeImpl</code>.<p>
 */
public class Was5RuntimeServerBridgeImpl extends RuntimeServerBridgeImpl
{
	
	/** Default value for the delegation model. */
	protected static final boolean defaultDelegation = true;
	
	/** Default value for the isolation policy. */
	protected static final boolean defaultIsolation = true;
	
	
	/**
	 * Creates a new <code>Was5RuntimeServerBridgeImpl</code>.
	 */
	public Was5RuntimeServerBridgeImpl(BridgeManagerImpl manager, ResourceIdentifier resource) throws AssetLocatorException 
	{
		super(manager, resource);
	}
	
	/**
	 * @see com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.RuntimeServerBridgeImpl#getCellResource()
	 * @return Cell resource
	 */
	protected ResourceIdentifier getCellResource() throws AssetLocatorException
	{
		// Get generic server parent
		ResourceIdentifier genericServerResource = RefsManager.getHardContainer(serverResource);
		// The expected chain is server, then generic server, then node, then cell. A missing
		// intermediate raises dmh6000e naming the original server.
		if (genericServerResource == null)
			throw new AssetLocatorException(MsgMgr.dmh6000e(serverResource.toString()));
		// Get node parent
		ResourceIdentifier nodeResource =  RefsManager.getHardContainer(genericServerResource);
		if (nodeResource == null)
			throw new AssetLocatorException(MsgMgr.dmh6000e(serverResource.toString()));	
		// Get cell parent			
		return RefsManager.getHardContainer(nodeResource);
	}
	
	/**
	 * Initialises system class loader of WebSphere 5
	 */
	protected void initSystemClassLoader() throws AssetLocatorException
	{
		initMachineHome();
				
		Scope.ClassLoaderInfo cli = null;

		// Get system class loaders info
		Map serverId = new HashMap(2);
		serverId.put("ASSET_ID",new Integer(serverResource.getId()));
		DbTable classLoaderTable = persistencyHelper.getTableByName("DMH_CL_W4AAPPSVR");
			
		// Rows for this server's ASSET_ID. The column order CL_LEVEL, DELEGATION, CL_PATHS must
		// match the cl[0], cl[1], cl[2] indexes below.
		Iterator appServerCLInfo = 
			persistencyHelper.getAllTableValues(
				serverId,
				classLoaderTable,
				new String[]{"CL_LEVEL", "DELEGATION", "CL_PATHS"},
				true);
				
		// The app server may have no custom classloaders
		if (appServerCLInfo.hasNext() == false)
		{
			// With no rows there is a bootstrap loader with an empty path, and the WebSphere
			// loader on top of it.
			cli = initBootstrapCL("");
			cli = initWebSphereCL(cli,"");
			systemClassLoaders=cli;
			return;
		}

		// The app server has some custom classloaders
		boolean bInitBootstrapCL = false;
		// The first row always becomes the bootstrap loader, whatever its level or delegation.
		// Each later row with a path is chained onto the previous cli, in the order the query
		// returns rows. Example: rows L0, L1, L2 give bootstrap(L0), ext(L1), ext(L2), then
		// WebSphere.
		while (appServerCLInfo.hasNext())
		{
			Object[] cl = (Object []) appServerCLInfo.next();
			// A non-numeric CL_LEVEL throws NumberFormatException. Otherwise the level is only
			// used in the log message.
			int level = Integer.parseInt((String)cl[0]);
			// A null or unrecognised DELEGATION falls back to parent first.
			boolean delegation = Was5Util.parseDelegation((String)cl[1]);
			String path = (String)cl[2];
			
			// Bootstrap class loader
			if (!bInitBootstrapCL)
			{
				cli = initBootstrapCL(path);
				bInitBootstrapCL = true;
				continue;
			}

			// If classloader not specified, ignore.
			if ( path == null )
			{
				LoggerMgr.getMainLogger().
				logErr(3,
						new StringBuffer().append(
							"Level ").append(
							level).append(
							" classloader in Was5 server (").append(
						serverResource).append(
							") is not specified, ignoring.").
						toString());
				
				continue;
			}
			
			// Ext class loader
			cli = ScopeFactory.createClassLoaderInfo(
						path, 
						false, 
						true, 
						cli, 
						delegation);
		}
		// WebSphere class loader
		cli = initWebSphereCL(cli,"");
		systemClassLoaders=cli;
	}
	
	/**
	 * Reads a parameter from the DMH_W4AAPPSVR table.  
	 */
	protected String getServerValue(String field)
	{
		String value = null;		
		// Any failure, including an empty result array, is logged and gives null. The parsers then
		// return their default of true.
		try {
			value = 
				DbUtil.getTableStringValue(
					serverResource.getId(),
					"DMH_W4AAPPSVR",
					new String[]{field})[0];			
		} catch (Exception e) {
			LoggerMgr.getMainLogger().logErr(2,e.toString());
			value = null;
		}
		return value;
	}
	
	/**
	 * Gets the isolation policy applied to class loaders for applications within this server 
	 * (true = modules isolation, false = app isolation). 	
	 */
	public boolean getAppIsolationPolicy()
	{
		// Obtain the isolation policy value from the server configuration
		String isolation = getServerValue("CLSLOD_PLCY");
		
		// Parse the isolation policy value 
		return Was5Util.parseIsolationPolicy(isolation);
	}
	
	/**
	 * Gets the delegation mode of the server class loader 
	 * (true = parent first, false - parent last).
	 * @return Delegation mode
	 */
	public boolean getDelegationMode()
	{
		// Obtain the delegation model value from the server configuration
		String delegation = getServerValue("CLSLOADING_MOD");
		
		// Parse the delegation model value 
		return Was5Util.parseDelegation(delegation);
	}
	
    public final int getWasVersion()
    {
    	// Fixed for this implementation.
    	return 5;
    }

}
