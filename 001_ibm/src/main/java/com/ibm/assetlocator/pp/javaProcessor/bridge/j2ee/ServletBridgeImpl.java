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

/**
 * This is the Servlet Bridge.
 * 
 * 
 */
public class ServletBridgeImpl extends ComponentImpl implements EarBridge.WarBridge.ServletBridge {

	/**
	 * The Physical ID of the servlet class<BR>
	 * We assume only ONE class is associated with the servlet.
	 */
	private int classPhysicalId;

	/**
	 * The class name for this servlet
	 */
	private String className;

	/**
	 * The name for this servlet
	 */
	private String name;

	/**
	 * The URL patterns to activate this servlet
	 */
	private String[] urlPatterns;

	/**
	 * The parent WAR
	 */
	private EarBridge.WarBridge parentWar;

	/**
	 * Constructor
	 * 
	 * @param parentWar The parent WAR
	 * @param resource The ResourceIdentifier of this servlet
	 */
	public ServletBridgeImpl(EarBridge.WarBridge parentWar, ResourceIdentifier resource) {
		super(resource);
		this.parentWar = parentWar;
	}

	/**
	 * @see com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge.WarBridge.ServletBridge#getClassName()
	 */
	public String getClassName() {
		if (className == null) {
			// Read lazily and cached. A null value is read again on every call.
			className = getResourceValue("IMPLEMENTING_CLASS");
		}
		return className;
	}

	/**
	 * @see com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge.WarBridge.ServletBridge#getName()
	 */
	public String getName() {
		if (name == null) {
			name = getResourceValue("NAME");
		}
		return name;
	}

	/**
	 * @param fileLoc A file locator to check for the same resource
	 * @see com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge.WarBridge.ServletBridge#isSame(FileLocation)
	 */
	public boolean isSame(FileLocation fileLoc) throws AssetNotFoundException {
		try {
			// 0 means the class has not been resolved yet. Once set, the id is reused without
			// further checks.
			if (classPhysicalId == 0) {

				// Exactly one target must exist. None throws dmh5930e and more than one throws
				// dmh5900e. The catch below wraps both into dmh5930e.
				Iterator it = RefsManager.getTargetAssetsForLinkSubType(resource,
									LinksTypes.LINK_SERVLET_BYTECODE_CLASS).iterator();
				if (!it.hasNext()) {
					throw new AssetNotFoundException(MsgMgr.dmh5930e(fileLoc.toString()));
				}
				ResourceIdentifier id = (ResourceIdentifier) it.next();
				// The id is cached before the duplicate check. A later call after a duplicate
				// failure uses it without rechecking.
				classPhysicalId = getPhysicalID(id.getId(),
									id.getTableID());
				if (it.hasNext()) {
					throw new AssetNotFoundException(MsgMgr.dmh5900e(fileLoc.toString()));
				}
			}
			return isSame(fileLoc,classPhysicalId);
		} catch (Exception e) {
			throw new AssetNotFoundException(MsgMgr.dmh5930e(fileLoc.toString()),e);
		}
	}

	/**
	 * @return the parent war
	 * @see com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge.WarBridge.ServletBridge#getParentWar()
	 */
	public EarBridge.WarBridge getParentWar() {
		return parentWar;
	}

	/**
	 * @return the URL patterns to activate the servlet
	 * @see com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge.WarBridge.ServletBridge#getURLPatterns()
	 */
	public String[] getURLPatterns() {
		if (urlPatterns == null) {
			// Patterns come from a separate table, one value per row, and are cached after the
			// first read.
			urlPatterns = getExternalResourceValue("DMH_SRVLT_URL_PTRN", "URL_PATTERN");
		}
		return urlPatterns;
	}

	/**
	 * Servlets are not extractable.
	 */
	protected boolean isExtractable() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.assetlocator.javaProcessor.bridge.Component#getContainedComponent()
	 */
	public Component getContainedComponent() {
		// The parent WAR is the containing component, so getSourceContainer stops at it for a
		// servlet.
		return parentWar;
	}
}
