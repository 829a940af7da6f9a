/*
 * Bridges an EJB jar module inside an EAR, listing its EJBs through containment links and reading
 * its name from its asset row.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee;

import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.DamagedResultException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.ResourceIdentifier;

import java.util.Iterator;
import java.util.List;

public class EjbJarBridgeImpl extends ModuleBridgeImpl implements EarBridge.EjbJarBridge{
	
	public EjbJarBridgeImpl(ResourceIdentifier resource, EarBridge parentEar) {
		super(resource, parentEar);
	}

	public EjbBridge[] getEjbs() {
		try {
		 	// EJB bridges are rebuilt on each call, each with this jar as its parent. Persistence
		 	// or configuration failures become DamagedResultException.
		 	List ejbs = RefsManager.getTargetAssetsForLinkTypeToTable(resource,  "Containment", "DMH_Ejb");
			EjbBridge[] ejbBridge = new EjbBridge[ejbs.size()];
			int i=0;
			Iterator ejbsIt = ejbs.iterator();
			while (ejbsIt.hasNext()) {
				ResourceIdentifier  ejb = (ResourceIdentifier) ejbsIt.next();
				ejbBridge[i] = new EjbBridgeImpl(ejb, this);
				i++;	
				
			}
			return ejbBridge;					
		} catch (ConfigException e) {
			throw new DamagedResultException(e);
		} catch (PersistencyHelperException e) {
			throw new DamagedResultException(e);
		}
	}
	
		

	public String getName() {
		// Read from the database on each call rather than cached.
		return getResourceValue("NAME");
	}

	/**
	 * Passed as true to the physical-resource lookups in ComponentImpl.
	 */
	protected boolean isExtractable() {
		return true;
	}

}
