/*
 * Bridges one EJB inside an EJB jar. It reads the EJB's name, bean class, and home and remote
 * interfaces from its asset row. It also matches class file locations against the bytecode class
 * linked to the EJB.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.AssetNotFoundException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.javaProcessor.utils.FileLocation;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.dmh.msg.MsgMgr;

import java.util.Iterator;

public class EjbBridgeImpl extends ComponentImpl implements
		EarBridge.EjbJarBridge.EjbBridge {
	private String className;
	private int classPhysicalId;
	private EarBridge.EjbJarBridge parentEjbJar;

	public EjbBridgeImpl(ResourceIdentifier resource, EarBridge.EjbJarBridge parent) {
		super(resource);
		this.parentEjbJar= parent;
	}
	

	/**
	 * Unlike the base getter, the name is read from the database on every call.
	 */
	public String getName() {
		return getResourceValue("NAME");
	}

	/**
	 * The bean class name is read once and then kept.
	 */
	public String getClassName() {
		if (className != null) {
			return className;
		}
		className= getResourceValue("EJB_CLASS");
		return className;
	}

	public String getHomeInterface() {
		return getResourceValue("EJB_HOME");
		
	}

	public String getRemoteInterface() {
		return getResourceValue("EJB_REMOTE");
	}

	public boolean isSame(FileLocation fileLoc) throws AssetNotFoundException {
		try {
			// The EJB must link to exactly one bytecode class; none or several raise
			// AssetNotFoundException. The found class's physical id is cached for later calls.
			if (classPhysicalId == 0) {		
				Iterator getIt= RefsManager.getTargetAssetsForLinkSubType(resource, LinksTypes.LINK_EJB_BYTECODE_CLASS).iterator();
				if (!getIt.hasNext()) {
					throw new AssetNotFoundException(MsgMgr.dmh5930e(fileLoc.toString()));
				}
				ResourceIdentifier containedResource= (ResourceIdentifier) getIt.next();
				if (getIt.hasNext()) {
					throw new AssetNotFoundException(MsgMgr.dmh5900e(fileLoc.toString()));

				}
				classPhysicalId= getPhysicalID(containedResource.getId(), containedResource.getTableID());
			}
			return isSame(fileLoc, classPhysicalId);
		} catch (Exception ex) {
			throw new AssetNotFoundException(ex);
		}
	}

	protected boolean isExtractable() {
		return false;
	}

	public Component getContainedComponent() {
		// The owning EJB jar given at construction.
		return parentEjbJar;
	}

}
