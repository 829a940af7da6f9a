/*
 * Bridges a Java class asset. It matches a class file location against the class's physical
 * resource and finds the J2EE component that holds the class. The container is found by walking
 * hard-container links, skipping one package level. It is then resolved through EAR bridges
 * already held in the static EAR cache.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee;

import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.AssetNotFoundException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.ClassBridge;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.javaProcessor.utils.FileLocation;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ResourceIdentifier;

/**
 * This is an implementation for a class bridge that represents a java class within a physical location
 */
public class ClassBridgeImpl extends ComponentImpl implements ClassBridge {
	
	public ClassBridgeImpl(ResourceIdentifier resource) {
		super(resource);
	}

	/**
	 * Passed as false to the physical-resource lookups in ComponentImpl for a class asset.
	 */
	protected boolean isExtractable () {
	return false;
}


	public boolean isSame(FileLocation fileLoc) throws AssetNotFoundException 
	{
		try
		{
			// Compares using this class's own PHYSICAL_ID; persistence failures become
			// AssetNotFoundException.
			return isSame(fileLoc, getPhysicalID());
		} catch (PersistencyHelperException e)
		{
			throw new AssetNotFoundException(e);
		}
	}
	  


	/**
	 * When a package is in EJBjar, EJB, WAR, ear - "return its hard container".
	 */
	public Component getContainedComponent() {
		ResourceIdentifier res = null;
		try {
			res = RefsManager.getHardContainer(resource);
			// No hard container means no containing component.
			if (res == null) return null;
			String tableName= getTableNoSchema(res.getTableID());
			// For a class inside a package, step once more to the package's own container.
			if  (tableName.equals("DMH_PACKAGE")){
				res = RefsManager.getHardContainer(res);
				if (res == null) return null;
				tableName= getTableNoSchema(res.getTableID());
			}
			if (tableName.equals("DMH_EAR")) {
				// Null when this EAR has not been built since the last cache flush.
				return EarBridgeImpl.findEarInCache(res);
			}
			if (tableName.equalsIgnoreCase("DMH_War")
					|| tableName.equalsIgnoreCase("DMH_EjbJar")
					|| tableName.equalsIgnoreCase("DMH_J2EECLIENT")) {
				// now need to get this from the EARBridge
				EarBridge ear;
					// A module's hard container is its EAR, which must already be in the cache;
					// the assert stops here otherwise.
					ear  = EarBridgeImpl.findEarInCache(RefsManager.getHardContainer(res));
					AssertUtil.doAssert(ear != null, "Ear is null");
					if (tableName.equalsIgnoreCase("DMH_War")) {
						EarBridge.WarBridge[] wars = ear.getWars();
						for (int i = 0; i < wars.length; i++) {
							// Wars are matched by asset id against the EAR's war bridges.
							if (wars[i].getComponentIdentifier().getId() == res.getId()) {
								return wars[i];
							}
						}
					}
					if (tableName.equalsIgnoreCase("DMH_EjbJar")) {
						EarBridge.EjbJarBridge[] ejbJars = ear.getEjbJars();
						for (int i = 0; i < ejbJars.length; i++) {
							if (ejbJars[i].getComponentIdentifier().getId() == res.getId()) {
								return ejbJars[i];
							}
						}
					}
					if (tableName.equalsIgnoreCase("DMH_J2EECLIENT")) {
						EarBridge.J2eeClientBridge[] j2eeClients = ear.getJ2eeClients();
						for (int i = 0; i < j2eeClients.length; i++) {
							if (j2eeClients[i].getComponentIdentifier().getId() == res.getId()) {
								return j2eeClients[i];
							}
						}
					} 
					// A module not listed in its EAR gives null, as does any other container
					// table.
					return null;
			} else 
				return null;
		} catch (AssetLocatorException e) {
				throw new IllegalStateException("Failed to look up the hard container", e);
		}
		
	}
}
